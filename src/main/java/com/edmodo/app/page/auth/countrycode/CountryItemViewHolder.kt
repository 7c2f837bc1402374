package com.edmodo.app.page.auth.countrycode

import com.edmodo.androidlibrary.databinding.ListItemCountryCodeBinding
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class CountryItemViewHolder(
    override val binding: ListItemCountryCodeBinding,
    private val listener: OnCountryItemClickListener? = null,
) : BaseViewHolder(binding) {

    interface OnCountryItemClickListener {
        fun onCountryItemClick(country: Country)
    }

    init {
        // Clicks within 2 seconds of the last one are dropped, so a double tap cannot pick a
        // country twice. Before the first bind there is no country, so a click does nothing.
        itemView.setOnClickListener(milliSeconds = 2_000L) { _ ->
            country?.let { countryItem -> listener?.onCountryItemClick(countryItem) }
        }
    }

    private var country: Country? = null

    fun setCountryItem(country: Country, showCountryCode: Boolean) {
        this.country = country
        binding.tvCountry.text = country.name
        // When this is false the dial code text is cleared, so a recycled view does not keep the
        // code from an earlier row.
        if (showCountryCode) {
            binding.tvDialCode.text = country.dialCodeWithPlus
        } else {
            binding.tvDialCode.text = ""
        }
    }

}
