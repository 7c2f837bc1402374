/*
 * Supplies edmoji items to a RecyclerView and narrows them by typed text through an Android
 * Filter. performFiltering runs on a worker thread and builds a new list. publishResults copies
 * that list into the displayed one and tells the listener whether any items remain. An empty
 * constraint, one that matches a full edmoji pattern, and one that does not look like the start of
 * a code all give either every edmoji or none, depending on mKeepAllIfNoSuggestions. A clicked
 * item is reported to the listener, which must be set before clicks or filtering happen.
 */
package com.edmodo.androidlibrary.chat;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.edmodo.androidlibrary.chat.viewholders.EdmojiMenuItemViewHolder;
import com.edmodo.app.model.datastructure.chat.Edmoji;
import com.edmodo.androidlibrary.util.EdmojiUtil;
import com.edmodo.androidlibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EdmojiAdapter extends RecyclerView.Adapter<EdmojiMenuItemViewHolder> implements Filterable {

    /**
     * Both the click handler and the bind step index into this list. Its contents are replaced in
     * place by setData.
     */
    private List<Edmoji> mFilteredEdmojiList;
    private EdmojiAdapterListener mListener;
    private Filter mFilter;
    private boolean mKeepAllIfNoSuggestions;
    /**
     * Kept so reFilter can repeat the last filtering run.
     */
    private CharSequence mLastConstraint;

    public EdmojiAdapter() {
        this.mFilteredEdmojiList = EdmojiUtil.getEdmojiList();
    }

    @Override
    public EdmojiMenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final EdmojiMenuItemViewHolder holder =
                new EdmojiMenuItemViewHolder(ViewUtil.inflateView(EdmojiMenuItemViewHolder.LAYOUT_ID, parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when clicked, not when bound, so clicks stay right after
                // the list changes; a click during a layout pass can give NO_POSITION (-1) and
                // is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onEdmojiSelected(mFilteredEdmojiList.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(EdmojiMenuItemViewHolder viewHolder, int position) {
        viewHolder.setEdmoji(mFilteredEdmojiList.get(position));
    }

    @Override
    public int getItemCount() {
        return mFilteredEdmojiList.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created lazily and cached, so every call shares the same mAllEdmojiList and
            // filtering runs on one Filter instance.
            mFilter = new Filter() {

                private final List<Edmoji> mAllEdmojiList = EdmojiUtil.getEdmojiList();

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((Edmoji) resultValue).getEdmojiCode();
                }

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    // Written on the filter's worker thread.
                    mLastConstraint = constraint;
                    FilterResults results = new FilterResults();
                    List<Edmoji> filteredValues = new ArrayList<>(mAllEdmojiList.size());
                    results.values = filteredValues;
                    // A null or empty constraint goes to the keep-all branch below.
                    if (constraint != null && constraint.length() > 0) {
                        if (EdmojiUtil.matchesEdmojiPattern(constraint)) {
                            if (mKeepAllIfNoSuggestions) {
                                filteredValues.addAll(mAllEdmojiList);
                            }
                        } else {
                            if (EdmojiUtil.looksLikeStartOfEdmojiCode(constraint)) {
                                // The first character of the constraint is dropped, and the rest
                                // is compared case-insensitively as a substring of each code. For
                                // example, "Xsm" keeps every code whose lowercased form contains
                                // "sm".
                                for (Edmoji edmoji : mAllEdmojiList) {
                                    if (edmoji.getEdmojiCode().toString().toLowerCase()
                                            .contains(constraint.subSequence(1, constraint.length()).toString().toLowerCase())) {
                                        filteredValues.add(edmoji);
                                    }
                                }
                                results.count = filteredValues.size();
                            } else {
                                if (mKeepAllIfNoSuggestions) {
                                    filteredValues.addAll(mAllEdmojiList);
                                }
                            }
                        }
                    } else {
                        if (mKeepAllIfNoSuggestions) {
                            filteredValues.addAll(mAllEdmojiList);
                        }
                    }
                    // The listener's hasResults flag depends on this count. Without keep-all, an
                    // empty count hides the suggestions.
                    results.count = filteredValues.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    setData((List<Edmoji>) results.values);
                    // Called on the main thread by Filter, after setData has already refreshed the
                    // list.
                    mListener.onEdmojiMenuFiltered(results.count > 0);
                }
            };
        }
        return mFilter;
    }

    public void setListener(EdmojiAdapterListener listener) {
        this.mListener = listener;
    }

    public void setKeepAllIfNoSugestions(boolean keepAllIfNoSugestions) {
        this.mKeepAllIfNoSuggestions = keepAllIfNoSugestions;
    }

    public void reFilter() {
        // Repeats the last constraint, for example after mKeepAllIfNoSuggestions changes. A null
        // last constraint is treated like empty input.
        getFilter().filter(mLastConstraint);
    }

    private void setData(List<Edmoji> edmojiList) {
        // The shared list is overwritten in place, then the whole adapter is refreshed.
        mFilteredEdmojiList.clear();
        mFilteredEdmojiList.addAll(edmojiList);
        notifyDataSetChanged();
    }

    public interface EdmojiAdapterListener {
        void onEdmojiSelected(Edmoji edmoji);
        void onEdmojiMenuFiltered(boolean hasResults);
    }
}
