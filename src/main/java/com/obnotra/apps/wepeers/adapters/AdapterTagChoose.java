package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of tag names to choose from.
 */
public class AdapterTagChoose extends ArrayAdapter<String> {
    public AdapterTagChoose(Context context, List<String> tags) {
        super(context, android.R.layout.simple_list_item_1, tags);
    }
}
