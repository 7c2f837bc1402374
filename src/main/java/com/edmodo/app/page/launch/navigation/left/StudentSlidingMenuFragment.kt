/*
 * Student variant of the sliding menu: it supplies its own layout and routes clicks on the
 * backpack text to the listener's onGoToLibrary.
 */
package com.edmodo.app.page.launch.navigation.left

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.edmodo.androidlibrary.R

class StudentSlidingMenuFragment : BaseSlidingMenuFragment() {

	override fun getLayoutId(): Int {
		return R.layout.student_sliding_menu_fragment
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// If the layout lacks the view, no click handler is set; if mListener is null, the click
		// does nothing.
		this.view!!.findViewById<TextView>(R.id.backpackTextView)?.setOnClickListener {
			mListener?.onGoToLibrary()
		}
	}
}
