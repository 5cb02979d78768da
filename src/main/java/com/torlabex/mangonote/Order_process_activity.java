/*
 * Shows a shop's orders in a list, lets the user tick rows and advance their state, split one
 * order's quantity into two deliveries, and export the orders as a spreadsheet. Each server call
 * runs on its own worker thread: it posts a JSON body, parses the reply and sends a result string
 * to a Handler built in onActivityCreated, and that Handler updates the UI or closes the progress
 * dialog. The fetched rows are held in jsonArray and itemcount, ticked rows in checkinfoArray and
 * listItem, and ItemAdapter reads all four when it draws rows. setUserInfo must run before the
 * fragment is shown, because every request sends mShopcode. The export path keeps its data in
 * static fields, because saveExcelFile is static and reads them directly.
 */
package com.torlabex.mangonote;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_process_activity extends Fragment{
	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	DisplayImageOptions options;	    
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected AbsListView LVOrderlist;	
	
	public String mUserid;
	public String mUsername;
	public String mShopcode;
	public String mShopname;
	public String mPhone;
	public String mHp;
	public String mShopimage;
	
	
	Button BTLeft;
	
	Button BTOrderbyDate;
	Button BTOrderbyProcess;
	Button BTOrderbyshop;
	Button BTOrderbyDome;
	Button BTDelivery;
	Button BTDeliveryReady;
	
	public String[] imageUrls;
	/**
	 * One "no"/"yes" entry per fetched row, giving each row's tick state; getOrderinfo rebuilds it
	 * at the same length as jsonArray.
	 */
	public String[] checkinfoArray;
	/**
	 * Positions of the ticked rows, in the order they were ticked, with no duplicates;
	 * Deliveryprocess and DeliveryReadyprocess read this list, not the ListView's own choice
	 * state.
	 */
	private ArrayList<Integer> listItem;
	/**
	 * Row count that ItemAdapter.getCount returns; it is changed on the UI thread together with
	 * jsonArray so the adapter never reads past the array.
	 */
	int itemcount = 0;
	
	/**
	 * Sort key sent to the server ("seq", "process" or "shop"); it is kept so a refresh after an
	 * update uses the same ordering.
	 */
	public String  mOrderby;
	Thread thread;
	/**
	 * Raw reply text for the order list; the read loop overwrites it on each line, so it ends up
	 * holding only the last line.
	 */
	public String result;
	/**
	 * Raw reply text shared by the state-update, split and export requests; each of them
	 * overwrites it on each line read.
	 */
	public String result2;
	Handler handler1;
	public String msg;
	/**
	 * Orders currently on screen, one JSON object per row; row positions index straight into it.
	 */
	JSONArray jsonArray;
	
	ProgressDialog progressDialog;

	Thread thread2;
	ProgressDialog progressDialog2;
	Handler handler2;
	/**
	 * Comma-separated list of single-quoted order codes, built by Deliveryprocess or
	 * DeliveryReadyprocess and sent as "updatecodes".
	 */
	String ChangeOrdercode;
	
	Thread thread4;
	ProgressDialog progressDialog4;
	Handler handler4;
	Dialog OrderDialog;
	/**
	 * Choices "1".."count" shown in the split dialog, one entry for each possible delivery
	 * quantity.
	 */
	String[] itemcountArray;
	ArrayAdapter<String> countAdapter;
	
	Thread thread5;
	ProgressDialog progressDialog5;
	Handler handler5;
	/**
	 * List type for the export ("orderlist" or "deliverylist"); it is static because static
	 * saveExcelFile picks the sheet layout from it.
	 */
	public static String mListtype;
	Dialog PrintDialog;
	Button BTPrint;
	
	/**
	 * Rows fetched for the export, static so that saveExcelFile can read them; they are separate
	 * from the on-screen jsonArray.
	 */
	static JSONArray jsonArray2;
	/**
	 * Number of rows in jsonArray2; saveExcelFile writes exactly this many data rows under the
	 * header.
	 */
	static int itemcount2 = 0;
			
	/**
	 * Stores the user and shop details; call it before the fragment is attached, since every
	 * request reads mShopcode and the home button passes these values on.
	 */
	public void setUserInfo(String userid, String username, String shopcode, String shopname, String phone, String hp, String shopimage){
		mUserid = userid; mUsername	= username; mShopcode = shopcode; mShopname = shopname; mPhone = phone; mHp = hp; mShopimage = shopimage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflated with no parent; the Fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.order_process_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){		
		super.onActivityCreated(savedInstanceState);		
		// Default ordering for the first load and the initial selected state of the date button.
		mOrderby ="seq"; 
		Log.i("망고노트 이벤트..","Order_process_activity  onActivityCreated ~~!!");
		
		LVOrderlist = (ListView)getView().findViewById(R.id.OrderlistView);	
		// Single-choice mode only affects the ListView highlight; multi-row selection for state
		// changes is tracked in listItem through the row checkboxes.
		LVOrderlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);			
		listItem = new ArrayList<Integer>();	
           
        // Configures the process-wide ImageLoader singleton: a 2 MB memory cache (2 * 1024 * 1024
        // bytes), MD5-named disc cache files, and last-in-first-out loading so the rows scrolled
        // to most recently load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		    .threadPriority(Thread.NORM_PRIORITY - 2)
		    .memoryCacheSize(2 * 1024 * 1024)
		    .denyCacheImageMultipleSizesInMemory()
		    .discCacheFileNameGenerator(new Md5FileNameGenerator())
		    .imageDownloader(new BaseImageDownloader(getActivity()))
		    .tasksProcessingOrder(QueueProcessingType.LIFO)
		    .build();		    
        // Runs each time the fragment's activity is created; ImageLoader is a singleton, so this
        // configuration applies to every caller of getInstance.
        ImageLoader.getInstance().init(config);
				    
		// Per-image options for the row thumbnails: placeholder, empty and error drawables,
		// caching in memory and on disc, and corners rounded with radius 10.
		options = new DisplayImageOptions.Builder()
	    .showStubImage(R.drawable.ic_stub)
	    .showImageForEmptyUri(R.drawable.ic_empty)
	    .showImageOnFail(R.drawable.ic_error)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .resetViewBeforeLoading(false)
	    .displayer(new RoundedBitmapDisplayer(10))
	    .build();
		    
		 // 하단 엑셀생성 캘러그
		 LinearLayout liner = (LinearLayout) View.inflate(getActivity(), R.layout.customdialog_orderprint_activity, null); 				 
		 final Button BTexit = (Button) liner.findViewById(R.id.BTexit);	
		 final Button BTorderlistcreate = (Button) liner.findViewById(R.id.BTorderlistcreate);
		 final Button BTdeliverylistcreate = (Button) liner.findViewById(R.id.BTdeliverylistcreate);
		 final Button BTsendemail = (Button) liner.findViewById(R.id.BTsandemail);
		 // The email button stays hidden until handler5 confirms that the spreadsheet was written,
		 // so the user can only attach a file that exists.
		 BTsendemail.setVisibility(View.GONE);
		 final TextView TVfilename =(TextView) liner.findViewById(R.id.TVfilename);
				 
	     // The export dialog is built once and reused; ShowPrintDialog only shows it, so its
	     // buttons and file-name label keep their state between openings.
	     PrintDialog = new Dialog(getActivity(), R.style.Theme_TransparentBackground);
	     PrintDialog.setContentView(liner);	    	     		    		    		    
	     BTexit.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) { 
	          		PrintDialog.dismiss();                
	            } 
	     }); 	     	     
	     BTorderlistcreate.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) {	            		            
	            	Log.i("PrintDialog", "액셀파일 생성 터치 입니다..~!! ");
	            	// Starts the export fetch; handler5 writes the file once the rows arrive.
	            	getOrderlistinfo("orderlist");
	            } 
	     }); 
	     BTdeliverylistcreate.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) {	            		            
	            	Log.i("PrintDialog", "액셀파일 생성 터치 입니다..~!! ");
	            	getOrderlistinfo("deliverylist");
	            } 
	     }); 	     
	     BTsendemail.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) {
	            	 Log.i("PrintDialog", "액셀파일 이메일로 전송하기...~!! ");	      
	            	 // Attaches the same fixed file name that saveExcelFile writes in the external
	            	 // storage root, so it always sends the most recent export.
	            	 File f = new File(Environment.getExternalStorageDirectory(), "OrderList.xls");	     	     	 
	            	 Uri fileUri = Uri.fromFile(f);       
	     	         Intent mailintent = new Intent(Intent.ACTION_SEND); 	     	 
	     	         mailintent.setType("plain/text"); 
	     	         mailintent.putExtra(Intent.EXTRA_SUBJECT, "망고노트 리포트"); 
	     	         mailintent.putExtra(Intent.EXTRA_TEXT, "망고노트에서 생성된 주문서/배송  리포트 입니다. 첨부파일참조. ");
	     	         mailintent.putExtra(Intent.EXTRA_STREAM,  fileUri);				
	     	         startActivity(mailintent);        	            	            		         	
	            }
	     });	     
	     		 
		 //	왼쪽 홈 버튼		 
		 BTLeft = (Button)getView().findViewById(R.id.btLeft);
		 // Replaces this fragment with Total_activity, passing the stored user details on, since
		 // the new fragment needs them before it loads.
		 BTLeft.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {				
					Fragment newContent = new Total_activity();		
					 ((Total_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode,mShopname,mPhone,mHp, mShopimage);
					switchFragment(newContent);				
				}			
		});		 
	    
	    // 좌측상단 날짜별 보기		 
		BTOrderbyDate = (Button)getView().findViewById(R.id.btOrderbyDate);
		BTOrderbyDate.setBackgroundResource(R.drawable.bt_array_date2_selected);
		// Each sort button marks itself selected, clears the other three and reloads the list with
		// its own sort key.
		BTOrderbyDate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
	            BTOrderbyDate.setBackgroundResource(R.drawable.bt_array_date2_selected);
	            BTOrderbyProcess.setBackgroundResource(R.drawable.bt_array_proceed2);
	            BTOrderbyshop.setBackgroundResource(R.drawable.bt_array_customers);
	            BTOrderbyDome.setBackgroundResource(R.drawable.bt_array_brand);
	      		mOrderby ="seq";	      		 
	      		getOrderinfo(mOrderby);
		           }  
		});		 
		 
		 //좌측상단 주문진행구분 보기		 
		BTOrderbyProcess = (Button)getView().findViewById(R.id.btOrderbyProcess);
		BTOrderbyProcess.setOnClickListener(new OnClickListener(){
	       public void onClick(View v) {
	            BTOrderbyDate.setBackgroundResource(R.drawable.bt_array_date2);
	            BTOrderbyProcess.setBackgroundResource(R.drawable.bt_array_proceed2_selected);
	            BTOrderbyshop.setBackgroundResource(R.drawable.bt_array_customers);
	            BTOrderbyDome.setBackgroundResource(R.drawable.bt_array_brand);		    
	      		mOrderby ="process";			    
	      		getOrderinfo(mOrderby);			    
	            }  
		});				    
			    
		// 좌측 상단 상점별 보기
		BTOrderbyshop = (Button)getView().findViewById(R.id.btOrderbyShop);
		BTOrderbyshop.setOnClickListener(new OnClickListener(){
		    public void onClick(View v) {
		            BTOrderbyDate.setBackgroundResource(R.drawable.bt_array_date2);
		            BTOrderbyProcess.setBackgroundResource(R.drawable.bt_array_proceed2);
		            BTOrderbyshop.setBackgroundResource(R.drawable.bt_array_customers_selected);
		            BTOrderbyDome.setBackgroundResource(R.drawable.bt_array_brand);	
		      		mOrderby ="shop";			    
		      		getOrderinfo(mOrderby);			    
		            }  
			});		 
		 // 좌측 상단 브랜드별 보기
		 BTOrderbyDome = (Button)getView().findViewById(R.id.btOrderbyDome);
		 // This button requests the same "seq" ordering as the date button; only the highlighted
		 // button differs.
		 BTOrderbyDome.setOnClickListener(new OnClickListener(){
		    public void onClick(View v) {
		            BTOrderbyDate.setBackgroundResource(R.drawable.bt_array_date2);
		            BTOrderbyProcess.setBackgroundResource(R.drawable.bt_array_proceed2);
		            BTOrderbyshop.setBackgroundResource(R.drawable.bt_array_customers);
		            BTOrderbyDome.setBackgroundResource(R.drawable.bt_array_brand_selected);		    
		      		mOrderby ="seq";			    
		      		getOrderinfo(mOrderby);			    
		            }  
		});
		 
		 // 하단 상태변경 버튼
		 BTDelivery = (Button)getView().findViewById(R.id.btDelivery);
		 // Sends the ticked rows whose state is S07; DeliveryReadyprocess below does the same for
		 // S05.
		 BTDelivery.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 // 상태코드  변경
				 // 1.상태변경할 주문코드 저장.
				 Deliveryprocess();	      		 
			 }
		 });		 
		 
		 BTDeliveryReady = (Button)getView().findViewById(R.id.btDeliveryReady);
		 BTDeliveryReady.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 // 상태코드  변경
				 DeliveryReadyprocess();
			 }
		 });		 
		 
		// 핸들러 등록
		 handler1 =new Handler(){
			 // Runs on the UI thread; getOrderinfo calls it from a Runnable posted to this
			 // Handler, after jsonArray and itemcount have been replaced.
			 public void handleMessage(Message msg){ 
				 // Compared by reference; it matches because getOrderinfo assigns exactly these
				 // string literals, and identical literals are the same interned object.
				 if(msg.obj == "ok" && msg.what == 2 ){
					 ((ListView) LVOrderlist).setAdapter(new ItemAdapter());		
					 progressDialog.dismiss();	
				 }
				 // 초기화면 아무것도 없으면...
				 
				 if (msg.obj == "none"){
					 	// Empty result: the adapter is not replaced, so any rows from an earlier
					 	// load stay on screen.
					 	Toast.makeText(getActivity(), "받은 주문이 없습니다..", Toast.LENGTH_LONG).show();									
						progressDialog.dismiss();	
				 }
			 }			 
		 };		 
		 
		 // 핸들러 등록
		 handler2 =new Handler(){
			 public void handleMessage(Message msg){ 
				 // The dialog is closed before the result is checked, so it also closes on replies
				 // other than "updateok" or "no".
				 progressDialog2.dismiss();
				 if(msg.obj.equals("updateok")){									
					 Toast.makeText(getActivity(), "배송 확인 성공~!!", Toast.LENGTH_SHORT).show();	
					 // Reloads with the current sort key, which also clears all ticks, because
					 // getOrderinfo rebuilds checkinfoArray and listItem.
					 getOrderinfo(mOrderby);
							
				 }			
				 if(msg.obj.equals("no")){									
					 Toast.makeText(getActivity(), "서버에 접속할수 없습니다.", Toast.LENGTH_SHORT).show();	
				 }
			 }
		 };			 
		
		 // 핸들러 등록
		 handler4 = new Handler(){
			 public void handleMessage(Message msg){ 
				 // Same handling as handler2, except that a success also closes the split dialog
				 // opened by ShowOrderDialog.
				 progressDialog4.dismiss();
				 if(msg.obj.equals("updateok")){									
					 Toast.makeText(getActivity(), "배송나누기 변경 성공~!!", Toast.LENGTH_SHORT).show();						
					 getOrderinfo(mOrderby);		
					 OrderDialog.dismiss();
				 }			
				 if(msg.obj.equals("no")){									
					 Toast.makeText(getActivity(), "서버에 접속할수 없습니다.", Toast.LENGTH_SHORT).show();	
				 }
			 }
		 };	
		 
		// 핸들러 등록
		 handler5 = new Handler(){
			 public void handleMessage(Message msg){ 
				// Runs on the UI thread after getOrderlistinfo has filled jsonArray2 and
				// itemcount2; the workbook is built and written here, on the UI thread.
				if(msg.obj == "ok" && msg.what == 2 ){
					 progressDialog5.dismiss();					
					// Writes OrderList.xls to external storage from the static export fields; on
					// success it shows the email button and the saved file path.
					boolean saved = saveExcelFile(getActivity(),"OrderList.xls");
					if (saved){
						Log.i("PrintDialog", "액셀파일 생성 성공입니다..~!! ");
						BTsendemail.setVisibility(View.VISIBLE);
						TVfilename.setText("file:" + new File(Environment.getExternalStorageDirectory(), "OrderList.xls") + " 생성성공 ");
					}else{
						Log.i("PrintDialog", "액셀파일 생성 실패입니다..~!! ");
					}
	 				}
				// 초기화면 아무것도 없으면...					 
				if (msg.obj == "none"){
					 	Toast.makeText(getActivity(), "받은 주문이 없습니다..", Toast.LENGTH_LONG).show();									
						progressDialog5.dismiss();	
					}
			 	}
			 };	 
		 
		 BTPrint = (Button)getView().findViewById(R.id.btPrint);
		 BTPrint.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 ShowPrintDialog();
			 }
		 });

		 // First load; it must come after the handlers are created, because the fetch thread posts
		 // to handler1.
		 getOrderinfo(mOrderby);
	} 
	
	// 주문정보 가져오기...
	public void getOrderinfo(String orderby){
		// Stores the sort key so that later refreshes from handler2 and handler4 repeat the same
		// ordering.
		mOrderby = orderby;
		Log.i("주문정보 가져오기.", "getOrderinfo~~~~ 호출~!! ");
		
		 thread = new Thread(new Runnable(){
			 public void run(){				 
				
			 try{
				 
		     		// New client per request, with a 30 000 ms connection timeout; the read
		     		// timeout is left at the client default.
		     		HttpClient client = new DefaultHttpClient();
		            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			        HttpPost post = new HttpPost(Server.url("http://orders.example/app/phone/getProcessOrder.php"));        
		    		// Lifts StrictMode limits for this worker thread only; the thread policy is
		    		// per-thread, so the UI thread keeps its own policy.
		    		StrictMode.ThreadPolicy  policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
				    StrictMode.setThreadPolicy(policy);  
		        	    		    	
			        // Request body is a JSON object with the shop code and the sort key, sent as
			        // UTF-8 with a JSON content type.
			        JSONObject jobj = new JSONObject();							        	
			        jobj.put("shopcode", mShopcode);
			        jobj.put("orderby", mOrderby);
			        StringEntity  entity = new StringEntity (jobj.toString(),"UTF-8");       									
					entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); 										
					post.setEntity(entity);
					HttpResponse responseGET =client.execute(post);		        
		        
					HttpEntity resEntity = responseGET.getEntity();  
					if(resEntity != null){    
						InputStream inputstream =  resEntity.getContent();  				
						BufferedReader bufferedreader = new BufferedReader( new InputStreamReader(inputstream,"UTF-8"));			 
						// Reads to the end of the stream; each pass replaces result, so the JSON
						// array must be on the last line of the reply.
						for(;;){
							String line=	bufferedreader.readLine();
							if(line==null)
							break;		 
							result =line+"\n";	 
							}			 
				
						// Parsed on the worker thread; if parsing fails, the catch below handles
						// it and the list and ticks stay as they were.
						final JSONArray array = new JSONArray(result);
						// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
						handler1.post(new Runnable() {
							// Swaps the data, tick state and row count in one UI-thread step, so
							// the adapter built in handler1 sees a consistent set.
							public void run() {
						jsonArray = array;
						itemcount = jsonArray.length();
						
						// 체크리스트 생성
						checkinfoArray = new String[itemcount];
						for (int i=0;i< itemcount; i++){
								checkinfoArray[i] = "no";
							} 	
						listItem.clear();
						// msg is a shared field, written here on the UI thread and read by
						// handler1 straight away.
						if(itemcount>0){msg="ok";}else{msg="none";}				    			 	
					    Message message =handler1.obtainMessage(); 
				        message.obj = msg;
				        message.what =2;
				        // Called directly rather than sent, because this code already runs on
				        // handler1's thread.
				        handler1.handleMessage(message);
							}
						});
						}	
				    
			        }catch(Exception e){
				    	// Any failure in the request, the read or the parse ends here;
				    	// Server.showError receives the activity, this fetch's progress dialog and
				    	// the exception.
				    	Server.showError(getActivity(), progressDialog, e);
						e.printStackTrace();
			    	}
			 	} // run
			});	// Thread
			
			// The dialog is shown before the thread starts, so it exists when handler1 or the
			// error path dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "주문정보 수집중.. ", "잠시만 기다려 주세요.");
			// Daemon thread, so a pending fetch does not keep the process alive.
			thread.setDaemon(true);
			thread.start();			
	}
	
  	 /**
  	  * Does nothing if the fragment is detached or its host is not MainActivity.
  	  */
  	 private void switchFragment(Fragment fragment) {
 	        if (getActivity() == null) return;
 	        
 	        if (getActivity() instanceof MainActivity) {
 	            MainActivity fca = (MainActivity) getActivity();
 	            fca.switchContent(fragment); 
 	        }
 	    }
	 
  	 /**
  	  * Collects the order codes of ticked rows whose orderstate is S07 and sends them in one
  	  * update; unticked rows and rows in other states are skipped without a message.
  	  */
  	 public void Deliveryprocess(){
  		// A.선택한 주문중에 상태가 배송허가(S07) 이면 그 값만 보낸다..
   		 ChangeOrdercode = "";   
  		if(listItem.size()>=1){
			 for(int i=0; i < listItem.size(); i++){
				 int position = listItem.get(i);		 
				 try{
					  // State match ignores case; a row whose JSON lacks the field throws here,
					  // and the catch skips only that row.
					  if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S07")){	 //배송가능			 
						 // Length below 5 means nothing has been added yet. Example: ticked codes
						 // A1 and B2 give "'A1'" and then "'A1','B2'".
						 if(ChangeOrdercode.length()<5){
							 ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode") + "'";					 
						 }else{
							 ChangeOrdercode = ChangeOrdercode +",'"+jsonArray.getJSONObject(position).getString("ordercode") + "'";					 
						 }
 					 }		
					} catch (JSONException e) {			
					e.printStackTrace();
			     }                    
			}
			 
  		// B. 보낼 주문코드가 없으면 안내..
  			if (ChangeOrdercode.length()<5){
  				// Rows were ticked, but none of them was in state S07.
  				Toast.makeText(getActivity(), "배송으로 처리할 주문(배송허가)을 선택하세요.", Toast.LENGTH_LONG).show();
  			}else{
  			// C. 서버로 상태코드 변경하기...
  			 OrderStateUpdateServer(ChangeOrdercode,"S07");
  		     }
  		}else{
	        Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
		}  	 
  	 }

  	 /**
  	  * Same flow as Deliveryprocess, but it keeps ticked rows in state S05 and sends S05 as the
  	  * state code.
  	  */
  	 public void DeliveryReadyprocess(){
  		// A.선택한 주문중에 상태가 주문마감(S05) 이면 그 값만 보낸다..
   		 ChangeOrdercode = "";   
  		if(listItem.size()>=1){
			 for(int i=0; i < listItem.size(); i++){
				 int position = listItem.get(i);		 
				 try{
					  if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S05")){
						 if(ChangeOrdercode.length()<5){
							 ChangeOrdercode = "'"+jsonArray.getJSONObject(position).getString("ordercode") + "'";					 
						 }else{
							 ChangeOrdercode = ChangeOrdercode +",'"+jsonArray.getJSONObject(position).getString("ordercode") + "'";					 
						 }
 					 }		
					} catch (JSONException e) {			
					e.printStackTrace();
			     }                    
			}
			 
  		// B. 보낼 주문코드가 없으면 안내..
  			if (ChangeOrdercode.length()<5){
  				Toast.makeText(getActivity(), "배송대기 처리할 주문(주문마감)을 선택하세요.", Toast.LENGTH_LONG).show();
  			}else{
  			// C. 서버로 상태코드 변경하기...
  			 OrderStateUpdateServer(ChangeOrdercode,"S05");
  		     }
  		}else{
	        Toast.makeText(getActivity(), "주문을 선택하셔야 합니다.", Toast.LENGTH_LONG).show();
		}
  	 }
  	
	/**
	 * Posts the quoted code list, the shop code and the state code; the server's "signupJson"
	 * field ("updateok" or "no") goes to handler2 on the UI thread.
	 */
	public void OrderStateUpdateServer(final String ordercodes, final String statecode){
		thread2 = new Thread(new Runnable(){
			 public void run(){
				 // Gives this worker thread its own Looper for the length of run; it is quit at
				 // the end of run.
				 Looper.prepare();//루퍼초기화
				 try{
			     		HttpClient client = new DefaultHttpClient();
			            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
				        HttpPost post = new HttpPost(Server.url("http://orders.example/app/phone/UpdateOrder01.php"));
				
			    		StrictMode.ThreadPolicy  policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);  
			        	    		    
				        	
				        JSONObject jobj = new JSONObject();							        	
				     
				        jobj.put("updatecodes", ordercodes);
				        jobj.put("shopcode", mShopcode);
				        jobj.put("statecode", statecode);
				        
				        StringEntity  entity = new StringEntity (jobj.toString(),"utf-8");       
						
						entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); 										
						post.setEntity(entity);
						HttpResponse responseGET =client.execute(post);		     					        
			        
						HttpEntity resEntity = responseGET.getEntity();  
						if(resEntity != null){    
							InputStream inputstream =  resEntity.getContent();  				
							BufferedReader bufferedreader = new BufferedReader( new InputStreamReader(inputstream,"utf-8"));			 
							for(;;){
								String line=	bufferedreader.readLine();
								if(line==null)
								break;		 
								result2 =line+"\n";	 
								}			 

						    // The reply must be a JSON object with a "signupJson" string, or the
						    // catch below handles it.
						    JSONObject jsonobject = new JSONObject(result2);
					        String msg = jsonobject.getString("signupJson"); 
							// 핸들러로 결과 코드 보내기...				
							 Message message2 =handler2.obtainMessage(); // result2 메시지 핸들러로 전송하기..
							 message2.obj = msg;
							 message2.what =2;
							 // Sent rather than called, because this runs on the worker thread and
							 // handler2 must update the UI on the main thread.
							 handler2.sendMessage(message2);		 
							}												
				        }catch(Exception e){
					    	Server.showError(getActivity(), progressDialog2, e);
							e.printStackTrace();
				    	}
				 // Stops the Looper prepared at the start of run.
				 Looper.myLooper().quit(); //루퍼종료
					
			 	} // run
			});	// Thread
			
			// Created before the thread starts, so handler2 always has a dialog to dismiss.
			progressDialog2 =ProgressDialog.show(getActivity(), "주문상태 변경중..", "잠시만 기다려 주세요.");
			thread2.start();
	}
	
	/**
	 * Opens the split dialog for one order: it lists the quantities 1..count, and the confirm
	 * button sends the chosen quantity and the remainder through EditOrderToServer.
	 */
	public void ShowOrderDialog(final String ordercode, final String count){
		Log.i("ordercode, count===>", "ordercode ===>"+ordercode + "  count ===>"+count);
		// count must be a decimal integer or parseInt throws; a count of 0 gives an empty list.
		final int ItemCount = Integer.parseInt(count);	
		Log.i("ordercode, count===>", "ordercode ===>"+ordercode + "  count ===>"+ItemCount);
		
		 LinearLayout liner = (LinearLayout) View.inflate(getActivity(), R.layout.customdialog_ordercountedit_activity, null); 				 
		 final Button BTexit = (Button) liner.findViewById(R.id.BTexit);	
		 final Button BTDeliveryDivide = (Button) liner.findViewById(R.id.BTDeliverydivide);		 		 
		 final ListView LVcount = (ListView) liner.findViewById(R.id.CountlistView);
		 final TextView tvordercount = (TextView) liner.findViewById(R.id.TVordercount);
		 final TextView tvselectcount = (TextView) liner.findViewById(R.id.tvselectcount);
		 tvordercount.setText(count);
		 
		 // 주문리스트 생성 . 
		 itemcountArray =  new String[ItemCount];		 	    
		
		 // Fills the choices with quantities starting at 1; for a count of 4 they are
		 // "1","2","3","4".
		 for (int i=0; i< ItemCount; i++){
				itemcountArray[i]	= String.valueOf(i+1);
			}
		 countAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listview_sample1, itemcountArray);
		 LVcount.setAdapter(countAdapter);		
		 LVcount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		 
		 // 리스트 선택시...  end 와 선택값이 같으면 선택안되게 하기. 
		 // 하단 텍스트 변경해주기.. 
		 LVcount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				 // Choosing the full quantity is refused, since it would leave nothing for the
				 // second delivery; for a count of 4, choosing "4" only shows the toast.
				 if(LVcount.getItemAtPosition(position).toString().equalsIgnoreCase(count)){
					 Toast.makeText(getActivity(), "주문수량과 배송수량이 같으면 나눌수 없습니다..", Toast.LENGTH_SHORT).show();
				 }else{
					 
				 tvselectcount.setText(LVcount.getItemAtPosition(position).toString());	// 값을 넘 길때 객체로 넘겨야 한다. 
				  }
			 }
		 }); 	
		 
	     // A new dialog is made on each call and stored in OrderDialog, so handler4 closes the
	     // most recent one after a successful split.
	     OrderDialog = new Dialog(getActivity(), R.style.Theme_TransparentBackground);
	     OrderDialog.setContentView(liner);
	     OrderDialog.show();	    	     		    		    		    
	     BTexit.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) { 
	          		OrderDialog.dismiss();         
	            } 
	     }); 	     
	     
	     // Sends whatever the selection label shows, together with the total and the order code.
	     BTDeliveryDivide.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) { 
	            	// 변경 내용을 서버로 보내기 ...
	            	
	            	EditOrderToServer(tvselectcount.getText().toString(), count, ordercode );
	            } 
	     });	     
	}   
	
	/**
	 * Splits an order in two: "dividecount" is the chosen quantity and "dividecount2" is the
	 * remainder. Example: total 10 with 3 chosen sends 3 and 7.
	 */
	public void EditOrderToServer(String count, String totalcount, String ordercode){
		// dividecount : 선택한 배송수량(count), dividecount2 : 남는 수량(totalcount - count)
		
		final String count2 = String.valueOf(Integer.parseInt(totalcount) - Integer.parseInt(count));
		Log.i("EditOrderToServer", "ordercode ==>"+ordercode + "  count==>"+count + " count2==>"+count2);
		
		// A "0" selection is refused before any request; other values go straight to the server.
		if (count.equalsIgnoreCase("0")){
			Toast.makeText(getActivity(), "배송수량을 선택하세요..", Toast.LENGTH_SHORT).show();
		}else{
		
		thread4 = new Thread(new Runnable(){
			 public void run(){
				
				 Looper.prepare();//루퍼초기화 
				 
				 try{
			     		HttpClient client = new DefaultHttpClient();
			            // This request allows 80 000 ms to connect, more than the 30 000 ms the
			            // other calls use.
			            HttpConnectionParams.setConnectionTimeout(client.getParams(), 80000);
				        HttpPost post = new HttpPost(Server.url("http://orders.example/app/phone/DevideOrderInfo.php"));
				
			    		StrictMode.ThreadPolicy  policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);  
			        	    		    
				        	
				        JSONObject jobj = new JSONObject();							        	
				     
				        jobj.put("ordercode", ordercode);
				        jobj.put("dividecount", count);
				        jobj.put("dividecount2", count2);
				        
				        StringEntity  entity = new StringEntity (jobj.toString(),"utf-8");       
						
						entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); 										
						post.setEntity(entity);
						HttpResponse responseGET =client.execute(post);		     					        
			        
						HttpEntity resEntity = responseGET.getEntity();  
						if(resEntity != null){    
							InputStream inputstream =  resEntity.getContent();  				
							BufferedReader bufferedreader = new BufferedReader( new InputStreamReader(inputstream,"utf-8"));			 
							for(;;){
								String line=	bufferedreader.readLine();
								if(line==null)
								break;		 
								result2 =line+"\n";	 
								}			 

						    JSONObject jsonobject = new JSONObject(result2);
					        String msg = jsonobject.getString("signupJson"); 
							// 핸들러로 결과 코드 보내기...				
							 Message message2 =handler4.obtainMessage(); // result2 메시지 핸들러로 전송하기..
							 message2.obj = msg;
							 message2.what =2;
							 // handler4 receives the "signupJson" value and refreshes the list on
							 // "updateok".
							 handler4.sendMessage(message2);		 
							}												
				        }catch(Exception e){
					    	Server.showError(getActivity(), progressDialog4, e);
							e.printStackTrace();
				    	}			
			      // Quits the Looper prepared at the start of run.
			      Looper.myLooper().quit(); //루퍼종료
			 	} // run
			});	// Thread
			
			// Shown before the thread starts, so handler4 and the error path have a dialog to
			// close.
			progressDialog4 =ProgressDialog.show(getActivity(), "변경정보 서버 전송중..", "잠시만 기다려 주세요.");
			thread4.start();
		}                                  			
	}
	
	
	
	 //External Storage
	public static boolean isExternalStorageAvailable() {
	    // True only when the state is MEDIA_MOUNTED, which means mounted with read and write
	    // access.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    } 
	    return false;
	}

	//  Checks if external storage is mounted read only
	public static boolean isExternalStorageReadOnly() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    } 
	    return false;
	}
 
	/**
	 * Builds an HSSF (.xls) workbook from the static jsonArray2, itemcount2 and mListtype and
	 * writes it under fileName in the external storage root. It returns false when storage is not
	 * writable or writing fails.
	 */
	private static boolean saveExcelFile(Context context, String fileName) {

	    // check if available and not read only
	    if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
	        // Returns before building anything; handler5 then only logs the failure and the email
	        // button stays hidden.
	        Log.w("FileUtils", "Storage not available or read only");
	        return false;
	    }

	    boolean success = false;

	    //New Workbook
	    Workbook wb = new HSSFWorkbook();
	    // One cell variable is reused for every cell written below.
	    Cell c = null;

	    //Cell style for header row
	    CellStyle cs = wb.createCellStyle();
	    // Header style: solid lime fill, shared by every header cell of both layouts.
	    cs.setFillForegroundColor(HSSFColor.LIME.index);
	    cs.setFillPattern(CellStyle.SOLID_FOREGROUND);

	    //New Sheet
	    if (mListtype.equalsIgnoreCase("orderlist")){
		    // Order-list layout: eight columns, a numbered header row at index 0, and the two
		    // remark columns left blank.
		    Sheet sheet1 = wb.createSheet("주문리스트");		    
		    Row row = sheet1.createRow(0);
	        c = row.createCell(0);
	        c.setCellValue("번호");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(1);
	        c.setCellValue("본사명");
	        c.setCellStyle(cs);

	        c = row.createCell(2);
	        c.setCellValue("상품명");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(3);
	        c.setCellValue("색상");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(4);
	        c.setCellValue("사이즈");
	        c.setCellStyle(cs);           
	        
	        c = row.createCell(5);
	        c.setCellValue("수량");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(6);
	        c.setCellValue("비고1");
	        c.setCellStyle(cs);           
	        
	        c = row.createCell(7);
	        c.setCellValue("비고2");
	        c.setCellStyle(cs);           

	        // POI column widths are in 1/256 of a character width, so 15 * 100 = 1500 units is
	        // about 6 characters and 15 * 500 = 7500 is about 29.
	        sheet1.setColumnWidth(0, (15 * 100));
	        sheet1.setColumnWidth(1, (15 * 200));
	        sheet1.setColumnWidth(2, (15 * 500));
	        sheet1.setColumnWidth(3, (15 * 200));
	        sheet1.setColumnWidth(4, (15 * 200));
	        sheet1.setColumnWidth(5, (15 * 200));
	        sheet1.setColumnWidth(6, (15 * 200));
	        sheet1.setColumnWidth(7, (15 * 200));
	        	       
	        // 로우생성..
	        //  주문 리스트 갯수만큼
	        for (int i=0; i < itemcount2; i++) {
	            // Data rows start at index 1 below the header, and column 0 numbers them from 1; a
	            // row with a missing field keeps the cells written before the throw.
	            Row row2 = sheet1.createRow(i+1);                    	            
				try {
					c = row2.createCell(0);
					// Written as a number, while the quantity column holds the reply's string
					// value.
					c.setCellValue(i+1);
					c = row2.createCell(1);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("bonsaname"));					
					c = row2.createCell(2);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemname"));
					c = row2.createCell(3);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemcolor"));
					c = row2.createCell(4);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemsize"));
					c = row2.createCell(5);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemcount"));
					c = row2.createCell(6);
					c.setCellValue("");
					c = row2.createCell(7);
					c.setCellValue("");
			    } catch (JSONException e) {
					e.printStackTrace();
			    }     					
	         }	    	
	    }else if(mListtype.equalsIgnoreCase("deliverylist")){
	    	// 배송리스트 일때
	    	Sheet sheet1 = wb.createSheet("배송리스트");	    	
		    // Delivery-list layout: the same columns plus a delivery-method column at index 6,
		    // which pushes the remarks to 7 and 8.
		    Row row = sheet1.createRow(0);
	        c = row.createCell(0);
	        c.setCellValue("번호");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(1);
	        c.setCellValue("본사명");
	        c.setCellStyle(cs);

	        c = row.createCell(2);
	        c.setCellValue("상품명");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(3);
	        c.setCellValue("색상");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(4);
	        c.setCellValue("사이즈");
	        c.setCellStyle(cs);           
	        
	        c = row.createCell(5);
	        c.setCellValue("수량");
	        c.setCellStyle(cs);
	        
	        c = row.createCell(6);
	        c.setCellValue("배송방법");
	        c.setCellStyle(cs);           

	        c = row.createCell(7);
	        c.setCellValue("비고1");
	        c.setCellStyle(cs);           

	        c = row.createCell(8);
	        c.setCellValue("비고2");
	        c.setCellStyle(cs);           

	        // Widths follow the order-list widths, with 3000 units for the extra ninth column.
	        sheet1.setColumnWidth(0, (15 * 100));
	        sheet1.setColumnWidth(1, (15 * 200));
	        sheet1.setColumnWidth(2, (15 * 500));
	        sheet1.setColumnWidth(3, (15 * 200));
	        sheet1.setColumnWidth(4, (15 * 200));
	        sheet1.setColumnWidth(5, (15 * 200));
	        sheet1.setColumnWidth(6, (15 * 200));
	        sheet1.setColumnWidth(7, (15 * 200));
	        sheet1.setColumnWidth(8, (15 * 200));
	        
	        // Same row loop as the order list; each data row also reads "sandmethod".
	        for (int i=0; i < itemcount2; i++) {
	            Row row2 = sheet1.createRow(i+1);
	            try {
	            	c = row2.createCell(0);
					c.setCellValue(i+1);
					c = row2.createCell(1);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("bonsaname"));					
					c = row2.createCell(2);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemname"));
					c = row2.createCell(3);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemcolor"));
					c = row2.createCell(4);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemsize"));
					c = row2.createCell(5);
					c.setCellValue(jsonArray2.getJSONObject(i).getString("itemcount"));
					c = row2.createCell(6);
					// The delivery-method cell reads the reply field "sandmethod", the same field
					// the list rows show.
					c.setCellValue(jsonArray2.getJSONObject(i).getString("sandmethod"));	
					c = row2.createCell(7);
					c.setCellValue("");
					c = row2.createCell(8);
					c.setCellValue("");
	            }catch (JSONException e) {
			        e.printStackTrace();
			    }
	        }
	    }

	    // Fixed path in the external storage root; each export replaces the previous file.
	    File file = new File(Environment.getExternalStorageDirectory(), fileName);			    

	    FileOutputStream os = null;
	    try {
	        // success becomes true only if the whole workbook is written without an exception.
	        os = new FileOutputStream(file);	        
	        wb.write(os);
	        Log.w("FileUtils", "Writing file" + file);
	        success = true;
	    } catch (IOException e) {
	        Log.w("FileUtils", "Error writing " + file, e);
	    } catch (Exception e) {
	        Log.w("FileUtils", "Failed to save file", e);
	    } finally {
	        // Closing errors are ignored; the result depends only on the write.
	        try {
	            if (null != os){
	                os.close();
	            	}
	        }catch (Exception ex) {}
	    }
	    // False for storage problems, write errors and any other exception during the write.
	    return success;
 }

