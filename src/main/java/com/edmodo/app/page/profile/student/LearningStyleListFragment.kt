/*
 * Lets a student pick a learning style from a list passed in as fragment arguments, then saves the
 * choice to the server and hands the updated user back to the caller. newInstance packs the list
 * into the arguments, and onCreate restores it before onViewCreated gives it to the adapter. A row
 * click reaches onLearningStyleClick, which runs the update and, on success, sets RESULT_OK with
 * the user under the "user" extra and finishes.
 */
package com.edmodo.app.page.profile.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.profile.LearningStyle
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.profile.student.view.LearningStyleListAdapter
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class LearningStyleListFragment : BaseFragment(), LearningStyleListAdapter.LearningStyleViewHolder.LearningStyleViewHolderListener {

    /**
     * Filled in onCreate, which runs before onViewCreated, so the adapter gets the restored list.
     * It stays empty when neither bundle holds the key.
     */
    private var mLearningStyles: List<LearningStyle> = emptyList()
    /**
     * Takes this fragment as the row click listener, so taps land in onLearningStyleClick.
     */
    private val mAdapter = LearningStyleListAdapter(this)

    override fun getLayoutId() = R.layout.list_fragment

    override fun getTitle(): String = getString(R.string.learning_style)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(EdmodoDividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        mAdapter.list = mLearningStyles
    }

    /**
     * A null style is ignored. The network call runs under withIO, and the result steps run back
     * in the UI coroutine. A NetworkError is only logged, so the screen stays open with no result
     * set.
     */
    override fun onLearningStyleClick(learningStyle: LearningStyle?) {
        learningStyle?.let {
            launchUI {
                try {
                    val user = withIO {
                        OneAPI.service.updateUserInfo(learningStyle = learningStyle.learningStyleId)
                    }
                    val data = Intent()
                    data.putExtra("user", user)

                    setResult(Activity.RESULT_OK, data)
                    finish()

                } catch (e: NetworkError) {
                    LogUtil.e(e)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Saved state wins over the arguments, so a recreated fragment keeps what
        // onSaveInstanceState wrote. The literal key matches KEY_LEARNING_STYLES.
        val bundle: Bundle? = savedInstanceState ?: arguments
        bundle?.let {
            mLearningStyles = bundle.getParcelableArrayList("learningStyles") ?: emptyList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied into an ArrayList because putParcelableArrayList accepts only an ArrayList.
        outState.putParcelableArrayList(KEY_LEARNING_STYLES, ArrayList(mLearningStyles))
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val KEY_LEARNING_STYLES = "learningStyles"

        @JvmStatic
        fun newInstance(learningStyles: List<LearningStyle>): LearningStyleListFragment {
            return LearningStyleListFragment().applyArguments { putParcelableArrayList(KEY_LEARNING_STYLES, ArrayList(learningStyles)) }
        }
    }

}
