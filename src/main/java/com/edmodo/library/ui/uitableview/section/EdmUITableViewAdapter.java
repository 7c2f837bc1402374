/*
 * Lays out a list as header rows, a body and footer rows, and converts adapter positions into one
 * of those parts. Header and footer items sit in maps sorted by view type, so a row's index within
 * its block is the number of smaller types. Body positions are shifted by the header count through
 * getBodyPosition and getBodyIndex. Sections come from calculateSectionData and are cached with
 * their starting body rows. An observer marks the cache stale on every notification, and
 * sections() rebuilds it on the next read.
 */
package com.edmodo.library.ui.uitableview.section;

import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.library.ui.adapter.EdmBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter of a table list. Rows run: header items, the body, footer items. Header and footer
 * items are kept per view type and shown in ascending type order; each is an arbitrary object
 * read back through {@link #getRealItem}.
 * <p>
 * The body shows the data list. When {@link #calculateSectionData} returns sections, the body
 * is made of those sections in order (each an optional header row, its child rows and an
 * optional footer row); otherwise it is one row per list item. Sections are worked out again
 * after every change the adapter is notified of.
 */
public abstract class EdmUITableViewAdapter<T> extends EdmBaseRecyclerAdapter<T> {

    /**
     * Body view type when a subclass does not choose one.
     */
    public static final int TYPE_NORMAL = 2001;

    public static final int TYPE_SECTION_HEADER = 10000;
    public static final int TYPE_SECTION_CHILD = 10001;
    public static final int TYPE_SECTION_FOOTER = 10002;

    /**
     * The iteration order of these maps is the row order. valueAt, keyAt and indexOf all rely on
     * it.
     */
    private final TreeMap<Integer, Object> mHeaders = new TreeMap<>();
    private final TreeMap<Integer, Object> mFooters = new TreeMap<>();

    /**
     * Read it through sections(), which rebuilds a stale cache first; reading the field directly
     * can give old data.
     */
    private final List<EdmSection> mSections = new ArrayList<>();
    /**
     * Body row where each section starts, parallel to mSections.
     */
    private int[] mSectionStarts = new int[0];
    /**
     * Total rows of all sections, used as the body size whenever sections exist.
     */
    private int mSectionRowCount;
    /**
     * Starts true, so the first read builds the cache.
     */
    private boolean mSectionsDirty = true;

    public EdmUITableViewAdapter() {
        // Every change announced on the list, including the adapter's own notifications, marks the
        // sections stale. They are rebuilt lazily, on the next read.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mSectionsDirty = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mSectionsDirty = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mSectionsDirty = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mSectionsDirty = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mSectionsDirty = true;
            }
        });
    }

    /**
     * The sections of the body, in order; empty for a plain list.
     */
    protected abstract List<EdmSection> calculateSectionData();

    /**
     * Works the sections out again now, for changes made without a notification.
     */
    public void doRefactorSectionData() {
        // Cleared first, so a null or empty result leaves a plain list. Null sections are skipped.
        mSections.clear();
        List<EdmSection> sections = calculateSectionData();
        if (sections != null) {
            for (EdmSection section : sections) {
                if (section != null) {
                    mSections.add(section);
                }
            }
        }
        // Running totals of the row counts. Example: sections of 3 rows (header and two children)
        // and 2 rows (one child and a footer) give starts 0 and 3 and 5 rows in all.
        mSectionStarts = new int[mSections.size()];
        int row = 0;
        for (int i = 0; i < mSections.size(); i++) {
            mSectionStarts[i] = row;
            row += mSections.get(i).getRowCount();
        }
        mSectionRowCount = row;
        mSectionsDirty = false;
    }

    private List<EdmSection> sections() {
        // Rebuilds once after any number of changes, on the first read that needs it.
        if (mSectionsDirty) {
            doRefactorSectionData();
        }
        return mSections;
    }

    public void notifySectionDataSetChanged() {
        // Rebuilt before notifying, so the list reads the new counts.
        doRefactorSectionData();
        notifyDataSetChanged();
    }

    /**
     * Redraws one child row of a section.
     */
    public void notifySectionChildChanged(int sectionIndex, int childIndex) {
        // sections() runs first, so mSectionStarts matches mSections. Example with one list header
        // and the sections above: section 0, child 1 gives body row 0 + 1 + 1 = 2, which is
        // adapter position 3.
        if (sectionIndex >= 0 && sectionIndex < sections().size()) {
            int row = mSectionStarts[sectionIndex] + (mSections.get(sectionIndex).getHasHeader() ? 1 : 0) + childIndex;
            notifyItemChanged(getBodyPosition(row));
        }
    }

    /**
     * The child rows of all sections together, headers and footers left out.
     */
    public int countSectionChildrenCount() {
        int count = 0;
        for (EdmSection section : sections()) {
            count += section.getItemCount();
        }
        return count;
    }

    /**
     * The index of the section shown at this adapter position, or -1 outside the sections.
     */
    public int getSectionPositionFromPosition(int position) {
        if (!isBodyItem(position)) {
            return -1;
        }
        // Binary search over the starts, which ascend. Example with one header: position 4 is row
        // 3. Section 0 covers rows 0 to 2, so low moves to 1. Section 1 covers rows 3 to 4 and is
        // returned. With no sections high is -1 and the answer is -1.
        int row = getBodyIndex(position);
        int low = 0;
        int high = sections().size() - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (mSectionStarts[middle] > row) {
                high = middle - 1;
            } else if (mSectionStarts[middle] + mSections.get(middle).getRowCount() <= row) {
                low = middle + 1;
            } else {
                return middle;
            }
        }
        return -1;
    }

    /**
     * The adapter position of the section's first row (its header when it has one), or -1.
     */
    public int getSectionHeaderPosition(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections().size()) {
            return -1;
        }
        // The start is a body row, so the header count is added to make it an adapter position.
        return getBodyPosition(mSectionStarts[sectionIndex]);
    }

    /**
     * {@link #TYPE_SECTION_HEADER}, {@link #TYPE_SECTION_CHILD} or {@link #TYPE_SECTION_FOOTER}
     * for a row of a section, -1 for any other row.
     */
    public int getSectionItemType(int position) {
        int sectionIndex = getSectionPositionFromPosition(position);
        if (sectionIndex < 0) {
            return -1;
        }
        EdmSection section = mSections.get(sectionIndex);
        // The row's offset within its section. Example: position 5 is row 4, offset 1 in the
        // second section, which is its last row and so its footer.
        int offset = getBodyIndex(position) - mSectionStarts[sectionIndex];
        if (section.getHasHeader() && offset == 0) {
            return TYPE_SECTION_HEADER;
        }
        if (section.getHasFooter() && offset == section.getRowCount() - 1) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_SECTION_CHILD;
    }

    private int getBodyCount() {
        // Without sections the body is one row per list item.
        return sections().isEmpty() ? getListSize() : mSectionRowCount;
    }

    @Override
    public int getItemCount() {
        // Header and footer rows count as one each, whatever their items are.
        return mHeaders.size() + getBodyCount() + mFooters.size();
    }

    public boolean isBodyItem(int position) {
        // The body lies between the last header and the first footer. An empty body makes this
        // false everywhere.
        return position >= mHeaders.size() && position < mHeaders.size() + getBodyCount();
    }

    @Override
    public int getBodyIndex(int position) {
        return position - mHeaders.size();
    }

    @Override
    public int getBodyPosition(int index) {
        return index + mHeaders.size();
    }

    /**
     * The object behind the row: a header or footer item, or the list item of a body row.
     */
    public Object getRealItem(int position) {
        // Headers come first; their index within the block equals the position.
        if (position < mHeaders.size()) {
            return valueAt(mHeaders, position);
        }
        if (isBodyItem(position)) {
            return getItem(position);
        }
        // Whatever is past the body is a footer. valueAt gives null for positions beyond the last
        // footer.
        return valueAt(mFooters, position - mHeaders.size() - getBodyCount());
    }

    private static Object valueAt(TreeMap<Integer, Object> items, int index) {
        // Walks the values in type order, so the cost grows with the index.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        int i = 0;
        for (Object value : items.values()) {
            if (i++ == index) {
                return value;
            }
        }
        return null;
    }

    private static int indexOf(TreeMap<Integer, Object> items, int type) {
        // headMap(type) holds the smaller types, so its size is the row index within the block.
        // Example: with types 5, 9 and 20, type 9 has index 1.
        return items.containsKey(type) ? items.headMap(type).size() : -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            int type = keyAt(mHeaders, position);
            // A header's view type passes through getHeaderItemViewType.
            return getHeaderItemViewType(type, mHeaders.get(type));
        }
        if (isBodyItem(position)) {
            return getItemViewType(position, getItem(position));
        }
        // A footer's view type is always the key it was added under, with no hook.
        return keyAt(mFooters, position - mHeaders.size() - getBodyCount());
    }

    private static int keyAt(TreeMap<Integer, Object> items, int index) {
        int i = 0;
        for (Integer key : items.keySet()) {
            if (i++ == index) {
                return key;
            }
        }
        // Reached only for an index beyond the block, such as a position past the last footer.
        throw new IndexOutOfBoundsException("No item at " + index);
    }

    /**
     * The view type of a header row; by default the type it was added under.
     */
    protected int getHeaderItemViewType(int viewType, Object item) {
        return viewType;
    }

    /**
     * The view type of a body row.
     */
    protected int getItemViewType(int position, T item) {
        return TYPE_NORMAL;
    }

    public int getHeaderPositionByType(int type) {
        return indexOf(mHeaders, type);
    }

    public int getFooterPositionByType(int type) {
        // Footer rows follow the headers and the whole body.
        int index = indexOf(mFooters, type);
        return index < 0 ? -1 : mHeaders.size() + getBodyCount() + index;
    }

    /**
     * Adds the header of this type, or replaces its item, and redraws just that row.
     */
    public void addHeaderItem(int type, Object item) {
        boolean present = mHeaders.containsKey(type);
        // The position is looked up after put, so a new type gets its sorted place. Example:
        // adding type 9 to headers 5 and 20 inserts at row 1.
        mHeaders.put(type, item);
        if (present) {
            notifyItemChanged(getHeaderPositionByType(type));
        } else {
            notifyItemInserted(getHeaderPositionByType(type));
        }
    }

    /**
     * Like {@link #addHeaderItem} but redraws the whole list.
     */
    public void addHeaderItemDirectly(int type, Object item) {
        mHeaders.put(type, item);
        notifyDataSetChanged();
    }

    /**
     * Like {@link #addHeaderItem} without notifying; the caller notifies.
     */
    public void addHeaderItemWithoutNotify(int type, Object item) {
        mHeaders.put(type, item);
    }

    public void removeHeaderItem(int type) {
        // Looked up before removal, since indexOf gives -1 once the type is gone. An absent type
        // is not notified.
        int position = getHeaderPositionByType(type);
        if (position >= 0) {
            mHeaders.remove(type);
            notifyItemRemoved(position);
        }
    }

    public void removeHeaderItemDirectly(int type) {
        if (mHeaders.containsKey(type)) {
            mHeaders.remove(type);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderItemWithoutNotify(int type) {
        // The caller must notify, or the list keeps showing the old row count.
        mHeaders.remove(type);
    }

    public void addFooterItem(int type, Object item) {
        boolean present = mFooters.containsKey(type);
        // Same ordering as addHeaderItem: the position is looked up after put, so it reflects the
        // sorted place.
        mFooters.put(type, item);
        if (present) {
            notifyItemChanged(getFooterPositionByType(type));
        } else {
            notifyItemInserted(getFooterPositionByType(type));
        }
    }

    public void addFooterItemDirectly(int type, Object item) {
        mFooters.put(type, item);
        notifyDataSetChanged();
    }

    public void removeFooterItem(int type) {
        // Looked up before removal, as for headers.
        int position = getFooterPositionByType(type);
        if (position >= 0) {
            mFooters.remove(type);
            notifyItemRemoved(position);
        }
    }

    public void removeFooterItemDirectly(int type) {
        if (mFooters.containsKey(type)) {
            mFooters.remove(type);
            notifyDataSetChanged();
        }
    }

    /**
     * With sections, list indexes and rows differ, so list changes redraw the whole list.
     */
    private boolean hasSectionsAfterChange() {
        // before uses the cached sections, rebuilt first if already stale. After the mark,
        // sections are recomputed from the changed list. The result is true if sections exist on
        // either side of the change.
        boolean before = !sections().isEmpty();
        mSectionsDirty = true;
        return before || !sections().isEmpty();
    }

    @Override
    protected void notifyListItemsInserted(int index, int count) {
        // Without sections, list indexes match body rows, so the base adapter's precise
        // notification is kept.
        if (hasSectionsAfterChange()) {
            notifyDataSetChanged();
        } else {
            super.notifyListItemsInserted(index, count);
        }
    }

    @Override
    protected void notifyListItemsRemoved(int index, int count) {
        if (hasSectionsAfterChange()) {
            notifyDataSetChanged();
        } else {
            super.notifyListItemsRemoved(index, count);
        }
    }

    @Override
    protected void notifyListItemChanged(int index) {
        if (hasSectionsAfterChange()) {
            notifyDataSetChanged();
        } else {
            super.notifyListItemChanged(index);
        }
    }
}
