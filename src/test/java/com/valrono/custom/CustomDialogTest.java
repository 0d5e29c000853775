/*
 * Robolectric tests of CustomDialog, the ad and notice popup, opened directly with a type extra
 * (start, noti or end) and a JSON array of ads in data. Each test gets a MediaServer answering
 * ad_log.php with an empty object, so the dialog's VIEW and CLICK logs can be checked as decoded
 * posts. Assertions cover which views show, the button labels, the links started and what is
 * stored or finished.
 */
package com.valrono.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valrono.valrono.MainActivity;
import com.valrono.valrono.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	MediaServer server;

	@Before
	public void setUp() throws Exception {
		// Only ad_log.php gets an answer, but every POST is recorded as "endpoint?form" whatever
		// the reply.
		server = new MediaServer().answer("ad_log.php", "{}");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static String ad(int idx) {
		return "{\"ad_idx\":\"" + idx + "\",\"ad_file\":\"ad" + idx + ".png\",\"ad_url_a\":\"http://ad.example/" + idx + "\"}";
	}

	static CustomDialog open(String type, String data) {
		// A plain Activity is set up only to serve as the intent's context; the dialog is then
		// created, started and resumed from that intent.
		Intent intent = new Intent(Robolectric.setupActivity(Activity.class), CustomDialog.class).putExtra("type", type).putExtra("data", data);
		return Robolectric.buildActivity(CustomDialog.class, intent).setup().get();
	}

	@Test
	public void startWithOneAdShowsItAndLogsViewAndClick() {
		CustomDialog dialog = open("start", "[" + ad(5) + "]");
		assertEquals(View.VISIBLE, dialog.img_view.getVisibility());
		assertEquals(View.GONE, dialog.img_pager.getVisibility());
		assertEquals("다음에 볼께요.", dialog.btn_01.getText().toString());
		// The VIEW log is posted off the main thread, so until() idles the main looper and polls
		// until the post appears.
		MediaServer.until(() -> server.posts().contains("ad_log.php?app=A&ad_idx=5&type=VIEW"));

		dialog.img_view.performClick();
		MediaServer.until(() -> server.posts().contains("ad_log.php?app=A&ad_idx=5&type=CLICK"));
		// A click logs CLICK, opens the ad's ad_url_a with ACTION_VIEW and finishes the dialog.
		Intent link = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ad.example/5", link.getDataString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void startWithSeveralAdsPagesWithDotsAndLogsEachViewOnce() throws Exception {
		CustomDialog dialog = open("start", "[" + ad(1) + "," + ad(2) + "," + ad(3) + "]");
		assertEquals(View.VISIBLE, dialog.img_pager.getVisibility());
		// Several ads swap the single image for the pager, whose dot line marks the current page
		// with ● and the others with ○.
		assertEquals(3, dialog.img_pager.getAdapter().getCount());
		assertEquals("●○○", dialog.img_pager_dot.getText().toString());

		dialog.img_pager.setCurrentItem(1);
		assertEquals("○●○", dialog.img_pager_dot.getText().toString());
		// Going back to page 0 and then to page 1 again must not log a second VIEW, so exactly two
		// posts are expected.
		dialog.img_pager.setCurrentItem(0);
		dialog.img_pager.setCurrentItem(1);
		MediaServer.until(() -> server.posts().size() == 2);
		// The sleep leaves time for any extra post to arrive before the comparison; sorting
		// removes any dependence on which request finishes first.
		Thread.sleep(300);
		assertEquals("[ad_log.php?app=A&ad_idx=1&type=VIEW, ad_log.php?app=A&ad_idx=2&type=VIEW]",
				server.posts().stream().sorted().toList().toString());
	}

	@Test
	public void notiShowsTextAndLinkOnlyWhenGivenAndConfirmRemembersIt() {
		// With ad_text and ad_file null, the text view and the link button stay gone. Confirming
		// stores the notice's ad_idx under key Noti in preferences Noti.
		CustomDialog plain = open("noti", "[{\"ad_idx\":\"9\",\"ad_title\":\"안내\",\"ad_text\":null,\"ad_url_a\":\"market://x\",\"ad_file\":null}]");
		assertEquals("안내", plain.title_layout.getText().toString());
		assertEquals(View.GONE, plain.text_layout.getVisibility());
		assertEquals(View.GONE, plain.btn_02_layout.getVisibility());
		plain.btn_01.performClick();
		assertEquals("9", plain.getSharedPreferences("Noti", Activity.MODE_PRIVATE).getString("Noti", "0"));

		// A non-null ad_text and ad_url_a show the text and a second button, 링크이동, that opens the
		// link.
		CustomDialog linked = open("noti", "[{\"ad_idx\":\"10\",\"ad_title\":\"안내\",\"ad_text\":\"새 영상\",\"ad_url_a\":\"http://a.example\",\"ad_file\":null}]");
		assertEquals("새 영상", linked.text_layout.getText().toString());
		assertEquals(View.VISIBLE, linked.btn_02_layout.getVisibility());
		assertEquals("링크이동", linked.btn_02.getText().toString());
		linked.btn_02.performClick();
		assertEquals("http://a.example", shadowOf(linked).getNextStartedActivity().getDataString());
	}

	@Test
	public void endExitsMainActivityOrOnlyCloses() {
		// MainActivity must be running so the end dialog's exit button has something to close; the
		// cancel button closes only the dialog.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		CustomDialog cancel = open("end", "[" + ad(3) + "]");
		assertEquals("취소", cancel.btn_01.getText().toString());
		cancel.btn_01.performClick();
		assertTrue(cancel.isFinishing());
		assertFalse(main.isFinishing());

		CustomDialog exit = open("end", "[" + ad(3) + "]");
		assertEquals("종료", exit.btn_02.getText().toString());
		exit.btn_02.performClick();
		assertTrue(main.isFinishing());
	}
}
