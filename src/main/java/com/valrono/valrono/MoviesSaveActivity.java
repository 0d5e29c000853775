/*
 * Shows the user's saved movie list, kept as a JSON array string under "save" in the "Save"
 * preferences, and lets the user select rows, select or clear all, delete selected rows, and play
 * one or several movies in PlayerActivity. onCreate merges any entries passed in the "select"
 * extra into the saved list, stores the result, adds an in-memory "select" flag to every entry and
 * binds ListAdapter, which reads json_array directly. Selection state lives in each entry's
 * "select" flag, mirrored by row backgrounds and by a blinking play button that StartAnim and
 * StopAnim switch on or off through onSelectCheck. Playing is gated by the "wifi" setting and,
 * when the "timer" setting is on, goes through a timer dialog whose choices come from the movie
 * running time.
 */
package com.valrono.valrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.CustomWidthScale;
import com.valrono.custom.JSON_POST;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class MoviesSaveActivity extends Activity implements View.OnClickListener {

	/**
	 * In-memory list of saved entries; the adapter's row count is its length and each row reads
	 * movie_url, movie_time, movie_name, movie_img or movie_set_img, plus the transient "select"
	 * flag.
	 */
	JSONArray json_array = new JSONArray();
	
	AdView mAdView;
	
	/**
	 * Supplies isWifi for the Wi-Fi gate and domain_url as the prefix for movie_set_img paths.
	 */
	JSON_POST json_post;
	
	CustomButton back_btn;
	TextView title_text;
	CustomButton setting_btn;
	
	/**
	 * preference holds the saved list under "save"; preference_set is read for the "wifi" and
	 * "timer" flags, each compared against "Y".
	 */
	SharedPreferences preference;
	SharedPreferences.Editor edit;
	SharedPreferences preference_set;
	
	ListView listView;
	ListAdapter adapter;
	
	/**
	 * btn_02 carries a tag of "Y" or "N" that onAllSelectList reads to decide whether to select or
	 * clear all.
	 */
	Button btn_01;
	Button btn_02;
	Button btn_03;
	
	ImageView img_01;
	ImageView img_02;
	ImageView img_03;

	RelativeLayout btn_1_layout;
	Animation animBlink;
	
	/**
	 * Passed to PlayerActivity as the "timer" extra; an empty string is sent when no timer is
	 * chosen.
	 */
	String timer_str = "";
	/**
	 * Set while the play button blinks, so StartAnim does not restart the animation on every
	 * further selection.
	 */
	boolean ani_bool = false;
	
	/**
	 * Static handle the adapter uses for Picasso, its click listener and its inflater field
	 * initializer; cleared in onDestroy and set again in onCreate and onRestart.
	 */
	public static Activity mActivity;
	/**
	 * One slot per entry, filled with nulls in onCreate, holding the row layout last bound to that
	 * position so onAllSelectList can recolor visible rows at once.
	 */
	ArrayList<LinearLayout> array_list;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static reference so it does not outlive this activity.
		mActivity = null;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		
		// Re-registers this instance, since the adapter and dialogs read mActivity.
		mActivity = MoviesSaveActivity.this;    		    
		// Selections are cleared below, so the play button's blink is stopped first.
		StopAnim();
		
		// If the PlayerMask overlay is still registered, its hidden views and lock are hidden and
		// its service is stopped.
		if(PlayerMask.mContext != null){				
			((PlayerMask)PlayerMask.mContext).onStopHidden();
			((PlayerMask)PlayerMask.mContext).lock.setVisibility(View.GONE);
			stopService(new Intent(MoviesSaveActivity.this,PlayerMask.class));
		}
		
		try {
			// Reloads the stored list, discarding in-memory changes, then clears every select flag
			// so rows redraw unselected.
			json_array = new JSONArray(preference.getString("save", "[]"));

			for(int i=0;i<json_array.length();i++){
				json_array.getJSONObject(i).put("select", false);
			}

			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movies_save);
		mActivity = MoviesSaveActivity.this;
		
		json_post = new JSON_POST(MoviesSaveActivity.this);
		
    	AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.loadAd(adRequest);
	    
		back_btn = (CustomButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		setting_btn = (CustomButton) findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		title_text.setText("My 보관함");
		
		preference = getSharedPreferences("Save", MODE_PRIVATE);
		preference_set = getSharedPreferences("Setting", MODE_PRIVATE);
		
		edit = preference.edit();
		
		btn_1_layout = (RelativeLayout) findViewById(R.id.btn_1_layout);
		btn_01 = (Button) findViewById(R.id.btn_01);	
		btn_02 = (Button) findViewById(R.id.btn_02);
		// Starts in the "not all selected" state.
		btn_02.setTag("N");
		btn_03 = (Button) findViewById(R.id.btn_03);
		
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);
		
		btn_01.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));	
		btn_02.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		btn_03.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		
		btn_01.setOnClickListener(this);	
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		
		img_01.setOnClickListener(this);
		img_02.setOnClickListener(this);
		img_03.setOnClickListener(this);
		
		try{

			// Merging runs only on a fresh launch that carries a "select" extra; a recreated
			// activity has a saved state and skips it, so the same extra is not merged a second
			// time.
			if(savedInstanceState == null && getIntent().getStringExtra("select") != null){
				
				// New entries come first and stored ones are appended, so a "select" of [A,B] with
				// stored [C] becomes [A,B,C], and that merged list is written back.
				json_array = new JSONArray(getIntent().getStringExtra("select"));

				// The toast shows the count only when something was added.
				if(json_array.length() != 0)
					Toast.makeText(MoviesSaveActivity.this, 
							String.valueOf(json_array.length())+"개 추가 되었습니다.", 
							Toast.LENGTH_SHORT).show();
				
				JSONArray temp_array = new JSONArray(preference.getString("save", "[]"));
				
				for(int i=0;i<temp_array.length();i++){
					
					json_array.put(temp_array.getJSONObject(i));
				}
								
				edit.putString("save", json_array.toString());				
				edit.commit();
				
			}else{
				json_array = new JSONArray(preference.getString("save", "[]"));
			}
			
			// Each entry gets a null slot so getView's set(position) has a place to write.
			array_list = new ArrayList<LinearLayout>();
			
			for(int i=0;i<json_array.length();i++){
			
				array_list.add(null);
				
				// The select flag is added after the commit above, so the string stored by that
				// branch carries no flag.
				json_array.getJSONObject(i).put("select", false);
			}
			
			listView = (ListView) findViewById(R.id.listView);
			listView.setCacheColorHint(Color.alpha(0));

			// Multiple-choice mode is set, though selection is actually tracked through the
			// "select" flags and row backgrounds.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter = new ListAdapter();
			listView.setAdapter(adapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches by view id; the play_btn case is reached from list rows, whose click listener
		// is this activity.
		switch(v.getId()){
		
			case R.id.back_btn:
				onBackPressed();
				break;
				
			case R.id.setting_btn:
				
				Intent setting = new Intent(MoviesSaveActivity.this, SettingActivity.class);
				startActivity(setting);
				
				overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
				
				break;
				
			case R.id.btn_01:
			case R.id.img_01:
				
				onSelectListPlay();
				
				break;
				
			case R.id.btn_02:
			case R.id.img_02:
				
				onAllSelectList();
				
				break;
				
			case R.id.btn_03:
			case R.id.img_03:
				
				onSelectDel();
				
				break;
				
			// The row's tag holds its position as a string, set in getView, and is parsed back
			// into an index into json_array.
			case R.id.play_btn:
				
				try {
						
					// Wrapped in a one-element array so the "url" extra has the same String[] type
					// that onSelectListPlay sends.
					final String[] play_url = {
						json_array.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("movie_url")
					};
					
					// With the Wi-Fi-only setting on and no Wi-Fi, a notice is shown instead of
					// playing.
					if(preference_set.getString("wifi", "N").equals("Y") && json_post.isWifi() == false){
						
						onWifiCheck();
						
					}else{
						
						if(preference_set.getString("timer", "N").equals("Y")){
							
							timer_str = "";
							
							// movie_time is split on ':' and read as h:m:s, m:s or s; for example
							// "1:02:30" gives 30 + 2*60 + 1*3600 = 3750 seconds. Other lengths
							// leave 0.
							long second = 0;
				    		String time_temp = json_array.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("movie_time");
				    		String time_array[] = time_temp.split(":");
				    		
				    		if(time_array.length == 3){

								second += Long.parseLong(time_array[2]);
								second += (Long.parseLong(time_array[1])*60);							
								second += ((Long.parseLong(time_array[0])*60)*60);
								
				    		}else if(time_array.length == 2){

								second += Long.parseLong(time_array[1]);
								second += (Long.parseLong(time_array[0])*60);
								
				    		}else if(time_array.length == 1){

								second += Long.parseLong(time_array[0]);
								
				    		}
				    		
				    		// one choice per 5 minutes of running time, plus "stop after playback"
				    		int min = (int) Math.floor(Math.floor(second/60) / 5);
				    		
				    		// For 3750 seconds: 62 minutes, 62/5 floors to 12, so 13 items: "5분"
				    		// through "60分"-style steps of five minutes up to 60, then the
				    		// stop-after-playback item. Under five minutes gives only that last
				    		// item.
				    		final String[] items = new String[min+1];
				    		
				    		items[items.length-1] = "재생 완료 후 종료";
				    		
				    		for(int i=0;i<items.length-1;i++){

								items[i] = String.valueOf((i+1)*5)+"분";
				    		}
				    		
				    		// Matches the preselected index 0 of the choice list, so confirming
				    		// without touching the list still sends a timer.
				    		timer_str = items[0];
				    		
				    		AlertDialog.Builder dialog;
				    		// The themed Builder constructor is used only on newer SDKs; older
				    		// ones get the default look.
				    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				    			dialog = new AlertDialog.Builder(MoviesSaveActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				    			
				    		}else{
				    			dialog = new AlertDialog.Builder(MoviesSaveActivity.this);
				    		}				    		
				    		
							dialog.setTitle("타이머 설정");
							dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// Each tap records the chosen label, which the positive button
									// then sends.
									timer_str = items[which];									
								}
							});
							// Launches the player with the chosen timer label.
							dialog.setPositiveButton("설정", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
						    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
						    		activity.putExtra("url", play_url);
						    		activity.putExtra("timer", timer_str);
						    		startActivity(activity);
								}
							});
							// Launches the player with an empty timer string.
							dialog.setNeutralButton("설정 안함", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									timer_str = "";
									
						    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
						    		activity.putExtra("url", play_url);
						    		activity.putExtra("timer", timer_str);
						    		startActivity(activity);
								}
							});
							dialog.show();
							
						}else{
							
				    		// With the timer setting off, no dialog appears and the current
				    		// timer_str is sent as is.
				    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
				    		activity.putExtra("url", play_url);
				    		activity.putExtra("timer", timer_str);
				    		startActivity(activity);
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
		}
		
	}

	/**
	 * Returns true at the first entry whose select flag is present and true; an empty list returns
	 * false, and an entry that throws is logged and skipped.
	 */
	public boolean onSelectCheck(){

		boolean temp_bool = false;
		
		for(int i=0;i<json_array.length();i++){

			try {
					
				if(json_array.getJSONObject(i).isNull("select") == false &&
						json_array.getJSONObject(i).getBoolean("select")){					
					
					temp_bool = true;
					
					return temp_bool;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		
		return temp_bool;
	}
	
	/**
	 * Only the first call after StopAnim recolors the play button and starts the blink; later
	 * calls just keep ani_bool set.
	 */
	public void StartAnim(){

		if(ani_bool == false){
			
			btn_01.setTextColor(Color.RED);
			btn_01.setShadowLayer(20f, 0, 0, Color.parseColor("#FFFFFF"));
			img_01.setImageResource(R.drawable.icon_play_r);
			
			animBlink = AnimationUtils.loadAnimation(MoviesSaveActivity.this, R.anim.blink);
			btn_1_layout.startAnimation(animBlink);
		}
		
		ani_bool = true;
	}
	
	/**
	 * Always resets the button to its idle color, shadow and icon and removes any running
	 * animation, whatever the flag held.
	 */
	public void StopAnim(){

		ani_bool = false;
		
		btn_01.setTextColor(Color.parseColor("#42c0fb"));
		btn_01.setShadowLayer(3f, 2, 2, Color.parseColor("#FFFFFF"));
		img_01.setImageResource(R.drawable.icon_play);
		
		btn_1_layout.clearAnimation();
	}
	
	
	/**
	 * Shows the Wi-Fi-only notice; the positive button opens SettingActivity with the same
	 * slide-in transition as the settings button.
	 */
	public void onWifiCheck(){
		
		AlertDialog.Builder dialog;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    	
			dialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
			
		}else{
			
			dialog = new AlertDialog.Builder(MoviesSaveActivity.this);
			
		}
		
		dialog.setMessage("와이파이에서만 재생가능합니다.\n설정을 확인하세요.");
		dialog.setPositiveButton("설정확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent setting = new Intent(mActivity, SettingActivity.class);
				startActivity(setting);		
				overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
			}
		});
		
		dialog.setNeutralButton("확인", null);
		dialog.show();
	}
	
	/**
	 * Collects the movie_url of every selected entry in list order and sums their running times
	 * with the same h:m:s parsing used for a single play.
	 */
	public void onSelectListPlay(){

		try {
			
			final ArrayList<String> mList = new ArrayList<String>();
			
			long second = 0;
			
			for(int i=0;i<json_array.length();i++){
	
				if(json_array.getJSONObject(i).isNull("select") == false &&
						json_array.getJSONObject(i).getBoolean("select")){
					
					mList.add(json_array.getJSONObject(i).getString("movie_url"));
					
		    		String time_temp = json_array.getJSONObject(i).getString("movie_time");
		    		String time_array[] = time_temp.split(":");

			    	if(time_array.length == 3){
			    		
						second += Long.parseLong(time_array[2]);
						second += (Long.parseLong(time_array[1])*60);							
						second += ((Long.parseLong(time_array[0])*60)*60);
								
			    	}else if(time_array.length == 2){

						second += Long.parseLong(time_array[1]);
						second += (Long.parseLong(time_array[0])*60);
								
			    	}else if(time_array.length == 1){

						second += Long.parseLong(time_array[0]);
								
			    	}	
				}
			}	
			
			// With nothing selected, a dialog asks for at least one item and nothing is launched.
			if(mList.size() == 0){

				AlertDialog.Builder dialog;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				    	
					dialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
					
				}else{
					
					dialog = new AlertDialog.Builder(MoviesSaveActivity.this);
					
				}
				
				dialog.setMessage("재생항목을 1개이상 선택하세요.");
				dialog.setPositiveButton("확인", null);
		    	dialog.show();
				
			}else{

				if(preference_set.getString("wifi", "N").equals("Y") && json_post.isWifi() == false){
				
					onWifiCheck();
					
				}else{
					
					if(preference_set.getString("timer", "N").equals("Y")){
						
						timer_str = "";
						
			    		// one choice per 5 minutes of total running time, plus "stop after playback"
			    		int min = (int) Math.floor(Math.floor(second/60) / 5);
			    		
			    		final String[] items = new String[min+1];
			    		
			    		items[items.length-1] = "재생 완료 후 종료";
			    		
			    		for(int i=0;i<items.length-1;i++){

							items[i] = String.valueOf((i+1)*5)+"분";
			    		}

			    		timer_str = items[0];
			    		
			    		AlertDialog.Builder dialog;
			    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    			dialog = new AlertDialog.Builder(MoviesSaveActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			    		}else{
			    			dialog = new AlertDialog.Builder(MoviesSaveActivity.this);
			    		}
			    		
						dialog.setTitle("타이머 설정");
						dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								timer_str = items[which];
								
							}
						});
						
						dialog.setPositiveButton("설정", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
					    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
					    		activity.putExtra("url", mList.toArray(new String[mList.size()]));
					    		activity.putExtra("timer", timer_str);
					    		startActivity(activity);
					    		
					    		// One second after the player starts, every selected flag is
					    		// cleared and the list is refreshed, posted on a Handler for the
					    		// current thread.
					    		new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										
							    		try {
							    			
											for(int i=0;i<json_array.length();i++){
								    				
												if(json_array.getJSONObject(i).isNull("select") == false &&
														json_array.getJSONObject(i).getBoolean("select")){
										    		
														json_array.getJSONObject(i).put("select", false);
												}
											}
											
											adapter.notifyDataSetChanged();										
											
										} catch (JSONException e) {
											e.printStackTrace();
										}		
									}
								}, 1000);
							}
						});
						
						dialog.setNeutralButton("설정 안함", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								timer_str = "";
								
					    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
					    		activity.putExtra("url", mList.toArray(new String[mList.size()]));
					    		activity.putExtra("timer", timer_str);
					    		startActivity(activity);
					    		
					    		new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										
							    		try {
							    			
											for(int i=0;i<json_array.length();i++){
								    				
												if(json_array.getJSONObject(i).isNull("select") == false &&
														json_array.getJSONObject(i).getBoolean("select")){
										    		
														json_array.getJSONObject(i).put("select", false);
												}
											}
											
											adapter.notifyDataSetChanged();		
											
										} catch (JSONException e) {
											e.printStackTrace();
										}		
									}
								}, 1000);					    		
							}
						});
						dialog.show();
						
					}else{
						
			    		Intent activity = new Intent(MoviesSaveActivity.this, PlayerActivity.class); 
			    		activity.putExtra("url", mList.toArray(new String[mList.size()]));
			    		activity.putExtra("timer", timer_str);
			    		startActivity(activity);		    		
			    		
			    		new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
					    		try {
					    			
									for(int i=0;i<json_array.length();i++){
						    				
										if(json_array.getJSONObject(i).isNull("select") == false &&
												json_array.getJSONObject(i).getBoolean("select")){
								    		
												json_array.getJSONObject(i).put("select", false);
										}
									}
									
									adapter.notifyDataSetChanged();		
									
								} catch (JSONException e) {
									e.printStackTrace();
								}		
							}
						}, 1000);				    		
					}
				}			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Toggles between selecting and clearing all, based on btn_02's tag; the row layouts held in
	 * array_list are recolored directly and every entry's flag is rewritten.
	 */
	public void onAllSelectList(){
	
		adapter.notifyDataSetChanged();
		
		// Tag "Y" means everything is currently selected, so this branch clears all and switches
		// the tag back to "N".
		if(btn_02.getTag().equals("Y")){
			
			btn_02.setTag("N");
			btn_02.setText("전체선택");
			
			for(LinearLayout list : array_list){
				
				if(list != null)
					list.setBackgroundColor(Color.parseColor("#00000000"));		
			}		
			
    		try {
    			
				for(int i=0;i<json_array.length();i++){
	    				
					json_array.getJSONObject(i).put("select", false);
		    	}		
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			
			// Select-all path: orange background on every held row and select set true on every
			// entry.
			btn_02.setTag("Y");
			btn_02.setText("전체해제");
			
			for(LinearLayout list : array_list){
				
				if(list != null)
					list.setBackgroundColor(Color.parseColor("#fcb415"));		
			}	

    		try {
    			
				for(int i=0;i<json_array.length();i++){
	    				
					json_array.getJSONObject(i).put("select", true);
		    	}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The blink follows the result, so selecting all on an empty list still stops it.
		if(onSelectCheck()){
			
			StartAnim();
			
		}else{
			
			StopAnim();
		}		
	}
	
	/**
	 * Rebuilds json_array from the unselected entries, stores it under "save", refreshes the list,
	 * resets the select-all button to "N" and stops the blink. An entry whose select flag is
	 * missing or null is also left out.
	 */
	public void onSelectDel(){
		
		try {
			
			JSONArray temp_array = new JSONArray();
			
			for(int i=0;i<json_array.length();i++){

				// keep only the entries that are not selected
				if(json_array.getJSONObject(i).isNull("select") == false &&
						json_array.getJSONObject(i).getBoolean("select") == false){

					temp_array.put(json_array.getJSONObject(i));						
				}
			}
			
			json_array = temp_array;
			
			edit.putString("save", json_array.toString());				
			edit.commit();	
			
			adapter.notifyDataSetChanged();
			btn_02.setTag("N");
			btn_02.setText("전체선택");
			StopAnim();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over json_array that reads it live on every call; getItem and getItemId both return
	 * the position itself. Its view fields are reassigned on every getView call and hold only the
	 * row most recently bound.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = LayoutInflater.from(mActivity);
		
		private CustomWidthScale item_img;
		private TextView item_title;
		private TextView item_time;
		private CustomButton play_btn;
		private LinearLayout lay_out;
		
		public ListAdapter() {

			// Replaces the inflater created from mActivity in the field initializer with one from
			// the application context.
			inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return json_array.length();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused and only inflated when none is offered.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.movies_item, parent, false);
			item_img = (CustomWidthScale) convertView.findViewById(R.id.item_img);
			item_title = (TextView) convertView.findViewById(R.id.item_title);
			item_time = (TextView) convertView.findViewById(R.id.item_time);
			play_btn = (CustomButton) convertView.findViewById(R.id.play_btn);
			lay_out = (LinearLayout) convertView.findViewById(R.id.lay_out);
			
			// The position is stored as a string tag so the click listener can find its entry.
			lay_out.setTag(String.valueOf(position));
			lay_out.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					try {
							
						// A tap flips the entry's select flag and its background between
						// transparent and orange, then updates the blink through onSelectCheck.
						if(json_array.getJSONObject(Integer.parseInt(v.getTag().toString())).getBoolean("select")){

							v.setBackgroundColor(Color.parseColor("#00000000"));
							json_array.getJSONObject(Integer.parseInt(v.getTag().toString())).put("select", false);
							
						}else{
							
							v.setBackgroundColor(Color.parseColor("#fcb415"));
							json_array.getJSONObject(Integer.parseInt(v.getTag().toString())).put("select", true);						
						}	
						
						if(onSelectCheck()){
							
							StartAnim();
							
						}else{
							
							StopAnim();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			// Records this row as the current view for the position, for onAllSelectList.
			array_list.set(position, lay_out);
			
			try {
					

				// The background is reset from the flag on every bind, since a recycled row keeps
				// the color of the entry it last showed.
				if(json_array.getJSONObject(position).getBoolean("select")){
					
					lay_out.setBackgroundColor(Color.parseColor("#fcb415"));
					
				}else{
					
					lay_out.setBackgroundColor(Color.parseColor("#00000000"));
				}
				
				// The title is rendered as HTML rather than plain text.
				item_title.setText(Html.fromHtml(json_array.getJSONObject(position).getString("movie_name")));
				item_time.setText(json_array.getJSONObject(position).getString("movie_time"));
				
				// Tags the play button with the position, read back in the activity's play_btn
				// case.
				play_btn.setTag(String.valueOf(position));
				play_btn.setOnClickListener((MoviesSaveActivity) mActivity);
				
				// Without movie_set_img, movie_img is loaded as a full URL; otherwise
				// movie_set_img is prefixed with json_post.domain_url. Both show movies_bg while
				// loading.
				if(json_array.getJSONObject(position).isNull("movie_set_img")){

					Picasso.with(mActivity).load(json_array.getJSONObject(position).getString("movie_img")).placeholder(R.drawable.movies_bg).into(item_img);			
				}else{		
					
					Picasso.with(mActivity).load(((MoviesSaveActivity) mActivity).json_post.domain_url+json_array.getJSONObject(position).getString("movie_set_img")).placeholder(R.drawable.movies_bg).into(item_img);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}
	
	/**
	 * Finishes with a slide-out transition in place of the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}
	
}
