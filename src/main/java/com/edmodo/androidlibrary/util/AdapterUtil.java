package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Builds spinner adapters that share one closed-view layout and one dropdown layout.
 */
public final class AdapterUtil {

    private static final int DEFAULT_SPINNER_LAYOUT_ID = android.R.layout.simple_spinner_item;
    private static final int DEFAULT_DROPDOWN_LAYOUT_ID = android.R.layout.simple_spinner_dropdown_item;

    /**
     * Creates a single-choice {@link ArrayAdapter}.
     * @param context the context in which the adapter is used.
     * @param objects the list of objects to use as the content of the adapter.
     * @return an {@link ArrayAdapter}. Note that the type must be defined in the parameters.
     */
    public static <T> ArrayAdapter<T> createArrayAdapter(Context context, List<T> objects) {
        // The list is handed to the adapter, not copied. Later changes to it show up after
        // notifyDataSetChanged.
        ArrayAdapter<T> result = new ArrayAdapter<>(context, DEFAULT_SPINNER_LAYOUT_ID, objects);
        // Without this, the dropdown would reuse the compact closed-view layout.
        result.setDropDownViewResource(DEFAULT_DROPDOWN_LAYOUT_ID);
        return result;
    }

    /**
     * Creates a single-choice {@link ArrayAdapter}, loading the items from the array resource.
     * @param context the context in which the adapter is used.
     * @param arrayId the ID of the string array.
     * @return an {@link ArrayAdapter}.
     */
    public static ArrayAdapter<CharSequence> createArrayAdapter(Context context, int arrayId) {
        // Items are loaded from the array resource as CharSequence, which is why the type is fixed
        // here.
        ArrayAdapter<CharSequence> result = ArrayAdapter.createFromResource(context, arrayId, DEFAULT_SPINNER_LAYOUT_ID);
        result.setDropDownViewResource(DEFAULT_DROPDOWN_LAYOUT_ID);
        return result;
    }

}
