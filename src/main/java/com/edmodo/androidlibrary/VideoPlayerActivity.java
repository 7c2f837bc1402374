/*
 * Opens a video attachment from an intent and plays it with the standard media controls.
 * createIntent packs the attachment and a preview ability into extras. onCreate uses the inherited
 * mAttachment to set the title and pick the video source by the attachment's concrete type. It
 * then shows a spinner until the player is prepared, starts playback and finishes the activity
 * once the video completes.
 */
package com.edmodo.androidlibrary;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.androidlibrary.datastructure.library.EdmodoLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.GoogleDriveLibraryItem;
import com.edmodo.androidlibrary.datastructure.library.OneDriveLibraryItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a video attachment in a {@link VideoView}, with the preview menu of
 * {@link BasePreviewActivity}; the screen closes when the video ends.
 */
public class VideoPlayerActivity extends BasePreviewActivity {

    /**
     * @param previewAbility A {@link PreviewAbility} value: what the preview menu offers.
     */
    public static Intent createIntent(Context context, Attachable attachment, int previewAbility) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // The extras are stored under the keys "attachment" and "type".
        intent.putExtra("attachment", attachment);
        intent.putExtra("type", previewAbility);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        final View progressBar = findViewById(R.id.progressbar_loading);

        // A null attachment gives a null title, and it matches no branch in setVideoSource, so no
        // source is set either.
        setTitle(mAttachment == null ? null : mAttachment.getTitle());
        // The source is set before start(), so the view knows what to load.
        setVideoSource(videoView, mAttachment);

        MediaController mediaController = new MediaController(this);
        // Anchoring the controls to the video view makes them appear over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // The spinner shows until the video is ready to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The screen closes when playback ends; there is no replay.
                finish();
            }
        });
        // start() may be called before the player is prepared; the view begins playing once the
        // source is ready.
        videoView.start();
    }

    /**
     * Points the view at where the attachment's video is: a file's download address, a library
     * item's file, a cloud item's link (a Google Drive one with the user's token) or a file on the
     * device.
     */
    private static void setVideoSource(VideoView videoView, Attachable attachment) {
        // A library item is first unwrapped to its content, e.g. a library item holding a File
        // then plays from that file's download address.
        if (attachment instanceof EdmodoLibraryItem) {
            attachment = ((EdmodoLibraryItem) attachment).getContent();
        }
        if (attachment instanceof File) {
            videoView.setVideoPath(((File) attachment).getDownloadUrl());
        } else if (attachment instanceof OneDriveLibraryItem) {
            videoView.setVideoPath(((OneDriveLibraryItem) attachment).getShareLinkUrl());
        } else if (attachment instanceof GoogleDriveLibraryItem) {
            GoogleDriveLibraryItem item = (GoogleDriveLibraryItem) attachment;
            Map<String, String> headers = new HashMap<>();
            // This item's link needs the user's access token, which is sent as a bearer
            // Authorization header with the stream request.
            headers.put("Authorization", "Bearer " + item.getAccessToken());
            videoView.setVideoURI(Uri.parse(item.getSelfLink()), headers);
        } else if (attachment instanceof LocalFile) {
            // An attachment of any other type matches no branch and leaves the view without a
            // source.
            videoView.setVideoURI(((LocalFile) attachment).getUri());
        }
    }
}
