package com.obnotra.apps.wepeers.common.amapLib;

import android.widget.AutoCompleteTextView;

public class AMapUtil {
    /**
     * The field's text without surrounding blanks, "" when it is empty.
     */
    public static String checkEditText(AutoCompleteTextView editText) {
        return editText == null || editText.getText() == null ? "" : editText.getText().toString().trim();
    }
}
