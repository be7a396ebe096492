/*
 * Plays a video full screen, with no title bar, inside a black frame built in code, with the
 * standard media controls attached. Playback starts in onCreate, pauses in onPause and stops in
 * onDestroy. Whether begin_time is present alone decides if a view log is sent when the screen is
 * destroyed. Its value becomes the start time, and the date read at destruction becomes the end
 * time.
 */
package com.elnelio.reader.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.unity.Utils2_1;

/**
 * Full-screen player of the local video file "video_url". When the caller gives "begin_time"
 * (a book's video), leaving the player sends the video log with the other extras: "eisbn",
 * "title", "belongTitle", "identifier", "name", "desc" and "path".
 */
public class VideoActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(getIntent().getStringExtra("video_url"));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops playback while the screen is hidden.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		// Only a caller that supplied begin_time gets a log; plain playback sends nothing.
		String beginTime = getIntent().getStringExtra("begin_time");
		if (beginTime != null) {
			// The media type is fixed as "Video", and the last argument is read from
			// Utils2_1.getSystemDate() at the moment of destruction.
			DataSendUtil.getInstance(this).createVideoClickLogAndSend(
					getIntent().getStringExtra("eisbn"),
					getIntent().getStringExtra("title"),
					getIntent().getStringExtra("belongTitle"),
					getIntent().getStringExtra("identifier"),
					"Video",
					getIntent().getStringExtra("name"),
					getIntent().getStringExtra("desc"),
					getIntent().getStringExtra("path"),
					beginTime,
					Utils2_1.getSystemDate());
		}
	}
}
