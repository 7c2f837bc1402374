package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.belrozo.videobox.view.ZMGifView;

import java.util.Comparator;

import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.videomeetings.R;

/**
 * A transient bottom bar that shows a {@link ZMSnackbarView} as its content.
 */
public final class ZMSnackbarBar extends BaseTransientBottomBar<ZMSnackbarBar> {
  // for priority sorting
  public static final int LEVEL_HIGH = 9;
  /**
   * Levels are spaced three apart so a level can sit between two existing ones; PriorityComparator
   * uses them as plain ints, with larger values sorting first.
   */
  public static final int LEVEL_MEDIUM = 6;
  public static final int LEVEL_LOW = 3;
  public static final int LEVEL_NONE = 0;

  // TalkBack
  private final AccessibilityManager accessibilityManager;

  // PriorityComparator sorts higher priorities first
  private int priority = LEVEL_NONE;

  // Snackbar text description prefix
  private String descriptionPrefix = "";

  /**
   * Set by setActionListener; getDuration reads it to lengthen or suspend the timeout while an
   * action button is visible.
   */
  private boolean hasAction;

  private ZMSnackbarBar(@NonNull ViewGroup parent, @NonNull View content,
      @NonNull com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
    super(parent, content, contentViewCallback);
    // May be null; getDuration checks for null and then treats the bar as indefinite.
    accessibilityManager = (AccessibilityManager) parent.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    // txt description prefix
    descriptionPrefix = getContext().getString(R.string.zm_description_snackbar_message_prefix_196619);
    // transparent background without padding
    int color = ContextCompat.getColor(getContext(), android.R.color.transparent);
    // The library's default bar background and padding would otherwise frame the custom layout, so
    // both are cleared and the inflated ZMSnackbarView draws its own background.
    getView().setBackgroundColor(color);
    final int padding = 0;
    getView().setPadding(padding, padding, padding, padding);
  }

