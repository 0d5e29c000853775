/*
 * Robolectric tests of MoviesActivity, reached through the category screen from the main screen,
 * with MOVIES answering movies_load.php. They check the loaded rows, row selection with the
 * blinking play bar, and select all. They also cover playing the selection or a single row through
 * PlayerActivity intents, the wifi-only and timer settings read from the Setting preferences, and
 * handing the selection to MoviesSaveActivity. played() is shared with the save-folder tests.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {
	/**
	 * Row 0's name carries HTML tags that must show stripped, and row 1 has movie_set_img instead
	 * of movie_img. The times come in three forms: minutes and seconds, an hour-long value and
	 * bare seconds, which the timer dialog adds up.
	 */
	static final String MOVIES = "{\"List\":["
			+ "{\"movie_name\":\"<b>곰</b>\",\"movie_time\":\"4:59\",\"movie_url\":\"http://v/0\",\"movie_img\":\"http://i/0.png\"},"
			+ "{\"movie_name\":\"나비\",\"movie_time\":\"1:00:30\",\"movie_url\":\"http://v/1\",\"movie_set_img\":\"1.png\"},"
			+ "{\"movie_name\":\"토끼\",\"movie_time\":\"95\",\"movie_url\":\"http://v/2\",\"movie_img\":\"http://i/2.png\"}]}";

	MediaServer server;
	MoviesActivity movies;

	/** CategoryActivity's first category opens its movies */
	static MoviesActivity open(MediaServer server) throws Exception {
		server.answer("movies_load.php", MOVIES);
		CategoryActivity category = CategoryActivityTest.open(server);
		// Row 0's first button is category 11, which the movies screen posts as category_index.
		category.listView.getAdapter().getView(0, null, category.listView).findViewById(R.id.item_btn_1).performClick();
		MoviesActivity movies = MediaServer.next(category);
		MediaServer.until(() -> movies.listView.getAdapter().getCount() > 0);
		return movies;
	}

	@Before
	public void setUp() throws Exception {
		server = new MediaServer();
		movies = open(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	View row(int position) {
		return movies.listView.getAdapter().getView(position, null, movies.listView);
	}

	void setting(String key, String value) {
		// Written with commit() so the value is stored before the next click reads it.
		movies.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Takes the next started activity and checks that it is PlayerActivity with exactly these
	 * urls, in order, and this timer extra; the timer is empty when none was chosen.
	 */
	static Intent played(android.app.Activity activity, String timer, String... urls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(urls, intent.getStringArrayExtra("url"));
		assertEquals(timer, intent.getStringExtra("timer"));
		return intent;
	}

	@Test
	public void listsMoviesAndSelectsRowsWithBlinkingPlay() {
		assertEquals(Arrays.asList("movies_load.php?category_index=11"), server.posts("movies_load.php"));
		assertEquals("곰", MainActivityTest.text(row(0), R.id.item_title));
		assertEquals("1:00:30", MainActivityTest.text(row(1), R.id.item_time));

		View second = row(1).findViewById(R.id.lay_out);
		// Any selected row starts the play bar's animation; deselecting the last one clears it.
		second.performClick();
		assertNotNull(movies.btn_1_layout.getAnimation());
		second.performClick();
		assertNull(movies.btn_1_layout.getAnimation());

		// Select all flips the label to 전체해제 and starts the animation; pressing again deselects
		// all and restores 전체선택.
		movies.btn_02.performClick();
		assertEquals("전체해제", movies.btn_02.getText().toString());
		assertNotNull(movies.btn_1_layout.getAnimation());
		movies.btn_02.performClick();
		assertEquals("전체선택", movies.btn_02.getText().toString());
		assertNull(movies.btn_1_layout.getAnimation());
	}

	@Test
	public void selectAllBeforeALoadAndAFailedReloadDoNotCrash() {
		// A response with no List keeps the three rows, shown by row 2 still reading 토끼.
		server.answer("movies_load.php", "{}");
		movies.onRefresh();
		MediaServer.until(() -> server.posts("movies_load.php").size() == 2 && !movies.json_post.isLoadDialog());
		assertEquals("토끼", MainActivityTest.text(row(2), R.id.item_title));

		server.answers.remove("movies_load.php");
		// A fresh screen whose first load gets a 404 has no rows; select all must still flip its
		// label.
		MoviesActivity failed = Robolectric.buildActivity(MoviesActivity.class, movies.getIntent()).setup().get();
		MediaServer.until(() -> server.posts("movies_load.php").size() == 3 && !failed.json_post.isLoadDialog());
		failed.btn_02.performClick();
		assertEquals("전체해제", failed.btn_02.getText().toString());
	}

	@Test
	public void playSendsTheSelectedUrlsAndClearsTheSelection() {
		movies.btn_01.performClick();
		// With nothing selected, play only shows an alert.
		assertEquals("재생항목을 1개이상 선택하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		row(0).findViewById(R.id.lay_out).performClick();
		row(2).findViewById(R.id.lay_out).performClick();
		movies.btn_01.performClick();
		// The selected rows 0 and 2 play in list order.
		played(movies, "", "http://v/0", "http://v/2");
		// Running the looper one second ahead lets the clearing of the selection run;
		// onSelectCheck() then reports that no row is selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(false, movies.onSelectCheck());

		// A row's own play button plays only that row's movie.
		row(1).findViewById(R.id.play_btn).performClick();
		played(movies, "", "http://v/1");
	}

	@Test
	public void wifiOnlyWithoutWifiShowsTheWifiDialog() {
		// wifi=Y without a wifi connection blocks playing: an alert shows and no player starts.
		setting("wifi", "Y");
		row(1).findViewById(R.id.play_btn).performClick();
		assertEquals("와이파이에서만 재생가능합니다.\n설정을 확인하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(movies).getNextStartedActivity());
	}

	@Test
	public void timerOffersAnItemPerFiveMinutesOfTheSelection() {
		setting("timer", "Y");
		row(0).findViewById(R.id.lay_out).performClick();
		row(2).findViewById(R.id.lay_out).performClick();
		movies.btn_01.performClick(); // 4:59 + 95 s
		// 299 + 95 = 394 seconds holds one whole five-minute step, so the list has 5분 plus the
		// play-to-end choice.
		assertArrayEquals(new CharSequence[] { "5분", "재생 완료 후 종료" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		row(1).findViewById(R.id.play_btn).performClick(); // 1:00:30
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 1:00:30 is 3630 seconds, which gives 12 five-minute entries (5분 to 60분) plus the final
		// choice, 13 in all; index 11 is 60분.
		assertEquals(13, shadowOf(dialog).getItems().length);
		assertEquals("60분", shadowOf(dialog).getItems()[11]);
		// Item 1 is 10분, and confirming passes it on as the timer extra.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		played(movies, "10분", "http://v/1");
	}

	@Test
	public void saveOpensTheSaveFolderWithTheSelected() throws Exception {
		row(2).findViewById(R.id.lay_out).performClick();
		movies.btn_03.performClick();
		Intent save = shadowOf(movies).getNextStartedActivity();
		assertEquals(MoviesSaveActivity.class.getName(), save.getComponent().getClassName());
		JSONArray selected = new JSONArray(save.getStringExtra("select"));
		assertEquals(1, selected.length());
		assertEquals("http://v/2", selected.getJSONObject(0).getString("movie_url"));
	}
}
