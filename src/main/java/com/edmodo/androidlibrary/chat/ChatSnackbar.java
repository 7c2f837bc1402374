package com.edmodo.androidlibrary.chat;

import androidx.annotation.NonNull;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.ViewUtil;

/**
 * Used to display messages in chat related screens that provides context and updates about a chat
 * message that was sent. A default animation is provided for showing and dismissing the snackbar.
 */
public class ChatSnackbar extends BaseTransientBottomBar<ChatSnackbar> {

    /**
     * Show a new error snackbar with a short duration.
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param textResId The string resource ID to provide information for this snackbar.
     * @return The new snackbar.
     */
    public static ChatSnackbar showErrorSnackbar(ViewGroup snackbarContainer, int textResId) {
        // Error snackbars are tinted red; the plain ones below are tinted green.
        return showErrorSnackbar(snackbarContainer, textResId, BaseTransientBottomBar.LENGTH_SHORT);
    }

    /**
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param textResId The string resource ID to provide information for this snackbar.
     * @param duration The length of how long the snackbar should be shown.
     * @return The error snackbar.
     */
    public static ChatSnackbar showErrorSnackbar(ViewGroup snackbarContainer,
                                                  int textResId, int duration) {
        ChatSnackbar snackbar = make(snackbarContainer, textResId, duration,
                R.color.core_red_dark);
        snackbar.show();
        return snackbar;
    }

    /**
     * Show a new snackbar with a short duration.
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param textResId The string resource ID to provide information for this snackbar.
     * @return The new snackbar.
     */
    static ChatSnackbar showShortSnackbar(ViewGroup snackbarContainer, int textResId) {
        return showSnackbar(snackbarContainer, textResId, BaseTransientBottomBar.LENGTH_SHORT);
    }

    /**
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param textResId The string resource ID to provide information for this snackbar.
     * @param duration The length of how long the snackbar should be shown.
     * @return The snackbar.
     */
    public static ChatSnackbar showSnackbar(ViewGroup snackbarContainer, int textResId, int duration) {
        ChatSnackbar snackbar = make(snackbarContainer, textResId, duration,
                R.color.button_green_normal);
        snackbar.show();
        return snackbar;
    }

    /**
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param textResId The string resource ID to provide information for this snackbar.
     * @param duration The length of how long the snackbar should be shown.
     * @param backgroundColor The background color resource ID for tinting this snackbar.
     * @return The new snackbar instance.
     */
    public static ChatSnackbar make(ViewGroup snackbarContainer, int textResId, int duration, int backgroundColor) {
        ChatSnackbar snackbar = make(snackbarContainer, duration, backgroundColor);
        snackbar.setText(textResId);
        return snackbar;
    }

    /**
     * @param snackbarContainer The layout to insert the snackbar into.
     * @param duration The length of how long the snackbar should be shown.
     * @param backgroundColor The background color resource ID for tinting this snackbar.
     * @return The new snackbar instance.
     */
    public static ChatSnackbar make(ViewGroup snackbarContainer, int duration, int backgroundColor) {
        // The layout is inflated into the given container, which then becomes the snackbar's
        // parent.
        View snackbarView = ViewUtil.inflateView(R.layout.snackbar_chat_layout, snackbarContainer);

        ContentViewCallback contentViewCallback = new ContentViewCallback(snackbarView);
        ChatSnackbar snackbar = new ChatSnackbar(snackbarContainer, snackbarView, contentViewCallback);
        snackbarView.setBackgroundColor(ContextCompat.getColor(snackbarContainer.getContext(), backgroundColor));
        snackbar.setDuration(duration);
        return snackbar;
    }

    private ChatSnackbar(@NonNull ViewGroup parent, @NonNull View content,
                         @NonNull ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        // The default padding of the base bar is removed so the custom layout fills it from edge
        // to edge.
        getView().setPadding(0, 0, 0, 0);
    }

    /**
     * Set the text for the snackbar that is displayed on the left.
     * @param textResId Allows the ability to provide more detailed information to the user.
     * @return This snackbar instance.
     */
    public ChatSnackbar setText(int textResId) {
        ((TextView) getView().findViewById(R.id.textViewSnackbarText)).setText(textResId);
        return this;
    }

    /**
     * Set the action text and {@link android.view.View.OnClickListener} for the right-aligned
     * button.
     * @param textResId The string resource ID for this button.
     * @param listener The click listener for this button.
     * @return This snackbar instance.
     */
    public ChatSnackbar setAction(int textResId, final View.OnClickListener listener) {
        Button actionButton = (Button) getView().findViewById(R.id.buttonSnackbarAction);

        actionButton.setText(textResId);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the caller's listener runs, the snackbar is always dismissed.
                listener.onClick(view);
                dismiss();
            }
        });

        return this;
    }

    private static class ContentViewCallback implements BaseTransientBottomBar.ContentViewCallback {

        private View content;

        ContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // The content scales in vertically from 0, using the delay and duration the base bar
            // supplies.
            ViewCompat.setScaleY(content, 0f);
            ViewCompat.animate(content).scaleY(1f).setDuration(duration).setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            // It starts at full height and shrinks to 0 on dismissal.
            ViewCompat.setScaleY(content, 1f);
            ViewCompat.animate(content).scaleY(0f).setDuration(duration).setStartDelay(delay);
        }
    }
}
