/*
 * Wraps Glide so that every load passes through two private steps. request drops the call when the
 * context can't be used and turns the source into a Glide model through glideModel. load then adds
 * the default drawable as placeholder, fallback and error, a transformation chosen from the scale
 * type and optional corners, an optional listener, and a cross fade or none. The public overloads
 * only pick defaults, radii and scale types. Avatars add a second request for a fallback URL,
 * which Glide runs when the first one fails.
 */
package com.edmodo.library.ui.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.edmodo.library.ui.R
import com.edmodo.library.ui.richtext.core.module.EdmLaTeXSupport
import com.edmodo.library.ui.util.glide.EdmLaTeXModel
import com.edmodo.library.ui.util.glide.EdmVideoThumbnailModel

/**
 * Loads images into views through Glide. A source is a URL, Uri, File, GlideUrl, drawable
 * resource id, [EdmVideoThumbnailModel] or [EdmLaTeXModel]; a missing source shows the default
 * image. Calls for a finishing or destroyed activity are dropped.
 */
object ImageUtil {

    /**
     * Corner radius of round avatars, by avatar size.
     */
    enum class CircleRadius(@DimenRes val radiusResId: Int) {
        /**
         * These radii are read in pixels by loadAvatar and raised to at least 1 there.
         */
        SMALL(R.dimen.user_40dp_avatar_corner_radius),
        MIDDLE(R.dimen.user_48dp_avatar_corner_radius)
    }

    /**
     * Only the first loadImage overload passes a listener on. load calls these from Glide's
     * RequestListener and returns false, so Glide still puts the image or error drawable into the
     * view afterwards.
     */
    interface ImageLoadingListener {
        fun onException()

        fun onResourceReady()
    }

    /**
     * An [ImageLoadingListener] whose callbacks do nothing until overridden.
     */
    abstract class ImageLoadingListenerAdapter : ImageLoadingListener {
        override fun onException() {}

        override fun onResourceReady() {}
    }

    /**
     * defaultImageResId serves as placeholder, fallback and error at once; 0 means none of them is
     * set.
     */
    fun loadImage(
        context: Context?,
        source: Any?,
        @DrawableRes defaultImageResId: Int = 0,
        scaleType: ImageView.ScaleType? = null,
        imageview: ImageView,
        listener: ImageLoadingListener? = null
    ) {
        // The same id goes in as placeholder and error, so a failed load shows the default too.
        load(context, source, defaultImageResId, defaultImageResId, scaleType, null, imageview, listener, true)
    }

    /**
     * Loads [source], keeping [placeholder] (such as the image shown before) while it loads.
     */
    fun loadImage(context: Context?, source: Any?, placeholder: Drawable?, scaleType: ImageView.ScaleType?, imageview: ImageView) {
        // The scale type is set on the view before the context check, so it changes even when the
        // load is dropped. No Glide transformation is added here.
        if (scaleType != null) imageview.scaleType = scaleType
        (request(context, source) ?: return).placeholder(placeholder).into(imageview)
    }

    fun loadImage(context: Context?, source: Any?, imageview: ImageView) {
        // Passes a default of 0 and a null scale type. In load this means no placeholder, and
        // Glide picks its transformation from the view's own scale type.
        loadImage(context, source, 0, null, imageview)
    }

    /**
     * With [animate] false the image appears without a cross fade, which views that clip their
     * content themselves need.
     */
    fun loadImage(
        context: Context?,
        source: Any?,
        @DrawableRes defaultImageResId: Int,
        scaleType: ImageView.ScaleType?,
        imageview: ImageView,
        animate: Boolean
    ) {
        // Passes no listener; only the animate flag differs from the first overload.
        load(context, source, defaultImageResId, defaultImageResId, scaleType, null, imageview, null, animate)
    }

