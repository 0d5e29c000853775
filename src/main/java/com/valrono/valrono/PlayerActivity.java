/*
 * Plays the video URIs passed in the launching intent one after another in a single VideoView,
 * moving on when a video ends or fails. It closes itself in one of two ways, chosen by the "timer"
 * extra: after a delay of some number of minutes, or when the last video finishes. Failed URLs are
 * reported through json_post on a background thread before playback skips ahead. The timer
 * runnable is posted in onCreate and removed in onDestroy.
 */
package com.valrono.valrono;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.VideoView;

import com.valrono.custom.JSON_POST;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	VideoView video_view;

	Handler mHandler = new Handler();
	JSON_POST json_post;
	SharedPreferences preference;

	String[] url;
	String timer;
	/**
	 * Position in url of the video now playing; only Next moves it forward.
	 */
	int index = 0;

	// 타이머 종료
	Runnable timer_run = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending timer so that finish is not called on an activity that is already
		// destroyed.
		mHandler.removeCallbacks(timer_run);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		json_post = new JSON_POST(this);
		preference = getSharedPreferences("Setting", MODE_PRIVATE);

		url = getIntent().getStringArrayExtra("url");
		// Either "N분", e.g. "30분" gives 30 * 60 * 1000 = 1,800,000 ms before finish, or "재생 완료 후
		// 종료"; null or any other value sets no timer.
		timer = getIntent().getStringExtra("timer");

		// 잠금 설정시 화면 잠금
		if (preference.getString("lock", "Y").equals("Y"))
			startService(new Intent(this, PlayerMask.class));

		video_view = (VideoView) findViewById(R.id.video_view);
		video_view.setOnCompletionListener(this);
		video_view.setOnErrorListener(this);

		// "N분" 타이머
		if (timer != null && timer.endsWith("분"))
			mHandler.postDelayed(timer_run, Long.parseLong(timer.replace("분", "")) * 60 * 1000);

		Play();
	}

	public void Play() {
		// No bounds or null check, so url must be a non-empty array.
		video_view.setVideoURI(Uri.parse(url[index]));
		video_view.start();
	}

	// 다음 영상, 마지막이면 "재생 완료 후 종료"일 때만 종료
	public void Next() {
		// With any other timer value, the last video stays on screen after it ends.
		if (index + 1 < url.length) {
			index++;
			Play();
		} else if ("재생 완료 후 종료".equals(timer)) {
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Next();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Read before Next changes index, so the failing URL is the one reported.
		final String error_url = url[index];
		new Thread(new Runnable() {
			@Override
			public void run() {
				json_post.ErrorSend(error_url);
			}
		}).start();

		Next();
		// Returning true marks the error as handled, so VideoView does not also call onCompletion,
		// which would call Next a second time.
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}
}
