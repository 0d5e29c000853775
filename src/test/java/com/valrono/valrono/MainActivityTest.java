/*
 * Robolectric tests of MainActivity against a MediaServer. menu_load.php fills a list with two
 * menus per row; app_info.php leads either to an update dialog or to the start-ad and notice
 * dialogs; app_finish_ad.php decides what the back key does. With no network, a timeout dialog
 * shows and nothing is posted. open() is shared with the category tests and returns only once the
 * menus are shown.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.valrono.custom.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Three menus give two rows, the second holding only 영어 with its second half hidden.
	 */
	static final String MENUS = "{\"List\":[{\"menu_index\":\"7\",\"menu_name\":\"동요\",\"menu_img\":\"a.png\",\"category_count\":\"4\"},"
			+ "{\"menu_index\":\"8\",\"menu_name\":\"동화\",\"menu_img\":\"b.png\",\"category_count\":\"2\"},"
			+ "{\"menu_index\":\"9\",\"menu_name\":\"영어\",\"menu_img\":\"c.png\",\"category_count\":\"1\"}]}";
	/**
	 * AD and NOTI are placed into the app_info and app_finish_ad answers; NOTI's ad_idx 6 is the
	 * value that marks it as confirmed.
	 */
	static final String AD = "{\"ad_idx\":\"5\",\"ad_file\":\"ad.png\",\"ad_url_a\":\"http://ad.example\"}";
	static final String NOTI = "{\"ad_idx\":\"6\",\"ad_title\":\"안내\",\"ad_text\":\"새 영상\",\"ad_url_a\":null,\"ad_file\":null}";

	MediaServer server;

	@Before
	public void setUp() throws Exception {
		server = new MediaServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static MainActivity open(MediaServer server) {
		server.answer("menu_load.php", MENUS);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The menus arrive from a background request, so until() runs the main looper until the
		// adapter is filled.
		MediaServer.until(() -> main.listView.getAdapter().getCount() > 0);
		return main;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsMenusTwoARowAndOpensCategory() {
		MainActivity main = open(server);
		assertEquals(2, main.listView.getAdapter().getCount());
		View first = main.listView.getAdapter().getView(0, null, main.listView);
		assertEquals("동요 4 동화 2", text(first, R.id.item_text_1) + " " + text(first, R.id.item_count_1) + " "
				+ text(first, R.id.item_text_2) + " " + text(first, R.id.item_count_2));
		View last = main.listView.getAdapter().getView(1, null, main.listView);
		assertEquals("영어", text(last, R.id.item_text_1));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.item_layout_2).getVisibility());

		first.findViewById(R.id.item_btn_2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
		// The second half of row 0 is menu 8, passed as category_type together with its name.
		assertEquals("8", intent.getStringExtra("category_type"));
		assertEquals("동화", intent.getStringExtra("menu_name"));
	}

	@Test
	public void newerVersionShowsOnlyTheUpdateDialog() {
		// A server version of 1.1 counts as newer: only the update dialog and the app_info.php
		// post are expected, and no ad or notice screen.
		server.answer("app_info.php", "{\"Ver\":{\"AOS\":\"1.1\"},\"Ad\":[" + AD + "],\"Noti\":[" + NOTI + "]}");
		MainActivity main = open(server);
		MediaServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "버전업데이트".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(server.posts().contains("app_info.php?app=A"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionOpensStartAdsAndNoticeUntilConfirmed() {
		server.answer("app_info.php", "{\"Ver\":{\"AOS\":\"1.0\"},\"Ad\":[" + AD + "],\"Noti\":[" + NOTI + "]}");
		MainActivity main = open(server);
		MediaServer.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		// With version 1.0 both dialogs open, the notice first and then the start ads.
		assertEquals("noti", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomDialog.class.getName(), start.getComponent().getClassName());
		assertEquals("start", start.getStringExtra("type"));
		main.finish();

		// Storing 6 under Noti marks NOTI as confirmed, so the reopened screen starts only the
		// start ads.
		main.getSharedPreferences("Noti", Context.MODE_PRIVATE).edit().putString("Noti", "6").commit();
		MainActivity again = open(server);
		MediaServer.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("start", shadowOf(again).getNextStartedActivity().getStringExtra("type"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backWithEndAdsOpensEndDialogElseFinishes() throws Exception {
		server.answer("app_finish_ad.php", "{\"Ad\":[" + AD + "]}");
		MainActivity main = open(server);
		MediaServer.until(() -> !server.posts("app_info.php").isEmpty());
		Thread.sleep(200); // CheckVersion's request is done: JSON_POST's client takes one request at a time
		// With an end ad answered, back opens the end dialog and keeps MainActivity running; with
		// an empty Ad array, the second back finishes it.
		main.onBackPressed();
		MediaServer.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent end = shadowOf(main).getNextStartedActivity();
		assertEquals("end", end.getStringExtra("type"));
		assertFalse(main.isFinishing());

		server.answer("app_finish_ad.php", "{\"Ad\":[]}");
		main.onBackPressed();
		MediaServer.until(main::isFinishing);
	}

	@Test
	public void withoutNetworkShowsTimeoutDialogAndPostsNothing() {
		// offline() clears the mobile and wifi network info before the activity starts, so no
		// request reaches the server.
		MediaServer.offline();
		Robolectric.setupActivity(MainActivity.class);
		MediaServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네크워크 상황이 좋지 않습니다.\n잠시후 다시 시도해 주세요.", shadowOf(dialog).getMessage());
		assertTrue(server.posts().isEmpty());
	}
}
