/*
 * Holds the generated binding for the resource flag banner row; it adds nothing to BaseViewHolder.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import com.edmodo.androidlibrary.databinding.ListItemDiscoverResourceFlagBannerBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class FlagReasonBannerViewHolder(override val binding: ListItemDiscoverResourceFlagBannerBinding)
    : BaseViewHolder(binding) {



}
