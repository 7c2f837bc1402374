/*
 * Compound view showing up to three avatars of users who found a collection useful, followed by a
 * plural count line. The constructors inflate collection_find_useful_count into this layout and
 * cache its four children. showFeedbackUser refreshes them on each bind.
 */
package com.edmodo.app.page.discover.collection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.library.ui.util.ImageUtil

class CollectionFindUsefulCountView : LinearLayout {
    private lateinit var mIvAvatar1: ImageView
    private lateinit var mIvAvatar2: ImageView
    private lateinit var mIvAvatar3: ImageView
    private lateinit var mTvFindUsefulCount: TextView

    constructor(context: Context) : this(context, null)

    /**
     * The layout is inflated with this view as its parent, and the lateinit fields are assigned in
     * the constructor, so they are set before any setter can run.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.collection_find_useful_count, this)
        mIvAvatar1 = findViewById(R.id.ivAvatar1)
        mIvAvatar2 = findViewById(R.id.ivAvatar2)
        mIvAvatar3 = findViewById(R.id.ivAvatar3)
        mTvFindUsefulCount = findViewById(R.id.tvFindUsefulCount)
    }

    /**
     * color is a color resource id, and it is resolved against Edmodo.instance rather than this
     * view's context.
     */
    fun setFindUsefulCountTextViewColor(color: Int) {
        mTvFindUsefulCount.setTextColor(ContextCompat.getColor(Edmodo.instance, color))
    }

    fun showFeedbackUser(feedback: DiscoverCollection.Feedback?) {
        // A null feedback clears the avatars and count from any previous bind.
        if (feedback == null) {
            mIvAvatar1.setVisibility(View.GONE)
            mIvAvatar2.setVisibility(View.GONE)
            mIvAvatar3.setVisibility(View.GONE)
            mTvFindUsefulCount.setText("")
            return
        }
        // Each avatar slot is shown only when the users list reaches its index and that entry is
        // non-null. With two users, avatars one and two load and the third is hidden. A null users
        // list counts as size zero, which hides all three.
        val users = feedback.users
        val size = users?.size ?: 0
        if (size > 0 && users?.get(0) != null) {
            mIvAvatar1.setVisibility(View.VISIBLE)
            ImageUtil.loadUserAvatarImage(mIvAvatar1.getContext(),
                    users?.get(0)?.avatarUrl,
                    mIvAvatar1,
                    ImageUtil.CircleRadius.MIDDLE)
        } else {
            mIvAvatar1.setVisibility(View.GONE)
        }

        if (size > 1 && users?.get(1) != null) {
            mIvAvatar2.setVisibility(View.VISIBLE)
            ImageUtil.loadUserAvatarImage(mIvAvatar2.getContext(),
                    users?.get(1)?.avatarUrl,
                    mIvAvatar2,
                    ImageUtil.CircleRadius.MIDDLE)
        } else {
            mIvAvatar2.setVisibility(View.GONE)
        }

        if (size > 2 && users?.get(2) != null) {
            mIvAvatar3.setVisibility(View.VISIBLE)
            ImageUtil.loadUserAvatarImage(mIvAvatar3.getContext(),
                    users?.get(2)?.avatarUrl,
                    mIvAvatar3,
                    ImageUtil.CircleRadius.MIDDLE)
        } else {
            mIvAvatar3.setVisibility(View.GONE)
        }

        // The count comes from feedback.count, not from the users list. So a count of ten with two
        // users still picks the plural text for ten.
        mTvFindUsefulCount.setText(Edmodo.getQuantityString(
                R.plurals.find_collection_useful_count, feedback.count))
    }
}
