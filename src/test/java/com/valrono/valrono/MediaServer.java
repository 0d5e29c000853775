package com.valrono.valrono;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The media server as tests play it: answers each endpoint by path, records the posts; domain_url points at it. */
public class MediaServer extends Dispatcher {
	final MockWebServer server = new MockWebServer();
	/**
	 * Maps an endpoint name to its JSON body. Endpoints not in the map get 404.
	 */
	final Map<String, String> answers = new HashMap<>();
	/**
	 * dispatch runs on MockWebServer's threads while tests read on the main thread, hence a
	 * thread-safe list.
	 */
	final List<String> posts = new CopyOnWriteArrayList<>();

	public MediaServer() throws IOException {
		server.setDispatcher(this);
		server.start();
		// The property is global, so the app talks to the MediaServer created last.
		System.setProperty("domain_url", server.url("/media_app/").toString());
	}

	public MediaServer answer(String endpoint, String json) {
		answers.put(endpoint, json);
		return this;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		// Strips the fixed /media_app/APP/ prefix so keys are bare names like menu_load.php.
		String endpoint = request.getPath().replace("/media_app/APP/", "");
		if (request.getMethod().equals("POST"))
			posts.add(endpoint + "?" + URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8));
		if (!answers.containsKey(endpoint))
			return new MockResponse().setResponseCode(404);
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(answers.get(endpoint));
	}

	/** "endpoint?form" of each post so far */
	public List<String> posts() {
		return posts;
	}

	/** the posts to one endpoint */
	public List<String> posts(String endpoint) {
		return posts.stream().filter(post -> post.startsWith(endpoint + "?")).toList();
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	/** Builds the screen that the activity started, from the intent it sent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The activity class is taken from the intent, so the cast depends on the caller's
		// expected type.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** No mobile network and no wifi, as JSON_POST.isNet() reads them. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the main looper until the condition holds, as the app's threads post back to it. */
	public static void until(BooleanSupplier condition) {
		// 500 rounds of at least 10 ms give about five seconds or more before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idling first lets callbacks posted by background threads run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
