/*
 * Shows one seller's shop and its items as a Fragment, using three chained background HTTP
 * requests whose results come back to the main thread through Handlers. onActivityCreated binds
 * the views, configures the shared ImageLoader and calls shopinfoget, which fetches the shop
 * record and bitmap and passes the server's status string to handler1 and then
 * checkShopinfoResult. That method fills the header and either loads items directly or first calls
 * getDomeinfo, whose handler3 calls iteminfoget on "ok". iteminfoget stores the item array in
 * jsonArray and itemcount, and handler2 then builds imageUrls and attaches gridAdapter, which
 * reads those shared fields for every cell. setUserInfo has to run before the fragment is shown,
 * because every request is built from mShopcode and mSellercode.
 */
package com.torlabex.mangonote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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

public class Shop_detail_activity extends Fragment {	
	/**
	 * Set by setUserInfo and forwarded unchanged to Total_activity from the back button and to
	 * Item_detail_activity from an item click.
	 */
	public String mUserid;
	public String mUsername;
	public String mHp;
	public String mPhone;
	public String mPwd;
	public String mShopcode;
	public String mShopimage;
	public String mShopname;
	public String mShopAddress;
	/**
	 * Code of the shop being displayed, sent with every request; checkShopinfoResult compares it
	 * with mShopcode to choose the loading path.
	 */
	public String mSellercode;
	/**
	 * Written by the shopinfoget worker from the JSON response and read on the main thread in
	 * checkShopinfoResult.
	 */
	public String mSellerShopname, mSellerPhone, mSellerShopimage;
	/**
	 * "dome" when mShopcode equals mSellercode, otherwise the "domeinfo" string from getDomeinfo;
	 * gridAdapter compares it with "G1" and "G2" when showing prices.
	 */
	public String mCheckDome;
	public String mTempDomecode;
	public String mTempDomename;
	
	/**
	 * result and result2 hold the last line read from a response body; msg is the status
	 * iteminfoget sends to handler2.
	 */
	public String result, result2, msg;
	
	Button mBtLeft;
	ImageView ivShopimage;
	TextView tvShoptitle;
	TextView tvShopname;
	TextView tvShopordercount;
	TextView tvShopPhone;
	TextView tvShopAddress;
	GridView	GVbrand;
	ProgressDialog   progressDialog,  progressDialog3;
	int  domecount=0;
	int itemcount2=0;
	Thread thread, thread2, thread3;	

	Handler handler1, handler2, handler3;
	/**
	 * Length of jsonArray; used as the adapter's count and the loop bound when building imageUrls.
	 */
	int itemcount=0;
	/**
	 * Base URL; shopinfoget appends the shop image file name from the response to it.
	 */
	String serverPath = Server.url("http://shop.example/app/images/profile/");
	String serverPathImage;
	 /**
	  * Decoded on the shopinfoget thread and stays null if the image request does not return HTTP
	  * 200; checkShopinfoResult then sets a null bitmap.
	  */
	 Bitmap  ShopImagebitmap = null;
	 	 
	JSONObject jsonobject;
	/**
	 * Item array replaced by each iteminfoget run; each grid position is an index into it.
	 */
	JSONArray jsonArray;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * One URL per item, at the same index as jsonArray, filled by handler2 before the adapter is
	 * attached.
	 */
	public String[] imageUrls;
	
	/**
	 * pauseOnScroll is passed to the BaseImageDecoder constructor in onActivityCreated.
	 */
	protected boolean pauseOnScroll = false; // or true
	protected boolean pauseOnFling = true; // or false
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING  = "STATE_PAUSE_ON_FLING";

