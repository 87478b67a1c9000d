/*
 * Turns each known smiley code in a text into an inline picture by laying image spans over the
 * code's characters, and leaves the text itself unchanged.
 */
package com.obnotra.apps.wepeers.chatlib.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.liaofu.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the smiley codes of a text as pictures.
 */
public class SmileUtils {
    /**
     * LinkedHashMap keeps insertion order, so codes are applied in the order they are put here.
     */
    private static final Map<String, Integer> SMILEYS = new LinkedHashMap<String, Integer>();

    static {
        SMILEYS.put("[:(]", R.drawable.smiley_sad);
        SMILEYS.put("[+o(]", R.drawable.smiley_sick);
    }

    public static Spannable getSmiledText(Context context, String text) {
        // Null text becomes an empty spannable with no spans.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        String plain = spannable.toString();
        for (Map.Entry<String, Integer> smiley : SMILEYS.entrySet()) {
            // Each search starts one past the last hit, so every occurrence is found; for example,
            // "[:(][:(]" gets spans at 0 and 4.
            for (int at = plain.indexOf(smiley.getKey()); at >= 0; at = plain.indexOf(smiley.getKey(), at + 1)) {
                // The span covers exactly the code's characters, and EXCLUSIVE_EXCLUSIVE keeps
                // text typed at either edge out of it.
                spannable.setSpan(new ImageSpan(context, smiley.getValue()), at, at + smiley.getKey().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
