/*
 * Renders an AttachmentsSet as rows inside this LinearLayout. init clears the old rows and hides
 * the layout when there is nothing to show. Otherwise it inflates one row per file, then per link,
 * then per embed, in that order. Each row shows an icon chosen by FileUtil and the title, and it
 * can open the attachment through the app's attachments handler when tapped.
 */
package com.edmodo.androidlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.util.FileUtil;

import java.util.List;

public class AttachmentsLinearLayout extends LinearLayout {

    public AttachmentsLinearLayout(Context context) {
        this(context, null);
    }

    public AttachmentsLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Can be called again with new data, because it always removes the existing rows first. Null
     * lists inside the set are skipped.
     */
    public void init(AttachmentsSet attachments, boolean isClickable) {
        removeAllViews();

        if (attachments != null && attachments.hasAttachments()) {
            setVisibility(VISIBLE);

            // Build the attachments.
            List<File> files = attachments.getFiles();
            if (files != null) {
                for (File file : files) {
                    View child = initAttachmentView(file.getTitle(), file, isClickable);
                    addView(child);
                }
            }

            List<Link> links = attachments.getLinks();
            if (links != null) {
                for (Link link : links) {
                    View child = initAttachmentView(link.getTitle(), link, isClickable);
                    addView(child);
                }
            }

            List<Embed> embeds = attachments.getEmbeds();
            if (embeds != null) {
                for (Embed embed : embeds) {
                    View child = initAttachmentView(embed.getTitle(), embed, isClickable);
                    addView(child);
                }
            }
        } else {
            setVisibility(GONE);
        }
    }

    private View initAttachmentView(
            final String title,
            final Attachable attachable,
            boolean isClickable) {
        final Context context = getContext();

        View attachmentView = LayoutInflater.from(context)
                .inflate(R.layout.attachment_item, null);

        ImageView image = (ImageView) attachmentView.findViewById(R.id.attachment_image);
        image.setImageResource(FileUtil.getAttachmentDrawable(attachable, false));

        TextView titleView = (TextView) attachmentView.findViewById(R.id.attachment_title);
        titleView.setText(title);

        // Only clickable rows get a listener; a tap passes the context, the row's attachable and
        // the value 2 to the attachments handler's show method.
        if (isClickable) {
            attachmentView.setClickable(true);
            attachmentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseEdmodoContext.getInstance().getAttachmentsHandler()
                            .show(context, attachable, 2);
                }
            });
        } else {
            attachmentView.setClickable(false);
        }

        return attachmentView;
    }

}
