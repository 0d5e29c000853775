/*
 * Shows the main menu screen. A worker thread fetches a menu list through JSON_POST and hands it
 * back to the UI thread through mHandler. ListAdapter then shows it two entries per row, and each
 * row button's tag holds the absolute index of its entry in json_array. The static mActivity is
 * set in onCreate and onRestart and cleared in onDestroy; the adapter and the delayed save-folder
 * runnable read it. Pressing back asks the server for closing-ad data before the screen finishes.
 */
package com.valrono.valrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valrono.custom.CustomButton;
import com.valrono.custom.CustomDialog;
import com.valrono.custom.CustomSquareScale;
import com.valrono.custom.JSON_POST;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Non-null only while this activity exists. ListAdapter's field initializer and constructor
     * dereference it, so it must be assigned before the adapter is built.
     */
    public static Activity mActivity;

    /**
     * Created on the main thread when the activity is instantiated, so runnables posted from
     * worker threads run on the UI thread where views may be touched.
     */
    Handler mHandler = new Handler();

    CustomButton setting_btn;
    CustomButton ad_btn;
    TextView title_text;

    JSON_POST json_post;
    JSONObject json_object;
    /**
     * Starts empty so getCount returns 0 until the first load replaces the whole array with the
     * server's "List".
     */
    JSONArray json_array = new JSONArray();

    InterstitialAd mInterstitialAd;

    AdRequest adRequest;

    AdView mAdView;

    ListView listView;
    ListAdapter adapter;

    LinearLayout save_folder;
    TextView save_folder_title;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        mActivity = this;

        // Reloads the list whenever the user comes back to this screen; false skips the version
        // check done on first launch.
        InitView(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mActivity = this;

        json_post = new JSON_POST(this);

        adRequest = new AdRequest.Builder().build();

        mAdView = (AdView) findViewById(R.id.ad_view);
        mAdView.loadAd(adRequest);

        setting_btn = (CustomButton) findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);

        ad_btn = (CustomButton) findViewById(R.id.ad_btn);
        ad_btn.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));
        title_text.setText("KIDS PANG");

        save_folder = (LinearLayout) findViewById(R.id.save_folder);
        save_folder.setOnClickListener(this);

        save_folder_title = (TextView) findViewById(R.id.save_folder_title);
        save_folder_title.setTypeface(Typeface.createFromAsset(getAssets(), "NanumPen.ttf"));

        listView = (ListView) findViewById(R.id.listView);
        listView.setCacheColorHint(Color.alpha(0));
        listView.setSelector(android.R.color.transparent);
        // Must follow the mActivity assignment above, because the adapter reads mActivity during
        // construction.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        InitView(true);
    }

    /**
     * When the network is available, shows a loading dialog and runs MenuLoad off the UI thread,
     * then closes the dialog and rebinds the list on the UI thread. Without a network it only
     * shows the timeout dialog and leaves the current list as it is.
     */
    public void InitView(final boolean start) {
        if(json_post.isNet()) {
            json_post.LoadDialog_start("Loading..");

            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    json_object = json_post.MenuLoad();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            json_post.LoadDialog_stop();

                            // Placed before the null check, so the first launch checks the version
                            // even when the menu load returned nothing.
                            if (start == true)
                                json_post.CheckVersion();

                            // A failed load keeps whatever json_array held before, so the list is
                            // not cleared.
                            if (json_object == null) {
                                return;
                            }

                            try {
                                // If "List" is absent, getJSONArray throws and the old array and
                                // display stay unchanged.
                                json_array = json_object.getJSONArray("List");

                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            mThread.start();
        } else {
            json_post.TimeoutDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_btn:
                // A new interstitial is built on every tap, and the listener shows it as soon as
                // it finishes loading.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.all_banner_id));

                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        mInterstitialAd.show();
                    }
                });
                break;
            case R.id.setting_btn:
                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
                break;

            // Both slots of a row share this path. The tag is the absolute array index set in
            // getView; for example, the second button of row 3 carries 3*2+1 = 7.
            case R.id.item_btn_1:
            case R.id.item_btn_2:
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);

                // If the tag or the fields cannot be read, the stack trace is printed and
                // CategoryActivity still starts, just without these extras.
                try {
                    intent.putExtra("category_type", json_array.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("menu_index"));
                    intent.putExtra("menu_name", json_array.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("menu_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startActivity(intent);
                overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
                break;

            case R.id.save_folder:
                // The scale animation starts at once below, so the save screen opens 200 ms after
                // the animation begins.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, MoviesSaveActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
                    }
                }, 200);

                view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_scale));
                break;
        }
    }

    /**
     * With a network, fetches closing-ad data on a worker thread. A non-empty "Ad" array opens
     * CustomDialog with type "end" instead of finishing here; a null result or an empty array
     * finishes right away. Without a network it finishes immediately.
     */
    @Override
    public void onBackPressed() {
        if(json_post.isNet()) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject json_object = json_post.AppFinishAd();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (json_object == null) {
                                finish();
                                return;
                            }

                            // Local variable that shadows the field, so the menu list shown by the
                            // adapter is not touched.
                            JSONArray json_array = null;
                            try {
                                json_array = json_object.getJSONArray("Ad");

                                if (json_array.length() > 0) {
                                    Intent intent = new Intent(mActivity, CustomDialog.class);
                                    intent.putExtra("type", "end");
                                    intent.putExtra("data", json_array.toString());

                                    startActivity(intent);
                                } else {
                                    finish();
                                }
                            } catch (JSONException e) {
                                // When "Ad" is missing, neither finish nor the dialog runs, so the
                                // back press has no visible effect.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            mThread.start();
        } else {
            finish();
        }
    }

    /**
     * Maps row i to entries 2i and 2i+1 of the outer json_array, so it always reflects the latest
     * array after notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(mActivity);

        /**
         * Reassigned on every getView call, so these fields only refer to the row currently being
         * bound.
         */
        private CustomSquareScale item_img_1, item_img_2;
        private TextView item_text_1, item_text_2;
        private Button item_btn_1, item_btn_2;
        private RelativeLayout top_margin, bottom_margin;
        private TextView item_count_1, item_count_2;

        public ListAdapter() {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Two entries per row, rounded up: 5 entries give ceil(2.5) = 3 rows, and 0 entries
            // give 0 rows.
            return (int) Math.ceil(json_array.length()/2.0);
        }

        @Override
        public Object getItem(int position){
            return position;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final int index = position;

            // Recycled rows are reused, so every view below is rebound each time, including the
            // second slot's visibility, so no stale content carries over.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.main_item, parent, false);
            }

            item_img_1 = (CustomSquareScale) convertView.findViewById(R.id.item_img_1);
            item_img_2 = (CustomSquareScale) convertView.findViewById(R.id.item_img_2);

            item_text_1 = (TextView) convertView.findViewById(R.id.item_text_1);
            item_text_2 = (TextView) convertView.findViewById(R.id.item_text_2);

            item_btn_1 = (Button) convertView.findViewById(R.id.item_btn_1);
            item_btn_2 = (Button) convertView.findViewById(R.id.item_btn_2);

            top_margin = (RelativeLayout) convertView.findViewById(R.id.top_margin);
            bottom_margin = (RelativeLayout) convertView.findViewById(R.id.bottom_margin);

            item_count_1 = (TextView) convertView.findViewById(R.id.item_count_1);
            item_count_2 = (TextView) convertView.findViewById(R.id.item_count_2);

            // 아이템 여백공간
            if((int)Math.ceil(json_array.length()/2.0) > 2) {
                // Three or more rows: the last row shows only the bottom margin, the first only
                // the top margin, and the rest neither. For example, 7 entries make 4 rows, and
                // row index 3 is the last.
                if((int)Math.ceil(json_array.length()/2.0) == index + 1) {
                    top_margin.setVisibility(View.GONE);
                    bottom_margin.setVisibility(View.VISIBLE);
                } else {
                    if(index + 1 == 1) {
                        top_margin.setVisibility(View.VISIBLE);
                        bottom_margin.setVisibility(View.GONE);
                    } else {
                        top_margin.setVisibility(View.GONE);
                        bottom_margin.setVisibility(View.GONE);
                    }
                }
            } else {
                // With one or two rows no row gets a top margin and only the last row shows the
                // bottom margin, so a single row shows the bottom margin alone.
                if((int)Math.ceil(json_array.length()/2.0) == index + 1) {
                    top_margin.setVisibility(View.GONE);
                    bottom_margin.setVisibility(View.VISIBLE);
                } else {
                    top_margin.setVisibility(View.GONE);
                    bottom_margin.setVisibility(View.GONE);
                }
            }

            // 아이템 세팅
            try {
                // The image URL is json_post.domain_url followed by the entry's menu_img, reached
                // by casting the static mActivity. The placeholder shows while the image loads.
                Picasso.with(mActivity).load(((MainActivity)mActivity).json_post.domain_url + json_array.getJSONObject(index * 2).getString("menu_img")).placeholder(R.drawable.itme_bg).into(item_img_1);
                item_text_1.setText(json_array.getJSONObject(index * 2).getString("menu_name"));
                item_count_1.setText(json_array.getJSONObject(index * 2).getString("category_count"));

                item_btn_1.setTag(index * 2);
                item_btn_1.setOnClickListener((MainActivity) mActivity);

                // JSONArray.isNull is true past the end, so an odd count leaves the last row's
                // second slot empty; with 5 entries, row 2 would need index 5, which does not
                // exist.
                if(!json_array.isNull((index * 2) + 1)) {
                    convertView.findViewById(R.id.item_layout_2).setVisibility(View.VISIBLE);
                    item_btn_2.setVisibility(View.VISIBLE);
                    Picasso.with(mActivity).load(((MainActivity)mActivity).json_post.domain_url + json_array.getJSONObject((index * 2) + 1).getString("menu_img")).placeholder(R.drawable.itme_bg).into(item_img_2);
                    item_text_2.setText(json_array.getJSONObject((index * 2) + 1).getString("menu_name"));
                    item_count_2.setText(json_array.getJSONObject((index * 2) + 1).getString("category_count"));

                    item_btn_2.setTag((index * 2) + 1);
                    item_btn_2.setOnClickListener((MainActivity) mActivity);
                } else {
                    // INVISIBLE keeps the slot's space in the layout. Removing the listener stops
                    // a recycled button with an old tag from opening a category.
                    convertView.findViewById(R.id.item_layout_2).setVisibility(View.INVISIBLE);
                    item_btn_2.setVisibility(View.INVISIBLE);
                    item_btn_2.setOnClickListener(null);
                }
            } catch (JSONException e) {
                // On a JSON error the row is returned only partly bound, showing whatever the
                // recycled view still held.
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
