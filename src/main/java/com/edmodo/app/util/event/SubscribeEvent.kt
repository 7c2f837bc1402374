/*
 * Defines the app's event types as classes nested in one holder, each implementing the empty Event
 * marker interface so that all of them share a single type. Most are plain value carriers whose
 * constructor properties hold the payload, such as ids, model objects, flags or strings, and
 * several have no payload at all. The classes whose names end in Opr pair an Int type code with
 * companion constants and boolean predicates, so receivers can branch on the kind of change
 * without comparing raw numbers. SubscribeEvent itself has no members of its own and is only used
 * as a namespace.
 */
package com.edmodo.app.util.event

import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.guidance.ClassColor
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import java.util.Date

/**
 * All event should be defined here.
 */
class SubscribeEvent {
    /**
     * Declares no members, so it serves only as a common supertype that lets any of these classes
     * be handled as one kind of value.
     */
    interface Event

    class GetAdsSuccess : Event

    class GroupStream : Event

    class CreateTask(
        val task: Task?
    ) : Event

    class UserNameChange : Event

    class UserAvatarChange : Event

    class UserSchoolChange : Event

    class LocationChange(
        val location: String
    ) : Event

    class UserInterestsChanged : Event

    class GroupRecipientClicked(
        val group: Group
    ) : Event

    class ShowStudentRecipients : Event

    class RecipientClicked(
        val recipient: BaseRecipient,
        val isSelected: Boolean
    ) : Event

    /**
     * The list defaults to null, so ChildRelationshipChanged() with no arguments signals a change
     * without supplying the new stream sources.
     */
    class ChildRelationshipChanged(
        val streamSourceList: List<ParentStreamSource>? = null
    ) : Event

    class HnpShareSuccess(
        val type: String
    ) : Event

    /**
     * Both properties have defaults, so a no-argument instance carries a null topicName and follow
     * set to false.
     */
    class TopicFollowerChanged(
        val topicName: String? = null,
        val follow: Boolean = false
    ) : Event

    class PublishFollowChanged(
        val id: Long,
        val follow: Boolean
    ) : Event

    class ResetPasswordChanged : Event

    class UserFollowerChanged : Event

    class RewardsPointsChanged : Event

    class MessageCountChanged : Event

    class ClassColorChanged(
        val classColor: ClassColor?
    ) : Event

    class ResourceReportSuccess : Event

    class LibraryMoveToFolderClicked(
        val item: EdmodoLibraryItem?
    ) : Event

    class AppBarOffsetChanged(
        val offset: Int
    ) : Event

    class UpcomingCountChanged @JvmOverloads constructor(
        val groupIds: List<Long>,
        val isNeedRefreshImmediately: Boolean = false
    ) : Event

    class AssignmentDraftUpdated(val item: EdmodoLibraryItem?) : Event

    class ConnectionRemove(val connectionId: String) : Event

    class ModeratedPostOpr(
        val moderatedPosts: ModeratedPosts,
        val isApprove: Boolean // True for approve, false for reject
    ) : Event

    class ClassesChanged : Event

    /**
     * type is checked against the companion constants with ==, and nothing limits it to that set;
     * for example type 1 makes isAdd() true, while a code of 5 makes all three predicates false.
     */
    class AssignmentOpr(
        val type: Int,
        val assignment: Assignment?
    ) : Event {
        /**
         * The same numbering, 0 for delete, 1 for add and 2 for update, is repeated in EventOpr,
         * and AgendaOpr uses 0, 1 and 2 in the same order.
         */
        companion object {
            const val ASSIGNMENT_DELETE = 0
            const val ASSIGNMENT_ADD = 1
            const val ASSIGNMENT_UPDATE = 2
        }

        fun isDelete(): Boolean {
            return type == ASSIGNMENT_DELETE
        }

        fun isAdd(): Boolean {
            return type == ASSIGNMENT_ADD
        }

        fun isUpdate(): Boolean {
            return type == ASSIGNMENT_UPDATE
        }
    }

    /**
     * The event property is written with its full package name because the simple name Event,
     * inside this holder, resolves to the nested marker interface.
     */
    class EventOpr(
        val type: Int,
        val event: com.edmodo.app.model.datastructure.stream.Event?
    ) : Event {
        companion object {
            const val EVENT_DELETE = 0
            const val EVENT_ADD = 1
            const val EVENT_UPDATE = 2
        }

        fun isDelete(): Boolean {
            return type == EVENT_DELETE
        }

        fun isAdd(): Boolean {
            return type == EVENT_ADD
        }

        fun isUpdate(): Boolean {
            return type == EVENT_UPDATE
        }
    }

