/*
 * Checks that the splash screen goes on to MainActivity. The start is not immediate, so until()
 * idles the main looper until an intent is queued, and only then is the intent taken and its
 * target class compared.
 */
package com.valrono.valrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void splashStartsMainActivity() {
		LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
		MediaServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
