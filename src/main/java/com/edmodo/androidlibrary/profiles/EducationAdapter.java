/*
 * Feeds a RecyclerView with profile education entries. setList copies the given entries into the
 * adapter's own list and asks for a full redraw; the RecyclerView then sizes itself from
 * getItemCount, inflates rows in onCreateViewHolder and fills them by position in
 * onBindViewHolder. Each holder looks up its four text views once and reuses them on every bind.
 */
package com.edmodo.androidlibrary.profiles;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.profile.Education;

import java.util.ArrayList;
import java.util.List;

public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.EducationItemViewHolder> {
    /**
     * Owned by the adapter and changed only by setList; it starts empty, so no rows appear until
     * setList is called.
     */
    private List<Education> mDataSet = new ArrayList<>();

    @Override
    public EducationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_education_item, parent, false);
        return new EducationItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EducationItemViewHolder holder, int position) {
        holder.setData(mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setList(List<Education> list) {
        // Clearing and refilling keeps the same list object; a null argument makes addAll throw
        // NullPointerException after the old entries are already cleared and before any redraw is
        // requested.
        mDataSet.clear();
        mDataSet.addAll(list);
        notifyDataSetChanged();
    }

    class EducationItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView mDegreeTextView;
        private final TextView mFieldTextView;
        private final TextView mInstitutionTextView;
        private final TextView mYearTextView;

        EducationItemViewHolder(View itemView) {
            super(itemView);

            mDegreeTextView = (TextView) itemView.findViewById(R.id.textviewDegree);
            mFieldTextView = (TextView) itemView.findViewById(R.id.textviewStudyField);
            mInstitutionTextView = (TextView) itemView.findViewById(R.id.textviewInstitution);
            mYearTextView = (TextView) itemView.findViewById(R.id.textviewYear);
        }

        void setData(Education education) {
            mDegreeTextView.setText(education.getDegreeName());
            mFieldTextView.setText(education.getStudyField());
            mInstitutionTextView.setText(education.getInstitutionName());
            mYearTextView.setText(education.getYear());
        }
    }
}