    fun loadCornerImage(
        context: Context?,
        source: Any?,
        @DrawableRes defaultImageResId: Int,
        scaleType: ImageView.ScaleType?,
        cornerRadius: Int,
        imageView: ImageView
    ) {
        // Glide's RoundedCorners rejects a radius of 0 or less, so a radius of 0 is raised to 1
        // pixel instead of throwing.
        load(
            context, source, defaultImageResId, defaultImageResId, scaleType,
            RoundedCorners(cornerRadius.coerceAtLeast(1)), imageView, null, true
        )
    }

    /**
     * Center-cropped, with the standard corner radius.
     */
    fun loadCornerImage(context: Context?, source: Any?, @DrawableRes defaultImageResId: Int, imageView: ImageView) {
        // getDimensionPixelSize rounds the dimension to whole pixels, as RoundedCorners takes an
        // Int.
        loadCornerImage(
            context, source, defaultImageResId, ImageView.ScaleType.CENTER_CROP,
            imageView.resources.getDimensionPixelSize(R.dimen.standard_corner_radius), imageView
        )
    }

    fun loadCornerImage(context: Context?, source: Any?, imageView: ImageView) {
        loadCornerImage(context, source, 0, imageView)
    }

    /**
     * Center-cropped with only the top corners rounded, for images at the top of a card.
     */
    fun loadTopCornerImage(context: Context?, source: Any?, @DrawableRes defaultImageResId: Int, imageView: ImageView) {
        // getDimension keeps the fraction because GranularRoundedCorners takes floats. Its order
        // is top-left, top-right, bottom-right, bottom-left, so only the top two are rounded.
        val radius = imageView.resources.getDimension(R.dimen.standard_corner_radius)
        load(
            context, source, defaultImageResId, defaultImageResId, ImageView.ScaleType.CENTER_CROP,
            GranularRoundedCorners(radius, radius, 0f, 0f), imageView, null, true
        )
    }

    /**
     * A round avatar, small (40dp) or large (48dp). When the image can't be loaded and a
     * [fallbackUrl] is given, that one is tried before the default avatar.
     */
    fun loadUserAvatarImage(
        context: Context?,
        source: Any?,
        imageView: ImageView,
        isSmallResolution: Boolean = false,
        fallbackUrl: String? = null
    ) {
        // The default image and the radius follow the same flag, so a small avatar never gets the
        // 48dp picture or radius.
        val defaultResId = if (isSmallResolution) R.drawable.edm_avatar_default_40 else R.drawable.edm_avatar_default_48
        val radius = if (isSmallResolution) CircleRadius.SMALL else CircleRadius.MIDDLE
        loadAvatar(context, source, defaultResId, defaultResId, imageView, radius, fallbackUrl)
    }

    fun loadUserAvatarImage(context: Context?, source: Any?, imageView: ImageView, circleRadius: CircleRadius) {
        // Uses the 48dp default image whatever circleRadius is given.
        loadAvatar(context, source, R.drawable.edm_avatar_default_48, R.drawable.edm_avatar_default_48, imageView, circleRadius, null)
    }

    fun loadUserAvatarImage(
        context: Context?,
        source: Any?,
        @DrawableRes defaultImageResId: Int,
        imageView: ImageView,
        circleRadius: CircleRadius
    ) {
        loadAvatar(context, source, defaultImageResId, defaultImageResId, imageView, circleRadius, null)
    }

    fun loadUserAvatarImage(
        context: Context?,
        source: Any?,
        @DrawableRes placeholderResId: Int,
        @DrawableRes errorResId: Int,
        imageView: ImageView
    ) {
        loadAvatar(context, source, placeholderResId, errorResId, imageView, CircleRadius.MIDDLE, null)
    }

    /**
     * Shows the default avatar.
     */
    fun applyDefaultAvatarToImageView(context: Context?, imageView: ImageView) {
        // A null source makes glideModel yield null, and Glide then shows the fallback, which load
        // set to the default avatar.
        loadUserAvatarImage(context, null, imageView)
    }

