/*
 * Opens SettingActivity from MainActivity and checks its three switches and its share and review
 * buttons. A switch's state is read as its tag plus whether its drawable came from switch_on. Each
 * click flips the image and the stored "Setting" value, and reopening the screen shows the stored
 * values.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valrono.custom.CustomWidthScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	MediaServer server;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = new MediaServer();
		main = MainActivityTest.open(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** MainActivity's setting button opens the settings */
	static SettingActivity open(MainActivity main) throws Exception {
		main.setting_btn.performClick();
		return MediaServer.next(main);
	}

	static String state(CustomWidthScale view) {
		// Example: tag "Y" with the switch_on drawable reads "Yon".
		return view.getTag() + (shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.switch_on ? "on" : "off");
	}

	@Test
	public void switchesFlipTheirImageAndKeepTheirSetting() throws Exception {
		SettingActivity setting = open(main);
		// Defaults are switch_01 on and the other two off. A click flips each switch; only
		// switch_01 then ends "N", matching lock=N.
		assertEquals("Yon Noff Noff", state(setting.switch_01) + " " + state(setting.switch_02) + " " + state(setting.switch_03));
		setting.switch_01.performClick();
		setting.switch_02.performClick();
		setting.switch_03.performClick();
		assertEquals("Noff Yon Yon", state(setting.switch_01) + " " + state(setting.switch_02) + " " + state(setting.switch_03));
		// Copying into a TreeMap sorts the keys, so the string is compared in a fixed order.
		assertEquals("{lock=N, timer=Y, wifi=Y}", new java.util.TreeMap<>(main.getSharedPreferences("Setting", Context.MODE_PRIVATE).getAll()).toString());

		SettingActivity again = open(main);
		assertEquals("Noff Yon Yon", state(again.switch_01) + " " + state(again.switch_02) + " " + state(again.switch_03));
	}

	@Test
	public void sharesTheAppAndOpensItsStorePage() throws Exception {
		SettingActivity setting = open(main);
		setting.share_btn.performClick();
		// Sharing wraps a plain-text ACTION_SEND in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("키즈팡 공유하기\n\nhttp://download.example/kids_pang/APP/appstore.php", share.getStringExtra(Intent.EXTRA_TEXT));

		setting.review_btn.performClick();
		// The review button opens the app's market details URI.
		assertEquals("market://details?id=com.valrono.valrono", shadowOf(setting).getNextStartedActivity().getDataString());
	}
}
