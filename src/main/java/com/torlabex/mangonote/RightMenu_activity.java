/*
 * Fragment listing a shop user's events from the server. The seven-argument getEventInfo stores
 * the user and shop fields, and they must be set before onActivityCreated calls the no-argument
 * overload, because that overload sends shopcode and userid. A worker thread posts the request,
 * parses the reply as a JSON array and hands it to handler1 on the UI thread, which stores it and
 * attaches a new ItemAdapter or shows a toast. Tapping a row starts EventStateUpdateServer to mark
 * the event read and switches MainActivity's content to a fragment chosen by the row's type. A
 * reply of "updateok" on handler2 reloads the list so read states redraw.
 */
package com.torlabex.mangonote;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightMenu_activity extends Fragment {

	// JSON String Return CallBack Dialog...
	ProgressDialog progressDialog, progressDialog2;
	/**
	 * The user and shop fields are copied into every detail fragment opened from a row. result and
	 * result2 hold the last response line of each request.
	 */
	public String result, result2, msg, mHp, mPhone, mShopcode, mUsername,
			mUserid, mShopname, mShopimage;
	public String[] checkinfoArray;
	public String[] imageUrls;
	/**
	 * jsonArray is replaced only on the UI thread and read by ItemAdapter for every row.
	 */
	JSONArray jsonArray, jsonArray2;
	Thread thread, thread2;
	Handler handler1, handler2;

	// ViewHolder와 같이 ansy로딩을 위한 선언하기
	protected AbsListView LVEventlist;
	/**
	 * Mirrors jsonArray.length(); getCount returns it, so the list size follows the latest
	 * response.
	 */
	int itemcount = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	DisplayImageOptions options;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	// step1 사용자 정보 저장하기
	public void getEventInfo(String userid, String username, String shopcode,
			String shopname, String phone, String hp, String shopimage) {

		// Plain assignment with no validation; null values are sent as they are by the later
		// requests.
		mUserid = userid;
		mUsername = username;
		mShopcode = shopcode;
		mShopname = shopname;
		mPhone = phone;
		mHp = hp;
		mShopimage = shopimage;

		Log.i("getEventInfo", "userid =>" + mUserid + "  shopcode=>"
				+ mShopcode);

	}

	// step2
	// 서버에서 이벤트 목록을 읽어온다...
	public void getEventInfo() {

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each load runs on a new thread, so prepare is called once per thread, and the
				// matching quit comes at the end of run.
				Looper.prepare();
				Log.i("getEventInfo", "getEventInfo()함수가 실행된다....");

				try {

					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 30000);
					HttpPost httpPost = new HttpPost(
							Server.url("http://service-host.example/notes/phone/getEventInfo.php"));
					StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(tp);

					JSONObject jobj = new JSONObject();
					// The request body is {"shopcode": ..., "userid": ...}, taken from the fields
					// stored by the seven-argument overload.
					jobj.put("shopcode", mShopcode);
					jobj.put("userid", mUserid);

					StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
					se.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					httpPost.setEntity(se);

					HttpResponse responseGET = httpClient.execute(httpPost);
					HttpEntity resEntity = responseGET.getEntity();

					if (resEntity != null) {
						InputStream inputstream = resEntity.getContent();

						BufferedReader bufferedreader = new BufferedReader(
								new InputStreamReader(inputstream, "UTF-8"));
						String line = null;
						// 마지막 줄만 결과로 남는다
						while ((line = bufferedreader.readLine()) != null)
							result = line + "\n";

						// A reply that is not a JSON array throws here and skips the UI update
						// entirely.
						final JSONArray array = new JSONArray(result);
						// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
						handler1.post(new Runnable() {
							public void run() {
						// Array and count are assigned together on the UI thread, so the adapter
						// never pairs one response's count with another's data.
						jsonArray = array;
						itemcount = jsonArray.length();
						Log.i("getEventInfo", "itemcount......" + itemcount);
						// For example, 3 items give "ok" and a new adapter, while 0 items give
						// "none" and a toast, and the old adapter stays.
						if (itemcount > 0) {
							msg = "ok";
						} else {
							msg = "none";
						}

						Message msg_handler = handler1.obtainMessage();
						msg_handler.obj = msg;
						msg_handler.what = 2;
						// handleMessage is called directly, so it runs synchronously inside this
						// posted runnable instead of being queued.
						handler1.handleMessage(msg_handler);
							}
						});
					}
				} catch (Exception e) {
					Server.showError(getActivity(), null, e);
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		});
		thread.setDaemon(true);
		thread.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.right_menu_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() is usable here because onCreateView has already returned the inflated layout.
		super.onActivityCreated(savedInstanceState);

		Log.i("RightMenu_activity", "RightMenu_activity start~~~~~~~~~~~~~~~~~~");

		// ListView...
		LVEventlist = (ListView) getView().findViewById(R.id.LVevent);

		// 이벤트 리스트 Ansy 출력 설정하기...
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getActivity()))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Sets up the shared singleton that the imageLoader field also holds: a 2*1024*1024 byte
		// (2 MiB) memory cache, worker priority NORM_PRIORITY - 2, and LIFO order so the most
		// recently requested images load first.
		ImageLoader.getInstance().init(config);

		// Stub, empty and error drawables cover the loading, missing-URI and failure states;
		// images are cached in memory and on disk and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.build();

		// ListVeiw용 handler 옵션
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.obj == "ok") {
					// A fresh adapter on each load makes the list re-read itemcount and rebind
					// every row.
					if (msg.what == 2) {
						((ListView) LVEventlist).setAdapter(new ItemAdapter());
					}
				}

				if (msg.obj == "none") {
					Toast.makeText(getActivity(), "로그 내역이 없습니다..",
							Toast.LENGTH_LONG).show();
				}

			}
		};

		// 읽음 상태 업데이트 결과 처리
		handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// 업데이트 상태를 리턴 받아 오류 없이 업댓이트가 끝나면 다시 Main 내용을 파싱한다.
				if (msg.obj.equals("updateok")) {
					// Reloading after a read-state update lets the tapped row switch from the
					// new-event background to the read one.
					getEventInfo();
				}

				// 업데이트 실패 시에는 아무것도 하지 않는다.
				if (msg.obj.equals("no")) {

				}

			}
		};

		// Initial load; it relies on the stored user and shop fields having been set beforehand.
		getEventInfo();

	}

	// Adapter Class....
	class ItemAdapter extends BaseAdapter {

		LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		// 아이템 뷰 홀더...
		private class ViewHolder {
			public TextView eventshop;
			public TextView event_content;
			public TextView eventregdate;
			public LinearLayout backgroundlayer;
		}

		@Override
		public int getCount() {
			return itemcount;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself; row data is always read from jsonArray by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			ViewHolder viewholder;

			// A row view is inflated only when none is recycled, and its holder is cached in the
			// view tag for reuse.
			if (convertView == null) {
				view = getLayoutInflater(null).inflate(
						R.layout.left_eventlist_activity, parent, false);
				viewholder = new ViewHolder();

				viewholder.eventshop = (TextView) view
						.findViewById(R.id.tvordershop);
				viewholder.event_content = (TextView) view
						.findViewById(R.id.tvevent);
				viewholder.eventregdate = (TextView) view
						.findViewById(R.id.tvregdate);
				viewholder.backgroundlayer = (LinearLayout) view
						.findViewById(R.id.backgroundlayer);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			try {
				viewholder.eventshop.setText(jsonArray.getJSONObject(position)
						.getString("ordershopname"));
				viewholder.event_content.setText(jsonArray
						.getJSONObject(position).getString("event_content"));
				viewholder.eventregdate.setText(jsonArray.getJSONObject(
						position).getString("regdate"));

				// A "notyet" row gets the new-event bar and a "read" row the normal bar; any other
				// value keeps whatever background the recycled view already had.
				if (jsonArray.getJSONObject(position).getString("readcheck")
						.equalsIgnoreCase("notyet")) {
					// setBackground is available only from API 16 (JELLY_BEAN).
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						// 아래 코드는 API 16미만에 적용하는 코드....
						viewholder.backgroundlayer.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.bar_new_event_list));
					} else {
						viewholder.backgroundlayer.setBackground(getResources()
								.getDrawable(R.drawable.bar_new_event_list));
					}
				}

				if (jsonArray.getJSONObject(position).getString("readcheck")
						.equalsIgnoreCase("read")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						// 아래 코드는 API 16미만에 적용하는 코드....
						viewholder.backgroundlayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_event_list));
					} else {
						viewholder.backgroundlayer.setBackground(getResources()
								.getDrawable(R.drawable.bar_event_list));
					}
				}

				// The listener is replaced on every bind, so a recycled row always acts on its
				// current position.
				viewholder.backgroundlayer
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The read-state update runs asynchronously, so the list reload it
								// triggers can arrive after the fragment switch below.
								try {
									// 이벤트 읽음표시를 위해 서버의 상태를 변경해 준다...
									EventStateUpdateServer(jsonArray
											.getJSONObject(position).getString(
													"seq"));

									// 이벤트 타입이 주문에 대한 프래그먼트 표시하기
									if (jsonArray.getJSONObject(position)
											.getString("type")
											.equalsIgnoreCase("order")) {

										// order, delivery and friend each open their own fragment
										// carrying the same seven user fields; any other type only
										// marks the event read.
										Fragment newContent = new Order_my_activity();
										((Order_my_activity) newContent)
												.setUserInfo(mUserid, mUsername,
														mShopcode, mShopname,
														mPhone, mHp, mShopimage);
										switchFragment(newContent);
									}

									// 이벤트 타입이 배달에 대한 프래그먼트 표시하기
									if (jsonArray.getJSONObject(position)
											.getString("type")
											.equalsIgnoreCase("delivery")) {

										Fragment newContent = new Order_process_activity();
										((Order_process_activity) newContent)
												.setUserInfo(mUserid, mUsername,
														mShopcode, mShopname,
														mPhone, mHp, mShopimage);
										switchFragment(newContent);
									}

									// 이벤트 타입이 대화 내용에 대한 프래그먼트 표시하기
									if (jsonArray.getJSONObject(position)
											.getString("type")
											.equalsIgnoreCase("friend")) {

										Fragment newContent = new Friend_state_activity();
										((Friend_state_activity) newContent)
												.setUserInfo(mUserid, mUsername,
														mShopcode, mShopname,
														mPhone, mHp, mShopimage);
										switchFragment(newContent);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	// 디스플레이 Fragment
	private void switchFragment(Fragment fragment) {
		// A click after the fragment is detached does nothing, and only a MainActivity host can
		// swap content.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	// 이벤트 읽음표시를 위해 서버의 상태를 변경해 주기 위해 쓰레드 호출...
	public void EventStateUpdateServer(final String eventcode) {

		// Each tap replaces thread2 with a new worker; earlier ones keep running on their own.
		thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				try {

					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 30000);
					HttpPost httpPost = new HttpPost(
							Server.url("http://service-host.example/notes/phone/UpdateEventState.php"));
					StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(tp);

					JSONObject jobj = new JSONObject();
					// The request body is {"eventseq": <seq of the tapped row>, "shopcode": ...}.
					jobj.put("eventseq", eventcode);
					jobj.put("shopcode", mShopcode);

					StringEntity se = new StringEntity(jobj.toString(), "utf-8");
					se.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					httpPost.setEntity(se);

					HttpResponse responseGET = httpClient.execute(httpPost);
					HttpEntity resEntity = responseGET.getEntity();

					if (resEntity != null) {
						InputStream inputstream = resEntity.getContent();

						BufferedReader bufferedreader = new BufferedReader(
								new InputStreamReader(inputstream, "utf-8"));
						String line = null;
						// 마지막 줄만 결과로 남는다
						while ((line = bufferedreader.readLine()) != null)
							result2 = line + "\n";

						JSONObject jsonobject = new JSONObject(result2);
						// handler2 reloads the list for "updateok" and ignores "no" and any other
						// value.
						String msg = jsonobject.getString("signupJson");

						// handler를 통해 업데이트 결과 전달
						Message msg_handler = handler2.obtainMessage();
						msg_handler.obj = msg;
						msg_handler.what = 2;
						// Unlike the list load, this reply is queued and delivered later on the UI
						// thread.
						handler2.sendMessage(msg_handler);
					}
				} catch (Exception e) {
					Server.showError(getActivity(), null, e);
					e.printStackTrace();
				}

				Looper.myLooper().quit();
			}
		});

		thread2.start();

	}

	// 썸네일 Unversal이미지로딩 시 페이드 기능을 추가하기 위한 클래스....
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance: a URI fades in (500 ms) only the
		 * first time it is shown while the process lives.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// When the bitmap is null, nothing is animated and the URI is not recorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