/**
 * Only shows the dialog built in onActivityCreated; its buttons and labels keep any state from an
 * earlier export.
 */
@SuppressWarnings("deprecation")
public void ShowPrintDialog(){	
	 PrintDialog.show();
}	 

	// 엑셀 리스트용 주문정보 가져오기...
	public void getOrderlistinfo(String listtype){
		// Stored in a static field before the fetch, because saveExcelFile picks the layout from
		// it after the rows arrive.
		mListtype = listtype;
		Log.i("주문정보 가져오기.", "getOrderinfo~~~~ 호출~!! ");
		
		// Fetches export rows for the shop and list type into the static jsonArray2 and
		// itemcount2, then tells handler5 "ok" or "none".
		thread5 = new Thread(new Runnable(){
			 public void run(){
				 // Gives this worker its own Looper for the length of run; it is quit at the end
				 // of run.
				 Looper.prepare();//루퍼초기화
				 try{
			     		HttpClient client = new DefaultHttpClient();
			            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
				        HttpPost post = new HttpPost(Server.url("http://orders.example/app/phone/getOrderlist.php"));
				
			    		StrictMode.ThreadPolicy  policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);  
				        	
				        JSONObject jobj = new JSONObject();							        	
				        jobj.put("shopcode", mShopcode);
				        jobj.put("listtype", mListtype);
				        StringEntity  entity = new StringEntity (jobj.toString(),"UTF-8");       
						entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); 										
						post.setEntity(entity);
						HttpResponse responseGET =client.execute(post);		     					        
			        
						HttpEntity resEntity = responseGET.getEntity();  
						if(resEntity != null){    
							InputStream inputstream =  resEntity.getContent();  				
							BufferedReader bufferedreader = new BufferedReader( new InputStreamReader(inputstream,"UTF-8"));			 
							for(;;){
								String line=	bufferedreader.readLine();
								if(line==null)
								break;		 
								result2 =line+"\n";	 
								}			 

							// Replaced on the worker thread; saveExcelFile reads it later on the
							// UI thread, after handler5 receives the message.
							jsonArray2 = new JSONArray(result2);
							itemcount2 = jsonArray2.length();
							// An empty array sends "none", so no file is written and a toast says
							// there are no orders.
							if(itemcount2>0){msg="ok";}else{msg="none";}
							 Message message =handler5.obtainMessage();
							 message.obj = msg;
							 message.what =2;
							 // Sent to handler5, which runs on the thread that created it in
							 // onActivityCreated, so the file is written there.
							 handler5.sendMessage(message);
							}												
				        }catch(Exception e){
					    	Server.showError(getActivity(), progressDialog5, e);
							e.printStackTrace();
				    	}
				 Looper.myLooper().quit(); //루퍼종료
			 	} // run
			});	// Thread
			
			// Shown before the thread starts; handler5 closes it on "ok" or "none", and the error
			// path receives it as well.
			progressDialog5 =ProgressDialog.show(getActivity(), "주문정보 수집중.. ", "잠시만 기다려 주세요.");
			thread5.start();
	}
 
