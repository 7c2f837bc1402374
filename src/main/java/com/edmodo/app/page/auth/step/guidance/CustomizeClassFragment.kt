/*
 * Lets the user choose a color for a class from a five-column palette grid and saves it to the
 * class membership. onCreate restores the group, the membership and the chosen color hex from
 * saved state or arguments. onViewCreated builds the grid and either fetches the membership or
 * fills in the view. Picking a color updates the preview swatch. The update button sends the color
 * name through OneAPI and passes the returned membership to the host activity's listener.
 */
package com.edmodo.app.page.auth.step.guidance

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.group.view.CustomizeClassColorAdapter
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.app.widget.bottomsheet.ClassColorSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class CustomizeClassFragment : BaseFragment(), CustomizeClassColorAdapter.CustomizeClassColorListener {
    /**
     * Built on first access, which is onCreate; the adapter shares these same objects, so the
     * isSelected flags set in onCreate are what the grid starts with.
     */
    private val mClassColors: List<ClassColor> by lazy {
        ClassColorSelectionBottomSheetFragment.initClassColorList()
    }
    private var mGroup: Group? = null
    private var mGroupMembership: GroupMembership? = null
    private var mAdapter: CustomizeClassColorAdapter? = null
    /**
     * Set only when the host context implements the listener; otherwise the mismatch is logged,
     * this stays null and a successful update is reported to no one.
     */
    private var mCallback: CustomizeClassListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CustomizeClassListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement the CustomizeClassListener"))
        }
    }

    /**
     * Null when no palette entry is flagged selected; the preview then stays unset and the update
     * sends a null color name.
     */
    private var mSelectedColor: ClassColor? = null

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.customiz_class_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ProgressTextButton>(R.id.buttonUpdateGroup)?.setOnClickListener {
            updateGroup()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerviewClassColor)?.layoutManager = GridLayoutManager(context, 5)
        mAdapter = CustomizeClassColorAdapter(mClassColors, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerviewClassColor)?.adapter = mAdapter

        // A fresh instance from newInstance carries only the group, so it fetches the membership;
        // restored state that already holds a membership skips the network call.
        if (mGroupMembership == null) {
            showLoadingView()
            createMembership(mGroup)
        } else {
            initView()
        }

        // Track
        TrackONB.DisplayCustomizeClassScreen().send()
    }

    private fun setClassColor() {
        // The swatch is painted only when the layout has it and a color has been chosen.
        if (requireView().findViewById<View>(R.id.viewClassColor) != null && mSelectedColor != null) {
            ClassColorUtil.setColor(requireView().findViewById(R.id.viewClassColor), mSelectedColor?.hexColor)
        }
    }

    @MainThread
    private fun initView() {
        showNormalView()
        if (mGroup != null) {
            requireView().findViewById<TextView>(R.id.textviewClassName)?.text = mGroup?.name
            requireView().findViewById<TextView>(R.id.textviewClassSubject)?.text = mGroup?.subject
        } else {
            // With no group, the name and subject labels keep their layout text and only this
            // exception is logged.
            ExceptionLogUtil.log(
                IllegalArgumentException(
                    "The data returned from PUT:/groupmembership/:id " +
                        "doesn't contain the group information."
                )
            )
        }

        setClassColor()
    }

    private fun createMembership(group: Group?) {
        launchUI {
            try {
                // The request runs on the IO dispatcher; a null group falls back to groupId 0.
                val memberships = withIO {
                    OneAPI.service.getGroupMemberships(
                        1,
                        groupId = group?.id ?: 0,
                        role = "student"
                    )
                }
                // Only the first returned membership is kept; null or empty data shows the error
                // view without an error, and the retry button calls this method again.
                val memberShip = memberships?.data?.getOrNull(0)
                if (!memberships?.data.isNullOrEmpty()) {
                    mGroupMembership = memberShip
                    initView()
                } else {
                    showErrorView(null)
                }
            } catch (e: NetworkError) {
                // Only NetworkError is caught here; any other exception is not handled by this
                // block.
                showErrorView(e)
            }
        }
    }

    private fun updateGroup() {

        launchUI {
            try {
                // The spinner is shown before the request, and the finally block hides it again on
                // both success and NetworkError.
                requireView().findViewById<ProgressTextButton>(R.id.buttonUpdateGroup)?.showProgressIndicator(true)
                val groupMembership = withIO {
                    // The request sends the palette name rather than the hex; a missing membership
                    // id falls back to 0.
                    OneAPI.service.updateGroupMembershipColor(mGroupMembership?.id ?: 0, mSelectedColor?.name)
                }

                // track
                TrackONB.SubmitCustomizeClass().send(true)
                mCallback?.onUpdateGroupSuccess(groupMembership)
            } catch (e: NetworkError) {
                // track
                TrackONB.SubmitCustomizeClass().send(false)

                NetworkErrorHandler.showToast(e)
                LogUtil.e { "Error update groupMembership." }
            } finally {
                requireView().findViewById<ProgressTextButton>(R.id.buttonUpdateGroup)?.showProgressIndicator(false)
            }
        }
    }

    override fun onColorSelected(classColor: ClassColor) {
        mSelectedColor = classColor
        setClassColor()
    }

    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        // The toolbar shows the logo instead of a text title.
        return ""
    }

    override fun onErrorRetryButtonClick(v: View) {
        createMembership(mGroup)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments; after a rotation, the group, membership and hex come
        // from onSaveInstanceState.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            mGroup = it.getParcelable("group")
            mGroupMembership = it.getParcelable("group_membership")
            val colorHex = it.getString("color")
            // Selection flags change only when the stored hex matches one of the colors; an
            // unknown or null hex keeps the defaults of the palette.
            if (mClassColors.any { it.hexColor == colorHex }) {
                mClassColors.forEach {
                    it.isSelected = it.hexColor == colorHex
                }
            }
        }
        // For example, if the stored hex matches the third palette entry, only that entry is
        // flagged and it becomes the selection.
        mSelectedColor = mClassColors.firstOrNull { it.isSelected }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", mGroup)
        outState.putParcelable("group_membership", mGroupMembership)
        // Stored as a hex string; onCreate turns it back into a palette entry by comparing
        // hexColor.
        outState.putString("color", mSelectedColor?.hexColor)
        super.onSaveInstanceState(outState)
    }

    /**
     * The host activity must implement this to receive the membership returned by a successful
     * color update.
     */
    interface CustomizeClassListener {
        fun onUpdateGroupSuccess(@NonNull groupMembership: GroupMembership)
    }

    companion object {
        /**
         * generate new instance of CustomizeClassFragment
         */
        @JvmStatic
        fun newInstance(group: Group?) = CustomizeClassFragment().applyArguments {
            // Only the group goes into the arguments, so a new fragment always starts by fetching
            // its membership.
            putParcelable("group", group)
        }
    }
}
