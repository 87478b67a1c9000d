package com.obnotra.apps.wepeers.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button. Layouts use it where the code casts to it.
 */
public class MyButton extends Button {
    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
