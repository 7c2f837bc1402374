/*
 * Shows one image of a message in a single hosted fragment, with a black toolbar and status bar.
 * createIntent stores the message and the image index, and createMainContentFragment reads them
 * back. Bottom sheet picks are passed to the hosted fragment's onMenuOptionClick when that
 * fragment is a PhotoDetailFragment and are dropped otherwise.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment

import kotlin.jvm.JvmStatic

class PhotoDetailActivity : BaseSingleFragmentActivity(), ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        (mainContentFragment as? PhotoDetailFragment)?.onMenuOptionClick(option)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The white arrow is chosen to stand out on the black toolbar set below.
        showBackButton(R.drawable.svg_ic_left_arrow_2_white)

        setToolbarColor(Color.BLACK)
        StatusBarCompat.setStatusBarStyle(this, Color.BLACK, false)
    }

    override fun createMainContentFragment(): Fragment {
        // A missing position extra falls back to 0, the first image.
        return PhotoDetailFragment.newInstance(
                intent.getParcelableExtra("message"),
                intent.getIntExtra("position", 0)
        )
    }

    companion object {

        /**
         * Creates an Intent to start this Activity.
         */
        @JvmStatic
        fun createIntent(message: Message?, imagePosition: Int): Intent {
            // Both extras use keys that createMainContentFragment reads back. @JvmStatic lets Java
            // callers call createIntent on the class.
            val intent = Intent(Edmodo.instance, PhotoDetailActivity::class.java)
            intent.putExtra("message", message)
            intent.putExtra("position", imagePosition)
            return intent
        }
    }
}
