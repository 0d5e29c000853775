/*
 * Exercises PlayerActivity as started from the MoviesActivity list. Each test writes the "Setting"
 * preferences, selects rows and presses play, then drives the video view's shadow by firing its
 * completion and error listeners and reading the URI it holds. Timer cases advance the main looper
 * to find the exact moment the player finishes. The lock case builds the PlayerMask service by
 * hand from the intent that was started. Every test runs against a MediaServer that answers
 * error_send.php with an empty JSON object and is stopped after the test.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	MediaServer server;
	MoviesActivity movies;

	@Before
	public void setUp() throws Exception {
		server = new MediaServer().answer("error_send.php", "{}");
		movies = MoviesActivityTest.open(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** plays the selected rows; with a timer item chosen when the timer setting is on */
	PlayerActivity play(int timerItem, int... rows) throws Exception {
		// Lock is forced to "N" so the play button leads straight to the player, and timer is "Y"
		// only for a non-negative item; for example, play(-1, 0, 2) writes timer "N" and shows no
		// dialog. commit() writes synchronously, so the values are stored before the clicks below
		// read them.
		movies.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("lock", "N").putString("timer", timerItem < 0 ? "N" : "Y").commit();
		for (int position : rows)
			movies.listView.getAdapter().getView(position, null, movies.listView).findViewById(R.id.lay_out).performClick();
		movies.btn_01.performClick();
		if (timerItem >= 0) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(timerItem);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work still queued on the main looper after the positive button, before the
			// started activity is fetched.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return MediaServer.next(movies);
	}

	static ShadowVideoView video(PlayerActivity player) {
		return shadowOf(player.video_view);
	}

	@Test
	public void playsInOrderAndStaysAfterTheLastWithoutTimer() throws Exception {
		PlayerActivity player = play(-1, 0, 2);
		assertEquals("http://v/0", video(player).getVideoURIString());
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals("http://v/2", video(player).getVideoURIString());
		video(player).getOnCompletionListener().onCompletion(null);
		// Without a timer, completing the last video leaves the player open.
		assertFalse(player.isFinishing());
	}

	@Test
	public void finishesAfterTheLastWhenAskedOrAfterItsMinutes() throws Exception {
		// List item 1 is "after playback ends", which the intent carries as its label text. Only
		// the second completion, the one for the last row, finishes the player.
		PlayerActivity last = play(1, 0, 2); // 5분, 재생 완료 후 종료
		assertEquals("재생 완료 후 종료", last.getIntent().getStringExtra("timer"));
		video(last).getOnCompletionListener().onCompletion(null);
		assertFalse(last.isFinishing());
		video(last).getOnCompletionListener().onCompletion(null);
		assertTrue(last.isFinishing());

		PlayerActivity five = play(0, 1);
		assertEquals("5분", five.getIntent().getStringExtra("timer"));
		// Item 0 is five minutes: one second short of 5:00 the player is still running, and the
		// remaining second finishes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
		assertFalse(five.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(five.isFinishing());
	}

	@Test
	public void reportsAFailingUrlAndPlaysTheNext() throws Exception {
		PlayerActivity player = play(-1, 0, 1);
		video(player).getOnErrorListener().onError(null, 1, 0);
		assertEquals("http://v/1", video(player).getVideoURIString());
		MediaServer.until(() -> server.posts("error_send.php").size() == 1);
		assertEquals("error_send.php?vod_id=http://v/0", server.posts("error_send.php").get(0));
	}

	@Test
	public void lockMasksThePlayerUntilMoviesReturns() throws Exception {
		movies.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("lock", "Y").commit();
		// With lock "Y", the row's own play_btn is used instead of selecting rows and pressing
		// btn_01.
		movies.listView.getAdapter().getView(0, null, movies.listView).findViewById(R.id.play_btn).performClick();
		MediaServer.next(movies);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric only records a started service, so the recorded intent is used to build and
		// create PlayerMask here.
		ServiceController<PlayerMask> host = Robolectric.buildService(PlayerMask.class, service).create();
		PlayerMask mask = host.get();
		assertEquals(mask, PlayerMask.mContext);
		assertNotNull(mask.lock.getParent());
		// The mask view is attached to a window, its static mContext points at the live service,
		// and its window flags include FLAG_NOT_FOCUSABLE.
		assertTrue((((WindowManager.LayoutParams) mask.lock.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

		// Returning to the movie list detaches the mask and stops PlayerMask. Destroying the
		// service then clears mContext.
		movies.onRestart();
		assertNull(mask.lock.getParent());
		assertEquals(PlayerMask.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		host.destroy();
		assertNull(PlayerMask.mContext);
	}
}
