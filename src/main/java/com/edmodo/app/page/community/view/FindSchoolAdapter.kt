/*
 * Lists school search results together with a special row that offers more school options. That
 * row is the MORE_SCHOOL_ITEM sentinel placed in the list. getItemViewType maps the sentinel to
 * TYPE_MORE_EXTRA_OPTIONS and every other item to TYPE_NORMAL. onCreateItemViewHolder then
 * inflates the matching binding, and onBindItemViewHolder binds only normal rows. A school row tap
 * sends its bound school to the listener, while the options row only signals that it was tapped.
 */
package com.edmodo.app.page.community.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.FindSchoolListItemBinding
import com.edmodo.androidlibrary.databinding.MoreSchoolOptionListItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString

class FindSchoolAdapter(private val mListener: FindSchoolV2AdapterListener) : BaseRecyclerAdapter<School>() {

  interface FindSchoolV2AdapterListener {
    fun onSchoolClick(school: School?)
    fun onMoreSchoolOptionClick()
  }

  private class SchoolViewHolder constructor(
    override val binding: FindSchoolListItemBinding,
    listener: FindSchoolV2AdapterListener
  ) : BaseViewHolder(
    binding
  ) {
    /**
     * Set by setSchool. A tap before any bind reports null.
     */
    private var mSchool: School? = null

    init {
      itemView.setOnClickListener { listener.onSchoolClick(mSchool) }
    }

    fun setSchool(school: School) {
      mSchool = school
      binding.textviewSchoolName.text = school.name
      // Both branches set the padding and drawable because holders are recycled. Otherwise an
      // enterprise icon from a previous school would stay on a non-enterprise row.
      if (school.isEnterprise) {
        binding.textviewSchoolName.compoundDrawablePadding = Edmodo.getDimensionPixelSize(R.dimen.guide_spacing_6)
        binding.textviewSchoolName.setCompoundDrawablesRelativeWithIntrinsicBounds(
          0, 0, R.drawable.ic_school_enterprise, 0
        )
      } else {
        binding.textviewSchoolName.compoundDrawablePadding = 0
        binding.textviewSchoolName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
      }
      // Uses whichever part is present: the country id when the city is missing, the city when the
      // country id is missing, or both joined by city_country. When both are missing, the text is
      // countryId as it is, either null or empty.
      val location: String? = if (school.city.isNullOrEmpty()) {
        school.countryId
      } else if (school.countryId.isNullOrEmpty()) {
        school.city
      } else {
        getString(R.string.city_country, school.city, school.countryId)
      }
      binding.textviewLocation.text = location
    }

  }

  private class MoreSchoolOptionViewHolder constructor(
    override val binding: MoreSchoolOptionListItemBinding,
    listener: FindSchoolV2AdapterListener
  ) : BaseViewHolder(
    binding
  ) {

    init {
      binding.tvMoreSchoolOptions.setOnClickListener { listener.onMoreSchoolOptionClick() }
    }
  }

  override fun getItemViewType(position: Int, item: School?): Int {
    // Kotlin == calls School.equals, so the sentinel row is recognized by equality rather than
    // identity.
    return if (item == MORE_SCHOOL_ITEM) TYPE_MORE_EXTRA_OPTIONS else BaseRecyclerAdapter.TYPE_NORMAL
  }

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      BaseRecyclerAdapter.TYPE_NORMAL -> {
        // Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean) through
        // reflection with attachToParent false, then casts the result to the binding type.
        val binding = FindSchoolListItemBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, java.lang.Boolean.TYPE)
                .invoke(null, LayoutInflater.from(parent.context), parent, false)
                as FindSchoolListItemBinding
        SchoolViewHolder(binding, mListener)
      }
      TYPE_MORE_EXTRA_OPTIONS -> {
        val binding = MoreSchoolOptionListItemBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, java.lang.Boolean.TYPE)
                .invoke(null, LayoutInflater.from(parent.context), parent, false)
                as MoreSchoolOptionListItemBinding
        MoreSchoolOptionViewHolder(binding, mListener)
      }
      else -> {
        // An unexpected view type is logged, and a placeholder UnknownTypeViewHolder is returned
        // instead of throwing.
        ExceptionLogUtil.log(IllegalArgumentException("${FindSchoolAdapter::class.java.name} Invalid type: $viewType"))
        UnknownTypeViewHolder(parent.inflate(UnknownTypeViewHolder.LAYOUT_ID))
      }
    }
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val school = getItem(position)
    // The type check keeps the sentinel row, whose holder is a MoreSchoolOptionViewHolder with
    // nothing to bind, away from the SchoolViewHolder cast.
    if (getItemViewType(position) == BaseRecyclerAdapter.TYPE_NORMAL && school != null) {
      (holder as SchoolViewHolder).setSchool(school)
    }
  }

  companion object {
    /**
     * The row type for the sentinel. It must differ from TYPE_NORMAL so getItemViewType can tell
     * the two rows apart.
     */
    const val TYPE_MORE_EXTRA_OPTIONS = 2002
    /**
     * A sentinel school with id Int.MIN_VALUE and a null second argument. Adding it to the list
     * produces the more-options row, and it is never bound as a school.
     */
    val MORE_SCHOOL_ITEM = School(Int.MIN_VALUE.toLong(), null)
  }
}