    private fun loadAvatar(
        context: Context?,
        source: Any?,
        @DrawableRes placeholderResId: Int,
        @DrawableRes errorResId: Int,
        imageView: ImageView,
        circleRadius: CircleRadius,
        fallbackUrl: String?
    ) {
        // Pixels of the chosen radius, at least 1 for the same reason as in loadCornerImage.
        val radius = imageView.resources.getDimensionPixelSize(circleRadius.radiusResId).coerceAtLeast(1)
        // The fallback is skipped when it is blank or equals the source, since it would repeat the
        // same failing load. It carries its own CenterCrop and corners because an error request is
        // a separate builder and does not take the main request's transformations. It is null when
        // the context is unusable.
        val fallback = fallbackUrl?.takeIf { it.isNotBlank() && it != source }?.let {
            request(context, it)?.transform(CenterCrop(), RoundedCorners(radius))
        }
        // The fallback goes in as errorRequest, so Glide tries it only after the main source has
        // failed.
        load(
            context, source, placeholderResId, errorResId, ImageView.ScaleType.CENTER_CROP,
            RoundedCorners(radius), imageView, null, true, fallback
        )
    }

    /**
     * Shows the same avatar in both views; the second is the blurred profile background.
     */
    fun loadProfileFragmentImages(
        context: Context?,
        source: Any?,
        @DrawableRes defaultImageResId: Int,
        avatarImageView: ImageView,
        blurredImageView: ImageView
    ) {
        // Two independent requests for one source, each with the same default and FIT_CENTER. One
        // view can finish or fail without the other.
        load(context, source, defaultImageResId, defaultImageResId, ImageView.ScaleType.FIT_CENTER, null, avatarImageView, null, true)
        load(context, source, defaultImageResId, defaultImageResId, ImageView.ScaleType.FIT_CENTER, null, blurredImageView, null, true)
    }

    /**
     * A circle-cropped image of the given size.
     */
    fun loadCircleImage(context: Context?, source: Any?, placeholder: Drawable?, size: Int, imageView: ImageView) {
        // override(size) asks for a size-by-size image, and circleCrop cuts a circle from it. A
        // null placeholder leaves the view empty while loading.
        request(context, source)
            ?.placeholder(placeholder)
            ?.override(size)
            ?.circleCrop()
            ?.into(imageView)
    }

    /**
     * Loads the image as it is, without transformation; 0 leaves a state without a drawable.
     */
    fun loadDrawable(
        context: Context?,
        source: Any?,
        @DrawableRes placeholderResId: Int,
        @DrawableRes errorResId: Int,
        @DrawableRes fallbackResId: Int,
        animate: Boolean,
        imageView: ImageView
    ) {
        // Unlike load, each drawable is set only when its id is non-zero, so placeholder, error
        // and fallback can differ.
        var builder = request(context, source) ?: return
        if (placeholderResId != 0) builder = builder.placeholder(placeholderResId)
        if (errorResId != 0) builder = builder.error(errorResId)
        if (fallbackResId != 0) builder = builder.fallback(fallbackResId)
        // dontAnimate shows the result at once, with no cross fade from the placeholder.
        builder = if (animate) builder.transition(DrawableTransitionOptions.withCrossFade()) else builder.dontAnimate()
        builder.into(imageView)
    }

