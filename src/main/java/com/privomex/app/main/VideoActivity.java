/*
 * Shows the intro video from the app's raw resources in a VideoView with a MediaController,
 * keeping a playback offset across recreation. onCreate builds the controller and loading dialog,
 * points the view at the resource URI and registers the listeners. The prepared listener seeks to
 * the stored offset and plays only when that offset is zero. onSaveInstanceState writes the
 * current offset to the Bundle under "Position", and onRestoreInstanceState reads it back into the
 * field that the prepared listener uses.
 */
package com.privomex.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.privomex.app.R;

/**
 * Plays a video packaged with the app in a VideoView with playback controls. A loading dialog that
 * cannot be cancelled stays up until the video is prepared, fails or the screen closes.
 */
public class VideoActivity extends Activity
{
    private VideoView videoView;
    private MediaController mediaControls;
    /**
     * Playback offset in milliseconds, the unit that VideoView uses for getCurrentPosition and
     * seekTo. It is 0 on a fresh start and is set from the saved Bundle on recreation.
     */
    private int position = 0;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        if (mediaControls == null)
        {
            mediaControls = new MediaController(VideoActivity.this);
        }

        videoView = (VideoView) findViewById(R.id.video_view);

        progressDialog = new ProgressDialog(VideoActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try
        {
            videoView.setMediaController(mediaControls);
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        }
        catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        // A video that fails to prepare closes the dialog too, before the player shows its error.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                progressDialog.dismiss();
                // Returning false means the error is not marked as handled, so VideoView goes on
                // with its own error handling after the dialog is closed.
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                progressDialog.dismiss();
                videoView.seekTo(position);
                // A restored nonzero offset, such as 12000 after a rotation, leaves the video
                // paused at that frame and waits for the user. Only an offset of 0 starts playback
                // on its own.
                if (position == 0)
                {
                    videoView.start();
                }
                else
                {
                    videoView.pause();
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closing the dialog here stops it from outliving the activity's window when the screen
        // closes before the video is prepared.
        progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {

        super.onSaveInstanceState(savedInstanceState);
        // The offset is read before pausing, and the key must match the one read in
        // onRestoreInstanceState.
        savedInstanceState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("Position");
        videoView.seekTo(position);
    }
}
