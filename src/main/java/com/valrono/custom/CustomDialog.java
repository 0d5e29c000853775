/*
 * Shows a dialog-styled activity built from a JSON array of ads passed in the intent's data extra,
 * with the type extra choosing the layout: start and noti show one button, and any other type
 * shows two. For noti, the first object's title, text, optional link button and optional image are
 * shown. For other types, a single ad appears as one clickable image and several ads appear in a
 * ViewPager under a row of dots. onCreate fills json_array, which onClick and the inner
 * PagerAdapter then read by index, and each ad's VIEW and CLICK events go to json_post.AppAdLog
 * with its ad_idx.
 */
package com.valrono.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.valrono.MainActivity;
import com.valrono.valrono.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("InflateParams")
public class CustomDialog extends Activity implements View.OnClickListener{

	RelativeLayout btn_00_layout, btn_01_layout, btn_02_layout, img_layout;
	Button btn_01, btn_02;
	TextView title_layout, text_layout;
	ImageView img_view;
	ProgressBar img_progressBar;
	ViewPager img_pager;
	TextView img_pager_dot;
	
	/**
	 * Starts as an empty array, so if the data extra fails to parse, getCount returns zero and
	 * index reads throw JSONException, which the callers catch.
	 */
	JSONArray json_array = new JSONArray(); 
	/**
	 * Created in onCreate with this activity and used for two things: the domain_url prefix for
	 * image paths and the AppAdLog event calls.
	 */
	JSON_POST json_post;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Dims whatever is behind this activity to 40 percent, so it looks like a dialog over the
		// previous screen.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();  
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		layoutParams.dimAmount = 0.4f;  
		getWindow().setAttributes(layoutParams);  
          
		setContentView(R.layout.dialog_alert);
		json_post = new JSON_POST(CustomDialog.this);
		
		btn_00_layout = (RelativeLayout)findViewById(R.id.btn_00_layout);
		btn_01_layout = (RelativeLayout)findViewById(R.id.btn_01_layout);
		btn_02_layout = (RelativeLayout)findViewById(R.id.btn_02_layout);
		img_layout = (RelativeLayout)findViewById(R.id.img_layout);
		
		img_view = (ImageView)findViewById(R.id.img_view);
		img_progressBar = (ProgressBar)findViewById(R.id.img_progressBar);
		img_pager = (ViewPager)findViewById(R.id.img_pager);
		img_pager_dot = (TextView)findViewById(R.id.img_pager_dot);
		