  @Override
  public void show() {
    super.show();
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public boolean isShown() {
    return super.isShown();
  }

  /**
   * Make a Snackbar to display a message.
   *
   * <p>Walks up the view tree from {@code view} to find a parent, which is a
   * {@link CoordinatorLayout} or the window decor's content view, whichever comes first;
   * otherwise the outermost {@link FrameLayout} found is used.
   *
   * @param view Any view that is in the hierarchy of the parent view.
   * @param text The text to show. Can be formatted text.
   * @param duration How long to display the message.
   */
  @NonNull
  public static ZMSnackbarBar makeSnackbar(@NonNull View view, @NonNull CharSequence text, int duration) {
    // Ends as the CoordinatorLayout or the android.R.id.content frame if one is met on the way up,
    // otherwise as the outermost FrameLayout passed. It stays null only when the chain holds no
    // FrameLayout or CoordinatorLayout.
    ViewGroup fallbackParent = null;
    do {
      if (view instanceof CoordinatorLayout) {
        // We've found a CoordinatorLayout, use it
        fallbackParent = (ViewGroup) view;
        break;
      } else if (view instanceof FrameLayout) {
        // The decor content frame ends the search, so a CoordinatorLayout above it is never
        // chosen.
        if (view.getId() == android.R.id.content) {
          // If we've hit the decor content view, then we didn't find a CoL in the
          // hierarchy, so use it.
          fallbackParent = (ViewGroup) view;
          break;
        }

        // It's not the content view but we'll use it as our fallback
        fallbackParent = (ViewGroup) view;
      }

      // The walk stops when getParent() is not a View, for example at the ViewRootImpl at the top
      // of an attached window.
      if (view != null) {
        // Else, we will loop and crawl up the view hierarchy and try to find a parent
        final ViewParent parent = view.getParent();
        view = parent instanceof View ? (View) parent : null;
      }
    } while (view != null);

    if (fallbackParent == null) {
      // Without a parent the bar has nowhere to attach, so this fails at once rather than later in
      // show().
      throw new IllegalArgumentException(
          "No suitable parent found from the given view. Please provide a valid view.");
    }

    // Inflated with attachToRoot false so the parent's LayoutParams type is applied while the base
    // class still adds the view itself. The layout's root must be a ZMSnackbarView, or this cast
    // throws.
    final ZMSnackbarView content = (ZMSnackbarView)
        LayoutInflater.from(fallbackParent.getContext()).inflate(R.layout.zm_snackbar_view, fallbackParent, false);

    // The content view serves as the ContentViewCallback too, so it runs its own enter and exit
    // animations.
    final ZMSnackbarBar snackbar = new ZMSnackbarBar(fallbackParent, content, content);
    snackbar.setMessage(text);
    snackbar.setDuration(duration);
    // occupy  screen width
    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
    // The parent found above is either a CoordinatorLayout or a FrameLayout, so the else branch
    // can cast to FrameLayout.LayoutParams.
    if (params instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      ((FrameLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    snackbar.getView().setLayoutParams(params);

    // horizontally centered
    params = snackbar.getView().getLayoutParams();
    // Re-read after setLayoutParams so the gravity change goes onto the params the view now holds.
    if (params instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
    } else {
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
    }
    snackbar.getView().setLayoutParams(params);

    // disable "swipe-to-dismiss"
    snackbar.setBehavior(
        new Behavior() {
          // Returning false for every child turns off swipe-to-dismiss. The bar then closes only
          // through its timeout or dismiss().
          @Override public boolean canSwipeDismissView(@NonNull View child) {
            return false;
          }
        });
    return snackbar;
  }

  /**
   * Make a Snackbar to display a message from a string resource.
   *
   * @param view Any view that is in the hierarchy of the parent view.
   * @param resId The resource id of the string resource to use. Can be formatted text.
   * @param duration How long to display the message.
   */
  @NonNull
  private static ZMSnackbarBar makeSnackbarFromResource(@NonNull View view, @StringRes int resId, int duration) {
    // Resolves the text with getText rather than getString so styled spans in the resource are
    // kept.
    return makeSnackbar(view, view.getResources().getText(resId), duration);
  }

  /**
   * Walks up the view hierarchy trying to find a parent for the {@link BaseTransientBottomBar}.
   *
   * <p>See {@link #makeSnackbar(View, CharSequence, int)} for the algorithm.
   */
  @Nullable
  private static ViewGroup findSuitableParent(@Nullable View view) {
    // Same walk as in makeSnackbar, but it returns early and yields null instead of throwing.
    ViewGroup fallbackParent = null;
    do {
      if (view instanceof CoordinatorLayout) {
        // We've found a CoordinatorLayout, use it
        return (ViewGroup) view;
      } else if (view instanceof FrameLayout) {
        if (view.getId() == android.R.id.content) {
          // If we've hit the decor content view, then we didn't find a CoL in the
          // hierarchy, so use it.
          return (ViewGroup) view;
        }

        // It's not the content view but we'll use it as our fallback
        fallbackParent = (ViewGroup) view;
      }

      if (view != null) {
        // Else, we will loop and crawl up the view hierarchy and try to find a parent
        final ViewParent parent = view.getParent();
        view = parent instanceof View ? (View) parent : null;
      }
    } while (view != null);

    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallbackParent;
  }

  /** Update the text in this {@link BaseTransientBottomBar}. */
  @NonNull
  private ZMSnackbarBar setMessage(@NonNull final CharSequence message) {
    // Every setter looks up the content by id and returns unchanged when it is missing, so a
    // layout without zm_snackbar_view makes them silent no-ops.
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final TextView tv = (TextView) contentView.findViewById(R.id.snackbar_message);
    tv.setText(message);
    // Also made visible here because the layout may hide the message by default, and
    // setCodeSnippet hides it.
    tv.setVisibility(View.VISIBLE);
    // add component description for Talkback service
    tv.setContentDescription(descriptionPrefix + message.toString());
    return this;
  }

  @NonNull
  private ZMSnackbarBar setMessageRes(@StringRes final int resId) {
    return setMessage(getContext().getText(resId));
  }

  // shows the action button and forwards its clicks
  @NonNull
  public ZMSnackbarBar setActionListener(@NonNull final View.OnClickListener l) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageButton actionBtn = (ImageButton) contentView.findViewById(R.id.snackbar_action_btn);
    // Set before the listener is attached so any later getDuration call sees the action.
    hasAction = true;
    actionBtn.setVisibility(View.VISIBLE);
    actionBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            l.onClick(view);
          }
        });
    return this;
  }

