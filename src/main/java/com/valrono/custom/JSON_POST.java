/*
 * Wraps a set of blocking form POST calls to PHP scripts under base_url, plus the progress,
 * timeout and update dialogs that go with them, for one Activity. Each load or send method builds
 * a UTF-8 form body and sets HTTP/1.1 and ten-second timeouts on the shared client. It then waits
 * for the reply on the calling thread and parses the body as a JSONObject, returning null on any
 * exception. Dialog work is posted through mHandler, which runs it on the thread that built this
 * object. CheckVersion and AppAdLog start their own threads, and CheckVersion passes AppInfo's
 * reply back through mHandler to choose between an update prompt and CustomDialog screens.
 */
package com.valrono.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's API-level warnings are suppressed, so each newer dialog constructor below is guarded by
 * its own SDK_INT check instead.
 */
@SuppressLint("NewApi")
public class JSON_POST {

	/**
	 * Used for dialogs, system services, preferences and starting activities, and it is the
	 * activity that the timeout dialog finishes.
	 */
	Activity mActivity;
	/**
	 * One client serves every request from this object, including the ones made on the threads
	 * started by CheckVersion and AppAdLog.
	 */
	HttpClient client;
	
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so every runnable
	 * posted here runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stays null until LoadDialog_start and goes back to null after LoadDialog_stop dismisses it,
	 * so the next start builds a new dialog.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Overwritten by each alert that TimeoutDialogShow or CheckVersion builds.
	 */
	AlertDialog.Builder builder;
	
	/**
	 * Script names are appended straight onto base_url, so a domain_url set through the system
	 * property needs its trailing slash.
	 */
	public String domain_url;
	public String base_url;
	
	public JSON_POST(Activity activity){
		mActivity = activity;
		client = new DefaultHttpClient();
		
		// Without a "domain_url" system property the built-in default is used, and base_url
		// becomes that value followed by "APP/".
		domain_url = System.getProperty("domain_url", "http://media-server.example/media_app/");
		base_url = domain_url + "APP/";
	}
	
