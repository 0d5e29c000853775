/*
 * Splash screen: plays scale and rotate animations on eleven images, then starts MainActivity one
 * second later from a Timer thread. Pressing back or leaving the screen cancels the timer and
 * finishes the activity, so it is not kept in the back stack and a cancelled timer never starts
 * MainActivity.
 */
package com.valrono.valrono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
	
	ImageView img_01;
	ImageView img_02;
	ImageView img_03;
	ImageView img_04;
	ImageView img_05;
	ImageView img_06;
	ImageView img_07;
	ImageView img_08;
	ImageView img_09;
	ImageView img_10;
	ImageView img_11;
	
	TextView sub_title_text;
	private Timer intro_timer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        
        sub_title_text	=  (TextView)findViewById(R.id.sub_title_text);
        sub_title_text.setTypeface(Typeface.createFromAsset(getAssets(),"NanumPen.ttf"));
        
        img_01 = (ImageView)findViewById(R.id.img_01);
        img_02 = (ImageView)findViewById(R.id.img_02);
        img_03 = (ImageView)findViewById(R.id.img_03);
        img_04 = (ImageView)findViewById(R.id.img_04);
        img_05 = (ImageView)findViewById(R.id.img_05);
        img_06 = (ImageView)findViewById(R.id.img_06);
        img_07 = (ImageView)findViewById(R.id.img_07);
        img_08 = (ImageView)findViewById(R.id.img_08);
        img_09 = (ImageView)findViewById(R.id.img_09);
        img_10 = (ImageView)findViewById(R.id.img_10);
        img_11 = (ImageView)findViewById(R.id.img_11);
        
        img_01.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
        
        img_04.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
        img_06.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
        img_08.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));  
        img_10.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
        img_06.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_rotate));		
        img_02.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_rotate));
        
		img_05.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_rotate));
		img_09.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_rotate));
        img_11.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_rotate));
        img_03.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
	    img_07.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_scale2));
	    
	    // A non-daemon Timer thread runs IntroTimerTask once, 1000 ms later.
	    intro_timer = new Timer(false);
		intro_timer.schedule(new IntroTimerTask(), 1000);
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        // onStop also fires when MainActivity covers this screen, so the splash finishes instead
        // of staying behind it.
        intro_timer.cancel();
        finish();
    }
	
	@Override
	public void onBackPressed() {
		// Pressing back before the second is up cancels the pending launch.
		intro_timer.cancel();
		finish(); 
	}
	
	public class IntroTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread, not the main thread.
			Intent intent = new Intent(LoadingActivity.this,MainActivity.class);		
			startActivity(intent);
		}
	}
}
