/*
 * Lists countries under first-letter header rows. The backing list is a flat list of Country
 * items, and each item's type marks it as either a header or a country. calculateSectionData
 * splits that list into sections at the headers. The view-type methods pick the header holder or
 * the clickable country holder for each row. Each holder receives the listener and the
 * showCountryCode flag when it is created or bound.
 */
package com.edmodo.app.page.auth.countrycode

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ListItemCountryCodeBinding
import com.edmodo.androidlibrary.databinding.ListItemCountryFirstLetterBinding
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.uitableview.section.EdmSection

class CountryCodeAdapter(
    private val listener: CountryItemViewHolder.OnCountryItemClickListener? = null,
) : BaseRecyclerAdapter<Country>() {

    /**
     * Changing this rebinds every visible row, because only setCountryItem reads the flag. It
     * decides whether the dial code is shown or cleared.
     */
    var showCountryCode: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun calculateSectionData(): List<EdmSection> {
        val sections = mutableListOf<EdmSection>()
        val data = list
        val sectionSize = data.size

        // Positions of the first-letter header rows
        val sectionIndexList = mutableListOf<Int>()
        data.forEachIndexed { index, item ->
            if (item.type == Country.TYPE_FIRST_LETTER) {
                sectionIndexList.add(index)
            }
        }

        // Each section holds the rows between its header and the next one
        for (index in sectionIndexList.indices) {
            // A section ends at the next header, or at the end of the list for the last one. For
            // example, headers at 0 and 3 in a list of 5 give sizes 3-0-1=2 and 5-3-1=1. Rows
            // before the first header belong to no section.
            val end = if (sectionIndexList.size - 1 > index) {
                sectionIndexList[index + 1]
            } else {
                sectionSize
            }
            val section = EdmSection(end - sectionIndexList[index] - 1, true, false)
            sections.add(section)
        }

        return sections
    }

    override fun getItemViewType(position: Int, item: Country?): Int {
        // A null item gets 404. onCreateItemViewHolder sends any type that is neither Country
        // constant to UnknownTypeViewHolder.
        return item?.type ?: 404
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // first-letter header
            Country.TYPE_FIRST_LETTER -> {
                val binding = ListItemCountryFirstLetterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                CountryFirstLetterViewHolder(binding)
            }

            // country row
            Country.TYPE_COUNTRY -> {
                val binding = ListItemCountryCodeBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                CountryItemViewHolder(binding, listener)
            }

            else -> {
                UnknownTypeViewHolder(parent)
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val countryItem = getItem(position)
        if (countryItem != null) {
            // If the holder's class does not match the row type, the safe casts skip binding. A
            // null item is also left unbound.
            when (getItemViewType(position)) {
                Country.TYPE_FIRST_LETTER -> {
                    (holder as? CountryFirstLetterViewHolder)?.setFirstLetter(countryItem)
                }

                Country.TYPE_COUNTRY -> {
                    (holder as? CountryItemViewHolder)?.setCountryItem(countryItem, showCountryCode)
                }
            }
        }

    }
}