    /**
     * Unlike the other Opr classes, QuizOpr defines no update code, so a type of 2 makes both
     * isDelete() and isAdd() return false; quiz is also non-null here.
     */
    class QuizOpr(
        val type: Int,
        val quiz: Quiz
    ) : Event {
        companion object {
            const val QUIZ_DELETE = 0
            const val QUIZ_ADD = 1
        }

        fun isDelete(): Boolean {
            return type == QUIZ_DELETE
        }

        fun isAdd(): Boolean {
            return type == QUIZ_ADD
        }
    }

    class LikeChanged(
        val reply: Reactable
    ) : Event

    class AssignmentSubmissionChange(
        val assignmentId: Long,
        val assignmentSubmission: AssignmentSubmission?
    ) : Event

    class ABTestChanged : Event

    class PeopleFollowChanged(
        val id: Long,
        val connectionStatus: Int
    ) : Event

    class GroupDataChanged(
        val group: Group
    ) : Event

    class TimelineItemChanged(
        val timelineItem: TimelineItem
    ) : Event

    class TaskChanged(
        val task: Task?
    ) : Event

    class TaskDelete(val taskId: Long) : Event

    class QuizChanged(val quiz: Quiz?) : Event

    class UpdateCalendarTitle(val title: String) : Event

    class TimelineItemMarkAsDoneChanged(val timelineItem: TimelineItem?) : Event

    /**
     * oldStartAt and oldEndAt default to null, so a caller can build the event with just a type
     * and an agenda.
     */
    class AgendaOpr(
        val type: Int,
        val agenda: Agenda,
        val oldStartAt: Date? = null,
        val oldEndAt: Date? = null
    ) : Event {
        companion object {
            const val AGENDA_DELETED = 0
            const val AGENDA_CREATED = 1
            const val AGENDA_UPDATED = 2
        }

        /**
         * These predicates use past-tense names, unlike the is-Add, is-Update and is-Delete names
         * of the other Opr classes, but they compare type against the constants in the same way.
         */
        fun isCreated(): Boolean {
            return type == AGENDA_CREATED
        }

        fun isUpdated(): Boolean {
            return type == AGENDA_UPDATED
        }

        fun isDeleted(): Boolean {
            return type == AGENDA_DELETED
        }
    }

    /**
     * type here is a bare Int for which this class defines no constants or predicates, so its
     * meaning is not fixed by the code shown.
     */
    class AgendaViewCountChanged(val agendaId: Long, val type: Int, val count: Int) : Event

    class GroupLockChanged(val isLocked: Boolean) : Event

    class GroupAnyoneCanJoinChanged(val isCanAnyoneJoin: Boolean) : Event

    class AnnouncementChanged(val announcement: Announcement?) : Event

    class EnterpriseGroupJoinedChanged(
        val joinedEnterpriseGroup: EnterpriseGroup?
    ) : Event

    class EnterpriseGroupDataChanged(
        val enterpriseGroup: EnterpriseGroup
    ) : Event

    /**
     * oprType is an unconstrained Int with no companion constants in this class;
     * GroupMembershipChanged carries an operation code of the same kind.
     */
    class GroupMemberChanged(
        val oprType: Int,
        val groupId: Long
    ) : Event

    class GroupMemberNumberChanged(
        val groupId: Long,
        val number: Int
    ) : Event

    class SwitchTabEvent(
        val tabId: Int
    ) : Event

    class NoPromptDisplay : Event

    class GroupMembershipChanged(
        val oprType: Int,
        val membership: GroupMembership?
    ) : Event

    class ResourceSaved(
        val resourceId: Long
    ) : Event

    class GroupV2MemberTypeChanged(
        val groupId: Long,
        val memberType: String?
    ) : Event

    class EdmodoLibraryItemDelete(
        val itemId: Long
    ) : Event

    class EdmodoLibraryItemMove(
        val itemId: Long
    ) : Event

    /**
     * Drive item ids are Strings, while the library item events above use Long ids.
     */
    class GoogleDriveLibraryItemDelete(
        val itemId: String
    ) : Event

    /**
     * This is the only item-delete event whose itemId is nullable, so receivers must handle a null
     * id.
     */
    class OneDriveLibraryItemDelete(
        val itemId: String?
    ) : Event

    class OneDriveLibraryItemMove(
        val itemId: String
    ) : Event

    /** A group's colour was changed to the colour named [colorName]. */
    class GroupColorChanged(
        val groupMembershipId: Long,
        val colorName: String
    ) : Event

    /** A group's image was replaced by the uploaded [imageName]; "" when the update failed. */
    class GroupImageChanged(
        val groupMembershipId: Long,
        val imageName: String
    ) : Event

    /** A shared folder was created in a group, which then shows it as a tab. */
    class GroupTabCreation(
        val folder: EdmodoLibraryItem?,
        val path: String?
    ) : Event
}
