/*
 * Shows a shop's received orders as a checkable list, lets the user re-sort it, and sends status
 * changes for the checked rows to the server. onActivityCreated wires the buttons and handlers,
 * then getOrderinfo and getBadgeOrderInfo fetch data on background threads with JSON POSTs, and
 * handler1, handler2 and handler3 bring the results back to the UI thread. ItemAdapter draws rows
 * from jsonArray and records checkbox choices in checkinfoArray and listItem. The four process
 * methods read those choices to build a quoted, comma-joined code list for OrderStateUpdateServer,
 * and a successful update calls getOrderinfo again, which rebuilds the list and clears every
 * selection.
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
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.ArrayList;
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

public class Order_received_activity extends Fragment {

	/**
	 * Comma-joined list of quoted order codes built by the process methods and reset to empty at
	 * the start of each; a length below five counts as nothing collected yet.
	 */
	String ChangeOrdercode;
	/**
	 * Positions in jsonArray of the checked rows, in click order and without duplicates; cleared
	 * on every reload so old positions never point into a newly fetched array.
	 */
	private ArrayList<Integer> listItem;

	Button BTLeft;
	LinearLayout BTmyorder;
	LinearLayout BTreceiveorder;
	TextView mTvbadge_myorder,mTvbadge_order;
	Button BTordercheck,BTordereditcheck,BTorderbyorder,BTorderbydate,BTorderbyitem,BTorderbyprocess,BTdelivery,BTorderclose;
	
	public String[] imageUrls;
	/**
	 * One "yes" or "no" flag per row, parallel to jsonArray; a redrawn row takes its checked state
	 * from here, not from the recycled CheckBox view.
	 */
	public String[] checkinfoArray;
	
	/**
	 * Badge counts kept as strings; the badge thread writes them before it signals handler3, which
	 * reads mOrdercount.
	 */
	public String mOrdercount;
	public String mMyordercount;
	/**
	 * Row count of the current jsonArray and the adapter's getCount; it changes only on the UI
	 * thread, together with jsonArray.
	 */
	int itemcount = 0;
	
	/**
	 * Raw response text; result2 is written by both the update thread and the badge thread.
	 */
	public String result;
	public String result2;
	JSONArray jsonArray;
	JSONObject jsonObject;
	Thread thread;
	Thread thread2;
	Thread thread3;
	
	Handler handler1,handler2,handler3;
	ProgressDialog progressDialog;
	ProgressDialog progressDialog2;
	
	public String msg;
	protected AbsListView LVOrderlist;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL"; 
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING"; 

	protected boolean pauseOnScroll =false;
	protected boolean pauseOnFling =true;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	DisplayImageOptions options;

	/**
	 * mOrderby is the sort key sent to the server: "seq" by default and after the date button,
	 * otherwise "shop", "process" or "item" from the other sort buttons.
	 */
	public String mUserid,mUsername,mShopcode,mShopname,mPhone,mHp,mShopimage,mOrderby;

	/**
	 * Stores the session values; must be called before onActivityCreated, because the first
	 * fetches there send mShopcode and mUserid. JSONObject.put drops a key whose value is null, so
	 * a missing value would leave that key out of the request.
	 */
	public void setUserInfo(String userid,String username,String shopcode,String shopname,
			String phone,String hp,String shopimage) {
		mUserid = userid;
		mUsername = username;
		mShopcode = shopcode;
		mShopname = shopname;
		mPhone	= phone;
		mHp		= hp;
		mShopimage = shopimage;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order_received_activity,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset to date order every time the view is created, so an earlier sort choice is not
		// carried over.
		mOrderby = "seq";
		Log.i("오더허브 이벤트..","Order_received_activity  onActivityCreated ~~!!");

		LVOrderlist = (ListView)getView().findViewById(R.id.OrderlistView);
		LVOrderlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listItem = new ArrayList<Integer>();

		mTvbadge_order = (TextView)getView().findViewById(R.id.tvbadge_order);
		mTvbadge_order.setVisibility(View.GONE);
		
		// LIFO processing loads the most recently requested images first; the memory cache is
		// capped at 2 * 1024 * 1024 = 2,097,152 bytes, and each image is kept in memory at only
		// one size.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		.threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(2 * 1024 * 1024)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(getActivity())) 
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
		
		// Rows show a stub while loading and placeholders for an empty URI or a failure; images
		// are cached in memory and on disc and drawn with 10-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)          // Display Stub Image
		.showImageForEmptyUri(R.drawable.ic_empty)  // If Empty image found
		.showImageOnFail(R.drawable.ic_error)       //  If something fails to load this will be shown
		.cacheInMemory(true)                        //  Load image into Memory Cache
		.cacheOnDisc(true) 							//  Load image into Disc Cache
		.resetViewBeforeLoading(false)              //  Do not reset the ImageView
		.displayer(new RoundedBitmapDisplayer(10))   // Rounded Image
		.build();                                    //  Create Configuration

		BTLeft = (Button)getView().findViewById(R.id.btLeft);
		BTLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a Total_activity with the same session values and passes it to
				// switchFragment.
				Fragment newContent = new Total_activity();
				((Total_activity)newContent).setUserInfo(mUserid, mUsername, mShopcode,mShopname,mPhone,mHp,mShopimage);
				switchFragment(newContent);
			}
		});
	
		
		BTordercheck = (Button)getView().findViewById(R.id.btOrderCheck);
		BTordercheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				OrderCheckprocess();	
			
			}
		});
		
		BTordereditcheck = (Button)getView().findViewById(R.id.btOrderEditCheck);
		BTordereditcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditCheckprocess();			
			}
		});
		
		BTorderclose = (Button)getView().findViewById(R.id.btOrderClose);
		BTorderclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				OrderCloseprocess();			
			
			}
		});
		
		/* 업체별 배열 버튼 */
		BTorderbyorder = (Button)getView().findViewById(R.id.btOrderbyOrder);
		// This handler uses BTorderbydate and the other sort buttons, which are assigned further
		// down; that works because clicks arrive only after onActivityCreated returns. Each sort
		// handler refetches with its key and gives only its own button the "_selected" drawable.
		BTorderbyorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderby = "shop";
				getOrderinfo(mOrderby);
				// setBackground exists only from API 16 (JELLY_BEAN), so older devices take the
				// deprecated setBackgroundDrawable branch; the same split recurs in every handler
				// and in getView.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					BTorderbydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_orders_received));
					BTorderbyorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_costomer_selected));
					BTorderbyprocess.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_proceed));
				} else {
					BTorderbydate.setBackground(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackground(getResources().getDrawable(R.drawable.bt_array_orders_received));
					BTorderbyorder.setBackground(getResources().getDrawable(R.drawable.bt_array_costomer_selected));
					BTorderbyprocess.setBackground(getResources().getDrawable(R.drawable.bt_array_proceed));
				}
			}
		});

		BTorderbydate = (Button)getView().findViewById(R.id.btOrderbyDate);
		BTorderbydate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderby = "seq";
				getOrderinfo(mOrderby);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				BTorderbydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_date_selected));
				BTorderbyitem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_orders_received));
				BTorderbyorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_costomer2));
				BTorderbyprocess.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_proceed));
				} else {
					BTorderbydate.setBackground(getResources().getDrawable(R.drawable.bt_array_date_selected));
					BTorderbyitem.setBackground(getResources().getDrawable(R.drawable.bt_array_orders_received));
					BTorderbyorder.setBackground(getResources().getDrawable(R.drawable.bt_array_costomer2));
					BTorderbyprocess.setBackground(getResources().getDrawable(R.drawable.bt_array_proceed));
				}
			}
		});
		
		BTorderbyprocess = (Button)getView().findViewById(R.id.btOrderbyprocess);
		BTorderbyprocess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderby = "process";
				getOrderinfo(mOrderby);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					BTorderbydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_orders_received));
					BTorderbyorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_costomer2));
					BTorderbyprocess.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_proceed_selected));
				} else {
					BTorderbydate.setBackground(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackground(getResources().getDrawable(R.drawable.bt_array_orders_received));
					BTorderbyorder.setBackground(getResources().getDrawable(R.drawable.bt_array_costomer2));
					BTorderbyprocess.setBackground(getResources().getDrawable(R.drawable.bt_array_proceed_selected));
				}
			}
		});
		
		
		BTorderbyitem = (Button)getView().findViewById(R.id.btOrderbyItem);
		BTorderbyitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderby = "item";
				getOrderinfo(mOrderby);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					BTorderbydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_orders_received_selected));
					BTorderbyorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_costomer2));
					BTorderbyprocess.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_array_proceed));
				} else {
					BTorderbydate.setBackground(getResources().getDrawable(R.drawable.bt_array_date));
					BTorderbyitem.setBackground(getResources().getDrawable(R.drawable.bt_array_orders_received_selected));
					BTorderbyorder.setBackground(getResources().getDrawable(R.drawable.bt_array_costomer2));
					BTorderbyprocess.setBackground(getResources().getDrawable(R.drawable.bt_array_proceed));
				}
			}
		});
		
		


		
		// Created on the UI thread, so it runs there; getOrderinfo's posted runnable calls it
		// directly. Both the "ok" and "none" paths install a fresh ItemAdapter and dismiss
		// progressDialog, so an empty result also clears the old rows.
		handler1 = new Handler(){   // 핸들러 설정 
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.obj ==  "ok" && msg.what==2) {		
					((ListView) LVOrderlist).setAdapter(new ItemAdapter());

					progressDialog.dismiss();
				}
				if (msg.obj=="none") {
					Toast.makeText(getActivity(), "받은 주문이 없습니다..", Toast.LENGTH_LONG).show();
					((ListView) LVOrderlist).setAdapter(new ItemAdapter());
					progressDialog.dismiss();
				}
			}
		};
		// Dismisses progressDialog2 for any reply first. "updateok" reloads the list with the
		// current sort key, which also clears all selections, "no" shows a connection message, and
		// any other value only closes the dialog.
		handler2 = new Handler(){   // 핸들러 설정 
			@Override
			public void handleMessage(Message msg) {

				progressDialog2.dismiss();
				if (msg.obj.equals("updateok")) {
					Toast.makeText(getActivity(), "주문확인 성공~!!", Toast.LENGTH_SHORT).show();
					getOrderinfo(mOrderby);
				} 
				if (msg.obj.equals("no")) {
					Toast.makeText(getActivity(), "서버에 접속할수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Integer.parseInt throws NumberFormatException if ordercount is not an integer. The badge
		// starts GONE, so "0" leaves it hidden, while "3" makes it visible with the text "3";
		// mMyordercount is not shown here.
		handler3 = new Handler(){   // 핸들러 설정 
			@Override
			public void handleMessage(Message msg) {
				
				if (Integer.parseInt(mOrdercount) > 0) {
					mTvbadge_order.setVisibility(View.VISIBLE);
					mTvbadge_order.setText(mOrdercount);
				}
			}
		};
		// Both fetches run on separate threads, and either may finish first.
		getOrderinfo(mOrderby);			// 주문 정보 받아오기..
		getBadgeOrderInfo();
	}



	/**
	 * Stores the sort key, shows progressDialog and starts a daemon thread that POSTs shopcode and
	 * orderby as JSON and parses the reply as a JSONArray. Parsing happens off the UI thread, but
	 * the shared list state is swapped inside handler1.post, so the adapter never meets a
	 * half-updated array. As a daemon thread it does not keep the process alive.
	 */
	public void getOrderinfo(String orderby){
		mOrderby = orderby;
		Log.i("주문정보 가져오기.","getOrderinfo~~~~ 호출~!! ");
		thread = new Thread(new Runnable() {
			@Override
			public void run() {		
				
				try {

					HttpClient client	= new DefaultHttpClient();
					// Only the connection timeout is set to 30 seconds; the read timeout stays at
					// the client's default.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); //연결 세팅값 
					HttpPost post		= new HttpPost(Server.url("http://orderhub.example/app/phone/getReceiveOrder.php"));

					// StrictMode thread policies apply per thread, so permitAll here covers only
					// this worker thread.
					StrictMode.ThreadPolicy policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();
					jobj.put("shopcode", mShopcode);
					jobj.put("orderby", mOrderby);

					StringEntity entity =new StringEntity(jobj.toString(),"UTF-8");
					entity.setContentType(new BasicHeader("Content-Type", "application/json"));


					post.setEntity(entity);

					HttpResponse responseGET = client.execute(post);
					HttpEntity resEntity= responseGET.getEntity();
					if(resEntity !=null){
						InputStream inputstream =resEntity.getContent();
						BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(inputstream,"UTF-8"));

						while(true){
							String line = bufferedreader.readLine();
							if(line == null)break;
							result =line +"\n";

						}
						// A reply that is not a JSON array throws JSONException here; the catch
						// below hands the exception and progressDialog to Server.showError.
						final JSONArray array = new JSONArray(result);
						// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
						handler1.post(new Runnable() {
							public void run() {
						jsonArray = array;
						itemcount = jsonArray.length();
						// Every reload resets all flags to "no". For example, 3 rows give
						// {"no","no","no"} and msg "ok", while 0 rows give an empty array and msg
						// "none".
						checkinfoArray = new String[itemcount];		// 체크버튼 정보 배열.. 
						for(int i =0; i<itemcount; i++){
							checkinfoArray[i]="no";
						}
						
												
						// Emptied together with the flags, because positions from the previous
						// array mean nothing in the new one.
						listItem.clear();
						if (itemcount >0 ) {
							msg = "ok";
						} else {
							msg ="none";
						}	
						Message message = handler1.obtainMessage();  // 핸들러 메세지 객체  
						message.obj = msg;
						message.what = 2;
						// Called directly rather than sent, so the adapter is replaced within this
						// same posted runnable.
						handler1.handleMessage(message);
							}
						});

					}    
				} catch (Exception e) {
					Server.showError(getActivity(), progressDialog, e);
					e.printStackTrace();
				}
			}
		});	
		// Shown before the thread starts, so the dialog already exists when handler1 or the error
		// path needs it.
		progressDialog = ProgressDialog.show(getActivity(), "주문정보 수집중.. ","잠시만 기다려 주세요.");
		thread.setDaemon(true);
		thread.start();


	}
	/**
	 * Counts rows through itemcount and returns the position as both item and id; every field is
	 * read straight from jsonArray.getJSONObject(position). Each reload creates a new adapter with
	 * its own listener, but all listeners share AnimateFirstDisplayListener's static list.
	 */
	class ItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			return itemcount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			// Child views are looked up only when a row is first inflated and are cached in the
			// tag; recycled rows reuse the holder.
			if (convertView == null) {
				view = getLayoutInflater(null).inflate(R.layout.order_receive_resultlist_activity, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.itemname = (TextView) view.findViewById(R.id.tvItemname);
				holder.ordercode = (TextView) view.findViewById(R.id.tvOrdercode);
				holder.shopname = (TextView) view.findViewById(R.id.tvshopname);
				holder.orderinfo = (TextView) view.findViewById(R.id.tvOrderinfo);
				holder.itemimage = (ImageView) view.findViewById(R.id.ivitemimage);
				holder.Btorderstate = (Button)view.findViewById(R.id.btOrderState);
				holder.CBselect=(CheckBox) view.findViewById(R.id.selectcheckBox);
				holder.deliverymethod = (TextView)view.findViewById(R.id.tvderiverymethod);
				
				view.setTag(holder);

			} else {
				view = convertView;
			}
			final ViewHolder holder = (ViewHolder) view.getTag();
			try {
				holder.itemname.setText(jsonArray.getJSONObject(position).getString("itemname"));
			
				// Shows characters 5 through 15 of regdate, eleven characters in all; regdate must
				// be at least 16 characters long.
				holder.ordercode.setText(jsonArray.getJSONObject(position).getString("regdate").substring(5, 16));
				holder.shopname.setText(jsonArray.getJSONObject(position).getString("ordershopname"));
				// Joins color, size and count with slashes and appends "개"; for example red, L and
				// 3 give "red / L / 3개".
				holder.orderinfo.setText(jsonArray.getJSONObject(position).getString("itemcolor")+" / "+
						jsonArray.getJSONObject(position).getString("itemsize")+" / "+
						jsonArray.getJSONObject(position).getString("itemcount")+"개");
				
				holder.deliverymethod.setText("");
				
				// The image URL is the server's item image path with the row's itemimage file name
				// appended.
				String tempshopimage = Server.url("http://orderhub.example/app/images/itemimages/")+ jsonArray.getJSONObject(position).getString("itemimage");
				imageLoader.displayImage(tempshopimage, holder.itemimage,options,animateFirstListener);

				// A focusable CheckBox inside a ListView row would take focus and stop the row's
				// own click handling, so it is made non-focusable.
				holder.CBselect.setFocusable(false);
				Log.i("checkinfoArray[position]", checkinfoArray[position]+" position="+position+" listitem:"+listItem.size());
				
				holder.CBselect.setId(position);
				// A recycled view may still carry another row's check mark, so the state is always
				// set from checkinfoArray.
				if (checkinfoArray[position] == "no") {
					holder.CBselect.setChecked(false);
				} else {
					holder.CBselect.setChecked(true);
				}
				
				// Text is cleared so only the drawable shows. Each code from S01 to S08 picks a
				// background drawable, and a code outside that set leaves whatever background the
				// view already had.
				holder.Btorderstate.setText("");
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S01")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s01));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s01));
					}
				} 
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S03")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s02));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s02));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S02")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s03));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s03));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S04")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s04));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s04));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S05")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s05));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s05));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S06")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s06));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s06));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S07")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s07));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s07));
					}
				}
				if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S08")) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s08));
					}else {
						holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s08));
					}
				}

				
				/* 주문 번호 버튼 */
				holder.Btorderstate.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						try {
							// Tapping the state badge shows that row's ordercode in a toast.
							Toast.makeText(getActivity(), "주문번호 : " + jsonArray.getJSONObject(position).getString("ordercode"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
								
				holder.CBselect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						// Toggles the row: "no" becomes "yes" and the position is appended to
						// listItem if absent, and "yes" becomes "no" and the matching entry is
						// removed. For example, checking rows 2 and then 0 gives [2, 0], and
						// unchecking 2 leaves [0].
						if (checkinfoArray[position].equalsIgnoreCase("no")) {		// 미체크인상태를 체크하였을때.. 
							checkinfoArray[position] = "yes";	// 체크로 바꾸고.. 							
							boolean overlap = false;	// 중복 여부 판단하여 추가..
							for (int i =0; i< listItem.size(); i++) {
								// Comparing the Integer with the int position unboxes it, so
								// values are compared, not references.
								if (listItem.get(i) == position){
									overlap = true;
									break;
								}	
							}
							if(!overlap) {
								Log.i("체크추가 ...","체크추가..~~");
								listItem.add(position);
							}
						}else if (checkinfoArray[position].equalsIgnoreCase("yes")){	// 체크되어 있을때는 리스트에서 제외시킨다..!!
							checkinfoArray[position] = "no";
							for(int i=0;i < listItem.size();i++){
								if (listItem.get(i) == position) {
									Log.i("체크해제...","체크해제..~~");
									listItem.remove(i);
									break;
								}
							}
						}
					
					}	
				});	
					
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Child views of one row, stored as the row view's tag.
		 */
		private class ViewHolder {
			public TextView itemname;
			public TextView orderstate;
			public TextView ordercode;
			public TextView shopname;
			public TextView orderinfo;
			public TextView deliverymethod;
			public ImageView itemimage;
			public ImageView image;
			public Button Btorderstate;
			public CheckBox CBselect;
		}
	}


	/**
	 * Does nothing while the fragment is detached (no activity) or when the host is not a
	 * MainActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}		
	}

	/**
	 * Collects checked rows whose orderstate is S05 and sends them with state "S05"; other checked
	 * rows are skipped silently. One toast covers an empty selection and another covers a
	 * selection with no eligible row.
	 */
	public void Deliveryprocess() {
		ChangeOrdercode="";
		if (listItem.size() >= 1) {
			for (int j=0;j<listItem.size();j++) {
				int position = listItem.get(j);
				try {

					if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S05")) {								
						// For example, checked codes OD123 and then OD124 give "'OD123'" (seven
						// characters) and then "'OD123','OD124'".
						if (ChangeOrdercode.length() <5) {
							ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						} else {
							ChangeOrdercode = ChangeOrdercode+","+"'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (ChangeOrdercode.length() < 5) {		// 체크된 주문 상태가 없을경우.. 
				Toast.makeText(getActivity(), "배송으로 처리할 주문을 선택하세요.", Toast.LENGTH_LONG).show();
				return;
			} else {
				OrderStateUpdateServer(ChangeOrdercode,"S05");
			}
			
		} else {
			Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	/**
	 * Accepts checked rows in state S03 or S04 and sends them with "S04"; the list is built as in
	 * Deliveryprocess.
	 */
	public void OrderCloseprocess() {		// 주문 마감.. 
		ChangeOrdercode="";
		if (listItem.size() >= 1) {
			for (int j=0;j<listItem.size();j++) {
				int position = listItem.get(j);
				try {

					if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S03")||
							jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S04")) {
						if (ChangeOrdercode.length() <5) {
							ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						} else {
							ChangeOrdercode = ChangeOrdercode+","+"'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (ChangeOrdercode.length() < 5) {
				Toast.makeText(getActivity(), "주문마감으로 처리할 주문을 선택하세요.", Toast.LENGTH_LONG).show();
				return;
			} else {
				OrderStateUpdateServer(ChangeOrdercode,"S04");
			}
		} else {
			
			Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
			return;
		}
		
		
	}
	
	/**
	 * Accepts checked rows in state S02 and sends them with "S02".
	 */
	public void EditCheckprocess() {		// 수정확인 
		ChangeOrdercode="";
		if (listItem.size() >= 1) {
			for (int j=0;j<listItem.size();j++) {
				int position = listItem.get(j);
				try {

					if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S02")) {
						if (ChangeOrdercode.length() <5) {
							ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						} else {
							ChangeOrdercode = ChangeOrdercode+","+"'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (ChangeOrdercode.length() < 5) {
				Toast.makeText(getActivity(), "수정확인으로 처리할 주문을 선택하세요.", Toast.LENGTH_LONG).show();
				return;
			} else {
				OrderStateUpdateServer(ChangeOrdercode,"S02");
			}
		} else {
			Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
			return;
		}
	}
	 
	/**
	 * Accepts checked rows in state S01 and sends them with "S01"; the update call runs once the
	 * early return for an empty list has been passed.
	 */
	public void OrderCheckprocess(){
		ChangeOrdercode="";
		if (listItem.size() >= 1) {
			for (int j=0;j<listItem.size();j++) {
				int position = listItem.get(j);
				try {
					if (jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S01")) {
						if (ChangeOrdercode.length() <5) {
							ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						} else {
							ChangeOrdercode = ChangeOrdercode+","+"'"+jsonArray.getJSONObject(position).getString("ordercode")+"'";
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (ChangeOrdercode.length() < 5) {
				Toast.makeText(getActivity(), "주문확인으로 처리할 주문을 선택하세요.", Toast.LENGTH_LONG).show();
				return;
			}
			OrderStateUpdateServer(ChangeOrdercode, "S01");
		} else {
			Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * POSTs updatecodes, shopcode and statecode, reads signupJson from the reply object and queues
	 * it to handler2 with sendMessage. progressDialog2 is shown before the thread starts so that
	 * handler2 can dismiss it. If the response has no entity, no message is sent.
	 */
	public void OrderStateUpdateServer(final String ordercodes,final String statecode) {

		thread2 = new Thread(new Runnable() {
			@Override
			public void run() {	
				
				// Gives this worker thread its own Looper, which is quit at the end of run; each
				// call makes a new thread, so prepare never runs twice on one thread.
				Looper.prepare();
				
				String msg;
				try {
					HttpClient client	= new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); //연결 세팅값 
					HttpPost post		= new HttpPost(Server.url("http://orderhub.example/app/phone/UpdateOrder01.php"));

					StrictMode.ThreadPolicy policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();
					jobj.put("updatecodes", ordercodes);
					jobj.put("shopcode",mShopcode);
					jobj.put("statecode",statecode);

					StringEntity entity =new StringEntity(jobj.toString(),"utf-8");
					entity.setContentType(new BasicHeader("Content-Type", "application/json"));
					post.setEntity(entity);

					HttpResponse responseGET = client.execute(post);
					HttpEntity resEntity= responseGET.getEntity();
					if(resEntity !=null){
						InputStream inputstream =resEntity.getContent();
						BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(inputstream,"utf-8"));
						while(true){
							String line = bufferedreader.readLine();
							if(line == null)break;
							result2 =line +"\n";
						}
						JSONObject jsonobject = new JSONObject(result2);
						// getString throws JSONException when the key is missing, which lands in
						// the catch below.
						msg = jsonobject.getString("signupJson");					 
						Message message = handler2.obtainMessage();  // 핸들러 메세지 객체  
						message.obj = msg;
						message.what = 2;
						handler2.sendMessage(message);
					}    

				} catch (Exception e) {
					Server.showError(getActivity(), progressDialog2, e);
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		});	
		progressDialog2 = ProgressDialog.show(getActivity(), "주문상태 변경중..","잠시만 기다려 주세요.");	
		thread2.start();
	}
	
	/**
	 * POSTs shopcode and userid, stores ordercount and myordercount in the fields and then signals
	 * handler3. Exceptions are only logged, so a failure leaves the badge as it was. The counts
	 * are written before sendMessage, so handler3 reads the new values.
	 */
	public void getBadgeOrderInfo() {
		thread3 = new Thread(new Runnable() {
			@Override
			public void run() {	

				try {
					HttpClient client	= new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); //연결 세팅값 
					HttpPost post		= new HttpPost(Server.url("http://orderhub.example/app/phone/getOrderInfoForBadge.php"));

					StrictMode.ThreadPolicy policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();
					jobj.put("shopcode", mShopcode);
					jobj.put("userid", mUserid);

					StringEntity entity =new StringEntity(jobj.toString(),"UTF-8");
					entity.setContentType(new BasicHeader("Content-Type", "application/json"));
					post.setEntity(entity);

					HttpResponse responseGET = client.execute(post);
					HttpEntity resEntity= responseGET.getEntity();
					if(resEntity !=null){
						InputStream inputstream =resEntity.getContent();
						// Decoded as EUC-KR, unlike the UTF-8 used for the list and update
						// replies.
						BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(inputstream,"euc-kr"));
						while(true){
							String line = bufferedreader.readLine();
							if(line == null)break;
							result2 =line +"\n";
						}
						jsonObject = new JSONObject(result2);

						// A reply without signupJson fails here, before the counts are stored.
						String msg = jsonObject.getString("signupJson");

						mOrdercount = jsonObject.getString("ordercount");
						mMyordercount = jsonObject.getString("myordercount");

						Message message = handler3.obtainMessage();  // 핸들러 메세지 객체  
						message.obj = msg;
						message.what = 1;
						handler3.sendMessage(message);	 			
					}    

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});	
		thread3.start();
	}
	// 처음 표시되는 이미지에 페이드인 효과 적용
	private static class AnimateFirstDisplayListener  extends SimpleImageLoadingListener {
		/**
		 * Static and shared by every listener and adapter for the life of the process, so each URI
		 * fades in only the first time it is shown; later binds show it without animation.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the animation and does not mark the URI as shown.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
