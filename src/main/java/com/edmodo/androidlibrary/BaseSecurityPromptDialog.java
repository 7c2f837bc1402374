/*
 * Dialog fragment that shows a security prompt made of three parts. A header is built from the
 * "name" argument. A message chosen by the subclass contains the help-article title as a link that
 * opens a help-centre page in the browser. A call-to-action button passes its click to the
 * subclass. The caller must set an arguments Bundle with "name" before the view is created.
 */
package com.edmodo.androidlibrary;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.LinkifiedRule;
import com.edmodo.androidlibrary.datastructure.LinkifiedText;
import com.edmodo.androidlibrary.util.LinkUtil;
import com.edmodo.androidlibrary.util.ToastUtil;

public abstract class BaseSecurityPromptDialog extends DialogFragment {

    public static final String TAG = "BaseSecurityPromptDialog";

    public BaseSecurityPromptDialog() {
        // The style is set in the constructor so it is in place before onCreateDialog builds the
        // Dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout's own drawing is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_security_prompt, container, false);
        setUpTextViews(rootView);

        final View actionButton = rootView.findViewById(R.id.button_call_to_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallToActionClicked();
            }
        });
        return rootView;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state,
     * where a normal commit throws. In exchange, the addition can be lost when that state is
     * restored.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    private void setUpTextViews(View rootView) {
        final Bundle bundle = getArguments();
        // An arguments Bundle is required here; "name" is placed into the header text through the
        // string resource's format argument.
        final String name = bundle.getString("name");
        final TextView headerView = (TextView) rootView.findViewById(R.id.textview_header);
        final String headerText = getString(R.string.update_password_dialog_header, name);
        headerView.setText(headerText);

        final int messageTextResId = getMessageTextResId();
        final SpannableString messageText = createMessageTextWithLinkedArticle(messageTextResId);
        final TextView messageTextView = (TextView) rootView.findViewById(R.id.textview_message);
        messageTextView.setText(messageText);
        // LinkMovementMethod makes the click spans in the text respond to taps; without it the
        // link would be drawn but not clickable.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString createMessageTextWithLinkedArticle(int stringId) {
        final String helpCenterArticleTitle = getString(R.string.help_center_article);
        // The message resource must contain a format placeholder for the article title. That way
        // the exact string given to LinkifiedText below appears in the text and can become the
        // link.
        final String messageStringWithArticleTitle = getString(stringId, helpCenterArticleTitle);

        final LinkifiedText linkedArticle = new LinkifiedText(
                helpCenterArticleTitle,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/en-us/articles/115007376848"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // When no app can handle ACTION_VIEW, a short toast is shown instead
                            // of letting ActivityNotFoundException escape the click.
                            ToastUtil.showShort(R.string.error_no_browser);
                        }
                    }
                });

        return LinkUtil.linkifyString(messageStringWithArticleTitle, LinkUtil.COLOR_LINK, new LinkifiedRule[]{linkedArticle});
    }

    /**
     * @return The string resource ID corresponding to the message that should be displayed to the user.
     */
    protected abstract int getMessageTextResId();

    /**
     * Called when the user interacts with the dialog's call-to-action button.
     */
    protected abstract void onCallToActionClicked();
}
