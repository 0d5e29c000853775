/*
 * Shows a form for writing a request with a title and content, plus a banner ad, and sends the
 * form to a server. Tapping send checks that both fields are non-blank, shows a loading dialog and
 * calls the network request on a background thread. The result is stored in a shared field and
 * handled back on the UI thread through a Handler. A failed send shows an alert, and a successful
 * one closes the screen.
 */
package com.valrono.valrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.JSON_POST;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RequestWritActicity extends Activity implements View.OnClickListener
{
	CustomButton back_btn;
	TextView title_text;
	CustomButton send_btn;
	
	EditText title_edit;
	EditText content_edit;
	
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * posted runnables run on the UI thread.
	 */
	Handler mHandler = new Handler();
	JSON_POST json_post;
	/**
	 * Written by the worker thread and read only inside the runnable that thread posts afterwards.
	 */
	JSONObject json_object;
	
	Activity mActivity;
	
	// 광고
	AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_writ);
		
		mActivity = this;
				
		json_post = new JSON_POST(this);
		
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
		title_text.setText("요청하기 작성");
		
		send_btn = (CustomButton) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);	
		
		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		
	}

	public void onClick(View v) 
	{
		// Runs before the switch, so the keyboard is hidden for both the back and send buttons.
		Hidden_keyborad();
		switch(v.getId())
		{
			case R.id.back_btn :
				onBackPressed();
				break;
				
			case R.id.send_btn :
				onSend();
				break;
		}
	}
	
	public void onSend()
	{
		// Trimming rejects whitespace-only input, so a title of "   " has length 0 and shows the
		// prompt.
		if(title_edit.getText().toString().trim().length() == 0)
		{
			Dialog("제목을 입력하세요.");
			return;
		}
		if(content_edit.getText().toString().trim().length() == 0)
		{
			Dialog("내용을 입력하세요.");
			return;
		}		
		
		// Stopped only in the posted runnable, which runs on both the failure and success paths.
		json_post.LoadDialog_start("Loading..");
		
		new Thread(new Runnable() 
		{
			public void run() 
			{					
				json_object = json_post.RequestSend(title_edit.getText().toString().trim(), content_edit.getText().toString().trim());
				
				mHandler.post(new Runnable() 
				{
					public void run() 
					{
						json_post.LoadDialog_stop();
						// A null result is the only failure case; the screen stays open so the
						// user can retry.
						if(json_object == null)
						{
							Dialog("전송에 실패했습니다.\n잠시후 다시 시도해 주세요.");
							return;
						}
						Toast.makeText(mActivity, "전송되었습니다.", Toast.LENGTH_SHORT).show();
						
						// Closes with the same exit animation as the back button.
						onBackPressed();
					}
				});				
			
			}
		}).start();		
	}
	
	
	public void Dialog(String str)
	{
		AlertDialog.Builder alert_ins;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			alert_ins = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		else
			alert_ins = new AlertDialog.Builder(this);

		alert_ins.setMessage(str)
		.setPositiveButton("확인", null).show();
	}
	
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}
	
	public void Hidden_keyborad()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		View view = this.getCurrentFocus();
		
		// With no focused view there is no window token, so there is nothing to hide.
		if(view == null) return;
		
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