		btn_01 = (Button)findViewById(R.id.btn_01);
		btn_02 = (Button)findViewById(R.id.btn_02);
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);

		btn_01.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		btn_02.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));

		title_layout = (TextView)findViewById(R.id.title_layout);
		text_layout = (TextView)findViewById(R.id.text_layout);
		title_layout.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		text_layout.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));

		// Expects a type extra: start and noti keep only btn_01 with a single label, and every
		// other value shows both buttons.
		if(getIntent().getStringExtra("type").equals("start") || getIntent().getStringExtra("type").equals("noti")) {
			btn_00_layout.setVisibility(View.VISIBLE);
			btn_02_layout.setVisibility(View.GONE);
			btn_00_layout.setVisibility(View.GONE);
			if(getIntent().getStringExtra("type").equals("noti")) btn_01.setText("확인");
			else btn_01.setText("다음에 볼께요.");
		}else{
			btn_00_layout.setVisibility(View.VISIBLE);
			btn_02_layout.setVisibility(View.VISIBLE);
			btn_00_layout.setVisibility(View.VISIBLE);
			btn_01.setText("취소");
			btn_02.setText("종료");
		}
		
		try {
			// Parses the data extra as a JSON array; any parse error or missing key jumps to the
			// catch at the end and skips the rest of the setup.
			json_array = new JSONArray(getIntent().getStringExtra("data"));
			if(getIntent().getStringExtra("type").equals("noti")){
				title_layout.setVisibility(View.VISIBLE);
				title_layout.setText(json_array.getJSONObject(0).getString("ad_title"));
				if(json_array.getJSONObject(0).isNull("ad_text")){
					text_layout.setVisibility(View.GONE);
				}else{
					text_layout.setVisibility(View.VISIBLE);
					text_layout.setText(json_array.getJSONObject(0).getString("ad_text"));
				}
				
				// The link button is added only when ad_url_a is present and starts with http,
				// which also accepts https.
				if(!json_array.getJSONObject(0).isNull("ad_url_a") && json_array.getJSONObject(0).getString("ad_url_a").startsWith("http")){
					btn_02_layout.setVisibility(View.VISIBLE);
					btn_00_layout.setVisibility(View.VISIBLE);
					btn_02.setText("링크이동");
					// Stores the URL on the button so that onClick can tell a link button apart
					// from the plain two-button exit case.
					btn_02.setTag(json_array.getJSONObject(0).getString("ad_url_a"));
				}
				
				if(json_array.getJSONObject(0).isNull("ad_file")) img_layout.setVisibility(View.GONE);
				else{
					img_layout.setVisibility(View.VISIBLE);
					
					// Posted so it runs after layout, when getWidth is no longer zero; it sets a
					// 3:2 box, for example a width of 900 px gives a height of 600 px.
					img_layout.post(new Runnable() { 
				         @Override 
				         public void run() { 
				             ViewGroup.LayoutParams params = img_layout.getLayoutParams();
				             params.height = (int) (img_layout.getWidth() * 0.66666666666f);
				             img_layout.setLayoutParams(params);
				         }
				    });
					
					// The image address is domain_url followed by the ad's ad_file path, with
					// itme_bg shown while it loads.
					Picasso.with(this)
					.load(json_post.domain_url+json_array.getJSONObject(0).getString("ad_file"))
					.placeholder(R.drawable.itme_bg).into(img_view);
				}
			}else{
				title_layout.setVisibility(View.GONE);
				text_layout.setVisibility(View.GONE);

				// Same deferred 3:2 sizing as the noti branch, applied before the code knows
				// whether it will show one image or a pager.
				img_layout.post(new Runnable() { 
			         @Override 
			         public void run() { 
			             ViewGroup.LayoutParams params = img_layout.getLayoutParams();
			             params.height = (int) (img_layout.getWidth() * 0.66666666666f);
			             img_layout.setLayoutParams(params);
			         }
			    });
				
				// Exactly one ad shows as a plain image; any other count, including zero, takes
				// the pager branch.
				if(json_array.length() == 1) {
					img_layout.setVisibility(View.VISIBLE);
					img_view.setVisibility(View.VISIBLE);
					img_progressBar.setVisibility(View.VISIBLE);
					img_pager.setVisibility(View.GONE);
					img_pager_dot.setVisibility(View.GONE);
					
					Picasso.with(this)
						.load(json_post.domain_url+json_array.getJSONObject(0).getString("ad_file"))
						.placeholder(R.drawable.itme_bg).into(img_view);
					
					// Makes the image clickable only when it has an http link, which is why the
					// img_view case in onClick finds a tag.
					if(!json_array.getJSONObject(0).isNull("ad_url_a") && json_array.getJSONObject(0).getString("ad_url_a").startsWith("http")){
						img_view.setTag(json_array.getJSONObject(0).getString("ad_url_a"));
						img_view.setOnClickListener(this);
					}
					// The single ad is logged as VIEW once, when the dialog opens.
					json_post.AppAdLog(json_array.getJSONObject(0).getString("ad_idx"), "VIEW");
				}else{
					img_layout.setVisibility(View.VISIBLE);
					img_view.setVisibility(View.GONE);
					img_progressBar.setVisibility(View.GONE);
					img_pager.setVisibility(View.VISIBLE);
					img_pager_dot.setVisibility(View.VISIBLE);
					
					// Builds one dot per ad with the first one filled; for three ads this gives
					// ●○○.
					String sDot = "";
					for(int i=0; i < json_array.length(); i++){
						if(i == 0) sDot = sDot + "●";
						else sDot = sDot + "○";
					}
					json_post.AppAdLog(json_array.getJSONObject(0).getString("ad_idx"), "VIEW");
					img_pager_dot.setText(sDot);
					
					// Marks the first ad as already logged, because it was logged two lines above,
					// so that selecting page 0 again does not log it a second time.
					json_array.getJSONObject(0).put("ad_send", "Y");
					img_pager.setAdapter(new PagerAdapter(this));
					img_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {
							String sDot = "";
							for(int i=0; i < json_array.length(); i++){
								if(i == position) {
									try {
										// An ad is logged only while its ad_send flag is missing
										// or not Y, so swiping back and forth logs each ad at most
										// once per dialog.
										if(json_array.getJSONObject(position).isNull("ad_send") || !json_array.getJSONObject(position).getString("ad_send").equals("Y")){
											json_post.AppAdLog(json_array.getJSONObject(position).getString("ad_idx"), "VIEW");
											json_array.getJSONObject(position).put("ad_send", "Y");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Rebuilds the dots with the filled one at the selected
									// position; for position 2 of 3 this gives ○○●.
									sDot = sDot + "●";
								}else sDot = sDot + "○";
							}
							img_pager_dot.setText(sDot);
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves btn_01, btn_02 and the single-ad image, chosen by view id.
		switch(view.getId()){
		case R.id.btn_01:
			if(getIntent().getStringExtra("type").equals("noti")){
				try {
					// In noti mode, dismissing saves the first ad's ad_idx in the private Noti
					// preferences under the key Noti; commit writes it synchronously.
					SharedPreferences.Editor editor = getSharedPreferences("Noti", Activity.MODE_PRIVATE).edit();
					editor.putString("Noti", json_array.getJSONObject(0).getString("ad_idx"));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			finish();
			overridePendingTransition(R.anim.anim_translate, R.anim.activity_no_change);   
			
			break;
		case R.id.btn_02:
			if(getIntent().getStringExtra("type").equals("noti")){
				try {
					SharedPreferences.Editor editor = getSharedPreferences("Noti", Activity.MODE_PRIVATE).edit();
					editor.putString("Noti", json_array.getJSONObject(0).getString("ad_idx"));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			finish();
			
			// The tag is set only in noti mode with an http link, so there this opens the link in
			// a viewer. Otherwise the button is the exit button, and it also finishes
			// MainActivity.mActivity.
			if(btn_02.getTag() != null){
				finish();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(btn_02.getTag().toString()));
				startActivity(i);
			}else{
				MainActivity.mActivity.finish();
			}
			break;
		case R.id.img_view:
			if(img_view.getTag() != null){
				try {
					// Logs a CLICK for the single ad, then closes the dialog and hands its URL to
					// whatever app handles ACTION_VIEW.
					json_post.AppAdLog(json_array.getJSONObject(0).getString("ad_idx"), "CLICK");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(img_view.getTag().toString()));
				startActivity(i);
			}
			break;
		}
	}
	
	/**
	 * Supplies one page per entry in the outer json_array and reads json_post and finish from the
	 * enclosing activity.
	 */
	public class PagerAdapter extends android.support.v4.view.PagerAdapter implements View.OnClickListener{
		private LayoutInflater mInflater;
		private Context mContext;
		
		public PagerAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			return json_array.length();
		}
		
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// instantiateItem returns the inflated page view itself as its key, so identity
			// comparison is enough here.
			return v == obj;
		}
		
		@Override
		public Object instantiateItem(View pager, int position) {
			View v = null;
			// Each page is inflated fresh from ad_item, with no parent, and is added to the pager
			// by hand below.
			v = mInflater.inflate(R.layout.ad_item, null);
			
			try {
				ImageView item_img = (ImageView)v.findViewById(R.id.item_img);
				Picasso.with(mContext)
					.load(json_post.domain_url+json_array.getJSONObject(position).getString("ad_file"))
					.placeholder(R.drawable.itme_bg).into(item_img);
				
				if(!json_array.getJSONObject(position).isNull("ad_url_a") && json_array.getJSONObject(position).getString("ad_url_a").startsWith("http")){
					// The tag holds the page position as a boxed Integer, which onClick casts back
					// to read that ad's index and URL.
					item_img.setTag(position);
					item_img.setOnClickListener(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			((ViewPager)pager).addView(v, 0);
			
			return v;
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager)pager).removeView((View)view);
		}

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.item_img:
				if(view.getTag() != null){
					try {
						// Logs a CLICK for the tapped ad, closes the dialog and opens that ad's
						// ad_url_a; a JSON error skips the remaining steps.
						json_post.AppAdLog(json_array.getJSONObject((int)view.getTag()).getString("ad_idx"), "CLICK");
						finish();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(json_array.getJSONObject((int)view.getTag()).getString("ad_url_a")));
						startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
}
