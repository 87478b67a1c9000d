/*
 * Map view that keeps an enclosing scrolling container from taking over its drags. On ACTION_DOWN
 * it tells a parent to stop intercepting touches, and on ACTION_UP it allows interception again.
 * The parent is the one given to setViewParent, or its direct parent when none was set. The event
 * then goes on to the map's own handling.
 */
package com.obnotra.apps.wepeers.common.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.amap.api.maps2d.MapView;

public class MapViewCus extends MapView{

    private ViewParent mViewParent;

    public MapViewCus(Context context) {
        super(context);
    }
    /**
     * Passing null brings back the direct-parent fallback.
     */
    public void setViewParent(@Nullable ViewParent viewParent){
        mViewParent=viewParent;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:

                if(mViewParent==null){
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(mViewParent==null){
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;


        }
        return super.onInterceptTouchEvent(ev);
    }
}
