/*
 * Models the filter panel of a search. Each Filter holds a tree of Facets read from JSON, the user
 * checks facets, and getJson collects the ids of the checked leaves for the request. Filter and
 * Facets both parcel by hand: writeToParcel writes fields in a fixed order, and each CREATOR reads
 * them back in that order, with nested facet lists going through writeTypedList and
 * createTypedArrayList recursively. SearchFilter itself only groups the two classes and cannot be
 * built.
 */
package com.edmodo.app.model.datastructure.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters a search offers next to its results (subjects, grades, ...), each a tree of facets
 * the user can check. Written in Java: callers hand the same facet lists both to code that takes
 * {@code MutableList<Facets?>} and to code that takes {@code List<Facets>}.
 */
public class SearchFilter {

    private SearchFilter() {
    }

    /**
     * One filter: its title, its facets and whether one ("single") or several facets may be
     * chosen; fold says whether its facet list is collapsed.
     */
    public static class Filter implements Parcelable {
        /**
         * Reads title, facets, type and fold in writeToParcel's order; any non-zero int reads as
         * true.
         */
        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in.readString(), in.createTypedArrayList(Facets.CREATOR), in.readString(), in.readInt() != 0);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };

        @JsonProperty("title")
        private String mTitle;
        @JsonProperty("facets")
        private List<Facets> mFacets;
        @JsonProperty("type")
        private String mType;
        @JsonProperty("fold")
        private boolean mFold;

        /**
         * Leaves every field at its default, including a null facet list, for the annotated fields
         * to be filled in afterwards.
         */
        private Filter() {
        }

        /**
         * Keeps the given list itself rather than a copy, so getFacets hands back the same list
         * the caller passed.
         */
        public Filter(String title, List<Facets> facets, String type, boolean fold) {
            mTitle = title;
            mFacets = facets;
            mType = type;
            mFold = fold;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * The live list, possibly null. Checking facets in it changes what getJson returns.
         */
        public List<Facets> getFacets() {
            return mFacets;
        }

        public String getType() {
            return mType;
        }

        public boolean getFold() {
            return mFold;
        }

        public void setFold(boolean fold) {
            mFold = fold;
        }

        /**
         * The ids of the chosen facets, as the search request takes them; null when none is
         * chosen.
         */
        @JsonIgnore
        public JSONArray getJson() {
            // Walks the tree depth first, parents before children, so the ids come in tree order.
            // Example: an active "math" with children "algebra" (active) and "geometry" (inactive)
            // yields only "algebra", since math has children and is not valid itself.
            List<String> ids = new ArrayList<>();
            Facets.collectValidIds(mFacets, ids);
            // Null rather than an empty array when nothing is chosen.
            return ids.isEmpty() ? null : new JSONArray(ids);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match CREATOR. writeTypedList also handles a null list, which
            // createTypedArrayList returns as null.
            dest.writeString(mTitle);
            dest.writeTypedList(mFacets);
            dest.writeString(mType);
            dest.writeInt(mFold ? 1 : 0);
        }
    }

    /**
     * One checkable value of a filter, possibly with sub-values. A facet the server marks as not
     * available cannot be checked. Facets keep identity equality, so a tree can find a node's
     * parent.
     */
    public static class Facets implements Parcelable {
        /**
         * Id and name come through the constructor and the rest is set directly, all in
         * writeToParcel's order. Child lists are read recursively with this same CREATOR.
         */
        public static final Creator<Facets> CREATOR = new Creator<Facets>() {
            @Override
            public Facets createFromParcel(Parcel in) {
                Facets facets = new Facets(in.readString(), in.readString());
                facets.mFacets = in.createTypedArrayList(Facets.CREATOR);
                facets.mAvailable = in.readInt() != 0;
                facets.mActive = in.readInt() != 0;
                facets.mFold = in.readInt() != 0;
                facets.mLev = in.readInt();
                return facets;
            }

            @Override
            public Facets[] newArray(int size) {
                return new Facets[size];
            }
        };

        @JsonProperty("id")
        private String mId;
        @JsonProperty("name")
        private String mName;
        @JsonProperty("facets")
        private List<Facets> mFacets;
        /**
         * Defaults to true, so a facet whose JSON omits "available" can be checked.
         */
        @JsonProperty("available")
        private boolean mAvailable = true;
        @JsonProperty("active")
        private boolean mActive;
        /**
         * Starts true, so a facet is collapsed until setFold(false) is called.
         */
        private boolean mFold = true;
        /**
         * 0 until setLev is called; getLev's JsonIgnore keeps it out of JSON.
         */
        private int mLev;

        private Facets() {
        }

        public Facets(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public List<Facets> getFacets() {
            return mFacets;
        }

        public boolean getAvailable() {
            return mAvailable;
        }

        public boolean getActive() {
            return mActive;
        }

        public void setActive(boolean active) {
            mActive = active;
        }

        public boolean getFold() {
            return mFold;
        }

        public void setFold(boolean fold) {
            mFold = fold;
        }

        /** The depth in the tree, set when the tree is flattened for display. */
        @JsonIgnore
        public int getLev() {
            return mLev;
        }

        public void setLev(int lev) {
            mLev = lev;
        }

        /** A checked leaf: what a search is filtered by. */
        public boolean valid() {
            // A facet with an empty child list counts like one with null children. An inactive
            // leaf never counts, and an active parent never counts itself.
            return mActive && (mFacets == null || mFacets.isEmpty());
        }

        /** Checks or unchecks every facet below this one. */
        public void setChildrenActive(boolean active) {
            // A leaf, whose list is null, has nothing to change.
            if (mFacets == null) return;
            for (Facets child : mFacets) {
                if (child != null) {
                    // A child becomes active only if it is available. Example: with active true,
                    // an unavailable child stays false.
                    child.mActive = active && child.mAvailable;
                    // Recursion passes the requested value, not the child's result, so available
                    // facets below an unavailable one are still checked.
                    child.setChildrenActive(active);
                }
            }
        }

        /**
         * Package-private helper for getJson. Null entries are skipped, and a valid facet with a
         * null id is not collected, though its children are still walked.
         */
        static void collectValidIds(List<Facets> facets, List<String> ids) {
            if (facets == null) return;
            for (Facets facet : facets) {
                if (facet == null) continue;
                if (facet.valid() && facet.mId != null) ids.add(facet.mId);
                collectValidIds(facet.mFacets, ids);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must match CREATOR's order. Booleans go as 1 or 0, and fold and depth are parcelled
            // too, so the display state survives.
            dest.writeString(mId);
            dest.writeString(mName);
            dest.writeTypedList(mFacets);
            dest.writeInt(mAvailable ? 1 : 0);
            dest.writeInt(mActive ? 1 : 0);
            dest.writeInt(mFold ? 1 : 0);
            dest.writeInt(mLev);
        }
    }
}
