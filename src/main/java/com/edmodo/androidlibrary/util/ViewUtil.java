/*
 * Static helpers for views: inflating layouts, generating view ids, keeping padding across
 * background changes, moving focus, showing the keyboard, tinting drawables, and giving selectable
 * TextViews a click listener based on touch timing. The only shared state is the atomic counter
 * behind generateViewId.
 */
package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtil {
	/**
	 * Holds the next id to hand out. It starts at 1 and stays within 1..0xFFFFFF.
	 */
	private static final AtomicInteger NEXT_GENERATED_ID = new AtomicInteger(1);

	public static View inflateView(int layoutId, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Passing false for attachToRoot means the parent supplies layout params, but the view is
		// not added to it, as RecyclerView adapters require.
		return inflater.inflate(layoutId, parent, false);
	}

	public static int generateViewId() {
		// This loop is lock-free: it reads the counter, computes the successor, and retries if
		// another thread changed the counter in between. For example, with the counter at
		// 0xFFFFFF, the call returns 0xFFFFFF and stores 1.
		while (true) {
			final int result = NEXT_GENERATED_ID.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0xFFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	public static void setBackgroundResourceWithRetainedPadding(View view, int resId) {
		int bottomPadding = view.getPaddingBottom();
		int topPadding = view.getPaddingTop();
		int rightPadding = view.getPaddingRight();
		int leftPadding = view.getPaddingLeft();
		// setBackgroundResource can replace the padding with the new drawable's own, so the four
		// values read above are restored afterwards.
		view.setBackgroundResource(resId);

		view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	public static void focusOnNextView(View view, int direction) {
		View viewToFocus = view.focusSearch(direction);
		if (viewToFocus != null) {
			viewToFocus.requestFocus();
		}
	}

	public static boolean isFirstChild(ViewGroup viewGroup, View view) {
		if (viewGroup == null) {
			return false;
		}

		// getChildAt(0) gives null for an empty group, so the result is then false.
		View mostTopView = viewGroup.getChildAt(0);

		return (mostTopView != null && mostTopView.equals(view));
	}

	public static void setSwipeRefreshLayoutColorScheme(SwipeRefreshLayout refreshLayout) {
		// The indicator alternates between the primary color and transparent.
		refreshLayout.setColorScheme(R.color.colorPrimary,
				android.R.color.transparent,
				R.color.colorPrimary,
				android.R.color.transparent);
	}

	public static void setFocusAndShowKeyboard(Context context, EditText editText) {
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles the keyboard, so if the keyboard is already showing, this call
		// can hide it.
		manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void setDrawableColorFilter(Drawable drawable, String colorHex) {
		if (colorHex != null) {
			try {
				int color = Color.parseColor(colorHex);
				// mutate keeps the tint from spreading to other drawables that share the same
				// constant state.
				drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			} catch (IllegalArgumentException e) {
				// The exception is rethrown with the bad string in its message. A null colorHex
				// skips tinting entirely.
				throw new IllegalArgumentException("Invalid hex color string " + colorHex);
			}
		}
	}

	public static void setOnClickListener4SelectableTextView(TextView textView, final View.OnClickListener onClickListener) {
		textView.setOnTouchListener(new View.OnTouchListener() {
			private long eventDownTime;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// The down time lives in this listener instance, so each TextView tracks its
					// own press.
					eventDownTime = System.currentTimeMillis();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// A press shorter than the long-press timeout counts as a click. Longer
					// presses are left to text selection.
					if (System.currentTimeMillis() - eventDownTime < ViewConfiguration.getLongPressTimeout()) {
						onClickListener.onClick(view);
					}
				}

				// Returning false lets the TextView still handle every event, so selection keeps
				// working.
				return false;
			}
		});
	}
}
