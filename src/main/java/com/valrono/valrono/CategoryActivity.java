/*
 * Shows a two-column list of categories fetched from the server for the category_type passed in
 * the intent, filters it by typed or spoken text, and opens MoviesActivity for a tapped category.
 * InitView checks the network, runs json_post.CategoryLoad on a worker thread, then posts back
 * through mHandler to store the "List" array in json_array and hand it to the adapter. json_array
 * always holds the full list, and onTextChanged points the adapter at either it or a filtered copy
 * from Search_arrray. The static mActivity refers to the live instance, and the adapter uses it
 * for the Picasso context, domain_url and the click listener. Pull-to-refresh and onRestart clear
 * the search box and reload.
 */
package com.valrono.valrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.CustomTextView;
import com.valrono.custom.CustomWidthScale;
import com.valrono.custom.JSON_POST;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, pull-to-refresh and search-text listener, so each of these
 * callbacks is routed into the methods below.
 */
@SuppressLint("DefaultLocale")
public class CategoryActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,TextWatcher{

	AdView mAdView;
	CustomButton back_btn;
	CustomButton setting_btn;
	
	TextView title_text;
	CustomButton mic_btn;
	
	/**
	 * Last server response; it is written on the worker thread and read in the runnable posted
	 * back to the UI thread.
	 */
	JSONObject json_object;
	/**
	 * Full, unfiltered category list; it starts empty so the adapter shows zero rows until the
	 * first load finishes, and searches always filter this array.
	 */
	JSONArray  json_array= new JSONArray();
	/**
	 * Rebuilt from scratch on each Search_arrray call.
	 */
	JSONArray  json_search;
	
	/**
	 * Created with the activity during construction, so runnables posted from the worker thread
	 * run on the main thread, where views may be touched.
	 */
	Handler mHandler = new Handler();
	SwipeRefreshLayout swipe_refresh_layout;
	ListView listView;
	ListAdapter adapter;
	JSON_POST json_post;
	
	String category_type; 

	EditText search_edit;
	/**
	 * Set in onCreate and onRestart and cleared in onDestroy; ListAdapter casts it to
	 * CategoryActivity to reach json_post and to register this activity as the click listener.
	 */
	public static Activity mActivity;
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mActivity = null;

