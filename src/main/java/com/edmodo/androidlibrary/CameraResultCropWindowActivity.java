/*
 * Crop screen for a camera photo. createIntent passes the photo's file path as the "file_path"
 * extra, and cropping has no fixed aspect ratio. The Use button writes the cropped bitmap to the
 * source path and returns that file's Uri as the RESULT_OK data.
 */
package com.edmodo.androidlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.edmodo.androidlibrary.util.ImageUtil;

import java.io.File;

public class CameraResultCropWindowActivity extends BaseCropWindowActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, String sourceFilePath) {
        Intent intent = new Intent(context, CameraResultCropWindowActivity.class);
        intent.putExtra("file_path", sourceFilePath);
        return intent;
    }

    @Override
    protected boolean fixAspectRatio() {
        return false;
    }

    @Override
    protected void onUseButtonClick(Bitmap bitmap) {
        // The cropped image is written over the source file in place, so a caller that holds that
        // path sees the cropped version.
        File resultFile = new File(getSourceFilePath());
        ImageUtil.writeImageToFile(bitmap, resultFile);

        Uri resultUri = Uri.fromFile(resultFile);
        Intent resultIntent = new Intent();
        resultIntent.setData(resultUri);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
