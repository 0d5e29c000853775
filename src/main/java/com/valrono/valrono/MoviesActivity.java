/*
 * Shows the movies of one category, fetched as JSON through JSON_POST, and lets the user mark rows
 * to play them in PlayerActivity or pass them to MoviesSaveActivity. InitView loads the list on a
 * worker thread and posts the result back through mHandler, where json_array is replaced and each
 * entry gets a "select" flag of false. ListAdapter draws rows from json_array and records each row
 * layout in array_list, which must keep one slot per entry. Row taps, select-all and save change
 * the "select" flags, and onSelectCheck then drives StartAnim or StopAnim so the play-selected
 * control blinks while anything is marked. When the "timer" preference is "Y", playback first asks
 * for a timer in 5-minute steps up to the total running time.
 */
package com.valrono.valrono;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrono.custom.CustomButton;
import com.valrono.custom.CustomTextView;
import com.valrono.custom.CustomWidthScale;
import com.valrono.custom.JSON_POST;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MoviesActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	CustomButton back_btn, setting_btn;
	CustomTextView title_text;

	AdView mAdView;
	SwipeRefreshLayout swipe_refresh_layout;

	ListView listView;
	ListAdapter adapter;
	RelativeLayout btn_1_layout;
	Button btn_01, btn_02, btn_03;
	ImageView img_01, img_02, img_03;
	Animation animBlink;

	/**
	 * Static pointer to the live instance: set in onCreate and onRestart and cleared in onDestroy.
	 * The adapter's inflater, Picasso loads and the dialogs read it, so they rely on it being
	 * non-null while this screen is in use.
	 */
	public static Activity mActivity;

	JSON_POST json_post;
	/**
	 * Written by the worker thread in InitView and read only inside the runnable that thread
	 * posts, so the read happens after the write.
	 */
	JSONObject json_object;
	Handler mHandler = new Handler();

	// SharedPreferences
	SharedPreferences preference;
	/**
	 * Current movie list. getView reads "select" with getBoolean, so every entry must have that
	 * key, which InitView adds, before the adapter draws it.
	 */
	JSONArray json_array = new JSONArray();
	JSONArray json_save = new JSONArray();
	/**
	 * timer_str is the label picked in the timer dialog and is sent as the "timer" extra; an empty
	 * string is what "설정 안함" sends. category_index comes from the launching intent and selects
	 * what MoviesLoad fetches.
	 */
	String timer_str = "", category_index;
	/**
	 * Set once the blink has started, so repeated StartAnim calls don't restart the animation on
	 * every tap.
	 */
	boolean ani_bool = false;
	/**
	 * One slot per json_array entry, filled by getView with the row layout last bound to that
	 * position, so onAllSelectList can recolor rows on screen without a rebind.
	 */
	ArrayList<LinearLayout> array_list = new ArrayList<LinearLayout>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity = null;
	}

	/**
	 * On return to this screen, clears the blink and, if PlayerMask.mContext is set, calls its
	 * onStopHidden, hides its lock view and stops the PlayerMask service.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		mActivity = this;
		StopAnim();
		if (PlayerMask.mContext != null) {
			((PlayerMask) PlayerMask.mContext).onStopHidden();
			((PlayerMask) PlayerMask.mContext).lock.setVisibility(View.GONE);
			stopService(new Intent(this, PlayerMask.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movies);

		mActivity = this;
		json_post = new JSON_POST(this);
		// Both "category_index" and "category_name" are expected as string extras from the caller.
		category_index = getIntent().getStringExtra("category_index");
		preference = getSharedPreferences("Setting", MODE_PRIVATE);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = (AdView) findViewById(R.id.ad_view);
		mAdView.loadAd(adRequest);

		back_btn = (CustomButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		setting_btn = (CustomButton) findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);

		title_text = (CustomTextView) findViewById(R.id.title_text);
		title_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"NanumPen.ttf"));
		title_text.setText(getIntent().getStringExtra("category_name"));

		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.alpha(0));
		adapter = new ListAdapter();
		listView.setAdapter(adapter);

		btn_1_layout = (RelativeLayout) findViewById(R.id.btn_1_layout);
		btn_01 = (Button) findViewById(R.id.btn_01);
		btn_02 = (Button) findViewById(R.id.btn_02);
		// Starting tag for the select-all toggle; onAllSelectList compares it with "Y", so it must
		// be set before the first click.
		btn_02.setTag("N");
		btn_03 = (Button) findViewById(R.id.btn_03);
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		btn_01.setTypeface(Typeface.createFromAsset(getAssets(),
				"NanumPen.ttf"));
		btn_02.setTypeface(Typeface.createFromAsset(getAssets(),
				"NanumPen.ttf"));
		btn_03.setTypeface(Typeface.createFromAsset(getAssets(),
				"NanumPen.ttf"));

		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		img_01.setOnClickListener(this);
		img_02.setOnClickListener(this);
		img_03.setOnClickListener(this);

		// Called last because the posted callback in InitView uses the adapter and swipe layout
		// created above.
		InitView();
	}

	public void InitView() {
		// When isNet() is false no request is made; the timeout dialog is shown and the
		// pull-to-refresh spinner is stopped so it doesn't spin forever.
		if (json_post.isNet()) {
			json_post.LoadDialog_start("Loading..");
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Runs off the UI thread; the views are touched only in the runnable posted
					// below.
					json_object = json_post.MoviesLoad(category_index);

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							json_post.LoadDialog_stop();
							swipe_refresh_layout.setRefreshing(false);
							// On a null result the dialog and spinner are already dismissed and
							// the previous list stays as it was.
							if (json_object == null)
								return;
							try {

								json_array = json_object.getJSONArray("List");
								// Rebuilt as nulls with the same length as json_array, because
								// getView calls array_list.set(position, ...), which fails if the
								// list is shorter than the adapter count.
								array_list = new ArrayList<LinearLayout>();
								for (int i = 0; i < json_array.length(); i++) {
									array_list.add(null);
									// Every entry starts unselected after a load or refresh, which
									// also gives getView the "select" key it needs.
									json_array.getJSONObject(i).put("select",
											false);
								}

								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} else {
			json_post.TimeoutDialog();
			swipe_refresh_layout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		InitView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.setting_btn:
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.activity_in_r,
					R.anim.activity_no_change);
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
			onSaveSelectList();
			break;

		case R.id.play_btn:
			// The button's tag is the row position stored as text in getView, used here to find
			// that entry's "movie_url".
			try {
				final String[] play_url = new String[] { json_array
						.getJSONObject(
								Integer.parseInt(view.getTag().toString()))
						.getString("movie_url") };

				// With the wifi-only preference on and no Wi-Fi reported, the user gets the
				// warning dialog and playback does not start.
				if (preference.getString("wifi", "N").equals("Y")) {
					if (!json_post.isWifi()) {
						onWifiCheck();
						break;
					}
				}

				if (preference.getString("timer", "N").equals("Y")) {
					timer_str = "";
					long sec = 0;
					String temp = json_array.getJSONObject(
							Integer.parseInt(view.getTag().toString()))
							.getString("movie_time");
					// movie_time (h:m:s, m:s, s) 을 초 단위로 변환
					String[] temp_arr = temp.split(":");
					// Example: "1:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds; "4:30" gives 270;
					// a single field is taken as seconds.
					if (temp_arr.length == 3) {
						sec += Long.parseLong(temp_arr[2]);
						sec += Long.parseLong(temp_arr[1]) * 60;
						sec += Long.parseLong(temp_arr[0]) * 60 * 60;
					} else if (temp_arr.length == 2) {
						sec += Long.parseLong(temp_arr[1]);
						sec += Long.parseLong(temp_arr[0]) * 60;
					} else if (temp_arr.length == 1) {
						sec += Long.parseLong(temp_arr[0]);
					}

					// 5분 단위 항목 + 마지막 항목은 재생 완료 후 종료
					int min = (int) Math.floor(Math.floor(sec / 60) / 5);
					// Example: 3723 seconds gives 3723/60 = 62 minutes, 62/5 = 12.4 floored to 12,
					// so 13 items, "5분" through "60분" plus the final item. Under 5 minutes min is
					// 0 and only the final item appears.
					final String[] items = new String[min + 1];
					items[items.length - 1] = "재생 완료 후 종료";

					for (int i = 0; i < items.length - 1; i++) {
						items[i] = String.valueOf((i + 1) * 5) + "분";
					}
					// Matches the item checked by default (index 0), so confirming without
					// touching the list sends the first label.
					timer_str = items[0];
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 버전이 4.0 이상인경우

						builder = new AlertDialog.Builder(this,
								AlertDialog.THEME_HOLO_LIGHT);

					} else { // 그 미만 버전의 경우

						builder = new AlertDialog.Builder(this);
					}
					builder.setTitle("타이머 설정");
					builder.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									timer_str = items[which];
								}
							});
					builder.setPositiveButton("설정",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MoviesActivity.this,
											PlayerActivity.class);
									// The URL goes as a one-element String array, the same extra
									// type that onSelectListPlay sends for several movies.
									intent.putExtra("url", play_url);
									intent.putExtra("timer", timer_str);
									startActivity(intent);
								}
							});
					builder.setNeutralButton("설정 안함",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									timer_str = "";
									Intent intent = new Intent(
											MoviesActivity.this,
											PlayerActivity.class);
									intent.putExtra("url", play_url);
									intent.putExtra("timer", timer_str);
									startActivity(intent);
								}
							});
					builder.show();
					// Leaves the switch so the direct launch below is skipped; in this branch
					// PlayerActivity starts only from a dialog button.
					break;
				}

				Intent intent = new Intent(this, PlayerActivity.class);
				intent.putExtra("url", play_url);
				intent.putExtra("timer", timer_str);
				startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true at the first entry whose "select" is true; entries with a missing or null flag
	 * are skipped, an entry that throws is logged and the loop goes on, and an empty list returns
	 * false.
	 */
	public boolean onSelectCheck() {
		boolean bool = false;
		for (int i = 0; i < json_array.length(); i++) {
			try {
				if (!json_array.getJSONObject(i).isNull("select")) {
					if (json_array.getJSONObject(i).getBoolean("select")) {
						bool = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return bool;
	}

	/**
	 * Only the first call while ani_bool is false changes the button color, shadow and icon and
	 * starts the blink on btn_1_layout.
	 */
	public void StartAnim() {

		if (!ani_bool) {
			btn_01.setTextColor(Color.RED);
			btn_01.setShadowLayer(20, 0, 0, Color.parseColor("#FFFFFF"));
			img_01.setImageResource(R.drawable.icon_play_r);
			animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
			btn_1_layout.startAnimation(animBlink);
		}
		ani_bool = true;
	}

	/**
	 * Resets the play-selected control to its idle look and clears the blink unconditionally, so
	 * calling it when nothing is blinking changes nothing visible.
	 */
	public void StopAnim() {
		ani_bool = false;
		btn_01.setTextColor(Color.parseColor("#42c0fb"));
		btn_01.setShadowLayer(3, 2, 2, Color.parseColor("#FFFFFF"));
		img_01.setImageResource(R.drawable.icon_play);
		btn_1_layout.clearAnimation();
	}

	/**
	 * The positive button opens SettingActivity with the slide-in transition; the neutral button
	 * has no listener and just closes the dialog.
	 */
	public void onWifiCheck() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 버전이 3.0 이상인경우
			builder = new AlertDialog.Builder(mActivity,
					AlertDialog.THEME_HOLO_LIGHT);
		} else { // 그 미만 버전의 경우
			builder = new AlertDialog.Builder(this);
		}
		builder.setMessage(
				"와이파이에서만 재생가능합니다.\n" + "설정을 확인하세요.")
				.setPositiveButton("설정확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(mActivity,
										SettingActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.activity_in_r,
										R.anim.activity_no_change);
							}
						}).setNeutralButton("확인", null).show();
	}

	/**
	 * Collects URLs of selected entries in list order and sums their running times the same way as
	 * a single play. Example: "4:30" and "12:00" give 270 + 720 = 990 seconds, 16 minutes, 3
	 * steps, so the dialog offers 5, 10 and 15분 plus the final item.
	 */
	public void onSelectListPlay() {
		try {

			final ArrayList<String> mList = new ArrayList<String>();
			long sec = 0;
			for (int i = 0; i < json_array.length(); i++) {
				if (!json_array.getJSONObject(i).isNull("select")) {
					if (json_array.getJSONObject(i).getBoolean("select")) {
						mList.add(json_array.getJSONObject(i).getString(
								"movie_url"));
						String temp = json_array.getJSONObject(i).getString(
								"movie_time");
						String[] temp_arr = temp.split(":");
						if (temp_arr.length == 3) {
							sec += Long.parseLong(temp_arr[2]);
							sec += Long.parseLong(temp_arr[1]) * 60;
							sec += Long.parseLong(temp_arr[0]) * 60 * 60;
						} else if (temp_arr.length == 2) {
							sec += Long.parseLong(temp_arr[1]);
							sec += Long.parseLong(temp_arr[0]) * 60;
						} else if (temp_arr.length == 1) {
							sec += Long.parseLong(temp_arr[0]);
						}
					}
				}
			}

			// With nothing selected only a prompt is shown and nothing is launched.
			if (mList.size() == 0) {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 버전이 3.0 이상인경우
					builder = new AlertDialog.Builder(mActivity,
							AlertDialog.THEME_HOLO_LIGHT);
				} else { // 그 미만 버전의 경우
					builder = new AlertDialog.Builder(this);
				}

				builder.setMessage("재생항목을 1개이상 선택하세요.").setPositiveButton(
						"확인", null).show();

				return;
			} else {
				if (preference.getString("wifi", "N").equals("Y")) {
					if (!json_post.isWifi()) {
						onWifiCheck();
						return;

					}
				}

				if (preference.getString("timer", "N").equals("Y")) {
					timer_str = "";
					int min = (int) Math.floor(Math.floor(sec / 60) / 5);
					final String[] items = new String[min + 1];
					items[items.length - 1] = "재생 완료 후 종료";

					for (int i = 0; i < items.length - 1; i++) {
						items[i] = String.valueOf((i + 1) * 5) + "분";
					}
					timer_str = items[0];
					AlertDialog.Builder builder2;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 버전이 4.0 이상인경우

						builder2 = new AlertDialog.Builder(this,
								AlertDialog.THEME_HOLO_LIGHT);

					} else { // 그 미만 버전의 경우

						builder2 = new AlertDialog.Builder(this);
					}

					builder2.setTitle("타이머 설정");
					builder2.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									timer_str = items[which];
								}
							});
					builder2.setPositiveButton("설정",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MoviesActivity.this,
											PlayerActivity.class);
									intent.putExtra("url",
											mList.toArray(new String[mList
													.size()]));
									intent.putExtra("timer", timer_str);
									startActivity(intent);
									// About a second after launch, every selected entry is cleared
									// and the list is redrawn, so the orange row backgrounds reset
									// through getView. StopAnim is not called here; onRestart does
									// it when the user comes back.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												for (int i = 0; i < json_array
														.length(); i++) {
													if (!json_array
															.getJSONObject(i)
															.isNull("select")) {
														if (json_array
																.getJSONObject(
																		i)
																.getBoolean(
																		"select"))
															json_array
																	.getJSONObject(
																			i)
																	.put("select",
																			false);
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
					builder2.setNeutralButton("설정 안함",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									timer_str = "";
									Intent intent = new Intent(
											MoviesActivity.this,
											PlayerActivity.class);
									intent.putExtra("url",
											mList.toArray(new String[mList
													.size()]));
									intent.putExtra("timer", timer_str);
									startActivity(intent);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												for (int i = 0; i < json_array
														.length(); i++) {
													if (!json_array
															.getJSONObject(i)
															.isNull("select")) {
														if (json_array
																.getJSONObject(
																		i)
																.getBoolean(
																		"select"))
															json_array
																	.getJSONObject(
																			i)
																	.put("select",
																			false);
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
					builder2.show();
					return;
				}

				Intent intent = new Intent(this, PlayerActivity.class);
				intent.putExtra("url",
						mList.toArray(new String[mList.size()]));
				intent.putExtra("timer", timer_str);
				startActivity(intent);

				// Same delayed clearing as in the timer dialog buttons, for the path without a
				// timer.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							for (int i = 0; i < json_array.length(); i++) {
								if (!json_array.getJSONObject(i)
										.isNull("select")) {
									if (json_array.getJSONObject(i).getBoolean(
											"select"))
										json_array.getJSONObject(i).put(
												"select", false);
								}
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 1000);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag "Y" means the last press selected everything, so this press deselects all; otherwise
	 * it selects all and switches the label and tag.
	 */
	public void onAllSelectList() {
		if (btn_02.getTag().equals("Y")) {
			btn_02.setTag("N");
			btn_02.setText("전체선택");

			// Only layouts already recorded by getView are recolored; rows never shown are still
			// null and get their color from the flag when first drawn.
			for (LinearLayout layout : array_list) {
				if (layout != null) {
					layout.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}

			try {
				// Flags are set for every entry, including rows not on screen, so later rebinds
				// agree with the new state.
				for (int i = 0; i < json_array.length(); i++) {
					json_array.getJSONObject(i).put("select", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			btn_02.setTag("Y");
			btn_02.setText("전체해제");

			for (LinearLayout layout : array_list) {
				if (layout != null) {
					layout.setBackgroundColor(Color.parseColor("#fcb415"));
				}
			}

			try {
				for (int i = 0; i < json_array.length(); i++) {
					json_array.getJSONObject(i).put("select", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Keeps the blinking play control in step with whether anything is still selected.
		if (onSelectCheck()) {
			StartAnim();
		} else {
			StopAnim();
		}
	}

	/**
	 * Copies the selected entries into a new json_save and sends it to MoviesSaveActivity as a
	 * JSON string in the "select" extra; with nothing selected it still opens that screen, passing
	 * an empty array.
	 */
	public void onSaveSelectList() {

		try {
			json_save = new JSONArray();
			for (int i = 0; i < json_array.length(); i++) {
				if (!json_array.getJSONObject(i).isNull("select")) {
					if (json_array.getJSONObject(i).getBoolean("select")) {
						// The flag is cleared before the object is added, so the copies sent on
						// carry "select" false and the list here loses its selection.
						json_array.getJSONObject(i).put("select", false);
						json_save.put(json_array.getJSONObject(i));
					}
				}
			}

			Intent intent = new Intent(mActivity, MoviesSaveActivity.class);
			intent.putExtra("select", json_save.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in_r,
					R.anim.activity_no_change);

			// Redraws the list a second later so rows pick up their cleared backgrounds.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 1000);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view fields below are shared by all rows and overwritten on each getView call; they are
	 * meaningful only during that call.
	 */
	private class ListAdapter extends BaseAdapter {

		/**
		 * The field initializer runs before the constructor body and needs mActivity already set,
		 * which onCreate does before creating the adapter; the constructor then replaces it with
		 * an inflater from the application context.
		 */
		private LayoutInflater inflater = LayoutInflater.from(mActivity);
		private LinearLayout lay_out;
		private CustomWidthScale item_img;
		private TextView item_title, item_time;
		private CustomButton play_btn;

		public ListAdapter() {
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return json_array.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON entry; callers index json_array directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when the ListView supplies one and inflates only when none is
			// given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.movies_item, parent,
						false);
			}

			item_img = (CustomWidthScale) convertView
					.findViewById(R.id.item_img);
			item_title = (TextView) convertView.findViewById(R.id.item_title);
			item_time = (TextView) convertView.findViewById(R.id.item_time);
			play_btn = (CustomButton) convertView.findViewById(R.id.play_btn);
			lay_out = (LinearLayout) convertView.findViewById(R.id.lay_out);
			// The tag stores the position this layout now shows, and the listener reads it on each
			// click, so a recycled layout toggles the right entry.
			lay_out.setTag(String.valueOf(position));
			lay_out.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Flips this entry's flag and background between transparent and orange,
						// then updates the blink from the whole selection.
						if (json_array.getJSONObject(
								Integer.parseInt(view.getTag().toString()))
								.getBoolean("select")) {
							view.setBackgroundColor(Color
									.parseColor("#00000000"));
							json_array.getJSONObject(
									Integer.parseInt(view.getTag().toString()))
									.put("select", false);
						} else {
							view.setBackgroundColor(Color
									.parseColor("#fcb415"));
							json_array.getJSONObject(
									Integer.parseInt(view.getTag().toString()))
									.put("select", true);
						}

						if (onSelectCheck()) {
							StartAnim();
						} else {
							StopAnim();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// Requires array_list to have at least position + 1 slots, which InitView keeps by
			// sizing it to json_array.
			array_list.set(position, lay_out);

			try {

				// If an entry lacks "select", getBoolean throws and the rest of this block, title,
				// time, button and image, is skipped for that row.
				if (json_array.getJSONObject(position).getBoolean("select"))
					lay_out.setBackgroundColor(Color.parseColor("#fcb415"));
				else
					lay_out.setBackgroundColor(Color.parseColor("#00000000"));

				item_title
						.setText(Html.fromHtml(json_array.getJSONObject(
								position).getString("movie_name")));

				item_time.setText(json_array.getJSONObject(position).getString(
						"movie_time"));

				play_btn.setTag(String.valueOf(position));
				// Play clicks go to the activity's onClick, which uses this tag to find the movie.
				play_btn.setOnClickListener((MoviesActivity) mActivity);

				// When "movie_set_img" is absent or null the absolute "movie_img" URL is used;
				// otherwise the relative path is prefixed with json_post.domain_url. Both show
				// movies_bg until the image loads.
				if (json_array.getJSONObject(position).isNull("movie_set_img")) {
					Picasso.with(mActivity)
							.load(json_array.getJSONObject(position)
									.getString("movie_img"))
							.placeholder(R.drawable.movies_bg).into(item_img);

				} else {
					Picasso.with(mActivity)
							.load(((MoviesActivity) mActivity).json_post.domain_url
									+ json_array.getJSONObject(position)
											.getString("movie_set_img"))
							.placeholder(R.drawable.movies_bg).into(item_img);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Finishes first, then applies the reverse transition so the screen slides out to the left.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_no_change,
				R.anim.activity_out_l);
	}

	/**
	 * Animates the view background from getSolidColor() to red over 2000 ms; one REVERSE repeat
	 * brings it back, so the whole run takes about 4000 ms, with ArgbEvaluator blending each color
	 * channel.
	 */
	public void startColorAnimation(View view) {
		ValueAnimator colorAnimation = ObjectAnimator.ofInt(view,
				"backgroundColor",
				new int[] { view.getSolidColor(), Color.RED });
		colorAnimation.setDuration(2000);
		colorAnimation.setEvaluator(new ArgbEvaluator());
		colorAnimation.setRepeatCount(1);
		colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
		colorAnimation.start();
	}
}
