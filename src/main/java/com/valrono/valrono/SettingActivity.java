/*
 * Settings screen that keeps three Y/N flags in the "Setting" SharedPreferences and offers share,
 * store review, request and interstitial-ad actions. Each switch stores its current value as its
 * view tag. onCreate seeds those tags from preferences, with lock defaulting to Y and timer and
 * wifi to N. onSwitch then draws the on or off image from the tag. A switch click flips the tag,
 * writes it under its key, commits and redraws, which keeps the tag, the stored value and the
 * image in step. The other buttons start activities or load an ad.
 */
package com.valrono.valrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valrono.custom.CustomButton;
import com.valrono.custom.CustomWidthScale;

@SuppressLint({ "InlinedApi", "NewApi" })
public class SettingActivity extends Activity implements View.OnClickListener
{
	CustomButton back_btn;
	TextView title_text;
	
	SharedPreferences preference;
	// One editor is created in onCreate and reused for every switch commit.
	SharedPreferences.Editor edit;
	
	// Passed straight to onSwitch(ImageView), so CustomWidthScale must be an ImageView subclass.
	CustomWidthScale switch_01, switch_02, switch_03;
	Button share_btn, review_btn, request_btn, candy_btn;
	
	// 광고
	AdView mAdView;
	
	@Override
	public void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);
		
		
		/**
		 * 구글 광고
		 */
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = (AdView)findViewById(R.id.ad_view);
		mAdView.loadAd(adRequest);		
		/**
		 * 구글 광고 끝
		 */
		
		
		back_btn = (CustomButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		title_text.setText("설정");
		
		preference = getSharedPreferences("Setting", MODE_PRIVATE);
		edit = preference.edit();
		
		switch_01 = (CustomWidthScale) findViewById(R.id.switch_01);
		switch_02 = (CustomWidthScale) findViewById(R.id.switch_02);
		switch_03 = (CustomWidthScale) findViewById(R.id.switch_03);
		
		// Tags must be set before onSwitch runs, since it calls toString on them and a null tag
		// would throw.
		switch_01.setTag(preference.getString("lock", "Y"));
		switch_02.setTag(preference.getString("timer", "N"));
		switch_03.setTag(preference.getString("wifi", "N"));
		onSwitch(switch_01);
		onSwitch(switch_02);
		onSwitch(switch_03);
		switch_01.setOnClickListener(this);
		switch_02.setOnClickListener(this);
		switch_03.setOnClickListener(this);
		
		
		share_btn = (Button) findViewById(R.id.share_btn);	
		review_btn = (Button) findViewById(R.id.review_btn);
		request_btn = (Button) findViewById(R.id.request_btn);
		candy_btn = (Button) findViewById(R.id.candy_btn);
		
		
		share_btn.setOnClickListener(this);
		review_btn.setOnClickListener(this);
		request_btn.setOnClickListener(this);
		candy_btn.setOnClickListener(this);
		
	}
	
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.share_btn :
				// A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(Intent.EXTRA_SUBJECT, "KIDS PANG");
				intent.putExtra(Intent.EXTRA_TEXT, "키즈팡 공유하기\n\nhttp://download.example/kids_pang/APP/appstore.php");
				intent.putExtra(Intent.EXTRA_TITLE, "KIDS PANG");
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "기타 공유"));
				break;
				
			case R.id.review_btn :
				
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				// The market URI is built from this app's own package name, so it opens this app's
				// store listing.
				intent1.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent1);				
				break;
				
			case R.id.request_btn :
				// The request screen slides in from the right while this screen stays still.
				startActivity(new Intent(this, RequestActivity.class));
				overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
                break;
                
			case R.id.candy_btn :
			{
				AdRequest request = new AdRequest.Builder().build();
				
				// A new interstitial is built on each click; the final local lets the listener
				// reach it.
				final InterstitialAd mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.all_banner_id));
			
				mInterstitialAd.loadAd(request);
	          
				// show is called only from onAdLoaded, so the ad appears once loading succeeds and
				// nothing appears if it fails.
				mInterstitialAd.setAdListener(new AdListener()
				{

					@Override
					public void onAdLoaded()
					{
						super.onAdLoaded();
						mInterstitialAd.show();
					}
				});

			}	
				
                break;
				
			case R.id.back_btn :				
				onBackPressed();
				break;
				
			case R.id.switch_01 :
				// Any tag other than Y becomes Y, so the switch has only two states: e.g. Y
				// becomes N, is stored as lock=N, and onSwitch draws switch_off.
				if(v.getTag().toString().equals("Y"))
					v.setTag("N");
				else
					v.setTag("Y");
				
				edit.putString("lock", v.getTag().toString());
				// commit writes synchronously, so the value is saved before the image changes.
				edit.commit();
				onSwitch((ImageView)v);
				break;
				
			case R.id.switch_02 :
				// Same toggle as switch_01, stored under timer.
				if(v.getTag().toString().equals("Y"))
					v.setTag("N");
				else
					v.setTag("Y");
				
				edit.putString("timer", v.getTag().toString());
				edit.commit();
				onSwitch((ImageView)v);
				break;
				
			case R.id.switch_03 :
				// Same toggle as switch_01, stored under wifi.
				if(v.getTag().toString().equals("Y"))
					v.setTag("N");
				else
					v.setTag("Y");
				
				edit.putString("wifi", v.getTag().toString());
				edit.commit();
				onSwitch((ImageView)v);
				break;
		}
	}
	
	public void onSwitch(ImageView v)
	{
		// Only the exact string Y draws the on image; every other tag draws off.
		if(v.getTag().toString().equals("Y"))
			v.setImageResource(R.drawable.switch_on);
		else
			v.setImageResource(R.drawable.switch_off);
	}
	
	// Called both by the system back key and by back_btn, so both leave with the same exit
	// animation.
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}
}
