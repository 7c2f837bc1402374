package com.edmodo.app.page.stream.composer

import com.edmodo.app.page.stream.composer.adapter.RecipientAdapter

/**
 * Provides a new instance of the [RecipientAdapter]
 */
object RecipientAdapterProvider : () -> RecipientAdapter {
    /**
     * Every call returns a fresh adapter, so no adapter state is shared between lists.
     */
    override fun invoke(): RecipientAdapter = RecipientAdapter()
}
