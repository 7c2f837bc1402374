package com.edmodo.app.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.util.LifecycleUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.library.core.LogUtil
import com.edmodo.androidlibrary.R as EdmodoCommonR

/**
 * BaseFragment for fragments with views switching among loading, error, no data, and normal contents.
 * The determination of whether loading, error or no data will be overwritten by the subclasses, while
 * the rendering work, i.e. turning on or off the visibility of corresponding views, will be handled
 * by the methods in this class.
 *
 * For fragments which have custom views for each of the state, four layouts corresponding to each state
 * must be provided in order to use those methods. The convention of ID for each
 * specific state is provided in `allStateViewIds`. The ID for each individual state can be customized
 * via specified helper methods.
 */
abstract class InternalViewStateFragment : InternalViewDescFragment(), SwipeRefreshLayout.OnRefreshListener, GeneralErrorFragment.Callback {

    /**
     * Whether the data should be refreshed the next time this fragment resumes.
     */
    var needToRefresh = false

    /**
     * Lazy because allStateViewIds is open and depends on overridable IDs, which must not be read
     * during construction.
     */
    private val viewStateManager: ViewStateManager by lazy { ViewStateManager(this, *getAllStateViewIds().toIntArray()) }

    protected abstract fun getLayoutId(): Int

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return when {
            // A zero layout ID means the subclass supplies no layout and the superclass view is
            // used.
            getLayoutId() != 0 -> inflater.inflate(getLayoutId(), container, false)
            else -> super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        if (needToRefresh) {
            // Cleared before refreshData so a refresh that sets the flag again is not lost.
            needToRefresh = false
            refreshData()
        }
    }

    open fun refreshData() {
    }

    private val loadingViewId: Int get() = EdmodoCommonR.id.loadingIndicator

    private val errorViewId: Int get() = EdmodoCommonR.id.networkError

    protected open fun getNoDataViewId(): Int = EdmodoCommonR.id.noDataView

    /**
     * Define the resource ID specifically used for normal content layouts.
     */
    protected open fun getNormalViewId(): Int = EdmodoCommonR.id.normalView

    /**
     * Every ID listed here is a state that ViewStateManager switches among; a subclass adding a
     * state view must also add its ID here.
     */
    protected open fun getAllStateViewIds(): MutableList<Int> = mutableListOf(
            loadingViewId,
            errorViewId,
            getNoDataViewId(),
            getNormalViewId(),
            /** Extended state view, for now including only generic error fragment */
            EdmodoCommonR.id.stateViewContainer
        )

    open fun showStateView(id: Int) {
        LogUtil.d { "show " + resources.getResourceName(id) }
        viewStateManager.show(id)
    }

    open fun showLoadingView() = showStateView(loadingViewId)

    /** Hides the loading view and leaves the other state views as they are. */
    fun hideLoadingView() {
        view?.findViewById<View>(loadingViewId)?.visibility = View.GONE
    }

