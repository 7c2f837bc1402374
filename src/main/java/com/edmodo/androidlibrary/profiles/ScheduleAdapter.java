/*
 * Shows class schedule rows in a RecyclerView, each with a title, hours and a location. setList
 * replaces the adapter's own copy of the entries and redraws everything; binding copies the entry
 * at the given position into a holder whose three text views are looked up once when its row is
 * inflated.
 */
package com.edmodo.androidlibrary.profiles;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.profile.ClassSchedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleItemViewHolder> {
    /**
     * Starts empty and is changed only through setList, so getItemCount is zero until then.
     */
    private List<ClassSchedule> mDataSet = new ArrayList<>();

    @Override
    public ScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.class_schedule_item, parent, false);
        return new ScheduleItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ScheduleItemViewHolder holder, int position) {
        holder.setData(mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setList(List<ClassSchedule> list) {
        // The old entries are cleared before copying, so passing an empty list removes all rows.
        mDataSet.clear();
        mDataSet.addAll(list);
        notifyDataSetChanged();
    }

    public static final class ScheduleItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleTextView;
        private final TextView mHoursTextView;
        private final TextView mLocationTextView;

        public ScheduleItemViewHolder(View itemView) {
            super(itemView);

            mTitleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            mHoursTextView = (TextView) itemView.findViewById(R.id.hoursTextView);
            mLocationTextView = (TextView) itemView.findViewById(R.id.locationTextView);
        }

        public void setData(ClassSchedule classSchedule) {
            mTitleTextView.setText(classSchedule.getClassTitle());
            mHoursTextView.setText(classSchedule.getHours());
            mLocationTextView.setText(classSchedule.getLocation());
        }

        /**
         * Only switches the three fields to bold; passing false does not restore a normal
         * typeface. A null typeface with Typeface.BOLD gives the default font in bold.
         */
        public void setIsHeader(boolean isHeader) {
            if (isHeader) {
                mTitleTextView.setTypeface(null, Typeface.BOLD);
                mHoursTextView.setTypeface(null, Typeface.BOLD);
                mLocationTextView.setTypeface(null, Typeface.BOLD);
            }
        }
    }
}
