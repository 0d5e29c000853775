/*
 * Runs the app end to end against a real HTTP server started from stubs/media_server.py and prints
 * what happens instead of asserting. LoadingActivity starts MainActivity; once the menu list has
 * loaded and MainActivity has opened something, the title, each menu's name and count, and every
 * started activity are printed. The server runs as a python3 child process on a free port, and
 * domain_url points the app at it.
 */
package com.valrono.valrono;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start (README). Runs the media server stand-in, then the app in Robolectric, its host:
 * LoadingActivity, the MainActivity it starts, and prints the main screen and what CheckVersion opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket closes at once so the script
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process server = new ProcessBuilder("python3", "stubs/media_server.py", String.valueOf(port)).inheritIO().start();
		try {
			// The process starts asynchronously, so this polls until the script accepts a
			// connection.
			MediaServer.until(() -> {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			// Set before any activity is created, so every request the app makes goes to the local
			// server.
			System.setProperty("domain_url", "http://127.0.0.1:" + port + "/media_app/");

			LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
			MediaServer.until(() -> shadowOf(loading).peekNextStartedActivity() != null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
			// Waits for both the menus and whatever CheckVersion opens, so the printout below is
			// complete.
			MediaServer.until(() -> main.listView.getAdapter().getCount() > 0 && shadowOf(main).peekNextStartedActivity() != null);

			System.out.println("== " + main.title_text.getText());
			for (int row = 0; row < main.listView.getAdapter().getCount(); row++) {
				View view = main.listView.getAdapter().getView(row, null, main.listView);
				// Each row holds up to two menus; the second is printed only when its layout is
				// visible, because an odd last row hides it.
				for (int[] ids : new int[][] { { R.id.item_layout_2, R.id.item_text_1, R.id.item_count_1 }, { R.id.item_layout_2, R.id.item_text_2, R.id.item_count_2 } })
					if (ids[1] == R.id.item_text_1 || view.findViewById(ids[0]).getVisibility() == View.VISIBLE)
						System.out.println("menu: " + ((TextView) view.findViewById(ids[1])).getText() + " (" + ((TextView) view.findViewById(ids[2])).getText() + ")");
			}
			// Drains every activity MainActivity started and prints its class with the type and
			// data extras.
			for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; )
				System.out.println("opened: " + opened.getComponent().getShortClassName() + " " + opened.getStringExtra("type") + " " + opened.getStringExtra("data"));
		} finally {
			// The finally block stops the server process even when a wait times out.
			server.destroy();
		}
	}
}
