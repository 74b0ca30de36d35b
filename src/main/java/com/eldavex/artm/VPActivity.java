/*
 * Plays the "URL" extra full-screen in a VideoView and reports the outcome through the activity
 * result. The prepared listener starts playback and sets RESULT_OK. The error listener logs, shows
 * link_error and finishes without setting a result, so a failed stream returns the default
 * RESULT_CANCELED, as OpenChannelTest checks.
 */
package com.eldavex.artm;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.eldavex.artm.data.Lg;

/**
 * The built-in player: plays the "URL" extra, and answers RESULT_OK once playback started.
 */
public class VPActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        // Playback can only start once the media is prepared, so start() waits for this callback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                setResult(RESULT_OK);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Lg.ifr("Player error %s %s", what, extra);
                Toast.makeText(VPActivity.this, R.string.link_error, Toast.LENGTH_LONG).show();
                finish();
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own.
                return true;
            }
        });
        String url = getIntent().getStringExtra("URL");
        Lg.ifr("Playing [%s]", url);
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
    }
}
