/*
 * Robolectric tests of CategoryActivity, reached the way a user gets there. MainActivityTest.open
 * loads the menus, the first menu button is clicked, and the started intent is built into the
 * activity, which then loads its categories from category_load.php. The list shows two categories
 * per row, so names() flattens the rows back into name-plus-count strings for comparison. Tests
 * cover the posted menu index, opening a category's movies, the search filter, voice input and
 * pull-to-refresh on success and on failure.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	MediaServer server;
	CategoryActivity category;

	/**
	 * The names make search results depend on case and on '.': "abc" must match only ABC Song and
	 * "A.C" only a.c 노래, which a regular-expression match of "A.C" would not give.
	 */
	static final String CATEGORIES = "{\"List\":["
			+ "{\"category_index\":\"11\",\"category_name\":\"ABC Song\",\"category_img\":\"a.png\",\"movie_count\":\"3\"},"
			+ "{\"category_index\":\"12\",\"category_name\":\"a.c 노래\",\"category_img\":\"b.png\",\"movie_count\":\"5\"},"
			+ "{\"category_index\":\"13\",\"category_name\":\"동물\",\"category_img\":\"c.png\",\"movie_count\":\"1\"}]}";

	/** MainActivity's first menu opens the categories */
	static CategoryActivity open(MediaServer server) throws Exception {
		// The answer is registered before MainActivity loads, so it is in place when the category
		// screen requests it.
		server.answer("category_load.php", CATEGORIES);
		MainActivity main = MainActivityTest.open(server);
		// Row 0's first button is menu 7 (동요), whose index the category screen posts as
		// category_type.
		main.listView.getAdapter().getView(0, null, main.listView).findViewById(R.id.item_btn_1).performClick();
		CategoryActivity category = MediaServer.next(main);
		// Loading is asynchronous; waiting for a non-empty adapter makes every test start from a
		// filled list.
		MediaServer.until(() -> category.listView.getAdapter().getCount() > 0);
		return category;
	}

	@Before
	public void setUp() throws Exception {
		server = new MediaServer();
		category = open(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	String names() {
		StringBuilder names = new StringBuilder();
		for (int row = 0; row < category.listView.getAdapter().getCount(); row++) {
			View view = category.listView.getAdapter().getView(row, null, category.listView);
			names.append(MainActivityTest.text(view, R.id.item_text_1)).append(MainActivityTest.text(view, R.id.item_count_1)).append(",");
			// The second half of a row is counted only when visible, so an odd last row adds
			// nothing extra.
			if (view.findViewById(R.id.item_layout_2).getVisibility() == View.VISIBLE)
				names.append(MainActivityTest.text(view, R.id.item_text_2)).append(MainActivityTest.text(view, R.id.item_count_2)).append(",");
		}
		return names.toString();
	}

	@Test
	public void listsCategoriesOfTheMenuAndOpensMovies() {
		assertEquals("동요", category.title_text.getText().toString());
		assertEquals(Arrays.asList("category_load.php?category_type=7"), server.posts("category_load.php"));
		// Three categories at two per row give two rows.
		assertEquals(2, category.listView.getAdapter().getCount());
		assertEquals("ABC Song3,a.c 노래5,동물1,", names());

		// Row 0's second button is the second category, index 12.
		category.listView.getAdapter().getView(0, null, category.listView).findViewById(R.id.item_btn_2).performClick();
		Intent intent = shadowOf(category).getNextStartedActivity();
		assertEquals(MoviesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("category_index"));
		assertEquals("a.c 노래", intent.getStringExtra("category_name"));
	}

	@Test
	public void searchFiltersByNameLiterallyIgnoringCase() {
		// Matching ignores case and takes the dot literally; an empty query shows all three again.
		category.search_edit.setText("abc");
		assertEquals("ABC Song3,", names());
		category.search_edit.setText("A.C");
		assertEquals("a.c 노래5,", names());
		category.search_edit.setText("");
		assertEquals("ABC Song3,a.c 노래5,동물1,", names());
	}

	@Test
	public void micAppendsTheFirstSpokenResult() {
		category.search_edit.setText("ab");
		category.mic_btn.performClick();
		// The mic button starts speech recognition for a result; the first returned phrase, "c",
		// is appended to "ab", giving "abc".
		Intent speech = shadowOf(category).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		shadowOf(category).receiveResult(speech, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("c", "x"))));
		assertEquals("abc", category.search_edit.getText().toString());
		assertEquals("ABC Song3,", names());
	}

	@Test
	public void pullToRefreshClearsSearchAndReloads() {
		category.search_edit.setText("동물");
		// Calling onRefresh directly, as the swipe would, empties the search box at once and then
		// reloads.
		category.onRefresh();
		assertEquals("", category.search_edit.getText().toString());
		// Waits for the second post and for json_post.isLoadDialog() to turn false, so the list
		// has been rebuilt.
		MediaServer.until(() -> server.posts("category_load.php").size() == 2 && !category.json_post.isLoadDialog());
		assertEquals("ABC Song3,a.c 노래5,동물1,", names());
	}

	@Test
	public void failedRefreshStopsTheSpinnerAndKeepsTheList() {
		// Both failures, a response with no List and then a 404, must end the refresh spinner and
		// leave the three loaded categories in place.
		server.answer("category_load.php", "{}");
		category.swipe_refresh_layout.setRefreshing(true);
		category.onRefresh();
		MediaServer.until(() -> server.posts("category_load.php").size() == 2 && !category.json_post.isLoadDialog());
		assertFalse(category.swipe_refresh_layout.isRefreshing());

		// Removing the answer makes MediaServer reply 404.
		server.answers.remove("category_load.php");
		category.swipe_refresh_layout.setRefreshing(true);
		category.onRefresh();
		MediaServer.until(() -> server.posts("category_load.php").size() == 3 && !category.json_post.isLoadDialog());
		assertFalse(category.swipe_refresh_layout.isRefreshing());
		assertEquals("ABC Song3,a.c 노래5,동물1,", names());
	}
}
