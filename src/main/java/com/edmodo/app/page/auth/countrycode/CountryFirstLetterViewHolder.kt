/*
 * Binds a header row by writing the Country item's name into the letter view. The adapter passes
 * only header-type items here.
 */
package com.edmodo.app.page.auth.countrycode

import com.edmodo.androidlibrary.databinding.ListItemCountryFirstLetterBinding
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.library.ui.adapter.BaseViewHolder

class CountryFirstLetterViewHolder(
    override val binding: ListItemCountryFirstLetterBinding,
) : BaseViewHolder(binding) {

    fun setFirstLetter(firstLetter: Country) {
        binding.tvFirstLetter.text = firstLetter.name
    }
}
