/*
 * Puts a clickable, full-screen translucent overlay window over other apps while the service runs
 * and removes it when the service is destroyed. onCreate adds the view, onDestroy takes it away
 * through onStopHidden, and mContext holds the running instance until then.
 */
package com.valrono.valrono;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class PlayerMask extends Service {

	/**
	 * Static handle to the running service, set in onCreate and cleared in onDestroy.
	 */
	public static Context mContext;

	public View lock;
	WindowManager mWindowManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		// 플레이어 위 전체화면 잠금: 터치는 모두 막고 키(뒤로)는 플레이어로
		lock = new View(this);
		lock.setClickable(true);

		// The window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android O on,
		// TYPE_PHONE before it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(lock, params);
	}

	public void onStopHidden() {
		// The parent check stops a second removal when onStopHidden has already run before
		// onDestroy calls it again.
		if (lock.getParent() != null)
			mWindowManager.removeViewImmediate(lock);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onStopHidden();
		mContext = null;
	}
}
