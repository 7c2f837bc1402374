/*
 * Wraps the stream posts header binding in a BaseViewHolder and adds no behavior of its own.
 */
package com.edmodo.app.page.stream.list.views

import com.edmodo.androidlibrary.databinding.StreamPostsHeaderViewBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class StreamPostsHeaderViewHolder(override val binding: StreamPostsHeaderViewBinding) :
    BaseViewHolder(binding)
