/*
 * Shows the detail screen for one timeline item by choosing a content fragment from the item's
 * content type, the user's grading or parent role, A/B flags and what's-new preferences. Intent
 * extras are copied into fields before super.onCreate runs. createMainContentFragment() uses a
 * parceled item if there is one, or builds a bare quiz item from a quiz id. Otherwise it shows a
 * placeholder and starts requestTimeline, which later swaps in the real fragment or shows an error
 * dialog that closes the activity. The companion createIntent overloads build the launching
 * intents, either from an item or from an id.
 */
package com.edmodo.app.page.todo

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityTimelineItemDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.page.todo.assignment.AssignmentViewFragment
import com.edmodo.app.page.todo.assignment.OldAssignmentDetailStudentFragment
import com.edmodo.app.page.todo.assignment.TimelineAssignmentPreviewFragment
import com.edmodo.app.page.todo.assignment.instruction.AssignmentInstructionsActivity
import com.edmodo.app.page.todo.assignment.instruction.AssignmentWhatsNewFragment
import com.edmodo.app.page.todo.assignment.student.AssignmentDetailStudentFragment
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.core.kotlin.withIO

class TimelineItemDetailActivity : BaseActivity<ActivityTimelineItemDetailBinding>(),
	AssignmentWhatsNewFragment.Callback, TaskDetailFragment.TaskDetailFragmentListener,
	AssignmentViewFragment.Callback {
	/**
	 * Readable from outside but set only here, from the intent extra or from a fetch by id.
	 */
	var timelineItem: TimelineItem? = null
		private set
	private var mFromPage: String? = null
	private var mTimelineId: String? = null
	/**
	 * Attachments passed to the assignment fragments; the timeline-id path never fills it.
	 */
	private val mAttachments: MutableList<Attachable> = ArrayList()
	override fun createBinding(): ActivityTimelineItemDetailBinding {
		return ActivityTimelineItemDetailBinding.inflate(layoutInflater)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		if (intent != null) {
			mFromPage = intent.getStringExtra("from_page")
			mTimelineId = intent.getStringExtra("timeline_id")
			timelineItem =
				intent.getParcelableExtra<TimelineItem>("timeline_item")
			val parcelableArrayListExtra = intent.getParcelableArrayListExtra<Attachable>(
				"attachments"
			)
			if (parcelableArrayListExtra != null) {
				mAttachments.addAll(parcelableArrayListExtra)
			}
			// After the list is copied, the extra is cleared, so a later onCreate with the same
			// intent adds no attachments.
			intent.putParcelableArrayListExtra("attachments", null)
		}
		super.onCreate(savedInstanceState)
		ActivityExtension.showBackButton(this)
	}

	private fun requestTimeline(timelineId: String?) {
		// The prefix before the first colon only picks the error message, e.g. "quiz:42" gives
		// "quiz", while "42" or a null id gives "timeline".
		val type = if (timelineId != null && timelineId.contains(":")) {
			timelineId.split(":")[0]
		} else {
			"timeline"
		}
		launchUI {
			try {
				// A null result and a NetworkError both lead to the same error dialog, which
				// finishes the activity.
				timelineItem = withIO { OneAPI.getService().getTimelineItemById(timelineId) }
				if (timelineItem != null) {
					replaceMainContentFragment(
						createMainContentFragment(
							timelineItem!!, mAttachments
						)
					)
				} else {
					showRetrieveErrorDialog(type)
				}
			} catch (error: NetworkError) {
				showRetrieveErrorDialog(type)
			}
		}
	}

	public override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		// Only this request/result pair is handled here; the returned attachment opens with
		// preview ability 0 when the extra or the data intent is missing.
		if (requestCode == 704
			&& resultCode == 705
		) {
			val attachment = data?.getParcelableExtra<Attachable>(
				"attachment"
			)
			val previewAbility = data?.getIntExtra(
				"preview_ability",
				0
			) ?: 0
			AttachmentsUtil.showAttachment(this, attachment, previewAbility)
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun onBackPressed() {
		val fragment = mainContentFragment
		// Leaving an in-progress old student assignment needs confirmation; the base back handling
		// runs only from the dialog's confirm action.
		if (fragment is OldAssignmentDetailStudentFragment && fragment.isAssignmentInProgress()) {
			AlertDialogFactory.showDeleteDraftDialog(
				this@TimelineItemDetailActivity
			) { _, _ -> super@TimelineItemDetailActivity.onBackPressed() }
		} else {
			super.onBackPressed()
		}
	}

	override fun createMainContentFragment(): Fragment {
		val item = timelineItem
		// An explicit timeline_id extra takes priority over the parceled item's id.
		val timelineId = if (mTimelineId != null) mTimelineId else item?.id
		val mainContentFragment: Fragment
		if (item != null) {
			mainContentFragment = createMainContentFragment(item, mAttachments)
		} else if (timelineId != null && timelineId.contains("quiz")) { // quiz ids are shown without fetching the timeline item
			val quizItem = TimelineItem(
				id = timelineId,
				type = "quiz"
			)
			mainContentFragment = createMainContentFragment(quizItem, listOf())
		} else {
			// A null or empty id is only logged. A non-empty id starts a fetch, and in both cases
			// the placeholder fragment is shown for now.
			if (timelineId.isNullOrEmpty()) {
				ExceptionLogUtil.log(
					NullPointerException(
						TimelineItemDetailActivity::class.java.name + " Intent paracelable extra data is null"
					)
				)
			} else {
				requestTimeline(timelineId)
			}
			mainContentFragment = UnknownDetailFragment.newInstance()
		}
		return mainContentFragment
	}

	private fun showRetrieveErrorDialog(type: String?) {
		// Only an exact "quiz" type selects the quiz message; the OK action cancels the dialog and
		// finishes the activity.
		val messageResId = if ("quiz" == type) {
			R.string.quiz_detail_request_failed
		} else {
			R.string.timeline_detail_request_failed
		}
		BaseAlertDialogFactory.showOkDialog(
			this@TimelineItemDetailActivity, 0,
			getString(messageResId)
		) { dialog, _ ->
			dialog.cancel()
			finish()
		}
	}

	private fun createMainContentFragment(
		timelineItem: TimelineItem,
		attachments: List<Attachable>
	): Fragment {
		val contentBase: Fragment
		// For assignments, graders and non-graders take separate branches. In each, an enabled A/B
		// flag shows the what's-new fragment while its preference is false and the new screen once
		// it is true. The parent check applies only when the new submission flag is off.
		when (timelineItem.contentType) {
			ApiTypes.ASSIGNMENT -> if (timelineItem.isUserCanGrade) {
				contentBase = if (ABTestUtils.isNewAssignmentGradingEnable()) {
					if (!SharedPref.get<Boolean>(SharedPrefKey.SHOW_WHATS_NEW_FOR_NEW_ASSIGNMENT)) {
						AssignmentWhatsNewFragment.newInstance(true)
					} else {
						AssignmentViewFragment.newInstance(timelineItem)
					}
				} else {
					AssignmentSubmissionsFragment.newInstance(timelineItem)
				}
			} else {
				contentBase = if (ABTestUtils.isNewAssignmentSubmissionEnable()) {
					if (!SharedPref.get<Boolean>(SharedPrefKey.SHOW_SUBMISSION_WHATS_NEW_FOR_NEW_ASSIGNMENT)) {
						AssignmentWhatsNewFragment.newInstance(false)
					} else {
						AssignmentDetailStudentFragment.viewResult(timelineItem, attachments)
					}
				} else if (Session.isParent()) {
					TimelineAssignmentPreviewFragment.newInstance(timelineItem)
				} else {
					OldAssignmentDetailStudentFragment.newInstance(
						timelineItem,
						attachments
					)
				}
			}
			ApiTypes.QUIZ -> contentBase = TimelineQuizDetailFragment.newInstance(timelineItem)
			ApiTypes.EVENT -> {
				// Event content opens by its event id, with mFromPage passed along; any other
				// content falls back to the notification-style event detail.
				val content: Any? = timelineItem.content
				contentBase = if (content is Event) {
					EventDetailFragment.newInstance(
						content.id,
						mFromPage
					)
				} else {
					NotificationStudentEventDetailFragment.newInstance(
						timelineItem
					)
				}
			}
			ApiTypes.TASK -> contentBase = TaskDetailFragment.newInstance(
				timelineItem
			)
			else -> {
				// An unrecognised content type is logged and gets the placeholder fragment.
				contentBase = UnknownDetailFragment.newInstance()
				ExceptionLogUtil.log(
					IllegalArgumentException(
						TimelineItemDetailActivity::class.java.name +
								" Invalid content type: " + timelineItem.contentType
					)
				)
			}
		}
		return contentBase
	}

	override fun onWhatsNewAssignmentContinueClicked() {
		// The toolbar is shown again, and the fragment is rebuilt through the same dispatch, so
		// the preference check decides the next screen. Nothing happens when no item is loaded.
		val toolbar = baseToolbar
		toolbar?.visibility = View.VISIBLE
		timelineItem?.let {
			replaceMainContentFragment(
				createMainContentFragment(
					it, mAttachments
				)
			)
		}
	}

	override fun setAssignmentInstructionsEntrance(
		assignment: Assignment?, title: CharSequence,
		subtitle: CharSequence, subtitleFontColorResId: Int
	) {
		// Without an assignment, the toolbar title stays as it is.
		if (assignment == null) {
			return
		}
		// The default title is cleared so that only the custom title and subtitle views show.
		setTitle("")
		binding.appBarLayout.tvTitle.run {
			visibility = View.VISIBLE
			text = title
		}
		binding.appBarLayout.tvSubtitle.run {
			setTextColorResource(subtitleFontColorResId)
			visibility = View.VISIBLE
			text = subtitle
			// Tapping the subtitle opens the instructions screen for this assignment.
			setOnClickListener(2000L) {
				ActivityUtil.startActivity(
					this@TimelineItemDetailActivity,
					AssignmentInstructionsActivity.createIntent(assignment)
				)
			}
		}
	}

	override fun onTaskEdited() {
	}

	companion object {
		@JvmStatic
		fun createIntent(timelineItem: TimelineItem?): Intent {
			return createIntent(timelineItem, null, null)
		}

		@JvmStatic
		fun createIntent(
			timelineItem: TimelineItem?,
			attachments: List<Attachable>?
		): Intent {
			return createIntent(timelineItem, attachments, null)
		}

		@JvmStatic
		@JvmOverloads
		fun createIntent(
			timelineItem: TimelineItem?,
			attachments: List<Attachable>?,
			fromPage: String?
		): Intent {
			val intent = Intent(Edmodo.getInstance(), TimelineItemDetailActivity::class.java)
			// The list is copied into an ArrayList, as the extra requires; null stays null.
			intent.putExtra("timeline_item", timelineItem)
			intent.putParcelableArrayListExtra(
				"attachments",
				if (attachments != null) ArrayList(attachments) else null
			)
			intent.putExtra("from_page", fromPage)
			return intent
		}

		@JvmOverloads
		fun createIntent(timelineId: String?, fromPage: String? = null): Intent {
			// The id is normalised so that it carries the current user's id before it is stored as
			// the timeline_id extra.
			var timelineId = timelineId
			val intent =
				Intent(Edmodo.getInstance(), TimelineItemDetailActivity::class.java)
			if (timelineId != null) {
				val userId = Session.getCurrentUserId()

				// With user id 7, a non-parent's "assignment:12:99" becomes "assignment:12:7" and
				// "event:12" becomes "event:12:7". For parents, only "assignment:12" changes, to
				// "assignment:12:7". Ids such as "quiz:5" pass through unchanged.
				if (Session.isParent().not()) {
					if ("(assignment|event):\\d+:\\d+".toRegex().matches(timelineId)) {
						// replace the trailing user id with the current user's id
						timelineId = timelineId.replaceFirst("\\d+$".toRegex(), userId.toString())
					}
					else if ("(assignment|event):\\d+".toRegex().matches(timelineId)) {
						// ids without a user id get the current user's id appended
						timelineId += ":$userId"
					}

				} else  if ("assignment:\\d+".toRegex().matches(timelineId)) {
						// assignment ids without a user id get the current user's id appended
						timelineId += ":$userId"
				}
			}
			intent.putExtra("timeline_id", timelineId)
			intent.putExtra("from_page", fromPage)
			return intent
		}
	}
}
