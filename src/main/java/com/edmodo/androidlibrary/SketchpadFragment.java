/*
 * Hosts a DrawingView and connects it to the options menu, a background picker and the activity
 * result. The drawing view reports changes through updateOptions, which makes onPrepareOptionsMenu
 * re-read the undo and redo state. Undo and redo go straight to the view, start over goes through
 * a confirm dialog first, and save writes the drawing to a file and finishes the activity with
 * that file's URI. Picking a background here only shows the choices; the public setters let the
 * host apply the chosen background or read whether anything was drawn.
 */
package com.edmodo.androidlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.androidlibrary.widget.DrawingView;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sketchpad of {@link SketchpadActivity}: the user draws on a canvas, optionally over a
 * background image, and saves the drawing, which goes back to the caller as a file URI.
 */
public class SketchpadFragment extends BaseFragment implements DrawingView.DrawingViewListener {

    /**
     * Set in onCreateView; the menu callbacks and the public methods all use it, so they assume
     * the view already exists.
     */
    private DrawingView mDrawingView;

    /**
     * @param postType What the sketch will be posted in, for the usage tracking.
     */
    public static SketchpadFragment newInstance(String postType) {
        // The post type is kept in the arguments under "type", so it survives recreation and
        // onCreate can read it back.
        Bundle args = new Bundle();
        args.putString("type", postType);
        SketchpadFragment fragment = new SketchpadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only on the first creation, so a rotation does not report the sketchpad as opened a
        // second time.
        if (savedInstanceState == null) {
            SketchTrackingUtil.onSketchPadOpened(getStringArgument("type"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_sketchpad_fragment, container, false);
        mDrawingView = (DrawingView) view.findViewById(R.id.drawing_view);
        // Makes this fragment receive updateOptions and onCanvasTouched from the drawing view.
        mDrawingView.setOptionsListener(this);
        view.findViewById(R.id.button_set_background).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBackgroundOptions();
                    }
                });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_draw_sketch_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Undo is enabled while the history has steps and redo while undone steps remain; e.g.
        // after one undo of a two-stroke drawing, both are enabled.
        menu.findItem(R.id.actionUndo).setEnabled(!mDrawingView.isDrawHistoryEmpty());
        menu.findItem(R.id.actionRedo).setEnabled(!mDrawingView.isRedoStepsEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionSave) {
            saveDrawing();
            return true;
        } else if (id == R.id.actionClear) {
            // Start over wipes everything, so the user is asked first; the dialog's cancel button
            // only closes the dialog.
            BaseAlertDialogFactory.showConfirmActionDialog(getActivity(),
                    R.string.title_confirm_start_over, R.string.message_confirm_start_over,
                    R.string.action_start_over, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOver();
                        }
                    });
            return true;
        } else if (id == R.id.actionUndo) {
            mDrawingView.undo();
            return true;
        } else if (id == R.id.actionRedo) {
            mDrawingView.redo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undo and redo are offered only when there is a step to undo or redo.
     */
    @Override
    public void updateOptions() {
        invalidateOptionsMenu();
    }

    @Override
    public void onCanvasTouched() {
        // Nothing is laid over the canvas that a touch would need to close.
    }

    /**
     * Uses the same history check that enables or disables undo.
     */
    public boolean isDrawingEmpty() {
        return mDrawingView.isDrawHistoryEmpty();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        mDrawingView.setBackgroundImage(bitmap);
    }

    public void clearBackground() {
        mDrawingView.clearBackground();
    }

    /**
     * Clears the drawing, its undo steps and the background.
     */
    public void startOver() {
        mDrawingView.startOver();
    }

    /**
     * The background can come from the camera or the gallery, and an image set before can be
     * removed; {@link SketchpadActivity} handles the choice.
     */
    private void showBackgroundOptions() {
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(new BottomSheetOption(Code.ATTACHMENT_NEW_PHOTO, getString(R.string.option_take_photo)));
        options.add(new BottomSheetOption(Code.ATTACHMENT_GALLERY_IMAGE, getString(R.string.picture_from_camera_roll)));
        // The remove option is added only when a background is set, so it never offers to clear
        // nothing.
        if (mDrawingView.isBackgroundSet()) {
            options.add(new BottomSheetOption(Code.ATTACHMENT_CLEAR_BACKGROUND, getString(R.string.option_clear_background)));
        }
        // No tag is given; showing the sheet on the child fragment manager ties it to this
        // fragment.
        ListSelectionBottomSheetFragment.newInstance(getString(R.string.title_set_background),
                options).show(getChildFragmentManager(), null);
    }

    /**
     * A drawing that cannot be written keeps the screen open, so it is not lost.
     */
    private void saveDrawing() {
        File file = mDrawingView.saveDrawingToFile();
        // saveDrawingToFile returns null when writing fails; only a toast follows, and no result
        // is set.
        if (file == null) {
            ToastUtil.showShort(R.string.sketchpad_file_save_error);
            return;
        }
        // The read-grant flag on the result lets the calling app read the URI that FileUtil made
        // for the file.
        Uri uri = FileUtil.getFileUri(getContext(), file);
        Intent data = new Intent();
        data.setData(uri);
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The caller gets RESULT_OK with the URI as the intent's data; the result is set before
        // finish so that it is delivered.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
