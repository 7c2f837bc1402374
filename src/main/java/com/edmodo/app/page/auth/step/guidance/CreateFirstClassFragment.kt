package com.edmodo.app.page.auth.step.guidance

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.group.fragment.BaseGroupEditingFragment
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.fragment_create_first_class.view.*

/**
 * Fragment for creating the user's first class.
 */
class CreateFirstClassFragment : BaseGroupEditingFragment() {

    /**
     * Callback for the click on the create group button
     */
    private var mCallback: CreateFirstClassListener? = null

    /**
     * Called when the fragment is attached to an activity
     *
     * @param context the context to which the fragment is being attached
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without a listener the fragment still works, but saved groups are not reported, so the
        // missing interface is only logged and not thrown.
        if (context is CreateFirstClassListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement the CreateFirstClassListener"))
        }
    }

    /**
     * @return the id of the lay-out that should be displayed in this fragment
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_create_first_class
    }

    /**
     * Called immediately after [.onCreateView] has returned, but
     * before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val createButton = this.view!!.buttonCreateClass
        createButton?.setOnClickListener { onCreateGroupClick() }

        TrackONB.DisplayCreateClass().send()
    }

    /**
     * Creates a new adapter used to display data on the ui
     *
     * @return An adapter to be assigned to the adapter list
     */
    override fun createAdapter(): FirstClassCreationAdapter? {
        val adapter = FirstClassCreationAdapter(mGroup,
                mParentSubject,
                mGroupMetadata,
                this)
        return adapter
    }

    /**
     * Returns the {@see RecyclerView.ItemDecoration} which will be displayed for the associated
     * {@see RecyclerView}.
     *
     * @return The {@see RecyclerView.ItemDecoration} associated with the {@see RecyclerView} of
     * this {@see Fragment}.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        // No divider is drawn between the form items.
        return null
    }

    /**
     * Shows a loading view if the data is being loaded
     */
    override fun showLoadingView() {
        super.showLoadingView()

        // Title, subtitle and button are hidden while loading and shown again in showNormalView;
        // the two lists must stay in step.
        view!!.textviewTitle?.visibility = View.GONE
        view!!.textviewSubtitle?.visibility = View.GONE
        view!!.buttonCreateClass?.visibility = View.GONE
    }

    /**
     * Shows a normal view
     */
    override fun showNormalView() {
        super.showNormalView()

        view!!.textviewTitle?.visibility = View.VISIBLE
        view!!.textviewSubtitle?.visibility = View.VISIBLE
        view!!.buttonCreateClass?.visibility = View.VISIBLE
    }

    /**
     * Triggered when the create group button is clicked
     */
    override fun onCreateGroupClick() {
        val groupName = mGroup?.name
        val subject = mGroup?.subject
        val startLevel = mGroup?.startLevel
        val endLevel = mGroup?.endLevel

        // A toast and an early return keep an unnamed group from reaching the server; the progress
        // indicator is not started until both checks pass.
        if (groupName.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.please_enter_a_name)
            return
        }

        // Subject is required here, but start and end levels are not, even though onGroupUpdated
        // needs all four to enable the button.
        if (subject.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.please_select_a_subject)
            return
        }

        view!!.buttonCreateClass?.showProgressIndicator(true)

        launchUI {
            try {
                val createdGroup = withIO {
                    // A group without an id has not been created on the server yet
                    val group = mGroup
                    // The id stays 0 from onCreate until the first successful save replaces
                    // mGroup, so a second tap after success goes to updateGroup instead of
                    // creating a duplicate class.
                    if (group != null && group.id == 0L) {
                        OneAPI.getService().createGroup("student",
                                null,
                                groupName,
                                null,
                                startLevel,
                                endLevel,
                                subject)
                    } else {
                        OneAPI.getService().updateGroup(mGroup)
                    }
                }

                TrackONB.SubmitCreateClass().send(true)

                // Replacing mGroup with the server copy gives it a non-zero id, which is what
                // routes later clicks to the update branch above.
                mGroup = createdGroup
                view!!.buttonCreateClass?.showProgressIndicator(false)
                view!!.buttonCreateClass?.text = getString(R.string.update_class)

                // The listener is told only after mGroup and the button label are updated, so it
                // sees the fragment already in its saved state.
                mCallback?.onCreateGroupClick(createdGroup)
            } catch (e: NetworkError) {
                TrackONB.SubmitCreateClass().send(false)
                view!!.buttonCreateClass?.showProgressIndicator(false)
                NetworkErrorHandler.showToast(e)
                LogUtil.e(e, { "Error creating group." })
            }
        }
    }

    /**
     * Called when the group is updated
     */
    override fun onGroupUpdated() {
        val groupName = mGroup?.name
        val subject = mGroup?.subject
        val startLevel = mGroup?.startLevel
        val endLevel = mGroup?.endLevel

        // The button is enabled only when name, subject, start level and end level are all
        // non-empty; one empty field disables it.
        view!!.buttonCreateClass?.isEnabled = (groupName.isNullOrEmpty().not()
                && subject.isNullOrEmpty().not()
                && startLevel.isNullOrEmpty().not()
                && endLevel.isNullOrEmpty().not())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new Group with id 0 is created only on a fresh start; on re-creation the saved state
        // is expected to supply mGroup, and keeping its id decides create versus update.
        if (savedInstanceState == null) {
            mGroup = Group(0, 1)
        }
    }

    /**
     * Sets the toolbar icon; no title text is displayed.
     *
     * @return An empty title
     */
    override fun getTitle(): String? {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        // An empty title leaves only the toolbar icon visible.
        return ""
    }

    interface CreateFirstClassListener {
        /**
         * Called after the group has been saved.
         *
         * @param group The saved group object.
         */
        fun onCreateGroupClick(group: Group?)
    }

    companion object {
        /**
         * Factory method to return a new instance of the fragment
         *
         * @return a new instance
         */
        @JvmStatic
        fun newInstance(): CreateFirstClassFragment {
            return CreateFirstClassFragment()
        }
    }

}
