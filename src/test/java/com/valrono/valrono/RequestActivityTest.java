/*
 * Tests the request board reached through main, then settings, then the request button. The server
 * returns two list entries, one of board_type A and one of type B, and an empty object for sends.
 * The detail helper sets the detail response first, clicks a row, and waits until the loading
 * dialog is gone. Other tests cover blank-field checks, the trimmed fields sent, the reload on
 * return, and what a failed send leaves on screen.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {
	MediaServer server;
	RequestActivity request;

	@Before
	public void setUp() throws Exception {
		// The type A entry is the one whose row shows bg_text; the type B row hides it.
		server = new MediaServer().answer("request_send.php", "{}").answer("request_list.php", "{\"List\":["
				+ "{\"board_index\":\"1\",\"board_title\":\"안내\",\"board_creat\":\"2026-12-01\",\"board_type\":\"A\"},"
				+ "{\"board_index\":\"4\",\"board_title\":\"공룡 영상\",\"board_creat\":\"2026-12-09\",\"board_type\":\"B\"}]}");
		SettingActivity setting = SettingActivityTest.open(MainActivityTest.open(server));
		setting.request_btn.performClick();
		request = MediaServer.next(setting);
		// The list loads asynchronously, so setUp waits until the adapter holds rows.
		MediaServer.until(() -> request.listView.getAdapter().getCount() > 0);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	View row(int position) {
		return request.listView.getAdapter().getView(position, null, request.listView);
	}

	RequestDetailActivity detail(int position, String answer) throws Exception {
		// The answer must be registered before the click, because the detail screen posts its
		// request as it opens. A dialog no longer loading marks the response as handled.
		server.answer("request_detail.php", answer);
		request.listView.performItemClick(row(position), position, position);
		RequestDetailActivity detail = MediaServer.next(request);
		MediaServer.until(() -> !detail.json_post.isLoadDialog());
		return detail;
	}

	@Test
	public void listsRequestsAndOpensTheirDetail() throws Exception {
		assertEquals("요청하기", request.title_text.getText().toString());
		assertEquals("안내 2026-12-01", MainActivityTest.text(row(0), R.id.text_title) + " " + MainActivityTest.text(row(0), R.id.creat_text));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.bg_text).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.bg_text).getVisibility());

		RequestDetailActivity notice = detail(0, "{\"Content\":{\"board_type\":\"A\",\"board_title\":\"안내\",\"board_creat\":\"2026-12-01\","
				+ "\"board_content\":\"요청하세요\"},\"Re\":{\"board_re_content\":\"반영합니다\",\"board_re_creat\":\"2026-12-02\"}}");
		// board_index comes from the row's data, so row 0 posts 1 and row 1 posts 4, not the
		// positions.
		assertEquals("request_detail.php?board_index=1", server.posts("request_detail.php").get(0));
		assertEquals("안내 2026-12-01 요청하세요", notice.text_title.getText() + " " + notice.creat_text.getText() + " " + notice.content_text.getText());
		assertEquals(View.VISIBLE, notice.bg_text.getVisibility());
		// A non-null "Re" object fills the reply text and date. The second entry's null "Re" hides
		// re_layout.
		assertEquals("반영합니다 2026-12-02", notice.board_re_content.getText() + " " + notice.board_re_creation.getText());

		RequestDetailActivity plain = detail(1, "{\"Content\":{\"board_type\":\"B\",\"board_title\":\"공룡 영상\",\"board_creat\":\"2026-12-09\","
				+ "\"board_content\":\"공룡\"},\"Re\":null}");
		assertEquals("request_detail.php?board_index=4", server.posts("request_detail.php").get(1));
		assertEquals(View.GONE, plain.bg_text.getVisibility());
		assertEquals(View.GONE, plain.re_layout.getVisibility());
	}

	@Test
	public void writingRefusesBlanksThenSendsAndTheListReloads() throws Exception {
		request.write_btn.performClick();
		RequestWritActicity writ = MediaServer.next(request);
		// An empty form fails on the title first.
		writ.send_btn.performClick();
		assertEquals("제목을 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		writ.title_edit.setText(" 공룡 ");
		// " 공룡 " passes the title check, but whitespace-only content counts as blank, so nothing
		// is posted.
		writ.content_edit.setText("  ");
		writ.send_btn.performClick();
		assertEquals("내용을 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(server.posts("request_send.php").isEmpty());

		writ.content_edit.setText(" 공룡 영상 올려주세요 ");
		writ.send_btn.performClick();
		MediaServer.until(writ::isFinishing);
		// The posted title and content are trimmed, for example " 공룡 " becomes "공룡".
		assertEquals(Arrays.asList("request_send.php?title=공룡&content=공룡 영상 올려주세요"),
				server.posts("request_send.php"));
		assertEquals("전송되었습니다.", ShadowToast.getTextOfLatestToast());

		request.onRestart();
		// onRestart reloads the list, which makes the second request_list.php post.
		MediaServer.until(() -> server.posts("request_list.php").size() == 2);
	}

	@Test
	public void failedSendSaysSoAndKeepsTheWriting() throws Exception {
		// With no answer registered for request_send.php, the send fails.
		server.answers.remove("request_send.php");
		request.write_btn.performClick();
		RequestWritActicity writ = MediaServer.next(request);
		writ.title_edit.setText("공룡");
		writ.content_edit.setText("공룡 영상 올려주세요");
		writ.send_btn.performClick();
		// The test waits for both the recorded post and the end of loading, so the failure dialog
		// is up before it is checked. The screen stays open and no toast appears.
		MediaServer.until(() -> server.posts("request_send.php").size() == 1 && !writ.json_post.isLoadDialog());
		assertEquals("전송에 실패했습니다.\n잠시후 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(writ.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
