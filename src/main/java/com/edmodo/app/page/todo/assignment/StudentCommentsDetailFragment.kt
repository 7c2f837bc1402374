/*
 * Student-side comments screen for an assignment, extending CommentsDetailFragment with a
 * classroom attachment manager, avatar clicks handed to MessageUtil, and a bottom margin on the
 * reply box that follows the app bar offset. It registers with the event bus in onCreate and
 * unregisters in onDestroy, so the sticky AppBarOffsetChanged event can arrive before the view
 * exists. The offset is therefore kept in a field and applied again in onViewCreated.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.ComposeResponseView
import com.edmodo.library.core.kotlin.applyArguments
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * This fragment shows the comments of an assignment for the student.
 */
class StudentCommentsDetailFragment : CommentsDetailFragment() {

  /**
   * Absolute value of the last app bar offset received, used as the reply box's bottom margin; 0
   * until an event arrives.
   */
  private var composeResponseViewBottom: Int = 0

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setComposeResponseViewBottomMargin()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBusUtil.register(this)
  }

  override fun onDestroy() {
    EventBusUtil.unregister(this)
    super.onDestroy()
  }

  override fun createAttachmentManager(): EdmodoAttachmentManager? {
    // Returns null when the host activity is not a BaseActivity, so no attachment manager is
    // created.
    return (activity as? BaseActivity<*>)?.let {
      ClassroomAttachmentManager(it, this,
          AttachmentManager.OnActivityResultTarget.FRAGMENT, this, true,
          this)
    }
  }

  override fun onAvatarClick(user: User?) {
    activity?.let { MessageUtil.onAvatarClick(it, user) }
  }

  /**
   * Being sticky, the last posted offset is delivered as soon as this fragment registers; it is
   * removed after handling so a later registration does not replay it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  fun onAppBarOffsetChanged(appBarOffsetChanged: SubscribeEvent.AppBarOffsetChanged) {
    // Example: an offset of -120 gives a bottom margin of 120.
    composeResponseViewBottom = Math.abs(appBarOffsetChanged.offset)
    setComposeResponseViewBottomMargin()
    EventBusUtil.removeSticky(SubscribeEvent.AppBarOffsetChanged::class.java)
  }

  private fun setComposeResponseViewBottomMargin() {
    // The sticky event can arrive in onCreate, before the view exists.
    val composeResponseView = view?.findViewById<ComposeResponseView>(R.id.composeResponseView)
    val param = composeResponseView?.layoutParams
    // Only LinearLayout params carry the margin set here; other param types, or a missing view,
    // leave the margin unchanged.
    if (param is LinearLayout.LayoutParams) {
      param.bottomMargin = composeResponseViewBottom
      // Reassigning layoutParams makes the view request a new layout with the changed margin.
      view?.findViewById<ComposeResponseView>(R.id.composeResponseView)?.layoutParams = param
    }
  }

  companion object {

    /**
     * Create an instance of this fragment with specified params.
     *
     * @param assignmentId id of the assignment
     * @param assignmentSubmitterId user id of the submitter, the current user by default
     * @return instance created
     */
    @JvmStatic
    @JvmOverloads
    fun newInstance(
      assignmentId: Long,
      assignmentSubmitterId: Long = Session.getCurrentUserId(),
    ): StudentCommentsDetailFragment {
      // @JvmOverloads also gives Java callers a one-argument form that fills in the current user
      // from Session.
      return StudentCommentsDetailFragment().applyArguments {
        putLong("assignment_id", assignmentId)
        putLong("assignment_submitter_id", assignmentSubmitterId)
      }
    }
  }

}
