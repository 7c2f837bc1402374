/*
 * Shows a discovered quiz resource on a detail screen. The resource and its quiz content are
 * loaded in the background into one Data value. onInitDataAvailable gives that value to the
 * adapter and sets up the save button. A click on that button runs saveToLibrary, which posts a
 * link and then sets the saved flag on the shared initData. setSaveState sets the button's label
 * and enabled flag, and it is called before the save request and again if the request fails.
 */
package com.edmodo.app.page.discover.resource

import android.os.Parcel
import android.os.Parcelable

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover2.detail.resource.BaseDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.QuizDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.more.ResourceMoreActionType
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.fragment_discover_resource_detail.*

class QuizDetailFragment : BaseResourceDetailFragment<QuizDetailFragment.Data, QuizDetailAdapter>() {

    companion object {

        @JvmStatic
        fun newInstance(resourceId: Long, deepLinkUrl: String?, savedToLibrary: Boolean = false): QuizDetailFragment {
            // deepLinkUrl may be null and is stored as given; savedToLibrary is false unless the
            // caller passes it.
            return QuizDetailFragment().applyArguments {
                putLong("resource_id", resourceId)
                putString("deep_link_url", deepLinkUrl)
                putBoolean("saved_to_library", savedToLibrary)
            }
        }
    }

    // quizContent is null whenever discoverResource is null or its edmodoResourceId does not parse
    // as a Long.
    data class Data(
        override val discoverResource: DiscoverSingleResource?,
        val quizContent: QuizContent?
    ) : ResourceData {

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {

                override fun createFromParcel(source: Parcel): Data {
                    // Reads fields in the same order writeToParcel writes them, and a nonzero flag
                    // means the object follows; reading them in a different order would misread
                    // the Parcel.
                    return Data(
                        discoverResource = if (source.readInt() != 0) DiscoverSingleResource.CREATOR.createFromParcel(source) else null,
                        quizContent = if (source.readInt() != 0) QuizContent.CREATOR.createFromParcel(source) else null
                    )
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        // Each nullable field is preceded by a presence flag (1 = present, 0 = null).
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            discoverResource?.run {
                parcel.writeInt(1)
                // Nested objects are written with flags 0, whatever flags the caller passed.
                writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)

            quizContent?.run {
                parcel.writeInt(1)
                writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover_resource_detail
    }

    override fun getTitle(): String {
        return getString(R.string.quiz_details)
    }

    override fun createAdapter(): QuizDetailAdapter {
        return QuizDetailAdapter(this)
    }

    override suspend fun getInitData(): Data {
        // Both jobs start at once, but the quiz job awaits this one first, so the two requests run
        // one after the other; awaiting this Deferred again below returns the same result.
        val discoverSingleResultDeferred = asyncIO {
            getSingleResource()
        }
        // The quiz content is looked up by the resource's Edmodo id once the resource is loaded.
        val quizContentDeferred = asyncIO {
            // For example, edmodoResourceId "123" fetches quiz 123, while "abc" or null skips the
            // fetch and yields null.
            discoverSingleResultDeferred.await()?.edmodoResourceId?.toLongOrNull()?.let {
                OneAPI.getService().getQuizContentById(it)
            }
        }

        return Data(
            discoverResource = discoverSingleResultDeferred.await(),
            quizContent = quizContentDeferred.await()
        )
    }

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        super.onInitDataAvailable(initData, isCache)
        // The whole init data is added as a single header item.
        adapter.addHeaderItem(BaseDetailAdapter.TYPE_HEADER_DETAIL, initData)

        // A null resource or a false flag leaves the button enabled with the "save quiz" label.
        setSaveState(initData.discoverResource?.savedToLibrary == true)

        trackDetailPageDisplay()
    }

    override fun getActionTypeList(): List<Int> {
        // Only teachers get the share action; other users get no extra actions.
        return if (Session.isTeacher()) {
            listOf(ResourceMoreActionType.SHARE_TO)
        } else {
            emptyList()
        }
    }

    internal fun setSaveState(isSavedToLibrary: Boolean) {
        if (isSavedToLibrary) {
            btnContentAction.setText(R.string.saved)
            btnContentAction.isEnabled = false
        } else {
            btnContentAction.setText(R.string.save_quiz)
            btnContentAction.isEnabled = true
            // The listener is set only in the unsaved branch; the saved branch disables the button
            // rather than removing the listener.
            btnContentAction.setOnClickListener {
                // initData is read when the button is clicked, so the click does nothing while the
                // resource is null.
                initData?.discoverResource?.run {
                    saveToLibrary(createDetailPageLink())
                }
            }
        }
    }

    private fun saveToLibrary(link: Link) {
        // The button is disabled before the request so that further clicks can't start a second
        // save; a NetworkError switches it back.
        setSaveState(true)

        launchUI {
            try {
                withIO {
                    OneAPI.getService().createLinkLibraryItem(link)
                }
                // The flag is set only after the request succeeds, so later reads of initData
                // match the server.
                initData?.discoverResource?.savedToLibrary = true
                notifyResourceSaved()

                trackDetailPageSave()
            } catch (e: NetworkError) {
                setSaveState(false)
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    override fun onPreviewQuizClick(quizContent: QuizContent) {
        // Opens the quiz as an attachment preview with the ATTACH preview ability.
        AttachmentsUtil.showAttachment(activity, quizContent, PreviewAbility.ATTACH)
    }
}
