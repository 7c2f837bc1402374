package com.edmodo.androidlibrary.network.get;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.edmodo.androidlibrary.network.EdmodoRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * A customized request used to download file. You can get download progress and store download file.
 * Progress is reported through the SUCCESS event on the main thread as (percentage, file) pairs;
 * the last SUCCESS event carries 100 when the download is completed.
 * Example:
 * <p>
 * NetworkCallback<Pair<Integer, File>> eventNetworkCallback = new NetworkCallback<Pair<Integer, File>>() {
 *              @Override
 *              public void onSuccess(Pair<Integer, File> result) {
 *                  Log.e("EdmodoDownloadRequest", "Download process:" + result.first +", file: "
 *                          + result.second);
 *              }
 *
 *              @Override
 *              public void onException(EdmodoNetworkException exception) {
 *                  Log.e("EdmodoDownloadRequest", exception.getMessage());
 *              }
 *          };
 *          EdmodoDownloadRequest downloadRequest = new EdmodoDownloadRequest("https://files.example/test.txt",
 *                  "test.txt", eventNetworkCallback);
 *          BaseEdmodoContext.getInstance().getNetworkMediator().performNetworkRequest(downloadRequest);
 */
public class EdmodoDownloadRequest extends EdmodoRequest<Pair<Integer, File>> {


    private static final String SDCARD_DIR = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/"; //$NON-NLS-1$
    private static final String EDMODO_DIR = "edmodo/"; //$NON-NLS-1$
    private static final String DOWNLOAD_DIR = "download/"; //$NON-NLS-1$

    private final NetworkCallback<Pair<Integer, File>> mNetworkCallback;
    private final String mUrl;
    private final String mFileName;

    /**
     * Constructor of EdmodoDownloadRequest.
     *
     * @param url             file url
     * @param fileName        file name
     * @param networkCallback It could a empty implementation.
     */
    public EdmodoDownloadRequest(String url, String fileName, NetworkCallback<Pair<Integer, File>> networkCallback) {
        // Passes 0 and two nulls to the base request; the URL comes from constructBaseUrl and the
        // body is handled in onResponseSuccessful rather than by a parser.
        super(Method.GET, null, null, networkCallback);
        mUrl = url;
        mFileName = fileName;
        mNetworkCallback = networkCallback;
    }

    @Override
    protected String constructBaseUrl() {
        return mUrl;
    }

    @Override
    protected void onResponseSuccessful(Response response) throws IOException {
        // Creates the download folder before the file is opened, because FileOutputStream fails
        // when a parent directory is missing.
        File file = new File(getDownloadFolderFullPath());
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }

        final int percentageValue = 100;
        // Bytes per one percent. For a 2000-byte body this is 20, so byte 40 gives 2%. If the
        // length is unknown (-1) the divisor is negative, newPercent stays at or below 0 and only
        // the final 100 event is sent.
        final double percentage = response.body().contentLength() * 1f / percentageValue;
        InputStream inputStream = response.body().byteStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        // The target file is fixed to the download folder plus mFileName, so an existing file of
        // the same name is overwritten.
        final File downloadItem = new File(getDownloadFolderFullPath(), mFileName);
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(downloadItem));
            try {
                long totalIn = 0;
                int percentCompleted = 0;
                int b;
                // Reads one byte at a time; the buffered streams keep this from becoming a system
                // call per byte.
                while ((b = bufferedInputStream.read()) != -1) {
                    totalIn++;
                    // Calculate percentage is completed
                    final int newPercent = (int) (totalIn / percentage);
                    // Sends an event only when the whole percent rises, so at most 99 progress
                    // events are posted, and it never sends 100 here. That value is kept for the
                    // completion event after the loop.
                    if (newPercent > percentCompleted && newPercent < percentageValue) {
                        percentCompleted = newPercent;
                        // Report progress on the main thread.
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // newPercent and downloadItem are final, so the posted
                                        // Runnable keeps the value from the moment it was posted,
                                        // even though the loop goes on.
                                        mNetworkCallback.onSuccess(new Pair<Integer, File>(newPercent,
                                                downloadItem));
                                    }
                                });
                    }
                    bufferedOutputStream.write(b);
                }
                bufferedOutputStream.flush();
                // Report completion on the main thread.
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Posted only after the loop reaches end of stream and the
                                // buffered output has been flushed to the file, before the output
                                // is closed in the finally block. It runs later on the main
                                // thread.
                                mNetworkCallback.onSuccess(new Pair<Integer, File>(percentageValue, downloadItem));
                            }
                        });
            } finally {
                // The output is closed before the input, and it is closed even when a read or
                // write throws, so the file handle is always released.
                bufferedOutputStream.close();
            }
        } finally {
            bufferedInputStream.close();
        }
    }


    /**
     * Uses external storage when it is mounted and the filesystem root otherwise. The result
     * always ends with "edmodo/download/".
     */
    private String getDownloadFolderFullPath() {
        StringBuilder downloadPath = new StringBuilder();
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            downloadPath.append(SDCARD_DIR);
        } else {
            downloadPath.append("/"); //$NON-NLS-1$
        }
        downloadPath.append(getDownloadFolder());
        return downloadPath.toString();
    }

    /*
     * Get the folder for downloads.
     */
    private String getDownloadFolder() {
        StringBuilder folderPath = new StringBuilder();
        folderPath.append(EDMODO_DIR);
        folderPath.append(DOWNLOAD_DIR);
        return folderPath.toString();
    }


}
