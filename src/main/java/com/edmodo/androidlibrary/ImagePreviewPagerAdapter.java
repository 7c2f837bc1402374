/*
 * Backs a pager of attachment previews held in an in-memory list. Each page is a new
 * ImagePreviewFragment built from the Attachable at that position. Every add call appends to the
 * list and calls notifyDataSetChanged so the pager picks up the new count.
 */
package com.edmodo.androidlibrary;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImagePreviewPagerAdapter extends RegisteredFragmentPagerAdapter {
    private List<Attachable> mItems;

    public ImagePreviewPagerAdapter(FragmentManager fm) {
        super(fm);
        mItems = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return ImagePreviewFragment.newInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void add(Attachable item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<Attachable> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Separate overload for a list of File items, appending in the same way as the Collection
     * version.
     */
    public void addAll(List<File> files) {
        mItems.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Position must be within 0 to getCount() - 1, since the list's get is called directly.
     */
    public Attachable getAttachment(int position) {
        return mItems.get(position);
    }

    public String getTitleForItem(int position) {
        return mItems.get(position).getTitle();
    }
}
