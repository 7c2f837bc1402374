/*
 * Nests a marketing campaign's display content: the campaign holds a promotion, which holds the
 * sponsor and the action button, and any level may be null.
 */
package com.edmodo.app.model.datastructure.notifications

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A campaign shown as a marketing notification: a promotion with a headline, a body, its sponsor
 * and a call-to-action button.
 */
@Parcelize
data class MarketingCampaign(
    val id: Long,
    val campaignType: String?,
    val title: String?,
    val promotion: Promotion?
) : Parcelable {

    /**
     * Notification.promoActionUrl walks campaign, promotion and promoAction to the url, giving
     * null if any step is missing.
     */
    @Parcelize
    data class Promotion(
        val headline: String?,
        val body: String?,
        val sponsor: Sponsor?,
        val promoAction: PromoAction?
    ) : Parcelable {

        /** Who the promotion is from. */
        @Parcelize
        data class Sponsor(val name: String?, val avatarUrl: String?) : Parcelable

        /** The button: its label and the link it opens. */
        @Parcelize
        data class PromoAction(val label: String?, val url: String?) : Parcelable
    }
}
