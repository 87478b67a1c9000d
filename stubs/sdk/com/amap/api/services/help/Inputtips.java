// Stand-in for the AMap search SDK input tips, answered from the local place list (see LocalPlaces).
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int MAX_TIPS = 10;

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    /** Names containing the keyword, delivered later on the main looper with code 0; a blank keyword throws. */
    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
        }
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem poi : LocalPlaces.find(keyword, city, true).pois) {
            if (tips.size() < MAX_TIPS) {
                tips.add(new Tip(poi.getTitle(), poi.getAdName()));
            }
        }
        LocalPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 0);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
