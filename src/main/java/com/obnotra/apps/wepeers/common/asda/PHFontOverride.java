/*
 * Loads typefaces from the app's assets, applies them to text widgets, and inflates views by class
 * name. The static field regular holds the shared typeface. The constructor always reloads it,
 * while the static getFonts(Context) loads it only when it is still null, so one of them must run
 * before setTypeFace. tryInflate does not use the font state.
 */
package com.obnotra.apps.wepeers.common.asda;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PHFontOverride {
    private static Typeface regular;
    private static String fontName = "OpenSansRegular.ttf";

    public PHFontOverride(Context mContext) {
        regular = getFonts(mContext, fontName);
    }

    /**
     * The asset path is picked by comparing itemToGet with "bold"; the constructor passes
     * fontName, so its call takes the else branch. Each call builds a new Typeface from assets
     * instead of reusing regular.
     */
    public Typeface getFonts(Context mContext, String itemToGet) {
        String item = "";
        Typeface typeface = null;

        if ("bold".equals(itemToGet)) {
            item = "fonts/msyhbd.ttf";
        } else {
            item = "fonts/msyhbd.ttf";
        }
        typeface = Typeface.createFromAsset(mContext.getAssets(), item);

        return typeface;
    }

    public static Typeface getFonts(Context context) {
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), fontName);
        }
        return regular;
    }

    public void setTypeFace(Context context, View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(regular);
        } else if (v instanceof Button) {
            ((Button) v).setTypeface(regular);
        } else if (v instanceof EditText) {
            ((EditText) v).setTypeface(regular);
        }
    }

    /**
     * view_name is first tried as a full class name; a bare name such as "Button" fails that
     * attempt and is retried with the "android.widget." prefix. Returns null when both attempts
     * throw.
     */
    public View tryInflate(String view_name, Context context, AttributeSet atts) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        try {
            v = li.createView(view_name, null, atts);
            Log.i("OK to inflate", view_name);
        } catch (Exception e) {
            // Fall back to the framework widget package
            try {
                v = li.createView("android.widget." + view_name, null, atts);
            } catch (Exception e2) {
                Log.e("Error to inflate", view_name);
            }
        }
        return v;
    }
}
