/*
 * Shows a shop's product list as a pull-to-refresh, load-more list with thumbnail images, above a
 * row of menu buttons that carry count badges, and sends taps on them to other screens.
 * onActivityCreated wires the views, configures the image loader, builds three UI-thread handlers
 * and, on a fresh start, calls getItemInfo and getBadgeOrderInfo. Each fetch runs on its own
 * thread, posts a JSON body to a server script and hands the parsed result to a handler. That
 * handler either rebuilds an ItemAdapter over the shared jsonArray, itemcount and imageUrls fields
 * or shows badges. setUserInfo must be called before the fragment is attached, because the
 * requests and every screen opened from here use its fields.
 */
package com.torlabex.mangonote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers below are anonymous inner subclasses created on the UI thread, so their messages
 * and posted runnables run there, and each keeps a reference to this fragment; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class Total_activity extends ListFragment {

	/**
	 * Menu buttons that open the customer, my-order, received-order and in-process screens, each
	 * handing the current user and shop fields to the new fragment.
	 */
	LinearLayout mBtprocess, mBtorder, mBtmyorder, mBtfriend;
	
	Button mBtLeft, mBtproduct;
	LinearLayout mBtRight;
	
	/**
	 * Count badges, hidden in onActivityCreated and shown by handler3 only when their count is
	 * above zero; nothing in this class hides them again.
	 */
	TextView mTvbadge_process, mTvbadge_order, mTvbadge_myorder, mTvbadge_event, mTvbadge_friend;
	
	/**
	 * The user and shop fields are set by setUserInfo; the count fields hold server strings that
	 * handler3 parses with Integer.parseInt.
	 */
	public String mShopcode,  mShopname, mUserid, mUsername, mShopimage, mPhone, mHp, mOrdercount, mMyordercount,
			mProcesscount, mEventcount, mFriendcount, mLastseq;
	JSONObject jsonObject;
	/**
	 * Current item rows, replaced whole by each fetch on the UI thread; ItemAdapter, the row click
	 * listeners and the image URL list all index into it.
	 */
	JSONArray jsonArray;
	JSONArray jsonArray2;
	JSONArray jsonArray3;
	
	/**
	 * Length of jsonArray; it is the adapter's row count and the base of the next page request,
	 * which asks for itemcount + 10 rows.
	 */
	int itemcount = 0;
	int itemcount2 = 0;
	/**
	 * Last tapped list position, header row included; saved in onSaveInstanceState and read back
	 * in onActivityCreated.
	 */
	int mListviewPos = 0;
	
	Thread thread, thread2, thread3;
	/**
	 * Image URLs built by handler1 or handler2 in row order and read by ItemAdapter.getView at the
	 * same position.
	 */
	public String[] imageUrls;
	/**
	 * 썸네일 관련 선언
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	protected AbsListView listView;
	/**
	 * These defaults keep images loading during a slow scroll but pause them during a fling;
	 * applyScrollListener passes both to PauseOnScrollListener.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	/**
	 * Only progressDialog is used: getItemInfo shows it, and handler1 or the error path dismisses
	 * it.
	 */
	ProgressDialog progressDialog, progressDialog2, progressDialog3;
	/**
	 * Written by the worker threads: result and result2 hold the last response line, and msg holds
	 * the status passed to handler1 or handler2.
	 */
	public String msg, result, result2;
	Handler handler1, handler2, handler3;
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	
	/**
	 * Reads the pause flags back with the same defaults as their initializers.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// listView is assigned in onActivityCreated, which runs before onResume, so the listener
		// goes onto the current list each time the fragment resumes.
		applyScrollListener();
	}
	
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
        // Only the tapped position is saved; onActivityCreated reads it back and then skips
        // getItemInfo and getBadgeOrderInfo.
        outState.putInt("listviewPos", mListviewPos);
    }

	/**
	 * Only stores the values that every request sends and every opened screen receives, so it has
	 * to run before onActivityCreated starts the fetches.
	 */
	public void setUserInfo(String userid, String username, String shopcode,
			String shopname, String phone, String hp, String shopimage) {
		mUserid = userid;
		mUsername = username;
		mShopcode = shopcode;
		mShopname = shopname;
		mPhone = phone;
		mHp = hp;
		mShopimage = shopimage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view's layout attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.total_activity, null);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.i("망고노트 Total_activity", "망고노트 Total_activity ~~!!");
		
		mBtLeft = (Button) getView().findViewById(R.id.btLeft);
		mBtRight = (LinearLayout) getView().findViewById(R.id.btRight);
		
		mBtproduct = ((Button) getView().findViewById(R.id.bt_product));
		mBtfriend = ((LinearLayout) getView().findViewById(R.id.bt_customer));
		mBtmyorder = ((LinearLayout) getView().findViewById(R.id.bt_myorder));
		mBtorder = ((LinearLayout) getView().findViewById(R.id.bt_order));
		mBtprocess = ((LinearLayout) getView().findViewById(R.id.bt_process));
		
		mTvbadge_myorder = ((TextView) getView().findViewById(R.id.tvbadge_myorder));
		mTvbadge_order = ((TextView) getView().findViewById(R.id.tvbadge_order));
		mTvbadge_process = ((TextView) getView().findViewById(R.id.tvbadge_process));
		mTvbadge_event = ((TextView) getView().findViewById(R.id.tvbadge_event));
		mTvbadge_friend = ((TextView) getView().findViewById(R.id.tvbadge_friend));
	
		mTvbadge_myorder.setVisibility(View.GONE);
		mTvbadge_order.setVisibility(View.GONE);
		mTvbadge_process.setVisibility(View.GONE);
		mTvbadge_event.setVisibility(View.GONE);
		mTvbadge_friend.setVisibility(View.GONE);
		
		// android.R.id.list is the id ListFragment requires; the refresh wiring below casts
		// getListView() to PullAndLoadListView, so the layout must declare that widget under this
		// id.
		listView = (ListView) getView().findViewById(android.R.id.list);
		listView.setSelection(mListviewPos);
    	// UNIVERSAL IMAGE LOADER SETUP
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .threadPoolSize(4)
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .imageDecoder(new BaseImageDecoder(pauseOnScroll))
		.memoryCacheExtraOptions(480, 800)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 95, null)
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.memoryCacheSizePercentage(13)
		.memoryCacheSize(2 * 1024 * 1024)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(getActivity()))
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.memoryCache(new WeakMemoryCache())
		.build();
		// Initializes the shared ImageLoader singleton with the configuration above: four loader
		// threads at below-normal priority, FIFO task order, MD5-named disc cache files and cached
		// copies capped at 480 by 800.
		ImageLoader.getInstance().init(config);
        // Display options for every thumbnail: a stub while loading, separate drawables for an
        // empty URI and a failed load, no memory or disc caching, integer subsampling on decode,
        // and RGB_565 at two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        

		// Both header buttons go through helpers that do nothing when the fragment is detached or
		// hosted by an activity other than MainActivity.
		mBtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenLeftMenu();
			}
		});
		
		mBtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenRightMenu();
			}
		});
		
		mBtfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	  // Each screen fragment gets the same seven user and shop values before
		    	  // MainActivity.switchContent shows it.
		    	  Fragment newContent = new Friend_state_activity();
		          ((Friend_state_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
		          
		          switchFragment(newContent);
				}
		});
		 
		mBtproduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Reg_BonsaManager_activity();
				((Reg_BonsaManager_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
				
				switchFragment(newContent);
			}
		});	
		 
		mBtmyorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Order_my_activity();
				((Order_my_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
				
				switchFragment(newContent);
			}
		});	

		mBtorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Order_received_activity();
				((Order_received_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
				
				switchFragment(newContent);
			}
		});	

		mBtprocess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Order_process_activity();
				((Order_process_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
				
				switchFragment(newContent);
			}
		});	
		 
		// Finishes getItemInfo: it dismisses the dialog and, when the status is "ok", builds the
		// image URL list, installs a fresh ItemAdapter and sets the row click listener.
		handler1 = new Handler() {   
			public void handleMessage(Message msg) { 
				
				progressDialog.dismiss();
				
				// obj is compared by reference with the "ok" literal the worker stores; a "none"
				// status leaves the previous adapter in place.
				if (msg.obj == "ok" && msg.what == 1) {
					ArrayList<String> imageContents = new ArrayList<String>(itemcount);
					for (int i = 0; i < itemcount; i++) {
						try {
							// Each URL is the item image folder returned by Server.url followed by
							// the row's image1 value.
							imageContents.add(Server.url("http://app-server.example/appdata/images/itemimages/") + jsonArray.getJSONObject(i).getString("image1"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The array keeps one entry per row read, so ItemAdapter.getView can look up a
					// row's image by its position.
					imageUrls = imageContents.toArray(new String[imageContents.size()]);
					((ListView) listView).setAdapter(new ItemAdapter());

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
				        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
							String tempitemcode = "";
							
							// Remembered so onSaveInstanceState can store it.
							mListviewPos = position;
							
							 // For example, a tap on the first item arrives as position 1 and
							 // reads row 0.
							 try {
								tempitemcode = jsonArray.getJSONObject(position-1).getString("itemcode");	//리스트 제일 위에 pull 을 추가시켰으므로 position 은 1 감소 시켜야 함.
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Item details open in a separate activity carrying the shop and user
							// fields plus the row's itemcode; if itemcode cannot be read, an empty
							// code is sent.
							Intent intent = new Intent(getActivity(), Item_detail_activity.class);
							intent.putExtra("shopcode", mShopcode);
							intent.putExtra("shopname", mShopname);
							intent.putExtra("shopimage", mShopimage);
							intent.putExtra("itemcode", tempitemcode);
							intent.putExtra("username", mUsername);
							intent.putExtra("userid", mUserid);
							
							startActivity(intent);

				        	}
				    });				
				
				}
			
			}
			};   
			
	
			// Finishes getNextItemInfo the same way as handler1, but it leaves the progress dialog
			// alone because getNextItemInfo never shows one.
			handler2 = new Handler() {   
				public void handleMessage(Message msg) { 
				
				if (msg.obj == "ok" && msg.what == 1) {
					ArrayList<String> imageContents = new ArrayList<String>(itemcount);
					for (int i = 0; i < itemcount; i++) {
						try {
							imageContents.add(Server.url("http://app-server.example/appdata/images/itemimages/") + jsonArray.getJSONObject(i).getString("image1"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					imageUrls = imageContents.toArray(new String[imageContents.size()]);
					((ListView) listView).setAdapter(new ItemAdapter());
					// Scrolls back near where the list ended before it grew: with 20 rows shown
					// the request asks for 30, and if 30 come back the selection goes to position
					// 20, which, with the header at 0, is the last old row.
					listView.setSelection(itemcount-10);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
				        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
							String tempitemcode = "";
							
							mListviewPos = position;

							try {
								// the pull header occupies position 0
								tempitemcode = jsonArray.getJSONObject(position-1).getString("itemcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Intent intent = new Intent(getActivity(), Item_detail_activity.class);
							intent.putExtra("shopcode", mShopcode);
							intent.putExtra("shopname", mShopname);
							intent.putExtra("shopimage", mShopimage);
							intent.putExtra("itemcode", tempitemcode);
							intent.putExtra("username", mUsername);
							intent.putExtra("userid", mUserid);
							startActivity(intent);

				        	}
				    });				

				
				}
			
			}
			};   
			
			// Receives the message sent from getBadgeOrderInfo's thread after the five count
			// fields were written, and reads them on the UI thread.
			handler3 = new Handler() {   
				public void handleMessage(Message msg) { 
					
					Log.i("getBadgeOrderInfo", "badge ``~~~~~~~00000~~~~~~~" + mMyordercount+" "+mOrdercount+" "+mProcesscount+msg.obj);
					// Integer.parseInt throws NumberFormatException for an empty or non-numeric
					// count; a count of 0 or less leaves that badge hidden, while "3" shows it
					// with the text 3.
					if(Integer.parseInt(mMyordercount) > 0) {
						mTvbadge_myorder.setVisibility(View.VISIBLE);
						mTvbadge_myorder.setText(mMyordercount);
					}
					
					if(Integer.parseInt(mOrdercount) > 0) {
						mTvbadge_order.setVisibility(View.VISIBLE);
						mTvbadge_order.setText(mOrdercount);
					}
					
					if(Integer.parseInt(mProcesscount) > 0) {
						mTvbadge_process.setVisibility(View.VISIBLE);
						mTvbadge_process.setText(mProcesscount);
					}
					
					if(Integer.parseInt(mEventcount) > 0) {
						mTvbadge_event.setVisibility(View.VISIBLE);
						mTvbadge_event.setText(mEventcount);
					}
					
					if(Integer.parseInt(mFriendcount) > 0) {
						mTvbadge_friend.setVisibility(View.VISIBLE);
						mTvbadge_friend.setText(mFriendcount);
					}
					
				}
				};   
				
				
				
				//Pull 로 refresh
				((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// getItemInfo only starts a thread, so onRefreshComplete runs at once and the
					// header closes before the new data arrives; handler1 updates the list later.
					public void onRefresh() {
						getItemInfo();
						((PullAndLoadListView) getListView()).onRefreshComplete();
						
					}
				});
				
				
				//리스트를 아래로 내려서 계속보기
				((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
					// Likewise, the footer closes at once and handler2 installs the longer list
					// later.
					public void onLoadMore() {
						getNextItemInfo();
						((PullAndLoadListView) getListView()).onLoadMoreComplete();
					}
				});

		// A fresh start fetches items and badges; a recreated fragment only reads back the tapped
		// position.
		if (savedInstanceState != null) {
			mListviewPos = savedInstanceState.getInt("listviewPos");
		} else {
			getItemInfo();
			
			getBadgeOrderInfo();
		}
					
}





	/**
	 * Replaces the main content through MainActivity; it does nothing when the fragment is
	 * detached or hosted by another activity.
	 */
	private void switchFragment(Fragment fragment) {
        if (getActivity() == null)
            return;
        
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            
            ra.switchContent(fragment);
        }
    }
	
	/**
	 * Same guards as switchFragment, then asks MainActivity to open its left menu.
	 */
	private void OpenLeftMenu() {
        if (getActivity() == null)
            return;
        
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            
            ra.OpenLeftmenu();
        }
    }
	
	private void OpenRightMenu() {
        if (getActivity() == null)
            return;
        
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            
            ra.OpenRightmenu();
        }
    }
	

	
	/**
	 * Reloads the list one page larger: it asks for the first itemcount + 10 rows and replaces
	 * jsonArray with the answer rather than appending to it.
	 */
	public void getNextItemInfo() {
		// Computed on the calling thread before the worker starts, so the size asked for is fixed
		// when the request begins.
		final int templimitcount = itemcount+10;
		thread2 = new Thread(new Runnable() {
			public void run() {
				try {  
						//Httpclient 만들기
					  	HttpClient client = new DefaultHttpClient();  
					  	//타임아웃 설정.
					  	HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					  	
					  	HttpPost post = new HttpPost(Server.url("http://app-server.example/appdata/phone/getNextIteminfo.php"));

					  	// The StrictMode policy is per thread, so permitting everything here
					  	// affects only this worker.
					  	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
						
					  	JSONObject jobj= new JSONObject();
					  	
					  	jobj.put("shopcode", mShopcode);
					  	// The "lastseq" key carries the requested row count, for example 30 when
					  	// 20 rows are shown, not mLastseq.
					  	jobj.put("lastseq", templimitcount);
					  	
					  	// The request body is UTF-8 JSON with an application/json header, while
					  	// the reply below is decoded as EUC-KR.
					  	StringEntity se = new StringEntity(jobj.toString(), HTTP.UTF_8); 
					    
					    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					     
					    post.setEntity(se); 
					  	
					  	HttpResponse responseGET = client.execute(post);  
							//메세지 엔터티
					  	HttpEntity resEntity = responseGET.getEntity();  
					  	if (resEntity != null) {  
					  		//내용을 스트링으로 통신
						  	InputStream inputstream = resEntity.getContent();
					  		// Decoded as EUC-KR, so the server has to answer in that encoding for
					  		// Korean text to read correctly.
					  		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "euc-kr"));
					  		String line = null;
						  
					  		// only the last line of the response is kept
					  		while ((line = bufferedreader.readLine() ) != null) {
					  			result = line + "\n";
					  		}
					  		
					  		// Parsed on the worker, so a malformed reply throws here and goes to
					  		// the catch, leaving the shown list as it was.
					  		final JSONArray array = new JSONArray(result);
					  		// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
					  		handler2.post(new Runnable() {
					  			// Runs on the UI thread because handler2 was created there;
					  			// swapping jsonArray and itemcount here keeps them from changing
					  			// while the adapter reads them.
					  			public void run() {
					  		jsonArray = array;
					  		itemcount = jsonArray.length();
							if(itemcount > 0 ) {
								msg = "ok";
							} else {
								msg = "none";
							}
							
							Message message = handler2.obtainMessage();
							//핸들러로 메세지를 전달함.
						    message.obj = msg;
						    message.what = 1;
						    
						    // Called directly rather than sent, so the adapter is rebuilt within
						    // this same runnable.
						    handler2.handleMessage(message);
					  			}
					  		});
						    
						    return;
					  	}  
				} catch(final Exception e) {  
					// getActivity is null once the fragment is detached; then only the stack trace
					// is printed.
					final Activity activity = getActivity();
					if (activity != null) {
						// toasts have to be shown on the UI thread
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
					}
				  	e.printStackTrace();  
				}  
			}  
			});
				thread2.start();
	}
	
	
	/**
	 * Fetches the first page of the shop's items under a progress dialog and hands it to handler1.
	 */
	public void getItemInfo() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {  
						//Httpclient 만들기
					  	HttpClient client = new DefaultHttpClient();  
					  	//타임아웃 설정.
					  	HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					  	
					  	HttpPost post = new HttpPost(Server.url("http://app-server.example/appdata/phone/getIteminfo.php"));

					  	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
						
					  	JSONObject jobj= new JSONObject();
					  	
					  	// Only shopcode is sent, so the server alone decides how many rows the
					  	// first page holds.
					  	jobj.put("shopcode", mShopcode);
					  	
					  	StringEntity se = new StringEntity(jobj.toString(), HTTP.UTF_8); 
					    
					    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					     
					    post.setEntity(se); 
					  	
					  	HttpResponse responseGET = client.execute(post);  
							//메세지 엔터티
					  	HttpEntity resEntity = responseGET.getEntity();  
					  	if (resEntity != null) {  
					  		//내용을 스트링으로 통신
						  	InputStream inputstream = resEntity.getContent();
					  		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "euc-kr"));
					  		String line = null;
						  
					  		// only the last line of the response is kept
					  		while ((line = bufferedreader.readLine() ) != null) {
					  			result = line + "\n";
					  		}
					  		final JSONArray array = new JSONArray(result);
					  		// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
					  		handler1.post(new Runnable() {
					  			public void run() {
					  		jsonArray = array;
					  		itemcount = jsonArray.length();
					  		if(itemcount > 0 ) {
								// Keeps the seq value of the last row received in mLastseq.
								mLastseq = jsonArray.optJSONObject(itemcount-1).optString("seq");
							}
					  		
							if(itemcount > 0 ) {
								msg = "ok";
							} else {
								msg = "none";
							}
							
							Message message = handler1.obtainMessage();
							//핸들러로 메세지를 전달함.
						    message.obj = msg;
						    message.what = 1;
						    
						    handler1.handleMessage(message);
					  			}
					  		});
						    
						    return;
					  	}  
				} catch(final Exception e) {  
					final Activity activity = getActivity();
					if (activity != null) {
						// the dialog and toasts have to be handled on the UI thread
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// The error path dismisses the dialog here because handler1 will
								// not run.
								progressDialog.dismiss();
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
					}
				  	e.printStackTrace();  
				}  
			}  
			});
			// Shown after the worker is created but before it starts; ProgressDialog.show builds a
			// dialog, which needs a thread with a Looper such as the UI thread.
			progressDialog = ProgressDialog.show(getActivity(), "상품정보 수집중.. ", "잠시만 기다려 주세요.");
			
			thread.start();
	}

	
	/**
	 * Fetches five counts for the shop and user; a failure is only printed, so the badges stay
	 * hidden.
	 */
	public void getBadgeOrderInfo() {
		thread3 = new Thread(new Runnable() {
			public void run() {
				try {  
						//Httpclient 만들기
					  	HttpClient client = new DefaultHttpClient();  
					  	//타임아웃 설정.
					  	HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					  	
					  	HttpPost post = new HttpPost(Server.url("http://app-server.example/appdata/phone/getOrderInfoForBadge.php"));

					  	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
						
					  	JSONObject jobj= new JSONObject();
					  	
					  	jobj.put("shopcode", mShopcode);
					  	jobj.put("userid", mUserid);
					  	
					  	StringEntity se = new StringEntity(jobj.toString(), HTTP.UTF_8); 
					    
					    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					     
					    post.setEntity(se); 
					  	
					  	HttpResponse responseGET = client.execute(post);  
							//메세지 엔터티
					  	HttpEntity resEntity = responseGET.getEntity();  
					  	if (resEntity != null) {  
					  		//내용을 스트링으로 통신
						  	InputStream inputstream = resEntity.getContent();
					  		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "euc-kr"));
					  		String line = null;
						  
					  		// only the last line of the response is kept
					  		while ((line = bufferedreader.readLine() ) != null) {
					  			result2 = line + "\n";
					  		}
					  		// The reply must be a JSON object with signupJson and the five count
					  		// keys; a missing key throws JSONException, and then no message is
					  		// sent.
					  		jsonObject = new JSONObject(result2);
					  		
					  		// This local msg shadows the field; it is passed to handler3, which
					  		// only logs it.
					  		String msg = jsonObject.getString("signupJson");
					  		mOrdercount = jsonObject.getString("ordercount");
					  		mMyordercount = jsonObject.getString("myordercount");
					  		mProcesscount = jsonObject.getString("processcount");
					  		mEventcount = jsonObject.getString("eventcount");
					  		mFriendcount = jsonObject.getString("friendcount");
					  		
					  		Log.i("getBadgeOrderInfo", "ordercount=> "+mOrdercount+" myordercount=>"+mMyordercount+" eventcount=>"+mEventcount+" friendcount=>"+mFriendcount);
							Message message = handler3.obtainMessage();
							//핸들러로 메세지를 전달함.
						    message.obj = msg;
						    message.what = 1;
						    
						    // Sent rather than handled directly because this is the worker thread;
						    // the message is delivered on the UI thread, where handler3 was
						    // created.
						    handler3.sendMessage(message);
						    return;
					  	}  
				} catch(Exception e) {  
				  	e.printStackTrace();  
				}  
			}  
			});
			thread3.start();
	}
		

	
	/**********************************************************************************************************/
	/************************************* ImageLoding Part Start *********************************************/
	/**********************************************************************************************************/
	
	class ItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * One listener per adapter, but its set of shown URIs is static, so an image fades in only
		 * on its first display across all adapters.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		/**
		 * Holds the row's views and is stored as the row's tag, so a recycled row skips the
		 * findViewById calls.
		 */
		@SuppressWarnings("unused")
		private class ViewHolder {
			public TextView shopname;
			public TextView regdate;
			public TextView ordercount;
			public TextView qnacount;
			public TextView itemname;
			public ImageView image;
			public ImageView shopimage;
			public ImageView saleIcon;
		}
		
		
		
		@Override
		public int getCount() {
			// The row count follows itemcount, which is set together with jsonArray on the UI
			// thread before each new adapter is installed.
			return itemcount;
		}
		
		
		@Override
		public Object getItem(int position) {
			// The position serves as both item and id; row data is read from jsonArray by
			// position.
			return position;
		}
		
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		//여기가 핵심.. 각 리스트별로 매핑되는 부분..

		View view = convertView;
		ViewHolder holder;
		// A null convertView means no recycled row: inflate and look up the views once; otherwise
		// reuse the holder from the tag.
		if (convertView == null) {
			
		LayoutInflater vi = getLayoutInflater(null);
		
		view = vi.inflate(R.layout.total_itemlist_activity, parent, false);

		holder =  new ViewHolder();

		holder.shopname = ((TextView) view.findViewById(R.id.shopname));
		holder.regdate = ((TextView) view.findViewById(R.id.regdate));
		holder.ordercount = ((TextView) view.findViewById(R.id.ordercount));
		holder.qnacount = ((TextView) view.findViewById(R.id.qnacount));
		holder.itemname = ((TextView) view.findViewById(R.id.itemname));
		
		holder.shopimage = (ImageView) view.findViewById(R.id.shopimage);
		holder.image = (ImageView) view.findViewById(R.id.image1);
		holder.saleIcon = (ImageView)view.findViewById(R.id.IVitemIcon);
		
		view.setTag(holder);
		
		} else {
		holder = (ViewHolder)view.getTag();
		}
		
		 try {
			holder.shopname.setText(jsonArray.getJSONObject(position).getString("shopname"));
			 holder.regdate.setText(jsonArray.getJSONObject(position).getString("regdate"));
			 holder.ordercount.setText(jsonArray.getJSONObject(position).getString("ordercount"));
			 holder.qnacount.setText(jsonArray.getJSONObject(position).getString("qnacount"));
			 

			 // A row whose itemstate is "soldout", in any letter case, shows the sold-out icon and
			 // grey name text (#969696); other rows hide the icon. Both branches set its
			 // background, so a recycled row never keeps the drawable from the other state.
			 if(jsonArray.getJSONObject(position).getString("itemstate").equalsIgnoreCase("soldout")) {
				 holder.saleIcon.setVisibility(View.VISIBLE);
				 holder.itemname.setText(jsonArray.getJSONObject(position).getString("itemname"));
				 holder.itemname.setTextColor(Color.parseColor("#969696"));
				 
				 // setBackground exists from API 16 (JELLY_BEAN); older devices use
				 // setBackgroundDrawable.
				 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					 holder.saleIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sold_out));
				 } else {
					 holder.saleIcon.setBackground(getResources().getDrawable(R.drawable.icon_sold_out));
				 }
			 } else {
				 holder.itemname.setText(jsonArray.getJSONObject(position).getString("itemname"));
				 holder.saleIcon.setVisibility(View.GONE);
				 
				 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					 holder.saleIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_number_badge));
				 } else {
					 holder.saleIcon.setBackground(getResources().getDrawable(R.drawable.icon_number_badge));
				 }
			 }
			 
			 // The shop picture URL is the profile folder returned by Server.url, followed by the
			 // row's shopcode and "_default.png".
			 String tempshopimage = Server.url("http://app-server.example/appdata/images/profile/")+jsonArray.getJSONObject(position).getString("shopcode")+"_default.png";
			 imageLoader.displayImage(tempshopimage, holder.shopimage, options, animateFirstListener);
			 
			 
			 // Set again on every bind, so a recycled row opens the shop for its current position;
			 // Shop_detail_activity gets the row's shopcode as well as the user fields.
			 holder.shopimage.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Fragment newContent = new Shop_detail_activity();
					try {
						((Shop_detail_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage, jsonArray.getJSONObject(position).getString("shopcode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					switchFragment(newContent);
				 }
			 });
			 
		} catch (JSONException e) {
			// A JSON error stops binding at that field, but the row is still returned and its item
			// image is still loaded below.
			e.printStackTrace();
		}
		
		
		// Loads the item thumbnail for the same position from imageUrls.
		imageLoader.displayImage(imageUrls[position], holder.image, options, animateFirstListener);
		
		return view;

		}
	}
	
	
	/**
	 * getItemInfo starts its own thread, so doInBackground returns as soon as that worker starts;
	 * onPostExecute and onCancelled run on the UI thread and close the refresh or load-more
	 * indicator.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			if(!isCancelled()) {
		        getItemInfo();
		    }
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			((PullAndLoadListView) getListView()).onRefreshComplete();

			super.onPostExecute(result);
		}
		
		@Override
        protected void onCancelled() {
			((PullAndLoadListView) getListView()).onLoadMoreComplete();
        }
		
	}
	
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the list is wrapped
	 * by Collections.synchronizedList and only ever grows, so each URI fades once per process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// contains on a LinkedList scans the whole list, so this check grows with the number
			// of distinct images shown.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
			FadeInBitmapDisplayer.animate(imageView, 500);
			displayedImages.add(imageUri);
			}
			}
		}
		}
	
	/**********************************************************************************************************/
	/************************************* ImageLoding Part END *********************************************/
	/**********************************************************************************************************/
	
}
