package com.edmodo.app.widget.bottomsheet

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class BottomSheetOption @JvmOverloads constructor(
        /**
         * Bottom sheet option ID.
         */
        val id: Int,

        /**
         * Bottom sheet option text.
         */
        val text: CharSequence,

        /**
         * Flag that will show highlight badge in bottom sheet list view.
         */
        var showHighlightBadge: Boolean = false,


        /**
         * Bottom sheet option secondary text.
         */
        val secondaryText: CharSequence = "",

        /**
         * Bottom sheet option drawable
         */
        val drawableLeft: Int = 0,

        val highlightBadge: Int = 0) : Parcelable {

    /**
     * Both secondary constructors take (Int, Any, CharSequence); they differ only in whether the
     * second argument is an Int or a CharSequence.
     */
    constructor(id: Int, text: CharSequence, secondaryText: CharSequence) : this(
            id = id, text = text, showHighlightBadge = false, secondaryText = secondaryText)

    constructor(id: Int, drawableLeft: Int, text: CharSequence) : this(
            id = id, text = text, showHighlightBadge = false,
            drawableLeft = drawableLeft)

    // MARK: Parcelable

    /**
     * Whether the object contains special marshalled representations.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flattens the object into a [Parcel].
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order must match the read order in Creator.createFromParcel exactly: id, text,
        // badge flag, secondary text, drawableLeft, highlightBadge.
        out.writeInt(id)
        // TextUtils keeps CharSequence spans that plain writeString would drop.
        TextUtils.writeToParcel(text, out, 0)
        // Parcel has no plain boolean writer on older APIs, so the flag is written as 1 or 0 and
        // read back as non-zero.
        out.writeInt(if (showHighlightBadge) 1 else 0)
        TextUtils.writeToParcel(secondaryText, out, 0)
        out.writeInt(drawableLeft)
        out.writeInt(highlightBadge)
    }

    /**
     * Return true if this bottom sheet list should have highlight badge.
     */
    fun shouldShowHighlightBadge(): Boolean {
        return showHighlightBadge
    }

    /**
     * BottomSheetOption creator.
     */
    class Creator : Parcelable.Creator<BottomSheetOption> {
        override fun createFromParcel(`in`: Parcel): BottomSheetOption {
            // Arguments are positional and follow the field order written by writeToParcel;
            // reordering either side corrupts the values.
            return BottomSheetOption(`in`.readInt(), TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`),
                    `in`.readInt() != 0, TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`),
                    `in`.readInt(),
                    `in`.readInt())
        }

        override fun newArray(size: Int): Array<BottomSheetOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetOption> = Creator()
    }
}
