/*
 * Shows one request-board entry, picked by the board_index intent extra, with its optional reply
 * below a banner ad. onCreate binds the views and then calls InitView. InitView checks
 * connectivity through json_post, shows a loading dialog, and fetches the entry on a background
 * thread. It then posts the UI update back to the main thread through mHandler. The fetched
 * JSONObject lives in the json_object field, which both threads use. The back button and the
 * system back key both finish the screen with the same slide-out animation.
 */
package com.valrono.valrono;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.JSON_POST;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailActivity extends Activity implements View.OnClickListener
{
	CustomButton back_btn;
	TextView title_text;
	
	Handler mHandler = new Handler();
	JSON_POST json_post;
	JSONObject json_object;
	
	Activity mActivity;
	String board_index;
	
	TextView bg_text, text_title, creat_text, content_text, board_re_content, board_re_creation;
	LinearLayout re_layout;

	// 광고
	AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_detail);
		
		mActivity = this;
				
		json_post = new JSON_POST(this);
		// Read before InitView so the worker thread has the key to request; if the extra is absent
		// it is null and is passed on as is.
		board_index = getIntent().getStringExtra("board_index");
		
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
		title_text.setText("요청하기 상세");
		
		bg_text = (TextView) findViewById(R.id.bg_text);
		text_title = (TextView) findViewById(R.id.text_title);
		creat_text = (TextView) findViewById(R.id.creat_text);
		content_text = (TextView) findViewById(R.id.content_text);
		
		re_layout = (LinearLayout) findViewById(R.id.re_layout);
		board_re_content = (TextView) findViewById(R.id.board_re_content);
		board_re_creation = (TextView) findViewById(R.id.board_re_creation);
		
		// Must run after every view lookup above, because the posted runnable writes into those
		// fields.
		InitView();
		
	}
	
	public void InitView()
	{
				
		// When offline, only the timeout dialog is shown and no view is filled in.
		if(json_post.isNet() == true)
		{
			json_post.LoadDialog_start("Loading..");
			new Thread(new Runnable() 
			{
				public void run() 
				{					
					// Runs off the main thread so the fetch does not block the UI; the result goes
					// into the field so the posted runnable can read it.
					json_object = json_post.RequestDetailLoad(board_index);
					
					mHandler.post(new Runnable() 
					{
						public void run() 
						{
							// Stopped before the null check so the dialog closes even when loading
							// returned nothing.
							json_post.LoadDialog_stop();
							if(json_object == null) return;
							
							try 
							{
								// Type "A" shows bg_text; any other type hides it.
								if(json_object.getJSONObject("Content").getString("board_type").equals("A"))
									bg_text.setVisibility(View.VISIBLE);
								else
									bg_text.setVisibility(View.GONE);
								
								text_title.setText(json_object.getJSONObject("Content").getString("board_title"));
								creat_text.setText(json_object.getJSONObject("Content").getString("board_creat"));
								content_text.setText(json_object.getJSONObject("Content").getString("board_content"));
							
								// org.json isNull is true both for a missing Re key and for an
								// explicit JSON null, and either case hides the reply block.
								if(json_object.isNull("Re"))
									re_layout.setVisibility(View.GONE);
								else
								{
									re_layout.setVisibility(View.VISIBLE);
									board_re_content.setText(json_object.getJSONObject("Re").getString("board_re_content"));
									board_re_creation.setText(json_object.getJSONObject("Re").getString("board_re_creat"));
								}
								
							} 
							catch (JSONException e) 
							{
								// A missing key or wrong type stops the remaining assignments, so
								// fields set earlier keep their new text and later ones keep their
								// old text.
								e.printStackTrace();
							}
						}
					});
					
				
				}
			}).start();
		}
		else
			json_post.TimeoutDialog();
		
	}

	public void onClick(View v) 
	{		
		switch(v.getId())
		{
			case R.id.back_btn :
				onBackPressed();
				break;
		}
	}
	
	/**
	 * Shared by back_btn and the system back key so both leave with the same exit animation.
	 */
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}
}