		// When PlayerMask.mContext is set, closing this screen calls its onStopHidden, hides its
		// lock view and stops the PlayerMask service.
		if(PlayerMask.mContext !=null){
			((PlayerMask)PlayerMask.mContext).onStopHidden();		
			((PlayerMask)PlayerMask.mContext).lock.setVisibility(View.GONE);
			stopService(new Intent(this,PlayerMask.class));
		}
	}
	
	@Override
	public void onRestart()
	{
	    super.onRestart();
	    mActivity = this;
	    // Returning to this screen reloads the list, and onRefresh also empties the search box.
	    onRefresh();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		mActivity = this;
		json_post = new JSON_POST(this);
		// Passed unchanged to CategoryLoad on every load.
		category_type =  getIntent().getStringExtra("category_type");	
		
		
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		mAdView = (AdView) this.findViewById(R.id.ad_view);
		mAdView.loadAd(adRequest);
		
		back_btn = (CustomButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		setting_btn = (CustomButton)findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		
		title_text   = (TextView)findViewById(R.id.title_text);
		title_text.setTypeface(Typeface.createFromAsset(getAssets(),"NanumPen.ttf"));
		title_text.setText(getIntent().getStringExtra("menu_name"));
		
		swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout); 
		swipe_refresh_layout.setOnRefreshListener(this);
		
		listView = (ListView)findViewById(R.id.listView);	
		// Color.alpha(0) evaluates to 0, giving a fully transparent cache colour hint.
		listView.setCacheColorHint(Color.alpha(0));
		listView.setSelector(android.R.color.transparent);
		
		// The adapter starts on the still-empty json_array; later loads swap its array through
		// setJsonArray.
		adapter =new ListAdapter(json_array);
		listView.setAdapter(adapter);
		
		mic_btn = (CustomButton)findViewById(R.id.mic_btn);
		mic_btn.setOnClickListener(this);
				
		search_edit = (EditText)findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(this);

		search_edit.setOnKeyListener(new View.OnKeyListener() {    
	        @Override     
	        public boolean onKey(View v, int keyCode, KeyEvent event) {    
	        	// When Enter-Key is pressed
	            if (keyCode == KeyEvent.KEYCODE_ENTER)    
	            {      
	            	// The keyboard is hidden only on key release; both branches return false, so
	            	// the EditText still receives the Enter key.
	            	if(event.getAction() == KeyEvent.ACTION_UP){		            		
	            		Hidden_keyborad();
		            }
	            	return false;
	            }    
	            return false;    
	       }    
	    });   
		
		InitView();		
	}
	
	public void InitView(){		
		// Without a network connection no request is made: a timeout dialog is shown and the
		// refresh spinner is stopped.
		if(json_post.isNet())
		{
			json_post.LoadDialog_start("Loading..");
			
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	
	            	// The blocking network call runs off the UI thread, and its result goes into a
	            	// field for the posted runnable to read.
	            	json_object = json_post.CategoryLoad(category_type);	 		          	
		              mHandler.post(new Runnable() {
		                    @SuppressWarnings("deprecation")
							@Override
		                    public void run() {
		                    	json_post.LoadDialog_stop();
		                    	// The dialog and spinner are stopped before the null check, so
		                    	// they also end when the load fails.
		                    	swipe_refresh_layout.setRefreshing(false);
		                    	
		                    	// A null response leaves the current list on screen unchanged.
		                    	if(json_object==null)return;
			            			try {
			            				// json_array is replaced rather than merged, so later
			            				// searches filter the new list.
			            				json_array 	  		  = json_object.getJSONArray("List");								
										adapter.setJsonArray(json_array);
										adapter.notifyDataSetChanged();
								
		                    	} catch (JSONException e) {
			            				e.printStackTrace();
			            			}			            			
		                    }
		                 });	 
		              }
	        }).start();	       
	            
		}else{
			json_post.TimeoutDialog();
			swipe_refresh_layout.setRefreshing(false);
		}
		
	}
	
	public void onRefresh() {		
		// Emptying the text fires onTextChanged with length 0, which restores the full list before
		// reloading.
		search_edit.setText("");
		Hidden_keyborad();
		InitView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:			
			onBackPressed();			
			break;
		case R.id.setting_btn:				
			startActivity(new Intent(this,SettingActivity.class));
			this.overridePendingTransition(R.anim.activity_in_r,R.anim.activity_no_change);			
			break;
			
		case R.id.mic_btn:			
			// Voice search uses request code 1, which onActivityResult matches.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);                                                         
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM ); 
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "검색어를 말하세요."); 
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);            
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());                     
			startActivityForResult(intent, 1);			
			break;	
			
			//-카테고리클릭
		case R.id.item_btn_2:
		// Both cells tag their button with the item's JSON text in getView. If parsing it fails,
		// MoviesActivity still starts, just without the extras.
		case R.id.item_btn_1:				
			Intent intent2 = new Intent(this,MoviesActivity.class);
			try {
				JSONObject item = new JSONObject(v.getTag().toString());					
				intent2.putExtra("category_index",item.getString("category_index"));
				intent2.putExtra("category_name",item.getString("category_name"));
				
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
			
			startActivity(intent2);
			this.overridePendingTransition(R.anim.activity_in_r,R.anim.activity_no_change);			
			break;	

		}
	}
		
	protected void onActivityResult (int requestCode,  int resultCode,  Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
           case 1: 
               // Only a successful recognition is used. The best match is appended to, not
               // substituted for, the search text, and the append triggers onTextChanged
               // filtering.
               if (resultCode == RESULT_OK)                                                       
               {
                   // 인식된 음성을 리스트 형식으로 받아옴
                   ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                   // 첫번째 인덱스에 가장 유사도가 높은 글자로 된 텍스트가 넘어옴
                   search_edit.append(text.get(0));
               }
               break;
		 }
	}

	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.activity_no_change,R.anim.activity_out_l);		
	}
		
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Empty text shows the full list; any other text shows a filtered copy.
		if(s.length()==0){
			//검색안함
			adapter.setJsonArray(json_array);
			adapter.notifyDataSetChanged();
		}else{
			//검색함
			adapter.setJsonArray(Search_arrray(s.toString()));
			adapter.notifyDataSetChanged();			
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Case-insensitive substring match on category_name. Pattern.quote makes the typed text
	 * literal, so characters such as "." or "(" match only themselves. For example, "ac" keeps
	 * "Action" because "action" matches ".*\Qac\E.*". An item without category_name is logged and
	 * skipped.
	 */
	public JSONArray Search_arrray(String search_str){
		
		json_search = new JSONArray();
		
		for(int i=0,len=json_array.length() ; i < len ; i++){	
			try {
				if(json_array.getJSONObject(i).getString("category_name").toLowerCase().matches(".*" + Pattern.quote(search_str.toLowerCase()) + ".*")){
					
					json_search.put(json_array.getJSONObject(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }		
        return json_search;
	}	
	
	//키보드 숨기기 	
	public void Hidden_keyborad(){
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		
	    View v = getCurrentFocus();
	    // With no focused view there is no window token, so nothing is hidden.
	    if (v == null)
	        return;
	    mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Each row holds two categories: row p shows items 2p and 2p+1.
	 */
	private class ListAdapter extends BaseAdapter
	{	
		private LayoutInflater inflater;		
		private Button item_btn_1;
		
		private CustomWidthScale item_img_1;
		private CustomTextView item_text_1;
		private TextView item_count_1;
		
		private Button item_btn_2;		
		private CustomWidthScale item_img_2;
		private CustomTextView item_text_2;
		private TextView item_count_2;
		
		private RelativeLayout top_margin;
		private RelativeLayout bottom_margin;
		
		/**
		 * Holds either json_array itself or a search result, by reference. setJsonArray only
		 * reassigns it, so callers must call notifyDataSetChanged afterwards.
		 */
		private JSONArray list_json_array;
		
		public ListAdapter(JSONArray json_array)
		{	
			list_json_array = json_array;		
			inflater = LayoutInflater.from(mActivity);			
			inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		}	
		
		public void setJsonArray(JSONArray json_array){
			list_json_array = json_array;
		}		
		
		@Override
		public int getCount() {
			// Two categories per row
			return  (int)Math.ceil(list_json_array.length()/2.0);		
		}

		@Override
		public Object getItem(int position) {
			// The position stands in for the item; getView reads its data straight from
			// list_json_array.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View itemlay, ViewGroup parent) 
		{ 
			// A recycled row is reused as is. Its child views are looked up again on every call
			// and kept in the adapter's fields.
			if (itemlay == null) {	
				itemlay = inflater.inflate(R.layout.category_item, parent, false);
			} 									
			//데이터 삽입
			item_img_1 	  = (CustomWidthScale)itemlay.findViewById(R.id.item_img_1);
			item_img_2 	  = (CustomWidthScale)itemlay.findViewById(R.id.item_img_2);
			
			item_text_1   = (CustomTextView)itemlay.findViewById(R.id.item_text_1);
			item_text_2   = (CustomTextView)itemlay.findViewById(R.id.item_text_2);
			
			item_btn_1    = (Button)itemlay.findViewById(R.id.item_btn_1);
			item_btn_2    = (Button)itemlay.findViewById(R.id.item_btn_2);	
			
			top_margin   = (RelativeLayout)itemlay.findViewById(R.id.top_margin);
			bottom_margin   = (RelativeLayout)itemlay.findViewById(R.id.bottom_margin);
			
			item_count_1   = (TextView)itemlay.findViewById(R.id.item_count_1);
			item_count_2   = (TextView)itemlay.findViewById(R.id.item_count_2);
			
			// With more than 3 rows, the first row gets the top margin, the last row gets the
			// bottom margin and the rest get neither. With 3 or fewer rows, only the last row gets
			// the bottom margin. For example, 7 items make 4 rows: row 0 shows the top margin and
			// row 3 the bottom margin. A single row counts as the last row.
			if((int)Math.ceil(list_json_array.length()/2.0)>3){				
				if((int)Math.ceil(list_json_array.length()/2.0)==position+1){
					top_margin.setVisibility(View.GONE);
					bottom_margin.setVisibility(View.VISIBLE);
				}else{
					if(position+1==1){
						top_margin.setVisibility(View.VISIBLE);
						bottom_margin.setVisibility(View.GONE);
					}else{
						top_margin.setVisibility(View.GONE);
						bottom_margin.setVisibility(View.GONE);
					}
				}
							
			}else{
				
				if((int)Math.ceil(list_json_array.length()/2.0)==position+1){
					top_margin.setVisibility(View.GONE);
					bottom_margin.setVisibility(View.VISIBLE);		
				}else{					
					top_margin.setVisibility(View.GONE);
					bottom_margin.setVisibility(View.GONE);					
				}
				
			}
			
			try {

				// The image URL is json_post.domain_url followed by category_img, with category_bg
				// shown until it loads.
				Picasso.with(mActivity)
				.load(((CategoryActivity)mActivity).json_post.domain_url
				+list_json_array.getJSONObject(position*2).getString("category_img"))
				.placeholder(R.drawable.category_bg)
				.into(item_img_1);
				
				item_text_1 .setText(list_json_array.getJSONObject(position*2).getString("category_name"));
				item_count_1 .setText(list_json_array.getJSONObject(position*2).getString("movie_count"));
				
				// The whole item's JSON is stored so that onClick can read category_index and
				// category_name.
				item_btn_1 .setTag(list_json_array.getJSONObject(position*2).toString());
				item_btn_1 .setOnClickListener((CategoryActivity)mActivity);
				
				//-둘째줄
				if(!list_json_array.isNull(position*2+1)){
					
					itemlay.findViewById(R.id.item_layout_2).setVisibility(View.VISIBLE);
					item_btn_2 .setVisibility(View.VISIBLE);
					
					Picasso.with(mActivity)
					.load(((CategoryActivity)mActivity).json_post.domain_url
					+list_json_array.getJSONObject(position*2+1).getString("category_img"))
					.placeholder(R.drawable.category_bg)
					.into(item_img_2);
					
					item_text_2 .setText(list_json_array.getJSONObject(position*2+1).getString("category_name"));
					item_count_2 .setText(list_json_array.getJSONObject(position*2+1).getString("movie_count"));
					
					item_btn_2 .setTag(list_json_array.getJSONObject(position*2+1).toString());
					item_btn_2 .setOnClickListener((CategoryActivity)mActivity);	
					
				}else{					
					// INVISIBLE keeps the cell's space in the layout, and clearing the listener
					// stops a recycled button from opening the item it showed before.
					itemlay.findViewById(R.id.item_layout_2).setVisibility(View.INVISIBLE);					
					item_btn_2 .setVisibility(View.INVISIBLE);
					item_btn_2 .setOnClickListener(null);					
				}				
				
			} catch (JSONException e) {
				// A JSON error is only logged, leaving the row partly filled.
				e.printStackTrace();
			}	
			
			return itemlay;
		}
	}
	
	
}
