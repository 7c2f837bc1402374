/*
 * Bottom sheet offering "image" or "video" for either picking from the gallery or capturing new
 * media. newInstance builds the arguments bundle with the mode, a mode-specific title and two
 * options. onCreate restores the mode, taking it from arguments on first creation or from the
 * saved state after recreation. Choosing an option posts one of four event-bus events, picked by
 * option id and mode, and then dismisses the sheet.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.SubscribeEvent;
import com.edmodo.app.util.EventBusUtil;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectionBottomSheetFragment
        extends ListSelectionBottomSheetFragment {
    public static MediaSelectionBottomSheetFragment newInstance(Context context, Type type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);

        String title;
        // Switching on a null type throws NullPointerException; the default branch is not reached
        // by either of the two enum values.
        switch (type) {
            case SELECT_FROM_GALLERY:
                title = context.getString(R.string.select_from_gallery_colon);
                break;
            case TAKE_NEW:
                title = context.getString(R.string.take_new_colon);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        args.putString("title", title);

        // The ids here must match the cases in onOptionSelected, which throws on any other id.
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(new BottomSheetOption(SHEET_ID_IMAGE, context.getString(R.string.image)));
        options.add(new BottomSheetOption(SHEET_ID_VIDEO, context.getString(R.string.video)));

        // The cast succeeds because options was created as an ArrayList just above.
        args.putParcelableArrayList("options", (ArrayList<? extends Parcelable>) options);

        MediaSelectionBottomSheetFragment fragment = new MediaSelectionBottomSheetFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private static final int SHEET_ID_IMAGE = 100;
    private static final int SHEET_ID_VIDEO = 101;

    private Type mType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment still has its arguments, but reading the saved copy keeps the value
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mType = (Type) getArguments().getSerializable("type");
        } else {
            mType = (Type) savedInstanceState.getSerializable("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the "type" key is in the bundle together with whatever the
        // superclass saves.
        outState.putSerializable("type", mType);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onOptionSelected(BottomSheetOption option) {
        int optionId = option.getId();
        // Example: SHEET_ID_VIDEO with TAKE_NEW posts TakeNewVideo, and with SELECT_FROM_GALLERY
        // it posts SelectVideoFromGallery.
        switch (optionId) {
            case SHEET_ID_IMAGE:
                if (mType == Type.SELECT_FROM_GALLERY) {
                    EventBusUtil.post(new SubscribeEvent.SelectImageFromGallery());
                } else {
                    EventBusUtil.post(new SubscribeEvent.TakeNewImage());
                }
                break;
            case SHEET_ID_VIDEO:
                if (mType == Type.SELECT_FROM_GALLERY) {
                    EventBusUtil.post(new SubscribeEvent.SelectVideoFromGallery());
                } else {
                    EventBusUtil.post(new SubscribeEvent.TakeNewVideo());
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid bottom sheet option: " + optionId);
        }

        // Reached only after an event is posted; an unknown id throws before dismissal.
        dismiss();
    }

    public enum Type {
        SELECT_FROM_GALLERY, TAKE_NEW
    }
}