	 /**
	  * Reads both flags from the bundle, falling back to false for scroll and true for fling when
	  * a key is absent.
	  */
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
	    pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
	    pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	  }
			 
	    /**
	     * shopcode is the viewer's own shop and sellercode the shop to display; if both are equal,
	     * the dome lookup is skipped.
	     */
	    public void setUserInfo(String userid, String username, String shopcode, String shopname, String phone, String hp, String shopimage, String sellercode){ 	  		 
	    	this.mUserid = userid;
	    	this.mUsername = username;
	    	this.mShopcode = shopcode;
			this.mShopname = shopname;
			this.mPhone = phone;
			this.mHp = hp;
			this.mShopimage = shopimage;
			this.mSellercode = sellercode;
	    }
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
				// Inflated with a null parent, so the root view gets no layout parameters from a
				// container.
				return inflater.inflate(R.layout.my_shop_activity, null);
		  
		}
		
		/**
		 * Runs after onCreateView, so getView() returns the inflated layout and the findViewById
		 * calls below succeed.
		 */
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);	
			mBtLeft = (Button) getView().findViewById(R.id.btLeft);	
			ivShopimage = (ImageView) getView().findViewById(R.id.ivShopimage);
			tvShoptitle = (TextView) getView().findViewById(R.id.tvshoptitle);
			tvShopname = (TextView) getView().findViewById(R.id.tvshopname);
			tvShopordercount = (TextView) getView().findViewById(R.id.tvshopordercount);
			tvShopPhone = (TextView) getView().findViewById(R.id.tvshopPhone);
			tvShopAddress = (TextView) getView().findViewById(R.id.tvshopaddress);
			GVbrand = (GridView) getView().findViewById(R.id.GVitemlist);
			
			
			// Configures the process-wide ImageLoader singleton that gridAdapter's displayImage
			// calls use.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .threadPoolSize(4)
	        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
	        .imageDecoder(new BaseImageDecoder(pauseOnScroll))
	        .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
	        .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 95, null)
	        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	        .memoryCacheSizePercentage(13) // default
	        .memoryCacheSize(2 * 1024 * 1024)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .imageDownloader(new BaseImageDownloader(getActivity())) // default
	        .tasksProcessingOrder(QueueProcessingType.FIFO) // default
	        .memoryCache(new WeakMemoryCache())
	        .build();
			// The same instance is held in the imageLoader field, since both come from
			// ImageLoader.getInstance().
			ImageLoader.getInstance().init(config);

			// DisplayImageOptions 설정을 합니다.
			options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)          // 로딩중일 때 이미지 설정
				.showImageForEmptyUri(R.drawable.ic_empty)  // 빈 URI일 때 이미지 설정
				.showImageOnFail(R.drawable.ic_error)       // 로드 실패시 이미지 설정
				.resetViewBeforeLoading(true)               // 로딩시작할때 이미지뷰 리셋
				.cacheInMemory(false)                       // 이미지를 메모리에 캐시할지 설정
				.cacheOnDisc(false)                         // 이미지를 SD카드에 캐시할지 설정
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  // 비율 설정
				.bitmapConfig(Bitmap.Config.RGB_565)        // bitmap 설정
				.build();
			
			
			
			
			
			// The back button builds a Total_activity holding the stored user info (mSellercode is
			// not passed) and swaps it in via switchFragment.
			mBtLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Fragment newContent = new  Total_activity();
		            ((Total_activity) newContent).setUserInfo(mUserid, mUsername,  mShopcode, mShopname, mPhone, mHp, mShopimage);
		            switchFragment(newContent);
				}
			});
			// Created on the main thread here, so handleMessage runs on the main thread; the
			// shopinfoget worker sends the server's "signupJson" string with what set to 1.
			handler1 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what ==1 ) {
						checkShopinfoResult((String)msg.obj);
					}
				}
			};	
			
			
			// Dismisses the loading dialog from iteminfoget before anything else, so it closes
			// even when no grid is built.
			handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					if(msg.obj == "ok" && msg.what == 1) {							
						// If image1 cannot be read for an item, its URL is left out and later
						// entries move down by one.
						ArrayList<String> imageContents = new ArrayList<String>(itemcount);											
						for(int i= 0;i<itemcount; i++){																				
							try {
								// Each URL is the item image base plus that item's "image1" value;
								// for three items the list gets three URLs in jsonArray order.
								imageContents.add(Server.url("http://shop.example/app/images/itemimages/") + jsonArray.getJSONObject(i).getString("image1"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
						imageUrls = imageContents.toArray(new String[imageContents.size()]);
						GVbrand.setAdapter(new gridAdapter());
					}	
				}
			};		
			// "ok" from getDomeinfo continues to the item request; "no" stops there, so no grid is
			// shown.
			handler3 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.obj.equals("ok")){
						Log.i("getDomeinfo", "shop Dome info sucess!@@");
						iteminfoget();
					}
					else if(msg.obj.equals("no")){
					}			
				}
			};		
			// Starts the chain: shop info, then optionally dome info, then items.
			shopinfoget();					
		}
		
		/**
		 * Starts a worker that posts {"shopcode": mSellercode} and forwards "ok" or "none" to
		 * handler2 along with the parsed item array.
		 */
		public void iteminfoget(){			
			
			thread2 = new Thread(new Runnable(){
				@Override
				public void run() {												
					try{			
						HttpClient client = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); 
						HttpPost post = new HttpPost(Server.url("http://shop.example/app/phone/getShopItemInfo.php"));
					
						// Relaxes StrictMode on the worker thread, where the network calls below
						// run.
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
						StrictMode.setThreadPolicy(policy);								
															
						JSONObject jobj= new JSONObject();					
						jobj.put("shopcode", mSellercode);				
												
						// The JSON body is encoded as UTF-8 and labelled application/json by the
						// next line.
						StringEntity se = new StringEntity(jobj.toString(),"UTF-8");
						
						se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						post.setEntity(se);								
						HttpResponse responseGET = client.execute(post); 	
						HttpEntity resEntity = responseGET.getEntity(); 
						if (resEntity != null) {    
							InputStream inputstream = resEntity.getContent();				
							BufferedReader bufferedreader = new BufferedReader(
							new InputStreamReader(inputstream, "UTF-8"));
							String line;
							// only the last line of the response is kept
							while ((line = bufferedreader.readLine()) != null) 
							result = line + "\n";			    
							// Parsing fails if that final line is not a JSON array; the exception
							// goes to the catch below and handler2 is never sent a message.
							jsonArray = new JSONArray(result);
							itemcount = jsonArray.length(); 					
							// An empty array gives itemcount 0 and "none"; handler2 then only
							// dismisses the dialog and no adapter is set.
							if(itemcount > 0)
								msg = "ok";
							else
								msg = "none";					
							Message message = handler2.obtainMessage();
							message.obj = msg;
							message.what=1;
							handler2.sendMessage(message);												
						}				
					} catch (Exception e) {
						// Server.showError receives the dialog, because handler2 will not be
						// reached to dismiss it.
						Server.showError(getActivity(), progressDialog, e);
						e.printStackTrace();
					}			
				}			
			});	
			// Shown on the calling thread before the worker starts, so the dialog exists by the
			// time handler2 dismisses it.
			progressDialog	= ProgressDialog.show(getActivity(), "상품정보 수집중.. ", "잠시만 기다려 주세요."); 
			thread2.start();	
			
			
		}
		
		/**
		 * Runs on the main thread via handler1 with the "signupJson" string from the shop info
		 * response.
		 */
		private void checkShopinfoResult(String msg){
			// The worker sends its message before quitting its Looper, so it may still be alive
			// here.
			if(thread.isAlive()) 
				 thread.interrupt();		
			
			// "accountok" means the fields and bitmap set by the shopinfoget worker are filled and
			// can be shown.
			if(msg.equals("accountok")){
				tvShoptitle.setText(mSellerShopname);
				tvShopname.setText(mSellerShopname);
				tvShopAddress.setText(mShopAddress);
				tvShopPhone.setText(mSellerPhone);
				ivShopimage.setImageBitmap(ShopImagebitmap);
				
				// Viewing one's own shop marks it "dome" and loads items at once; any other shop
				// needs getDomeinfo first to decide how prices are shown.
				if(mShopcode.equals(mSellercode)){
					mCheckDome= "dome";
					iteminfoget();
				 	}
					else
						getDomeinfo();				
			}
			else if(msg.equals("notsignup")){
				// Any status other than "accountok" or "notsignup" does nothing.
				Toast.makeText(getActivity(), "서버에 접속할수 없습니다..", Toast.LENGTH_SHORT).show();
						
			}			
		}	
		/**
		 * Worker posts {"shopcode": mSellercode}, stores the shop fields, downloads the shop
		 * image, then hands the status string to handler1.
		 */
		public void shopinfoget(){
			Log.i("shopinfoget", "shopinfoget ~~~~~~~~~~~~~~~~~~~~");
			thread = new Thread(new Runnable(){
				public void run() {		
					// Prepares a Looper so that Looper.myLooper() in the last step returns
					// non-null; loop() is never entered.
					Looper.prepare();
					try {		
						
						HttpClient client = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); 	
						
						HttpPost post = new HttpPost(Server.url("http://shop.example/app/phone/getShopinfo.php"));
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
						StrictMode.setThreadPolicy(policy);

						JSONObject jobj= new JSONObject();	
						jobj.put("shopcode", mSellercode);
						StringEntity se = new StringEntity(jobj.toString(),"UTF-8");
						se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						post.setEntity(se);						
						HttpResponse responseGET = client.execute(post);  
						HttpEntity resEntity = responseGET.getEntity();  
						
						if (resEntity != null) {    
							InputStream inputstream = resEntity.getContent();				
							BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
							String line;
							while ((line = bufferedreader.readLine()) != null) {
								result = line + "\n";	
							}
							
							
							// getString throws if any of these keys is missing, which skips the
							// image download and the message to handler1.
							JSONObject jsonobject = new JSONObject(result);
							String msg1 = jsonobject.getString("signupJson");
							mSellerShopname = jsonobject.getString("shopname");
							mSellerPhone =  jsonobject.getString("phone");
							mShopAddress =  jsonobject.getString("address");
							mSellerShopimage = jsonobject.getString("shopimage");
							Log.i("shopinfoget", "shopname=>" +mSellerShopname + " shopphone=>"+mSellerPhone+" shopaddress=>"+mShopAddress+" shopimage=>"+mSellerShopimage);
							
							// Shop image URL is serverPath followed by the returned "shopimage"
							// file name.
							serverPathImage = serverPath+mSellerShopimage;
							HttpURLConnection conn = null;
							try 
							{
								 conn = (HttpURLConnection) new URL(serverPathImage).openConnection();
								 if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								  InputStream is = conn.getInputStream();

								  BitmapFactory.Options options = new BitmapFactory.Options();
								  // inSampleSize 2 halves each dimension, so an 800x600 image
								  // decodes to 400x300, a quarter of the pixels.
								  options.inSampleSize = 2;
								  
								  ShopImagebitmap  = BitmapFactory.decodeStream(is, null, options);
								  is.close();
								 }
							} 
							catch (MalformedURLException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							conn.disconnect();
							
					      	// Sent only after the bitmap attempt, so checkShopinfoResult sees the
					      	// image and the text fields together.
					      	Message message = handler1.obtainMessage();
							message.obj = msg1;
							message.what = 1;
							handler1.sendMessage(message);		
						}
						
					} catch (Exception e) {
						Server.showError(getActivity(), null, e);
						e.printStackTrace();
					}
					Looper.myLooper().quit();
				}
			});	
			// As a daemon thread, this worker does not keep the process alive.
			thread.setDaemon(true);
			thread.start();		
		}
		/**
		 * Opens the left menu only when the host Activity is a MainActivity.
		 */
		private void OpenLeftMenu(){
			if(this.getActivity() != null &&  this.getActivity() instanceof MainActivity) {
				MainActivity fca = (MainActivity)this.getActivity();
				fca.OpenLeftmenu();		
			}
		}

		/**
		 * Worker posts both shop codes, stores "domeinfo" in mCheckDome and passes the
		 * "signupJson" status to handler3.
		 */
		public void getDomeinfo() {
			Log.i("getDomeinfo", "getDomeinfo ~~~~~~~~~~~~~~~~~~~~");
			thread3	= new Thread(new Runnable(){
				public void run() {
					try {
						
						HttpClient client = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); 	
						
						HttpPost post = new HttpPost(Server.url("http://shop.example/app/phone/getDomeinfoOne.php"));
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
						StrictMode.setThreadPolicy(policy);
						
						JSONObject jobj= new JSONObject();	
						jobj.put("queryshopcode", mShopcode);
						jobj.put("sellershopcode", mSellercode);
						
						StringEntity se = new StringEntity(jobj.toString(),"UTF-8");
						se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						post.setEntity(se);						
						HttpResponse responseGET = client.execute(post);  
						HttpEntity resEntity = responseGET.getEntity();  
						if (resEntity != null) {  
							InputStream inputstream = resEntity.getContent();				
							// This response is decoded as euc-kr, while the other two requests
							// read UTF-8.
							BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "euc-kr"));
							String line;
							while ((line = bufferedreader.readLine()) != null) {
								result2 = line + "\n";						
								Log.i("getDomeinfo", "HttpEntity~~~~~~~~~~11111~");
							}
							jsonobject = new JSONObject(result2);
							String msg2 = jsonobject.getString("signupJson");
							// Set before the message is sent, so mCheckDome is in place before
							// iteminfoget and gridAdapter run.
							mCheckDome = jsonobject.getString("domeinfo");					
							
							Message message = handler3.obtainMessage();
							message.obj = msg2;
							message.what = 1;
							handler3.sendMessage(message);
						} 
					} catch (Exception e) {
						
						Server.showError(getActivity(), null, e);
						e.printStackTrace();
					}
				}
			});
			thread3.start();				
		}
		/**
		 * Grid adapter over the outer fields itemcount, jsonArray, imageUrls and mCheckDome; it
		 * holds no item data of its own.
		 */
		public class gridAdapter  extends BaseAdapter{			
			private class ViewHolder {
				public ImageView itemimage;
		        public TextView domeprice;
		        public TextView someprice;
		        public ImageView saleIcon;
		    }
	        /**
	         * The inflater comes from getActivity() when the adapter is constructed.
	         */
	        LayoutInflater inflater = (LayoutInflater) getActivity().
	        		getSystemService
	                (Context.LAYOUT_INFLATER_SERVICE);
		        
			public gridAdapter() {
			}
	
			public int getCount() {
				return itemcount;
			}
	
			/**
			 * getItem and getItemId both return the position itself, not item data.
			 */
			public Object getItem(int position) {
				return position;
			}
	
			public long getItemId(int position) {
				return position;
			}
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Recycled rows are reused, but their child views are looked up again on each
				// call.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.myshop_itemlist_activity,
							parent, false);
					
				}
				ImageView IVitemimage = (ImageView) convertView.findViewById(R.id.ivitemimage);	
				TextView TVdomeprice = (TextView) convertView.findViewById(R.id.tvdomeprice);
				TextView TVsomeprice = (TextView) convertView.findViewById(R.id.tvsomeprice);
				ImageView IVitemsoldout = (ImageView) convertView.findViewById(R.id.ivitemsoldout);
				
				try {										
					// "###,###" groups thousands with commas, so a domeprice of "1234567" shows as
					// "1,234,567 원".
					DecimalFormat format = new DecimalFormat("###,###"); 
					long value = Long.parseLong(jsonArray.getJSONObject(position).getString("domeprice"));	
					String tempprice = format.format(value);								
					TVdomeprice.setText(tempprice + " 원");								
					value = Long.parseLong(jsonArray.getJSONObject(position).getString("someprice"));	
					tempprice = format.format(value);								
					TVsomeprice.setText(tempprice + " 원");
					// "G2" keeps the real dome price, "G1" masks it with asterisks, and any other
					// value, including "dome", shows the price too.
					if(mCheckDome.equalsIgnoreCase("G2")){						
					}
					else if(mCheckDome.equalsIgnoreCase("G1")){						
						TVdomeprice.setText("*****원");
					}
					// Clicking the image opens Item_detail_activity with this position's itemcode
					// and the viewer's shop and user details.
					IVitemimage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							try {
								final String tempitemcode = jsonArray.getJSONObject(position).getString("itemcode");									
								Intent intent = new Intent(getActivity(), Item_detail_activity.class);		
								intent.putExtra("shopcode", mShopcode);	
								intent.putExtra("shopname", mShopname);
								intent.putExtra("shopimage", mShopimage);
								intent.putExtra("itemcode", tempitemcode);		
								intent.putExtra("username", mUsername);
								intent.putExtra("userid", mUserid);
								startActivity(intent);							
							} catch (JSONException e) {
								e.printStackTrace();
							}						
						}
					});	
					// A "soldout" item shows the badge; otherwise the badge is hidden, which
					// clears a badge left on a recycled row. Before API 16 setBackgroundDrawable
					// is used, because setBackground was added in that version.
					if(jsonArray.getJSONObject(position).getString("itemstate").equalsIgnoreCase("soldout")){
						IVitemsoldout.setVisibility(View.VISIBLE);						
						if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
							IVitemsoldout.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sold_out_small));	
						}
						else{
							IVitemsoldout.setBackground(getResources().getDrawable(R.drawable.icon_sold_out_small));	
						}
					}
					else
						IVitemsoldout.setVisibility(View.GONE);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				   // Outside the try, so the image still loads when reading the item's JSON fails.
				   imageLoader.displayImage(imageUrls[position], IVitemimage, options, animateFirstListener);
				return convertView;
			}
		}
		/**
		 * Replaces the content through MainActivity.switchContent; nothing happens when the host
		 * is another Activity or the fragment is detached.
		 */
		private void switchFragment(Fragment fragment) {
			if (this.getActivity() != null &&  this.getActivity() instanceof MainActivity) {
				MainActivity fca = (MainActivity)this.getActivity();
				fca.switchContent(fragment);
			}
		}		
		/**
		 * Fades an image in only the first time its URI finishes loading; later loads of the same
		 * URI appear without animation.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			  /**
			   * Static, so it is shared by all adapters and lives as long as the class; it is a
			   * synchronized list and grows by one entry per distinct URI.
			   */
			  static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// contains scans the whole list, so each check takes time proportional to the
					// number of URIs shown so far.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// The fade-in lasts 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}	
}
