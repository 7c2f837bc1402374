/*
 * Shows one attachment in a bottom sheet with its type icon, its title and a description chosen by
 * its concrete type, then hands it to the hosting context's listener. The attachment comes in
 * through the arguments from newInstance, is saved under the same "attachment" key and read back
 * after recreation, and onCreateView and attachFile both read it. onAttach requires the context to
 * implement the listener interface. When the "make copies" switch is on, Edmodo, Google Drive and
 * OneDrive items are converted to a Worksheet before the listener is called; otherwise the
 * attachment is passed on as it is. Types without a description or conversion mapping throw
 * IllegalArgumentException.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.MediaType;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.assignments.Worksheet;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;
import com.edmodo.androidlibrary.util.FileUtil;

public class CoAuthoringPermissionBottomSheet extends BottomSheetDialogFragment {
    /**
     * Taken from the context in onAttach; attachFile calls it without a null check, so the
     * fragment must be attached before the attach button can be tapped.
     */
    private CoAuthoringPermissionBottomSheetListener mListener;

    /**
     * Set in onCreate and written back out in onSaveInstanceState, so it survives recreation of
     * the fragment.
     */
    private Attachable mAttachment;

    private TextView mDescriptionTextView;
    private SwitchCompat mMakeCopiesSwitch;

    private static final int LAYOUT_ID = R.layout.co_auth_permission_bottom_sheet_fragment;

    /**
     * onCreate reads the "attachment" argument when there is no saved state, so the sheet should
     * be created here rather than through the bare constructor.
     */
    public static CoAuthoringPermissionBottomSheet newInstance(Attachable attachment) {
        Bundle args = new Bundle();
        args.putParcelable("attachment", attachment);
        CoAuthoringPermissionBottomSheet fragment = new CoAuthoringPermissionBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the value comes from the arguments; after recreation it comes from the
        // bundle filled in onSaveInstanceState.
        if (savedInstanceState == null) {
            mAttachment = getArguments().getParcelable("attachment");
        } else {
            mAttachment = savedInstanceState.getParcelable("attachment");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);

        ImageView typeImageView = (ImageView) view.findViewById(
                R.id.imageViewAttachmentType);
        // FileUtil picks the drawable resource for the attachment, and ContextCompat loads it for
        // the current context.
        Drawable icon = ContextCompat.getDrawable(getContext(),
                FileUtil.getAttachmentDrawable(mAttachment, false));
        typeImageView.setImageDrawable(icon);

        TextView attachmentNameTextView = (TextView) view.findViewById(
                R.id.textViewAttachmentName);
        attachmentNameTextView.setText(mAttachment.getTitle());

        mDescriptionTextView = (TextView) view.findViewById(R.id.textViewAttachmentDescription);
        // Runs after mDescriptionTextView is assigned because it writes to that view; an
        // unsupported attachment type throws here and stops view creation.
        setAttachmentDescription();

        mMakeCopiesSwitch = (SwitchCompat) view.findViewById(R.id.switchMakeCopies);
        // Tapping anywhere on the row toggles the switch, so the row and the switch share the one
        // checked state that attachFile reads.
        view.findViewById(R.id.linearLayoutMakeCopies).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMakeCopiesSwitch.toggle();
                    }
                });

        view.findViewById(R.id.buttonAttachFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachFile();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that does not implement the listener fails this cast; the rethrown
            // exception names both the context and the interface.
            mListener = (CoAuthoringPermissionBottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " should implement " +
                    CoAuthoringPermissionBottomSheetListener.class.getSimpleName() + ".");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads, so the attachment is restored after recreation.
        outState.putParcelable("attachment", mAttachment);

        super.onSaveInstanceState(outState);
    }

    public void show(FragmentManager manager) {
        // The fragment tag is the class's simple name.
        show(manager, CoAuthoringPermissionBottomSheet.class.getSimpleName());
    }

    /**
     * Sets the text of the description text view given the attachment.
     */
    private void setAttachmentDescription() {
        // Edmodo and OneDrive items derive the description from the file extension in the title;
        // attachment types outside these three branches leave the description text as it is in the
        // layout.
        if (mAttachment instanceof EdmodoLibraryItem) {
            setDescriptionForFilename(mAttachment.getTitle());
        } else if (mAttachment instanceof OneDriveLibraryItem) {
            setDescriptionForFilename(mAttachment.getTitle());
        } else if (mAttachment instanceof GoogleDriveLibraryItem) {
            GoogleDriveLibraryItem googleDriveLibraryItem = (GoogleDriveLibraryItem) mAttachment;
            int descriptionStringId;
            // The Google Docs mime type selects the description; for example
            // "application/vnd.google-apps.spreadsheet" gives the spreadsheet string, and any
            // other mime type throws.
            switch (googleDriveLibraryItem.getMimeType()) {
                case"application/vnd.google-apps.document":
                    descriptionStringId = R.string.google_drive_document;
                    break;
                case "application/vnd.google-apps.presentation":
                    descriptionStringId = R.string.google_drive_presentation;
                    break;
                case "application/vnd.google-apps.spreadsheet":
                    descriptionStringId = R.string.google_drive_spreadsheet;
                    break;
                case "application/vnd.google-apps.drawing":
                    descriptionStringId = R.string.google_drive_drawing;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Google Drive file mime type: " +
                            googleDriveLibraryItem.getMimeType());
            }
            mDescriptionTextView.setText(descriptionStringId);
        }
    }

    /**
     * Sets the text of the description text view.
     */
    private void setDescriptionForFilename(String filename) {
        // Only the DOC, PPT and XLS media types from FileUtil are accepted, mapped to the Word,
        // PowerPoint and Excel descriptions. Any other extension throws.
        int mediaType = FileUtil.getMediaTypeFromFileExtension(filename);
        int descriptionStringId;

        switch (mediaType) {
            case MediaType.DOC:
                descriptionStringId = R.string.microsoft_word_file;
                break;
            case MediaType.PPT:
                descriptionStringId = R.string.microsoft_powerpoint_file;
                break;
            case MediaType.XLS:
                descriptionStringId = R.string.microsoft_excel_file;
                break;
            default:
                throw new IllegalArgumentException("Invalid mediaType for file: " + mediaType);
        }

        mDescriptionTextView.setText(descriptionStringId);
    }

    private void attachFile() {
        // The switch state decides between sending a new Worksheet and sending the original
        // attachment; in the copy branch, a type outside the three handled ones calls no listener.
        if (mMakeCopiesSwitch.isChecked()) {
            // Make copies. Convert all files into worksheets.
            if (mAttachment instanceof EdmodoLibraryItem) {
                attachEdmodoLibraryItem();
            } else if (mAttachment instanceof GoogleDriveLibraryItem) {
                attachGoogleDriveLibraryItem();
            } else if (mAttachment instanceof OneDriveLibraryItem) {
                attachOneDriveLibraryItem();
            }
        } else {
            // Don't make copies; just send the attachment object back.
            mListener.onCoAuthAttachFileClick(mAttachment);
        }

        // The sheet closes after either branch, once the listener has been called.
        dismiss();
    }

    /**
     * Converts the EdmodoLibraryItem into a Worksheet and sends it back the listener.
     */
    private void attachEdmodoLibraryItem() {
        // The item's content is cast to File, so content of any other type throws
        // ClassCastException here.
        EdmodoLibraryItem edmodoLibraryItem = (EdmodoLibraryItem) mAttachment;
        File file = (File) edmodoLibraryItem.getContent();
        // An Edmodo item becomes a Worksheet of kind "file" that refers to the stored file by its
        // id.
        Worksheet worksheet = new Worksheet(file.getTitle(), "file", file.getId());
        mListener.onCoAuthAttachFileClick(worksheet);
    }

    /**
     * Converts the GoogleDriveLibraryItem into a Worksheet and sends it back the listener.
     */
    private void attachGoogleDriveLibraryItem() {
        GoogleDriveLibraryItem item = (GoogleDriveLibraryItem) mAttachment;
        String worksheetGoogleFormat;

        // Only document, presentation and spreadsheet are converted; for example
        // "application/vnd.google-apps.presentation" gives "presentation", and any other mime type
        // throws.
        switch (item.getMimeType()) {
            case "application/vnd.google-apps.document":
                worksheetGoogleFormat = "document";
                break;
            case "application/vnd.google-apps.presentation":
                worksheetGoogleFormat = "presentation";
                break;
            case "application/vnd.google-apps.spreadsheet":
                worksheetGoogleFormat = "spreadsheet";
                break;
            default:
                throw new IllegalArgumentException("Invalid Google Drive mime type: " +
                        item.getMimeType());
        }

        // The worksheet is of kind "link" and points at the item's alternate link, with the item
        // title used for both the worksheet and the link.
        Worksheet worksheet = new Worksheet(
                item.getTitle(),
                "link",
                worksheetGoogleFormat,
                new Link(item.getTitle(), item.getAlternateLink()));
        mListener.onCoAuthAttachFileClick(worksheet);
    }

    /**
     * Converts the OneDriveLibraryItem into a Worksheet and sends it back the listener.
     */
    private void attachOneDriveLibraryItem() {
        OneDriveLibraryItem item = (OneDriveLibraryItem) mAttachment;
        // The media type comes from the item's name, and uses the same DOC, PPT and XLS mapping as
        // the description. Office files map onto the matching Google format names.
        int mediaType = FileUtil.getMediaTypeFromFileExtension(item.getName());
        String worksheetGoogleFormat;

        switch (mediaType) {
            case MediaType.DOC:
                worksheetGoogleFormat = "document";
                break;
            case MediaType.PPT:
                worksheetGoogleFormat = "presentation";
                break;
            case MediaType.XLS:
                worksheetGoogleFormat = "spreadsheet";
                break;
            default:
                throw new IllegalArgumentException("Invalid mediaType for OneDrive file: " +
                        mediaType);
        }

        // OneDrive items use their name rather than a title, and link to the share link URL; a
        // name that FileUtil maps to PPT produces a "presentation" worksheet.
        Worksheet worksheet = new Worksheet(
                item.getName(),
                "link",
                worksheetGoogleFormat,
                new Link(item.getName(), item.getShareLinkUrl()));
        mListener.onCoAuthAttachFileClick(worksheet);
    }

    /**
     * Interface that must be implemented by activities that are attaching co-authored attachments.
     */
    public interface CoAuthoringPermissionBottomSheetListener {
        /**
         * Called once for each attach tap that reaches the listener, with either the original
         * attachment or the Worksheet built from it.
         */
        void onCoAuthAttachFileClick(Attachable attachment);
    }
}
