/*
 * Lists a profile's education entries, one binding-inflated row per entry showing degree, field of
 * study, institution and year. setList replaces the whole data set and redraws every row.
 */
package com.edmodo.app.page.profile.teacher.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ProfileEducationItemBinding
import com.edmodo.app.model.datastructure.profile.Education
import com.edmodo.library.ui.adapter.BaseViewHolder

internal class EducationAdapter : RecyclerView.Adapter<EducationAdapter.EducationItemViewHolder>() {
    /**
     * Owned by the adapter and changed only through setList.
     */
    private val mDataSet: MutableList<Education> = ArrayList()

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EducationItemViewHolder {
        return EducationItemViewHolder(ProfileEducationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: EducationItemViewHolder, position: Int) {
        holder.setData(mDataSet[position])
    }

    fun setList(list: List<Education>?) {
        mDataSet.clear()
        // A null list empties the adapter and null entries are dropped, so onBindViewHolder never
        // receives null.
        mDataSet.addAll(list?.filterNotNull() ?: emptyList())
        notifyDataSetChanged()
    }

    /**
     * Keeps the generated binding, so setData writes to its views without any lookups.
     */
    class EducationItemViewHolder(override val binding: ProfileEducationItemBinding) : BaseViewHolder(binding) {

        fun setData(education: Education) {
            binding.textviewDegree.text = education.degreeName
            binding.textviewStudyField.text = education.fieldOfStudyName
            binding.textviewInstitution.text = education.educationalInstitutionName
            binding.textviewYear.text = education.year
        }
    }
}
