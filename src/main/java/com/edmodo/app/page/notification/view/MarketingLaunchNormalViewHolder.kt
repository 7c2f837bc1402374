package com.edmodo.app.page.notification.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.notifications.MarketingCampaign
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

/**
 * General ViewHolder for displaying Notification of type MARKETING_NOTIFICATION. This ViewHolder
 * can be used to show Marketing Launch Notifications as well as Sticky version
 * of them in the same UI.
 *
 * When showing sticky Marketing Launch Notification, be sure to call
 * [MarketingLaunchStickyViewHolder] instead.
 */
open class MarketingLaunchNormalViewHolder protected constructor(
    itemView: View,
    private val mMarketingLaunchListener: MarketingLaunchListener?
) : RecyclerView.ViewHolder(itemView) {

    interface MarketingLaunchListener {
        /**
         * Handles user clicks on the Marketing Launch notification item.
         * @param notification The notification holding by the notification item
         * @param url          The Url found in Promotion's ACTION_URL that the user wants to go to
         */
        fun onMarketingLaunchItemClick(notification: Notification?, url: String?)

        /**
         * Handles user clicks on the Promotion Button on the marketing launching notification item.
         * @param notification The notification holding by the notification item
         * @param url          The Url found in Promotion's PROMO_ACTION object that the user wants
         * to go to
         */
        fun onMarketingLaunchPromoButtonClick(notification: Notification?, url: String?)
    }

    private val mIvAvatar: ImageView? = itemView.findViewById(R.id.ivAvatar)
    private val mTvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
    private val mTvContent: TextView? = itemView.findViewById(R.id.tvContent)
    private val mBtnPromote: Button? = itemView.findViewById(R.id.btnPromote)

    private var mNotification: Notification? = null

    /**
     * Reads mNotification when tapped, not when bound, so a reused holder reports whatever it was
     * bound to last. Without a listener or a bound notification, a tap does nothing.
     */
    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mMarketingLaunchListener != null && mNotification != null) {
                    mMarketingLaunchListener.onMarketingLaunchItemClick(
                        mNotification,
                        mNotification?.promoActionUrl
                    )
                }
            }
        })
    }

    /**
     * Stored before the null check, so binding null makes later item taps do nothing.
     */
    open fun setNotification(notification: Notification?) {
        mNotification = notification
        if (notification == null) {
            return
        }

        // With no campaign or no promotion, the text, avatar and button are left as they were, and
        // no click handler is set.
        notification.marketingCampaign?.let { campaign ->
            campaign.promotion?.let { promotion ->
                setContentText(promotion)
                setActionButton(promotion.promoAction)
            }
        }
    }

    private fun setContentText(promotion: MarketingCampaign.Promotion?) {
        if (promotion == null) {
            return
        }

        // The avatar loads only when there is a sponsor. Title and body are set even when null.
        promotion.sponsor?.let { sponsor ->
            mIvAvatar?.also { ivAvatar ->
                ImageUtil.loadUserAvatarImage(
                    ivAvatar.context,
                    sponsor.avatarUrl,
                    ivAvatar
                )
            }
        }

        mTvTitle?.also {
            it.text = promotion.headline
        }

        mTvContent?.also {
            it.text = promotion.body
        }
    }

    /**
     * The button shows only when there is an action with a non-empty label. A missing action hides
     * it and skips the url handling below.
     */
    private fun setActionButton(promoAction: MarketingCampaign.Promotion.PromoAction?) {
        if (promoAction == null) {
            mBtnPromote?.also {
                it.visibility = View.GONE
            }
            return
        }

        val label = promoAction.label

        if (label.isNullOrEmpty()) {
            mBtnPromote?.also {
                it.visibility = View.GONE
            }
        } else {
            mBtnPromote?.also {
                it.text = label
                it.visibility = View.VISIBLE
            }
        }

        // The button's click handler is attached only when the url is non-empty and a listener
        // exists. Otherwise a short general-error toast is shown here, while binding.
        val url = promoAction.url
        if (url.isNullOrEmpty() || mMarketingLaunchListener == null) {
            mBtnPromote?.setOnClickListener(null)
            ToastUtil.showShort(R.string.error_general)
            return
        }

        // A non-empty url and a listener are guaranteed here. The tap passes the notification
        // bound at tap time with the url captured now.
        mBtnPromote?.setOnClickListener {
            mMarketingLaunchListener.onMarketingLaunchPromoButtonClick(
                mNotification,
                url
            )
        }
    }

    companion object {
        /**
         * Always inflates the normal layout. The sticky subclass supplies its own layout through
         * its own factory.
         */
        fun create(
            parent: ViewGroup,
            listener: MarketingLaunchListener?
        ): MarketingLaunchNormalViewHolder {
            return MarketingLaunchNormalViewHolder(
                ViewUtil.inflateView(
                    R.layout.marketing_launch_normal_notification_list_item,
                    parent
                ),
                listener
            )
        }
    }
}
