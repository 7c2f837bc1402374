/*
 * Inflates the footer row and builds LoadingAndErrorViewHolder with a listener that records which
 * callback fired. It then sets statuses and checks which of the loading indicator and the
 * network-error view is visible. It also checks that tapping the error view calls the footer
 * callback and puts the row back into loading.
 */
package com.edmodo.androidlibrary.views

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.edmodo.androidlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoadingAndErrorViewHolderTest {

    @Test fun theFooterRowShowsLoadingOrErrorAndATapOnTheErrorRetries() {
        val context = RuntimeEnvironment.getApplication()
        // Passing a parent with attach set to false resolves the row's layout params without
        // adding the row to that parent.
        val row = LayoutInflater.from(context).inflate(LoadingAndErrorViewHolder.LAYOUT_ID, FrameLayout(context), false)
        val retries = mutableListOf<String>()
        val holder = LoadingAndErrorViewHolder(row, LoadingAndErrorViewHolder.TYPE_FOOTER,
            object : LoadingAndErrorViewHolder.LoadingViewHolderListener {
                override fun onHeaderLoadingViewHolderClick() { retries.add("header") }
                override fun onFooterLoadingViewHolderClick() { retries.add("footer") }
            })
        val loading = row.findViewById<View>(R.id.loadingMoreIndicator)
        val error = row.findViewById<View>(R.id.networkError)

        // The assertions that follow tie status 2 to the error view and status 0 to neither view.
        holder.setStatus(2)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, loading.visibility)

        // A tap on the error view reaches only the footer callback, because the holder was built
        // as TYPE_FOOTER.
        error.performClick()
        assertEquals(listOf("footer"), retries)
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.GONE, error.visibility)

        holder.setStatus(0)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.GONE, error.visibility)
    }
}
