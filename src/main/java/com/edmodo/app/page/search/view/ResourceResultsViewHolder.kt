/*
 * Binds one resource search result into a list row and handles taps on the row and on its save
 * button. setData fills the thumbnail, title, creator, save state, subjects, grades and type, and
 * only then stores the result in mResult. Both click handlers read mResult, so taps before the
 * first bind do nothing. A row tap, or a save tap on an already saved item, opens the detail page.
 * Otherwise the save tap posts a library link, marks the result saved and posts a ResourceSaved
 * event.
 */
package com.edmodo.app.page.search.view

import android.view.View
import android.widget.ImageView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchResourceItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.search.ResourceResult
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil

class ResourceResultsViewHolder(override val binding: SearchResourceItemBinding) :
    BaseViewHolder(binding) {
    /**
     * Null until setData finishes. The click handlers treat null as nothing to act on.
     */
    private var mResult: ResourceResult? = null

    init {
        binding.root.setOnClickListener { gotoResourceDetailPage() }
        binding.ivSave.setSuspendOnClickListener {
            mResult ?: return@setSuspendOnClickListener

            mResult?.run {
                // An already saved item is not saved again. The button opens the detail page
                // instead.
                if (isSavedLibrary) {
                    gotoResourceDetailPage()
                } else {
                    val resource = convertToDiscover(this)
                    // Apps, files, games and quizzes are saved by their detail page; everything else by its content.
                    val link = when (resource.contentType) {
                        "app",
                        "file",
                        "game",
                        "quiz" -> resource.createDetailPageLink()
                        else -> resource.createContentLink()
                    }
                    // The request runs on the IO dispatcher, and the two lines below run only
                    // after it returns.
                    withIO {
                        OneAPI.service.createLinkLibraryItem(link)
                    }
                    // Flipping the held flag makes a later tap on this button open the detail
                    // page. The event carries the result id so other listeners can react to the
                    // save.
                    isSavedLibrary = true
                    EventBusUtil.post(SubscribeEvent.ResourceSaved(id))
                }
            }
        }
    }

    fun setData(result: ResourceResult) {
        // Thumbnail
        binding.ivThumb.setImageResource(R.drawable.ic_svg_default_resource)
        result.imageUrls?.firstOrNull()?.run {
            ImageUtil.loadCornerImage(
                context, url,
                R.drawable.ic_svg_default_resource,
                ImageView.ScaleType.CENTER_CROP,
                UiUtil.getDimenInPixels(context, R.dimen.standard_corner_radius),
                binding.ivThumb
            )
        }

        // Title
        binding.tvTitle.text = result.searchResultTitle

        // Creator
        if (result.creator?.firstName.isNullOrEmpty() && result.creator?.lastName.isNullOrEmpty()) {
            // When both name parts are null or empty, a padded collection icon on a gray
            // background and a generic label replace the avatar.
            binding.ivAvatar.setBackgroundResource(R.drawable.btn_bg_roundness_gray_48)
            val padding = UiUtil.getDimenInPixels(context, R.dimen.guide_spacing_4)
            binding.ivAvatar.setPadding(padding, padding, padding, padding)
            binding.ivAvatar.setImageResource(R.drawable.ic_svg_collection_black)
            binding.tvUserName.text = getString(R.string.teachers_on_edmodo)
        } else {
            // Clears the background and padding that the no-name branch may have left on this
            // reused view.
            binding.ivAvatar.setBackgroundResource(0)
            binding.ivAvatar.setPadding(0, 0, 0, 0)
            ImageUtil.loadUserAvatarImage(
                context,
                result.creator?.avatars?.large,
                R.drawable.ic_default_user,
                binding.ivAvatar,
                ImageUtil.CircleRadius.SMALL
            )
            binding.tvUserName.text = result.creator?.fullName
        }

        // Save
        binding.ivSave.isActivated = result.isSavedLibrary
        // The activated state and the icon both follow isSavedLibrary, giving a blue check when
        // saved and a white plus otherwise.
        if (result.isSavedLibrary) {
            binding.ivSave.setImageResource(R.drawable.ic_svg_right_blue)
        } else {
            binding.ivSave.setImageResource(R.drawable.svg_ic_add_white)
        }
        // Subjects
        binding.tvLabelSubject.visibility =
            if (result.subjects.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The label and value are hidden together when the list is null or empty. joinToString
        // uses ", ", so ["Math", "Science"] shows as "Math, Science".
        binding.tvContentSubject.visibility =
            if (result.subjects.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvContentSubject.text = result.subjects?.joinToString()

        // Grades
        binding.tvLabelGrade.visibility =
            if (result.grades.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvContentGrade.visibility =
            if (result.grades.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvContentGrade.text = result.grades?.joinToString()

        // Type
        val typeName = getContentTypeDesc(result.contentType)
        // Only the seven type codes mapped below get a label. A null or unknown type hides this
        // row.
        binding.tvLabelType.visibility =
            if (typeName.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvContentType.visibility =
            if (typeName.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvContentType.text = typeName

        // Stored last, so the handlers always use the most recently bound result.
        mResult = result
    }

    private fun gotoResourceDetailPage() {
        mResult?.run {
            ResourceDetailActivity.openResourceDetailPage(context, convertToDiscover(this))
        }
    }

    companion object {
        /**
         * Maps a raw type code to a localized name. For example, "weblink" gives the website
         * string and "document" gives null.
         */
        private fun getContentTypeDesc(contentType: String?): String? {
            return when (contentType) {
                "app" -> Edmodo.getStringById(R.string.app)
                "file" -> Edmodo.getStringById(R.string.file)
                "game" -> Edmodo.getStringById(R.string.game)
                "poll" -> Edmodo.getStringById(R.string.poll)
                "quiz" -> Edmodo.getStringById(R.string.quiz)
                "video" -> Edmodo.getStringById(R.string.video)
                "weblink" -> Edmodo.getStringById(R.string.website)
                else -> null
            }
        }

        /**
         * Builds the detail-page model positionally. It copies id, source, type, creator, content,
         * saved flag, allowed user types, images, categories, subjects and grades, and fills every
         * field a search result lacks with null, false or 0.
         */
        private fun convertToDiscover(resourceResult: ResourceResult): DiscoverSingleResource {
            return DiscoverSingleResource(
                resourceResult.id,
                resourceResult.source,
                resourceResult.sourceId,
                resourceResult.contentType,
                null,
                null,
                false,
                resourceResult.creator,
                resourceResult.content,
                false,
                0,
                false,
                resourceResult.isSavedLibrary,
                resourceResult.allowedUserTypes,
                resourceResult.imageUrls,
                resourceResult.categories,
                resourceResult.subjects,
                resourceResult.grades,
                null
            )
        }
    }
}
