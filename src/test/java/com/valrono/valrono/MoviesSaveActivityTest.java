/*
 * Robolectric tests of MoviesSaveActivity and of the saved list, kept as a JSON array under save
 * in the Save preferences. The screen is opened by selecting rows on the movies screen and
 * pressing its save button. Handed movies go ahead of earlier saved ones, and the same list opens
 * again from the main screen's save folder. Deleting selected rows rewrites the stored array, and
 * playing goes through PlayerActivity intents.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoviesSaveActivityTest {
	MediaServer server;

	@Before
	public void setUp() throws Exception {
		server = new MediaServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static View row(MoviesSaveActivity save, int position) {
		return save.listView.getAdapter().getView(position, null, save.listView);
	}

	static String titles(MoviesSaveActivity save) {
		String titles = "";
		for (int i = 0; i < save.listView.getAdapter().getCount(); i++)
			titles += MainActivityTest.text(row(save, i), R.id.item_title) + ",";
		return titles;
	}

	/** MoviesActivity saves the movies of these rows */
	MoviesSaveActivity save(int... rows) throws Exception {
		// Builds the whole chain from main to category to movies, selects the given rows and
		// follows the intent the save button starts.
		MoviesActivity movies = MoviesActivityTest.open(server);
		for (int position : rows)
			movies.listView.getAdapter().getView(position, null, movies.listView).findViewById(R.id.lay_out).performClick();
		movies.btn_03.performClick();
		return MediaServer.next(movies);
	}

	@Test
	public void keepsHandedMoviesAheadOfSavedOnesAndListsThemAgain() throws Exception {
		server.answer("movies_load.php", MoviesActivityTest.MOVIES);
		MainActivity main = MainActivityTest.open(server);
		// A movie saved before the handoff must end up after the two new ones.
		main.getSharedPreferences("Save", Context.MODE_PRIVATE).edit()
				.putString("save", "[{\"movie_name\":\"old\",\"movie_time\":\"10\",\"movie_url\":\"http://v/old\",\"movie_img\":\"http://i/o.png\"}]").commit();
		MoviesSaveActivity save = save(0, 2);
		// The toast counts the movies added, here rows 0 and 2.
		assertEquals("2개 추가 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("곰,토끼,old,", titles(save));

		main.save_folder.performClick();
		// The folder screen starts only after some main-looper time passes, so 200 ms are idled
		// before the intent is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("곰,토끼,old,", titles(MediaServer.next(main)));
	}

	@Test
	public void deletesTheSelectedForGoodAndPlaysTheSelected() throws Exception {
		MoviesSaveActivity save = save(0, 1, 2);
		// Deleting row 1 (나비) leaves 곰 and 토끼, both on screen and in the stored array.
		row(save, 1).findViewById(R.id.lay_out).performClick();
		save.btn_03.performClick();
		assertEquals("곰,토끼,", titles(save));
		assertEquals(2, new JSONArray(save.getSharedPreferences("Save", Context.MODE_PRIVATE).getString("save", "")).length());

		row(save, 1).findViewById(R.id.lay_out).performClick();
		save.btn_01.performClick();
		MoviesActivityTest.played(save, "", "http://v/2");
		row(save, 0).findViewById(R.id.play_btn).performClick();
		MoviesActivityTest.played(save, "", "http://v/0");
	}
}