    /**
     * Sets the image as the view's background.
     */
    fun loadBackground(context: Context?, source: Any?, view: View) {
        // A CustomViewTarget is used because a background is not an ImageView's image. Failures
        // and clears are ignored, so the view keeps whatever background it had.
        request(context, source)?.into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * Stops a load into the view and frees its image.
     */
    fun clear(context: Context?, imageView: ImageView) {
        // Glide.with fails for a destroyed activity, so the clear is skipped then. The !! holds
        // because isContextUsable is true only for a non-null context.
        if (isContextUsable(context)) {
            Glide.with(context!!).clear(imageView)
        }
    }

    fun getTintedDrawable(context: Context, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int): Drawable {
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource. The !! throws if the resource yields no drawable.
        return DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId)!!.mutate()).also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, colorResId))
        }
    }

    /**
     * What Glide loads for a source: a video model gives its thumbnail URL or video uri, a LaTeX
     * model its drawn formula, a blank string nothing (so the fallback shows).
     */
    internal fun glideModel(context: Context, source: Any?): Any? = when (source) {
        is EdmVideoThumbnailModel -> source.source
        is EdmLaTeXModel -> {
            // The LaTeX engine is set up here, on every LaTeX load, because createBitmap needs it
            // first.
            EdmLaTeXSupport.init(context)
            // A null bitmap for empty or invalid LaTeX reaches Glide as a null model, so the
            // fallback is shown.
            source.createBitmap()
        }
        is String -> source.takeIf { it.isNotBlank() }
        else -> source
    }

    /**
     * True for any non-null context that is not an Activity, and for an activity that is neither
     * finishing nor destroyed. A null context is always unusable.
     */
    private fun isContextUsable(context: Context?): Boolean {
        val activity = context as? Activity
        return context != null && (activity == null || !(activity.isFinishing || activity.isDestroyed))
    }

    private fun request(context: Context?, source: Any?): RequestBuilder<Drawable>? {
        if (!isContextUsable(context)) {
            return null
        }
        // The !! holds after the check above. The model, not the raw source, goes to Glide, so
        // video and LaTeX models load through their derived sources.
        return Glide.with(context!!).load(glideModel(context, source))
    }

    /**
     * Shared by most public loaders. A null request ends the call without touching the view.
     * Otherwise the builder gains placeholder and error drawables, a transformation, a listener
     * and a transition, in that order, before into.
     */
    private fun load(
        context: Context?,
        source: Any?,
        @DrawableRes placeholderResId: Int,
        @DrawableRes errorResId: Int,
        scaleType: ImageView.ScaleType?,
        corners: BitmapTransformation?,
        imageView: ImageView,
        listener: ImageLoadingListener?,
        animate: Boolean,
        errorRequest: RequestBuilder<Drawable>? = null
    ) {
        var builder = request(context, source) ?: return
        // The placeholder is also the fallback, so a null or blank source shows the default image
        // instead of nothing.
        if (placeholderResId != 0) builder = builder.placeholder(placeholderResId).fallback(placeholderResId)
        if (errorResId != 0) builder = builder.error(errorResId)
        // When the main load fails, Glide runs errorRequest. Its own error drawable is set to
        // errorResId, so the default still shows if the fallback URL fails too.
        if (errorRequest != null) builder = builder.error(errorRequest.error(errorResId))
        // Crop or fit comes first and the corners second, so the rounding applies to the final
        // image edges. For CENTER_CROP with RoundedCorners(8), a tall photo is cropped to the
        // view's shape and then its corners are cut at 8 pixels. Corners are dropped for
        // CENTER_INSIDE.
        builder = when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> if (corners != null) builder.transform(CenterCrop(), corners) else builder.centerCrop()
            ImageView.ScaleType.FIT_CENTER -> if (corners != null) builder.transform(FitCenter(), corners) else builder.fitCenter()
            ImageView.ScaleType.CENTER_INSIDE -> builder.centerInside()
            // With no scale type and no corners, the builder stays as is, and into(ImageView)
            // picks Glide's transformation from the view's own scale type.
            null -> if (corners != null) builder.transform(corners) else builder
            else -> {
                // Glide has no transformation for the other scale types: the view scales the image.
                imageView.scaleType = scaleType
                // dontTransform also stops Glide from adding a transformation based on the view's
                // scale type.
                builder.dontTransform()
            }
        }
        if (listener != null) {
            // Both callbacks return false, so the listener only observes and Glide still sets the
            // result on the view.
            builder = builder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    listener.onException()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onResourceReady()
                    return false
                }
            })
        }
        // The transition is set last. With animate false, the image replaces the placeholder at
        // once.
        builder = if (animate) builder.transition(DrawableTransitionOptions.withCrossFade()) else builder.dontAnimate()
        builder.into(imageView)
    }
}
