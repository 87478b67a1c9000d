/*
 * Gathers small helpers: a 32-character lower-case hex MD5 of a text, an email format check, and
 * sizing of a list view so it shows all its rows. The list sizing measures each row built by the
 * adapter and then sets a fixed height on the list.
 */
package com.obnotra.apps.wepeers.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class UtilHelper {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Lower-case hex MD5 of the text, 32 characters.
     */
    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with zeros, because BigInteger drops the digest's leading zero bits;
            // without it, the result could be shorter than 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmailAddress(String email) {
        // Null is not valid and is never passed to the matcher.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Sets the list's height to the sum of its rows, plus extraPerItem for each row, so that a list
     * inside a scroll view shows all its rows.
     */
    public static void getListViewSize(ListView listView, int extraPerItem) {
        getListViewSize2(listView, extraPerItem, 0);
    }

    public static void getListViewSize2(ListView listView, int extraPerItem, int extraTotal) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the list's height is left as it is.
        if (adapter == null) {
            return;
        }
        int height = extraTotal;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, just to be measured.
            View item = adapter.getView(i, null, listView);
            // UNSPECIFIED in both directions lets each row take its natural size.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight() + extraPerItem;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 50 with extraPerItem 10,
        // extraTotal 0 and divider 2 give 180 + 4 = 184. An empty adapter gives just extraTotal.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
