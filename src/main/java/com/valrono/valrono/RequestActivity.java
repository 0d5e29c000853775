/*
 * Shows a list of board posts loaded from the server, with an ad banner, a back button and a
 * button that opens the write screen. InitView fetches the data through json_post.RequestLoad on a
 * worker thread. It then posts back to the main thread through mHandler, where json_array is
 * replaced by the "List" array and the adapter is refreshed. InitView runs both in onCreate and in
 * onRestart, so the list reloads when the user returns from the write or detail screens. Tapping a
 * row opens the detail screen with that row's board_index.
 */
package com.valrono.valrono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.JSON_POST;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	CustomButton back_btn;
	CustomButton write_btn;
	TextView title_text;

	Handler mHandler = new Handler();
	JSON_POST json_post;
	JSONObject json_object;
	/**
	 * Starts empty, so the list shows no rows before the first load. Each load replaces it whole
	 * rather than appending.
	 */
	JSONArray json_array = new JSONArray();

	ListView listView;
	ListAdapter adapter;

	// 광고
	AdView mAdView;

	@Override
	public void onRestart()
	{
		super.onRestart();
		// Reloads when the activity comes back from the stopped state, e.g. after a new request is
		// written.
		InitView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);

		json_post = new JSON_POST(this);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = (AdView)findViewById(R.id.ad_view);
		mAdView.loadAd(adRequest);

		back_btn = (CustomButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		write_btn = (CustomButton) findViewById(R.id.write_btn);
		write_btn.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
		title_text.setText("요청하기");

		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.alpha(0));
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		InitView();
	}

	public void InitView()
	{
		// Without a network only the timeout dialog is shown, and the current list is kept.
		if(json_post.isNet() == true)
		{
			json_post.LoadDialog_start("Loading..");
			new Thread(new Runnable()
			{
				public void run()
				{
					// The result is held in a field because the posted runnable reads it after
					// this thread sets it.
					json_object = json_post.RequestLoad();

					// The adapter must be updated on the main thread; mHandler is created with the
					// activity, so it posts there.
					mHandler.post(new Runnable()
					{
						public void run()
						{
							json_post.LoadDialog_stop();
							// On a null result the dialog still closes and the previous list
							// stays.
							if(json_object == null) return;

							try
							{
								// If "List" is missing, the exception is caught and the old list
								// is kept.
								json_array = json_object.getJSONArray("List");
								adapter.notifyDataSetChanged();
							}
							catch (JSONException e)
							{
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

			case R.id.write_btn :
				startActivity(new Intent(this, RequestWritActicity.class));
				overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
				break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			Intent intent = new Intent(this, RequestDetailActivity.class);
			// The row position is used directly as the index into json_array. If board_index is
			// missing, the exception skips the navigation.
			intent.putExtra("board_index", json_array.getJSONObject(position).getString("board_index"));
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
	}

	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = LayoutInflater.from(RequestActivity.this);

		@Override
		public int getCount() {
			// The row count follows whichever array the last load set.
			return json_array.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the JSON item; the click handler reads json_array itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are recycled, so every field is set again here. The badge visibility is set in
			// both branches, so a reused row never keeps the previous row's badge.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.request_item, parent, false);

			try
			{
				JSONObject item = json_array.getJSONObject(position);

				((TextView) convertView.findViewById(R.id.text_title)).setText(item.getString("board_title"));
				((TextView) convertView.findViewById(R.id.creat_text)).setText(item.getString("board_creat"));

				// 공지 표시
				if(item.getString("board_type").equals("A"))
					convertView.findViewById(R.id.bg_text).setVisibility(View.VISIBLE);
				else
					convertView.findViewById(R.id.bg_text).setVisibility(View.GONE);
			}
			catch (JSONException e)
			{
				// If a field is missing, the row keeps whatever the earlier setText calls or the
				// recycled view left.
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