  // forwards clicks on the whole content view
  @NonNull
  public ZMSnackbarBar setViewClickListener(@NonNull final View.OnClickListener l) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    contentView.setVisibility(View.VISIBLE);
    contentView.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            l.onClick(view);
          }
        });
    return this;
  }

  @Override
  public int getDuration() {
    final int duration = super.getDuration();
    // An indefinite bar stays indefinite whatever the accessibility settings are.
    if (duration == LENGTH_INDEFINITE) {
      return LENGTH_INDEFINITE;
    }

    // not initialized
    if (accessibilityManager == null) {
      return LENGTH_INDEFINITE;
    }
    // From API 29 the system may lengthen the timeout for users who need more time. The flags say
    // the bar shows icons and text, plus controls when it has an action. For example, with a 3000
    // ms request the result is at least 3000 and may be larger.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      int flags = 0;
      if (hasAction) {
        flags |= AccessibilityManager.FLAG_CONTENT_CONTROLS;
      }
      return accessibilityManager.getRecommendedTimeoutMillis(duration,
          flags
              | AccessibilityManager.FLAG_CONTENT_ICONS
              | AccessibilityManager.FLAG_CONTENT_TEXT);
    }
    // Before API 29, a bar with an action never times out under touch exploration, so a TalkBack
    // user can still reach the button.
    if (hasAction && accessibilityManager.isTouchExplorationEnabled()) {
      // If we have an action and touch exploration is enabled, then we don't time out
      return LENGTH_INDEFINITE;
    }
    return duration;
  }

  public int getPriority() {
    return priority;
  }

  /** A {@link Comparator} which sorts {@link ZMSnackbarBar} by descending priority. */
  static final class PriorityComparator implements Comparator<ZMSnackbarBar> {

    private static int comparePriority(ZMSnackbarBar first, ZMSnackbarBar second) {
      // Descending order: a bar with a higher priority value sorts first. Subtraction cannot
      // overflow because the levels run from 0 to 9.
      return second.getPriority() - first.getPriority();
    }

    @Override
    public int compare(ZMSnackbarBar first, ZMSnackbarBar second) {
      return comparePriority(first, second);
    }
  }

  /** Update the text color in this {@link BaseTransientBottomBar}. */
  @NonNull
  private ZMSnackbarBar setMessageColorList(@NonNull final ColorStateList colors) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final TextView tv = (TextView) contentView.findViewById(R.id.snackbar_message);
    tv.setTextColor(colors);
    tv.setVisibility(View.VISIBLE);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setMessageColor(@ColorInt int color) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final TextView tv = (TextView) contentView.findViewById(R.id.snackbar_message);
    tv.setTextColor(color);
    tv.setVisibility(View.VISIBLE);
    return this;
  }

  /** Update the action icon in this {@link BaseTransientBottomBar}. */
  @NonNull
  private ZMSnackbarBar setActionIcon(@NonNull final Drawable icon) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageButton actionBtn = (ImageButton) contentView.findViewById(R.id.snackbar_action_btn);
    actionBtn.setImageDrawable(icon);
    actionBtn.setVisibility(View.VISIBLE);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setActionIconRes(@DrawableRes int resId) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageButton actionBtn = (ImageButton) contentView.findViewById(R.id.snackbar_action_btn);
    actionBtn.setImageResource(resId);
    actionBtn.setVisibility(View.VISIBLE);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setRootBackgroundColor(@ColorInt int color) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ViewGroup zmSnackbarLayout = (ViewGroup) contentView.findViewById(R.id.snackbar_root);
    zmSnackbarLayout.setBackgroundColor(color);
    zmSnackbarLayout.setVisibility(View.VISIBLE);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setRootBackgroundRes(@DrawableRes int resId) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ViewGroup zmSnackbarLayout = (ViewGroup) contentView.findViewById(R.id.snackbar_root);
    zmSnackbarLayout.setBackgroundResource(resId);
    zmSnackbarLayout.setVisibility(View.VISIBLE);
    return this;
  }

  /** Display an image for this {@link BaseTransientBottomBar}. */
  @NonNull
  public ZMSnackbarBar setMessageImage(@NonNull final Drawable drawable) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ZMGifView imageView = (ZMGifView) contentView.findViewById(R.id.snackbar_message_image);
    imageView.setImageDrawable(drawable);
    imageView.setVisibility(View.VISIBLE);
    // The corner radius is 4 dp turned into pixels for the current density, for example 8 px at
    // 2x.
    final int padround = ZmUIUtils.dip2px(getContext(), 4);
    imageView.setRadius(padround);
    return this;
  }

  /** Display an image for this {@link BaseTransientBottomBar}. */
  @NonNull
  public ZMSnackbarBar setMessageImageRes(@DrawableRes final int resId) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ZMGifView imageView = (ZMGifView) contentView.findViewById(R.id.snackbar_message_image);
    imageView.setImageResource(resId);
    imageView.setVisibility(View.VISIBLE);
    final int padround = ZmUIUtils.dip2px(getContext(), 4);
    imageView.setRadius(padround);
    return this;
  }

  /** Show the message image with padding. */
  @NonNull
  public ZMSnackbarBar applyMessageImagePadding() {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ZMGifView imageView = (ZMGifView) contentView.findViewById(R.id.snackbar_message_image);
    imageView.setVisibility(View.VISIBLE);
    // The same 4 dp goes on all four sides. It only shows the image and does not set one, so call
    // it alongside setMessageImage or setMessageImageRes.
    final int pad = ZmUIUtils.dip2px(getContext(), 4);
    imageView.setPadding(pad, pad, pad, pad);
    return this;
  }

  /** Display an icon for this {@link BaseTransientBottomBar}. */
  @NonNull
  private ZMSnackbarBar setIcon(@NonNull final Drawable drawable) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageView imageView = (ImageView) contentView.findViewById(R.id.snackbar_icon);
    imageView.setImageDrawable(drawable);
    imageView.setVisibility(View.VISIBLE);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setIconRes(@DrawableRes final int resId) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageView imageView = (ImageView) contentView.findViewById(R.id.snackbar_icon);
    imageView.setImageResource(resId);
    imageView.setVisibility(View.VISIBLE);
    return this;
  }

  // set code snippet layout
  @NonNull
  public ZMSnackbarBar setCodeSnippet(@Nullable String title, @Nullable String firstLine) {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ViewGroup layout = (ViewGroup) contentView.findViewById(R.id.panel_for_code_snippet);
    // The snippet panel takes the message's place, and the message TextView is hidden.
    layout.setVisibility(View.VISIBLE);
    // the code snippet replaces the plain message
    final TextView tv = (TextView) contentView.findViewById(R.id.snackbar_message);
    tv.setVisibility(View.GONE);
    // update content
    final TextView codeSnippetTitle = (TextView) contentView.findViewById(R.id.code_snippet_title);
    final TextView codeSnippetFirstLine = (TextView) contentView.findViewById(R.id.code_snippet_first_line);
    // An empty or null part is hidden rather than left as a blank line. Neither view is made
    // visible again here, so a view hidden on an earlier call stays hidden.
    if (ZmStringUtils.isEmptyOrNull(title)) {
      codeSnippetTitle.setVisibility(View.GONE);
    }
    if (ZmStringUtils.isEmptyOrNull(firstLine)) {
      codeSnippetFirstLine.setVisibility(View.GONE);
    }
    codeSnippetTitle.setText(title);
    codeSnippetFirstLine.setText(firstLine);
    // add component description for Talkback service
    layout.setContentDescription(descriptionPrefix + title + firstLine);
    return this;
  }

  /** Should center Snackbar, assuming width has been set to MATCH_PARENT */
  @NonNull
  private ZMSnackbarBar setGravityCenter() {
    ViewGroup.LayoutParams params = getView().getLayoutParams();
    if (params instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
    } else {
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
    }
    getView().setLayoutParams(params);
    return this;
  }

  @NonNull
  private ZMSnackbarBar setMargins2(int margin) {
    ViewGroup.LayoutParams params = getView().getLayoutParams();

    if (params instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) params).setMargins(margin, margin, margin, margin);
    } else {
      ((FrameLayout.LayoutParams) params).setMargins(margin, margin, margin, margin);
    }
    getView().setLayoutParams(params);
    return this;
  }

  /** Stretch Snackbar to the full width of its parent */
  @NonNull
  private ZMSnackbarBar setFullWidth() {
    ViewGroup.LayoutParams params = getView().getLayoutParams();
    if (params instanceof CoordinatorLayout.LayoutParams) {
      ((CoordinatorLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      ((FrameLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    getView().setLayoutParams(params);
    return this;
  }

  @NonNull
  public ZMSnackbarBar resetPriority() {
    priority = LEVEL_NONE;
    return this;
  }

  @NonNull
  private ZMSnackbarBar hideIcon() {
    final ZMSnackbarView contentView = (ZMSnackbarView) view.findViewById(R.id.zm_snackbar_view);
    if (contentView == null) {
      return this;
    }
    final ImageView imageView = (ImageView) contentView.findViewById(R.id.snackbar_icon);
    imageView.setVisibility(View.GONE);
    return this;
  }
}