	// 파라미터 없음
	// 메뉴정보 받아오기
	public JSONObject MenuLoad(){
		// With no fields the entity is an empty form body, but the request still goes out as a
		// POST with a form content type.
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "menu_load.php");
			// 파라미터 넣기
			ArrayList<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            // These parameters belong to the client, not the request, so the HTTP/1.1 setting and
            // the timeouts stay on the shared client after this call.
            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Values are in milliseconds: 10000 allows ten seconds to connect and ten seconds of
            // silence while reading.
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            // Blocks the calling thread until the reply arrives or a timeout raises an exception.
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            // A body that is not a JSON object, such as a top-level array or an HTML page, throws
            // JSONException here and ends in the null return.
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			// Network failures, timeouts and unparsable replies all return null, so callers cannot
			// tell them apart.
			return null;
		} 
	}
	
	// 카테고리 타입으로 카테고리정보 받아오기
	public JSONObject CategoryLoad(String category_type){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "category_load.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			// A value such as "a b" is sent as category_type=a+b, and non-ASCII characters are
			// percent-encoded as UTF-8 bytes.
			nameValues.add(new BasicNameValuePair("category_type", category_type));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);

            return json;
		} catch (Exception e) {
			return null;
		} 
	}

	// 파라미터 카테고리인덱스 정보를 기반으로 데이터 무비정보 받아오기
	public JSONObject MoviesLoad(String category_index){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "movies_load.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			// The index is sent as text exactly as the caller passes it.
			nameValues.add(new BasicNameValuePair("category_index", category_index));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Same flow as MenuLoad with an empty field list, posted to request_list.php.
	 */
	public JSONObject RequestLoad(){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "request_list.php");
			// 파라미터 넣기
			ArrayList<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Posts one board_index field and returns the parsed reply, or null on any failure.
	 */
	public JSONObject RequestDetailLoad(String board_index){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "request_detail.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("board_index", board_index));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Returns the server's JSON reply to the submission, or null if sending or parsing fails.
	 */
	public JSONObject RequestSend(String title, String content){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "request_send.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("title", title));
			// Fields are encoded in list order, so title "hi" and content "x y" give the body
			// title=hi&content=x+y.
			nameValues.add(new BasicNameValuePair("content", content));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Posts one vod_id field to error_send.php, and the caller gets back the parsed reply or null.
	 */
	public JSONObject ErrorSend(String vod_id){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "error_send.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("vod_id", vod_id));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}

	/**
	 * 네트워크 오류 알림 팝업을 보여주는 함수
	 */
	public void TimeoutDialog() {

		// While a progress dialog is up, the alert is posted 250 ms later instead of at once. Both
		// paths go through mHandler, so this method can be called from a worker thread.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TimeoutDialogShow();
				}
			}, 250);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TimeoutDialogShow();
				}
			});
		}
	}

	/**
	 * Builds and shows an AlertDialog, so it must run on the UI thread, and it is reached only
	 * through the runnables that TimeoutDialog posts.
	 */
	private void TimeoutDialogShow() {

		// The two-argument Builder constructor with a theme exists only from API 14, and older
		// devices fall back to the default theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(mActivity);
		}

		builder.setMessage("네크워크 상황이 좋지 않습니다.\n잠시후 다시 시도해 주세요.").setPositiveButton("확인", new OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Confirming closes the whole activity instead of offering a retry.
				mActivity.finish();
			}
		}).show();
	}
	
	// 로딩 다이얼로그 생성 다이얼로그가 이미 생성되어 있을 경우 보여주기만 한다.
	public void LoadDialog_start(String message) {
		
		// Touches the dialog directly without mHandler, so callers must be on the UI thread. The
		// message is set only when the dialog is created, so a later call with different text
		// still shows the old message.
		if (mProgressDialog == null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mActivity,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mProgressDialog = new ProgressDialog(mActivity);
			}

			mProgressDialog.setMessage(message);
		    // A tap outside does not close it, but setCancelable is left unchanged, so the back
		    // key can still cancel it.
		    mProgressDialog.setCanceledOnTouchOutside(false);
		    mProgressDialog.show();
		} else {
			mProgressDialog.show();
		}
		
	}

	// 로딩 다이얼로그 삭제 다이얼로그가 보여지고 있는 경우 닫는다.
	public void LoadDialog_stop() {

		// Posted through mHandler so that worker threads can close the dialog once a request
		// finishes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If dismiss throws, the null assignment is skipped, and the old dialog stays
				// referenced for the next start.
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 로딩다이얼로그 보여지고 있는지 유무 체크
	public boolean isLoadDialog() {
		// Returns false when the dialog was never created or has already been stopped.
		if (mProgressDialog == null) {
			return false;
		} else {
			return mProgressDialog.isShowing();
		}
	}
	
	/**
	 * Checks only the mobile and Wi-Fi network types, so a device connected through any other type
	 * reports false.
	 */
	public boolean isNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			// getNetworkInfo can return null for a type the device lacks, which is why each result
			// is null-checked before isConnected.
			NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Same check as isNet restricted to Wi-Fi, so a device on mobile data alone returns false.
	 */
	public boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifi != null && wifi.isConnected()) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	
	/**
	 * Fetches app info off the UI thread, then shows either an update prompt or the ad and notice
	 * screens. Only one of these two branches runs per call.
	 */
	public void CheckVersion()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// AppInfo blocks, so it runs on the new thread and not on mHandler's thread.
				final JSONObject info = AppInfo();
				
				// Dialogs and activity launches need the UI thread, so the result goes back
				// through mHandler.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A failed fetch shows nothing at all.
						if(info == null){
							
						} else {
							try {
								// Expects a reply shaped like
								// {"Ver":{"AOS":"1.3"},"Ad":[...],"Noti":[...]}. A missing key
								// throws and is caught below, and everything after that point is
								// skipped.
								JSONObject Ver = info.getJSONObject("Ver");
								String Version = Ver.getString("AOS");
								
								String Package = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
								
								// Both sides are compared as floats. For example, server "1.3"
								// against installed "1.2" shows the update prompt and skips ads
								// and notices, while "1.2" against "1.2" goes to the else branch.
								// A version such as "1.2.3" fails to parse and ends in the catch.
								if(Float.parseFloat(Version)>Float.parseFloat(Package)){
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
										builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
									} else {
										builder = new AlertDialog.Builder(mActivity);
									}
									builder.setTitle("버전업데이트");
									builder.setMessage("최신 버전이 업데이트 되었습니다.\n스토어에서 다운받으세요.");
									builder.setPositiveButton("스토어가기", new OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent2 = new Intent(Intent.ACTION_VIEW);
											// The market scheme asks the store app to open this
											// package's own listing.
											intent2.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
											mActivity.startActivity(intent2);
										}
									});
									
									builder.show();
								} else {
									JSONArray Ad = info.getJSONArray("Ad");
									JSONArray Noti = info.getJSONArray("Noti");
									
									// Any non-empty Ad array is passed whole, as JSON text, to
									// CustomDialog with type "start".
									if(Ad.length()>=1){
										Intent intent = new Intent(mActivity,CustomDialog.class);
										intent.putExtra("type", "start");
										intent.putExtra("data", Ad.toString());
										mActivity.startActivity(intent);
									}

									// A notice is shown only when the array has exactly one entry
									// and that entry's ad_idx differs from the value saved under
									// "Noti". With nothing saved the default "0" is compared, so
									// ad_idx "7" would be shown. An ad screen and a notice screen
									// can both start, one after the other.
									if(Noti.length()==1){
										SharedPreferences pref = mActivity.getSharedPreferences("Noti",mActivity.MODE_PRIVATE);
										String pref_value = pref.getString("Noti", "0");
										
										JSONObject object = Noti.getJSONObject(0);
										if(!pref_value.equals(object.getString("ad_idx"))){
											Intent intent = new Intent(mActivity,CustomDialog.class);
											intent.putExtra("type", "noti");
											intent.putExtra("data", Noti.toString());
											mActivity.startActivity(intent);
										}
									}
								}
							} catch (Exception e) {
								// Any parsing or lookup failure is only logged, and nothing
								// further is shown.
								e.printStackTrace();
							} 
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread, and CheckVersion calls it from its worker thread. The fixed
	 * app=A field is the only one sent.
	 */
	public JSONObject AppInfo(){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "app_info.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("app", "A"));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Same request as AppInfo sent to app_finish_ad.php, and it blocks the calling thread in the
	 * same way.
	 */
	public JSONObject AppFinishAd(){
		try {
			// 리퀘스트 셋팅
			HttpPost request = new HttpPost(base_url + "app_finish_ad.php");
			// 파라미터 넣기
			List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("app", "A"));
			request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

            HttpParams mHttpParams  = client.getParams();
            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
            
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String resultstr = EntityUtils.toString(entity);
            JSONObject json = new JSONObject(resultstr);
            
            return json;
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * Runs in the background and reports nothing back: the caller gets no result, and failures are
	 * dropped silently.
	 */
	public void AppAdLog(final String ad_idx, final String type){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// 리퀘스트 셋팅
					HttpPost request = new HttpPost(base_url + "ad_log.php");
					// 파라미터 넣기
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
					nameValues.add(new BasicNameValuePair("app", "A"));
					nameValues.add(new BasicNameValuePair("ad_idx", ad_idx));
					nameValues.add(new BasicNameValuePair("type", type));
					request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));

		            HttpParams mHttpParams  = client.getParams();
		            mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
		            HttpConnectionParams.setSoTimeout(mHttpParams, 10000);
		            
		            HttpResponse response = client.execute(request);
		            HttpEntity entity = response.getEntity();
		            String resultstr = EntityUtils.toString(entity);
		            // The reply is parsed only to check that it is JSON, and the object is thrown
		            // away.
		            new JSONObject(resultstr);
				} catch (Exception e) {
					
				} 
			}
		}).start();
		
	}
}