/**
 * Draws one row for each entry in jsonArray and keeps each row's checkbox in step with
 * checkinfoArray and listItem; handler1 creates a new instance after every fetch.
 */
class ItemAdapter extends BaseAdapter{
   	LayoutInflater inflater;
   	 	
   	 /**
   	  * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
   	  */
   	 private class ViewHolder{
   		 public TextView shopname;
   		 public TextView itemname;    		 
   		 public TextView ordercode;    		
   		 public TextView orderstate;
   		 public TextView deliverymethod;
   		 public TextView orderinfo;    		 
   		 public ImageView image;  
   		 public ImageView itemimage;  
   		 public Button Btorderstate;  
   		 public CheckBox CBselect;
   	 } // 홀터

   	 
     @Override
     public int getCount(){
     	// Read from itemcount, which changes together with jsonArray on the UI thread just before
     	// a new adapter is set.
     	return itemcount;
     }

     @Override
     public Object getItem(int position ){
     	// Returns the position itself, not the JSON row; callers use it to index jsonArray.
     	return position;
     }

     @Override
     public long getItemId(int position){
     	return position;
     }
     
     /**
      * A single listener serves every row; the shown-images list it checks is static, so it is
      * shared across adapters.
      */
     private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
     
     @Override
     public View getView(final int position, View convertView, ViewGroup parent ){         
         ViewHolder holder;        
  		 
         // Views are inflated and looked up only for a new row; recycled rows take the holder from
         // their tag.
         if (convertView == null ){
        	 
		 	 // Inflates with the list as parent but does not attach, so the row's layout
		 	 // parameters apply.
		 	 LayoutInflater localInflater = getLayoutInflater(null);
	         convertView = localInflater.inflate(R.layout.order_receive_resultlist_activity, parent, false);
	         
    		 holder = new ViewHolder();	
    		 holder.itemname = (TextView) convertView.findViewById(R.id.tvItemname);	
    		 holder.ordercode = (TextView) convertView.findViewById(R.id.tvOrdercode);
    		 holder.shopname = (TextView) convertView.findViewById(R.id.tvshopname);
    		 holder.orderinfo  = (TextView) convertView.findViewById(R.id.tvOrderinfo);
    		 holder.itemimage = (ImageView)convertView.findViewById(R.id.ivitemimage);
    		 holder.Btorderstate = (Button)convertView.findViewById(R.id.btOrderState);    		 
    		 holder.CBselect = (CheckBox)convertView.findViewById(R.id.selectcheckBox);
    		 holder.deliverymethod = (TextView)convertView.findViewById(R.id.tvderiverymethod);
    		 
    		 // The holder is kept on the view, so a recycled row returns the same child views.
    		 convertView.setTag(holder);
         }else{    		 
    		 holder = (ViewHolder)convertView.getTag();        	 
    	 }

         try{		 
     		 holder.itemname.setText(jsonArray.getJSONObject(position).getString("itemname"));	
    		 // Shows the 11 characters from index 5 of "regdate"; a value shorter than 16
    		 // characters throws.
    		 holder.ordercode.setText(jsonArray.getJSONObject(position).getString("regdate").substring(5,16));
    		 holder.shopname.setText(jsonArray.getJSONObject(position).getString("ordershopname"));
    		 holder.orderinfo.setText(jsonArray.getJSONObject(position).getString("itemcolor")
    				 +" / "+jsonArray.getJSONObject(position).getString("itemsize")
    				 +" / "+jsonArray.getJSONObject(position).getString("itemcount")
    				 +"개"); 
    		 holder.deliverymethod.setText(jsonArray.getJSONObject(position).getString("sandmethod"));	    	
     			 		    		    
    		 // Image address is built by appending the row's "itemimage" value to the base path
    		 // passed through Server.url.
    		 String tempshopimage = Server.url("http://orders.example/app/images/itemimages/")+jsonArray.getJSONObject(position).getString("itemimage");		    		 		   	 		    		
    		 imageLoader.displayImage(tempshopimage, holder.itemimage, options, animateFirstListener);    		
    		 
    		 // Keeps the checkbox from taking focus, so the row itself can still receive clicks.
    		 holder.CBselect.setFocusable(false);	
    		 
    		 Log.i("checkinfoArray[position]", checkinfoArray[position] + " position="+position + " listitem:"+listItem.size());
    		 
    		 // The checkbox id is set to the row position on every bind, because recycled views
    		 // change position.
    		 holder.CBselect.setId(position);    		
    		 // Reference comparison; it works because checkinfoArray only ever holds the "no" and
    		 // "yes" literals assigned in this class.
    		 if(checkinfoArray[position] ==("no")){
    			 holder.CBselect.setChecked(false);
    		 }else{
    			 holder.CBselect.setChecked(true);
    		 }
    		 
    		 // Text is cleared and the background depends on the state code; a state outside
    		 // S01–S08 leaves the background the recycled view already had.
    		 holder.Btorderstate.setText("");    		
    		 // Each state check sets the background through setBackgroundDrawable below JELLY_BEAN
    		 // and setBackground from JELLY_BEAN on.
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S01")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s01));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s01));}};  
		 	 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S03")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s02));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s02));}};   		 
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S02")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s03));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s03));}};   		 
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S04")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s04));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s04));}}; 
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S05")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s05));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s05));}};  
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S06")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s06));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s06));}};  
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S07")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s07));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s07));}}; 
    		 if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S08")){if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){holder.Btorderstate.setBackgroundDrawable(getResources().getDrawable(R.drawable.case_order_s08));}else{holder.Btorderstate.setBackground(getResources().getDrawable(R.drawable.case_order_s08));}}; 
       
	         //클릭하면.. 
	         holder.Btorderstate.setOnClickListener(new OnClickListener(){  
	              // A listener is set on every bind, capturing this bind's position, so a recycled
	              // row never acts on its earlier position.
	              public void onClick(View v){
	             	 
	             	 try {
						// Only S05 rows open the split dialog; clicks on other states do nothing.
						if(jsonArray.getJSONObject(position).getString("orderstate").equalsIgnoreCase("S05")){ 
						   								
							Toast.makeText(getActivity(), "주문번호 : "+jsonArray.getJSONObject(position).getString("ordercode"), Toast.LENGTH_LONG).show();					
							ShowOrderDialog(jsonArray.getJSONObject(position).getString("ordercode"), jsonArray.getJSONObject(position).getString("itemcount"));
							
					     }
					 } catch (JSONException e) {
						e.printStackTrace();
					}               	 	                      
	               }
	          }); 
	         
	         // 리스너 시키기..checkbox click
	         holder.CBselect.setOnClickListener(new OnClickListener(){  
	             // Toggles the row between "no" and "yes" and keeps listItem in step; this runs on
	             // each click, so the row's drawn checkbox and its stored state change together.
	             public void onClick(View v){   
	            	
	            	 if(checkinfoArray[position].equalsIgnoreCase("no")){ 
	                 	// 체크리스트 추가
	            		checkinfoArray[position] ="yes";
	   	        		// Guards against duplicates: if the position is already listed, it returns
	   	        		// without adding it again.
	   	        		for(int i=0; i < listItem.size(); i++){
	   	        			if (listItem.get(i) == position){return ;}	   			
	   	        		}
	   	        		Log.i("체크추가 ...", "체크추가..~~");
	      	  		   listItem.add(position);           	 	 
					}else if (checkinfoArray[position].equalsIgnoreCase("yes")){ 
					// 체크리스트 삭제
	   	        		checkinfoArray[position] ="no";
		               // Removes the first matching entry, which is the only one because adding
		               // never creates duplicates.
		               for(int i=0; i < listItem.size(); i++){
						if (listItem.get(i) == position){
							Log.i("체크해제...", "체크해제..~~");
							listItem.remove(i);
							return ;
						}	   			
						}
					} 
	            	                    	 
	             }  
	        });        
         } catch (JSONException e){
             e.printStackTrace();
         }            
        // Returned even after a JSON error, so a row with a missing field keeps whatever was set
        // before the throw.
        return convertView;    
  }
  }

/**
 * Fades a thumbnail in only the first time its address is displayed in this process; later binds
 * of the same address show it without animation.
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static and synchronized, so every listener shares it and image-loader threads can read and
	 * add to it together; it only grows.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>()); 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked by address, so the same image in several rows fades only once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade for the first display, then the address is recorded so later
					// displays skip the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					}
				}
		}
	}

}