    open fun showErrorView(e: NetworkError?) {
        // Copied to a local so the cached getter is read once and the null check holds for the
        // branch.
        val stateViewContainer = stateViewContainer
        if (stateViewContainer != null) {
            // Goes through commitTransactionSafely because an error may arrive after the
            // fragment's state has been saved.
            LifecycleUtil.commitTransactionSafely(this, object : LifecycleUtil.TransactionBuilder {
                override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                    return transaction.replace(EdmodoCommonR.id.stateViewContainer, createErrorStateView(e))
                }
            })
            showStateView(EdmodoCommonR.id.stateViewContainer)
        } else {
            showErrorView()
        }
    }

    open fun createErrorStateView(e: NetworkError?): Fragment {
        // A null error is shown as status 500.
        return GeneralErrorFragment.newInstance(e?.statusCode ?: 500)
    }

    private fun showErrorView() {
        // Reading the lazy property runs its one-time setup on first use only; later calls do
        // nothing.
        initErrorView
        showStateView(errorViewId)
    }

    open fun showNoDataView() {
        // Runs initNoDataView only on the first call, so the no-data texts set there are not
        // refreshed later.
        initNoDataView
        showStateView(getNoDataViewId())
    }

    open fun showNormalView() {
        initNormalView
        showStateView(getNormalViewId())
    }

    /**
     * Helper method used to initialize any no data view's elements.
     *
     * @param layout the fragment's root view.
     */
    protected open fun initNoDataView(layout: View) {

        noDataViewSwipeLayout?.let {
            it.setOnRefreshListener(this)
            ViewUtil.setSwipeRefreshLayoutColorScheme(it)
        }

        getNoDataString()?.let {
            // Each text is set only when the subclass supplies it; otherwise the layout's own text
            // stays.
            view?.findViewById<TextView>(noDataTextViewId)?.text = it
        }

        getNoDataDescription()?.let {
            view?.findViewById<TextView>(noDataDescriptionTextViewId)?.text = it
        }

        getNoDataCTATitle()?.let { ctaText ->
            val ctaView = view?.findViewById<TextView>(noDataCtaButtonId)
            ctaView?.text = ctaText
            ctaView?.setOnClickListener { onNoDataCtaButtonClick(it) }
            // The CTA button is shown only when a title is supplied.
            ctaView?.isVisible = true
        }
    }

    /** Override this method or the attributes in the class which implements this class to support noData view. */
    protected open fun getNoDataString(): CharSequence? = null

    /** Override this method or the attributes in the class which implements this class to support noData view. */
    protected open fun getNoDataDescription(): CharSequence? = null

    /** Override this method or the attributes in the class which implements this class to support noData view. */
    protected open fun getNoDataCTATitle(): CharSequence? = null

    /** Exposed method to handle cta button clicks in no data view in subclass. */
    protected open fun onNoDataCtaButtonClick(v: View) {}

    fun setSwipeLayoutsEnabled(isEnabled: Boolean) {
        normalViewSwipeLayout?.isEnabled = isEnabled
        noDataViewSwipeLayout?.isEnabled = isEnabled
    }

    /** Set the refresh state to both normal and no data view. */
    open fun setRefreshing(isRefreshing: Boolean) {
        // Writes only on change, so an unchanged state does not restart the indicator; a missing
        // layout is skipped.
        if (normalViewSwipeLayout?.isRefreshing != isRefreshing) {
            normalViewSwipeLayout?.isRefreshing = isRefreshing
        }

        if (noDataViewSwipeLayout?.isRefreshing != isRefreshing) {
            noDataViewSwipeLayout?.isRefreshing = isRefreshing
        }
    }

    /** Default implementation for SwipeRefreshLayout.OnRefreshListener().onRefresh(). */
    override fun onRefresh() {
        refreshData()
    }

    override fun onErrorRetryButtonClick(v: View) {
        // Retry first switches to the loading view so the error stays hidden while refreshData
        // runs.
        showLoadingView()
        refreshData()
    }

    /**
     * By default the normal view itself is expected to be the SwipeRefreshLayout; if it is not,
     * the safe cast yields null and swiping is disabled.
     */
    protected open fun getNormalViewSwipeLayoutId(): Int = getNormalViewId()

    protected open val noDataViewSwipeLayoutId: Int get() = getNoDataViewId()

    private val errorRetryButtonId: Int get() = EdmodoCommonR.id.buttonRetry

    private val noDataTextViewId: Int get() = EdmodoCommonR.id.textviewNoData

    private val noDataDescriptionTextViewId: Int get() = EdmodoCommonR.id.textviewNoDataDescription

    private val normalViewSwipeLayout: SwipeRefreshLayout? get() = FragmentExtension.findAndCacheViewById(this, getNormalViewSwipeLayoutId()) as? SwipeRefreshLayout

    private val noDataViewSwipeLayout: SwipeRefreshLayout? get() = FragmentExtension.findAndCacheViewById(this, noDataViewSwipeLayoutId) as? SwipeRefreshLayout

    private val noDataCtaButtonId get() = EdmodoCommonR.id.buttonNoDataCta

    private val stateViewContainer: FrameLayout? get() = FragmentExtension.findAndCacheViewById(this, EdmodoCommonR.id.stateViewContainer) as? FrameLayout

    /**
     * Lazy so the refresh listener and colours are set once, on the first showNormalView.
     */
    private val initNormalView by lazy {
        normalViewSwipeLayout?.let {
            it.setOnRefreshListener(this)
            ViewUtil.setSwipeRefreshLayoutColorScheme(it)
        }
    }

    private val initNoDataView by lazy {
        // If the view does not exist yet, the lazy still completes with null and initNoDataView
        // never runs for this instance.
        view?.let {
            initNoDataView(it)
        }
    }

    private val errorRetryButton: Button? get() {
        return FragmentExtension.findAndCacheViewById(this, errorRetryButtonId) as? Button
    }

    private val initErrorView by lazy {
        errorRetryButton?.setOnClickListener(this::onErrorRetryButtonClick)
    }
}
