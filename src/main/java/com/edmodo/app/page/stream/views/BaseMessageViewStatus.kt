package com.edmodo.app.page.stream.views

/**
 * View status of the base MessageViewHolder.
 *
 *
 * Set appropriate view status to show/hide an item of the MessageViewHolder.
 */
object BaseMessageViewStatus {
    /* -- View Status Bitfield - Start -- */
    /** Collapse non-image attachments when there are too many  */
    private const val COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS = 0x0001
    /** Collapse long bodies  */
    private const val COLLAPSE_TOO_LONG_BODY_TEXT = 0x0004
    /** Whether enable root view click listener  */
    private const val BIND_ROOT_VIEW_CLICK_LISTENER = 0x0008
    /** Show a divider for the reply detail  */
    private const val SHOW_DIVIDER_FOR_REPLY_DETAIL = 0x0002
    /** This item is launched from Stream layer.  */
    private const val TYPE_STREAM = 0x0010
    /** Show like button  */
    private const val SHOW_LIKE_BUTTON = 0x0020
    /** Show menu  */
    private const val SHOW_MENU = 0x0040
    /** Show non-media quiz contents  */
    private const val SHOW_NON_MEDIA_QUIZ_CONTENTS = 0x0080
    /** Show non-media assignments  */
    private const val SHOW_NON_MEDIA_ASSIGNMENTS = 0x0100
    /** Show non-media worksheets  */
    private const val SHOW_NON_MEDIA_WORKSHEETS = 0x0200
    /** Show shared posts  */
    private const val SHOW_SHARED_POST = 0x1000
    /** Show the date in the metadata text view next to sender name  */
    private const val SHOW_DATE_TEXT = 0x0800
    /** Show footer menu  */
    private const val SHOW_FOOTER_MENU = 0x0400
    /** Show comment button  */
    private const val SHOW_COMMENT_BUTTON = 0x2000
    /**
     * Sets all sixteen low bits, so each preset below is everything except the bits it clears.
     */
    private const val ALL = 0xFFFF
    /* -- View Status Bitfield - End -- */
    /* -- Common View Status - Start -- */
    /** Stream view status type  */
    const val CLASSROOM_STREAM = (ALL
            and SHOW_DIVIDER_FOR_REPLY_DETAIL.inv()
            and SHOW_MENU.inv())
    /**
     * Same as the classroom stream minus the non-media quiz, assignment and worksheet bits: 0xFFBD
     * with 0x0380 cleared gives 0xFC3D.
     */
    const val PARENTS_STREAM = (CLASSROOM_STREAM
            and SHOW_NON_MEDIA_QUIZ_CONTENTS.inv()
            and SHOW_NON_MEDIA_ASSIGNMENTS.inv()
            and SHOW_NON_MEDIA_WORKSHEETS.inv())
    /**
     * An alias, so any change to CLASSROOM_STREAM also changes announcement streams.
     */
    const val ANNOUNCEMENT_STREAM = CLASSROOM_STREAM
    /** Detail view status type  */
    const val CLASSROOM_DETAIL = (ALL
            and TYPE_STREAM.inv()
            and BIND_ROOT_VIEW_CLICK_LISTENER.inv()
            and COLLAPSE_TOO_LONG_BODY_TEXT.inv()
            and COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS.inv())
    /**
     * Unlike CLASSROOM_DETAIL, this keeps the root click listener and hides the menu.
     */
    const val ANNOUNCEMENT_DETAIL = (ALL
            and TYPE_STREAM.inv()
            and COLLAPSE_TOO_LONG_BODY_TEXT.inv()
            and COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS.inv()
            and SHOW_MENU.inv())
    const val PARENTS_DETAIL = (ALL
            and TYPE_STREAM.inv()
            and BIND_ROOT_VIEW_CLICK_LISTENER.inv()
            and COLLAPSE_TOO_LONG_BODY_TEXT.inv()
            and COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS.inv()
            and SHOW_MENU.inv()
            and SHOW_NON_MEDIA_QUIZ_CONTENTS.inv()
            and SHOW_NON_MEDIA_ASSIGNMENTS.inv()
            and SHOW_NON_MEDIA_WORKSHEETS.inv())
    /**
     * Clears 0x0002, 0x0040, 0x0400 and 0x0800 from 0xFFFF, giving 0xF3BD.
     */
    const val SHARED_POST = ALL and SHOW_DIVIDER_FOR_REPLY_DETAIL.inv() and SHOW_MENU.inv() and SHOW_FOOTER_MENU.inv() and SHOW_DATE_TEXT.inv()
    /* -- Common View Status - End -- */
    fun isCollapseTooMuchNonImageAttachments(viewStatus: Int): Boolean {
        // In Kotlin, "!=" binds tighter than the infix "and", so this reads as viewStatus and
        // (flag != 0) and does not compile for Int. Parenthesise the "and" when editing these
        // checks.
        return viewStatus and COLLAPSE_TOO_MUCH_NON_IMAGE_ATTACHMENTS != 0
    }

    fun isCollapseTooLongBodyText(viewStatus: Int): Boolean {
        return viewStatus and COLLAPSE_TOO_LONG_BODY_TEXT != 0
    }

    fun isBindRootViewClickListener(viewStatus: Int): Boolean {
        return viewStatus and BIND_ROOT_VIEW_CLICK_LISTENER != 0
    }

    fun isShowDividerForReplyDetail(viewStatus: Int): Boolean {
        return viewStatus and SHOW_DIVIDER_FOR_REPLY_DETAIL != 0
    }

    fun isTypeStream(viewStatus: Int): Boolean {
        return viewStatus and TYPE_STREAM != 0
    }

    fun isSharedPost(viewStatus: Int): Boolean {
        // Exact equality, not a bit test: a status with any bit added or removed from SHARED_POST
        // is not treated as a shared post.
        return viewStatus == SHARED_POST
    }

    fun isShowLikeButton(viewStatus: Int): Boolean {
        return viewStatus and SHOW_LIKE_BUTTON != 0
    }

    fun isShowMenu(viewStatus: Int): Boolean {
        return viewStatus and SHOW_MENU != 0
    }

    fun isShowNonMediaQuizContents(viewStatus: Int): Boolean {
        return viewStatus and SHOW_NON_MEDIA_QUIZ_CONTENTS != 0
    }

    fun isShowNonMediaAssignments(viewStatus: Int): Boolean {
        return viewStatus and SHOW_NON_MEDIA_ASSIGNMENTS != 0
    }

    fun isShowNonMediaWorksheets(viewStatus: Int): Boolean {
        return viewStatus and SHOW_NON_MEDIA_WORKSHEETS != 0
    }

    fun isShowSharedPost(viewStatus: Int): Boolean {
        return viewStatus and SHOW_SHARED_POST != 0
    }

    fun isShowDateText(viewStatus: Int): Boolean {
        return viewStatus and SHOW_DATE_TEXT != 0
    }

    fun isShowFooterMenu(viewStatus: Int): Boolean {
        return viewStatus and SHOW_FOOTER_MENU != 0
    }

    fun isShowCommentButton(viewStatus: Int): Boolean {
        return viewStatus and SHOW_COMMENT_BUTTON != 0
    }
}
