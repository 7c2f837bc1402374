/*
 * Shows a list of audience choices for a post and returns the tapped one as the fragment result.
 * When a context is available, createPublicOptions builds the list from the session: an
 * all-teachers entry and a connections entry, plus a school entry and a district entry when the
 * session allows them. The current choice is kept as a ShareType. It is seeded from the arguments
 * set by newInstance or from saved state, and written back in onSaveInstanceState. The adapter
 * asks isSelect for each row, so changing the stored type and refreshing the adapter moves the
 * selection mark.
 */
package com.edmodo.app.page.stream.composer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.model.hasJoinedNormalSchool
import com.edmodo.app.model.Session
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments

class PublishRecipientsFragment : BaseFragment() {

    private var mAdapter: PublishRecipientsAdapter? = null
    private var mSelectShareType: ShareType? = null

    override fun getLayoutId(): Int {
        return com.edmodo.androidlibrary.R.layout.fragment_recipients_rang
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The RecyclerView is looked up again each time it is used, and the safe calls skip setup
        // if the layout has no rvContent view.
        requireView().findViewById<RecyclerView>(com.edmodo.androidlibrary.R.id.rvContent)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(com.edmodo.androidlibrary.R.id.rvContent)?.addItemDecoration(EdmodoDividerItemDecoration(context, RecyclerView.VERTICAL))

        mAdapter = PublishRecipientsAdapter(object : PublishRecipientsAdapter.PublishRecipientsListener {
            override fun onItemClick(selectOption: PopupOption?) {
                // A null option is ignored, so neither the selection nor the result changes.
                if (selectOption == null) {
                    return
                }

                // The type is stored before notifyDataSetChanged so that every row runs isSelect
                // again against the new choice.
                mSelectShareType = selectOption.shareType
                mAdapter?.notifyDataSetChanged()

                val data = Intent()
                // The whole PopupOption goes back under OPTION, so the caller gets the name and
                // icon as well as the type.
                data.putExtra(OPTION, selectOption)

                setResult(Activity.RESULT_OK, data)
            }

            // Rows match by share type alone, so two options with the same type would both show as
            // selected.
            override fun isSelect(selectOption: PopupOption?) =
                mSelectShareType == selectOption?.shareType
        })
        requireView().findViewById<RecyclerView>(com.edmodo.androidlibrary.R.id.rvContent)?.adapter = mAdapter

        // If the fragment has no activity at this point, createPublicOptions gets null and the
        // list is empty.
        mAdapter?.setList(createPublicOptions(activity))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments, so a choice made before recreation survives; the
        // arguments only hold the starting type from newInstance.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            // The safe cast leaves the selection null when the key is missing or holds another
            // type.
            mSelectShareType = it.getSerializable(SHARE_TYPE) as? ShareType
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This is the same key newInstance uses, which lets onCreate read either bundle the same
        // way.
        outState.putSerializable(SHARE_TYPE, mSelectShareType)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * A null type is stored as it is, and the list then opens with no row selected.
         */
        @JvmStatic
        fun newInstance(selectShareType: ShareType?) = PublishRecipientsFragment().applyArguments {
            putSerializable(SHARE_TYPE, selectShareType)
        }


        @JvmStatic
        fun createPublicOptions(context: Context?): List<PopupOption> {
            // Without a context no strings can be loaded, so no options are offered.
            return if (context == null) {
                emptyList()
            } else {
                val list = mutableListOf<PopupOption>().apply {
                    add(
                        PopupOption(
                            shareType = ShareType.PUBLIC_ALL_EDMODO,
                            name = context.getString(com.edmodo.androidlibrary.R.string.any_teachers_on_edmodo),
                            audienceIcon = com.edmodo.androidlibrary.R.drawable.ic_globe_small_black,
                        )
                    )

                    // When present, the school entry comes second, between the all-teachers entry
                    // and the connections entry.
                    if (hasJoinedNormalSchool()) {
                        val schoolName = Session.getCurrentUserSchoolName()
                        // The school name is appended directly to the any_teachers_at string, so
                        // any spacing must come from that resource. A null or empty name falls
                        // back to the my_school string.
                        val schoolTitle = context.getString(
                            com.edmodo.androidlibrary.R.string.any_teachers_at) +
                                schoolName.orEmpty().ifEmpty {
                                    context.getString(com.edmodo.androidlibrary.R.string.my_school)
                                }
                        // The arguments here are positional, unlike the named ones above, so they
                        // follow the order of PopupOption's constructor.
                        add(
                            PopupOption(
                                ShareType.SCHOOL,
                                5,
                                schoolTitle,
                                null,
                                com.edmodo.androidlibrary.R.drawable.ic_school_small_black,
                                0)
                        )
                    }

                    add(
                        PopupOption(
                            shareType = ShareType.CONNECTIONS,
                            name = context.getString(com.edmodo.androidlibrary.R.string.your_connections),
                            audienceIcon = com.edmodo.androidlibrary.R.drawable.ic_network_small_black,
                        )
                    )

                    //show the district option only for users belonging to a district
                    if (Session.getCurrentUserAdminInstitution().orEmpty().contains("district")) {
                        // The check above is a case-sensitive substring match on the admin
                        // institution. The title is built like the school title, with my_district
                        // as the fallback, and when present this entry is always last.
                        val districtName = Session.getCurrentUserDistrictName()
                        val districtTitle = context.getString(
                            com.edmodo.androidlibrary.R.string.any_teachers_at) +
                                districtName.orEmpty().ifEmpty {
                                    context.getString(com.edmodo.androidlibrary.R.string.my_district)
                                }
                        add(
                            PopupOption(
                                ShareType.DISTRICT,
                                2,
                                districtTitle,
                                null,
                                com.edmodo.androidlibrary.R.drawable.ic_district_small_black,
                                0)
                        )
                    }
                }
                list
            }
        }
        /**
         * Key under which the chosen PopupOption is returned to the caller.
         */
        const val OPTION = "recipients_option"
        private const val SHARE_TYPE = "share_type"
    }
}
