/*
 * Shows the wholesalers registered for one shop in a grid, with a trailing add cell that opens
 * Reg_BonsaAdd_activity and other cells that open Reg_ItemAdd_activity for that row's domecode and
 * domename. The host calls setUserInfo before the fragment is shown; onActivityCreated then wires
 * the back button, loads the three cell images and starts Domeinfoget. Domeinfoget posts the shop
 * code to the server on a daemon thread and parses the reply into a JSONArray. The array and its
 * length are stored in jsonArray and domecount on the UI thread, after which handler1 installs a
 * new gridAdapter built from them.
 */
package com.torlabex.mangonote;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class Reg_BonsaManager_activity extends Fragment {

	Button BTLeft;
	GridView GVbrand;
	ProgressDialog progressDialog;
	Thread thread;
	Handler handler1;

	
	public String mShopcode;
	public String result, msg;
	
	JSONArray jsonArray;

	/**
	 * Row count of jsonArray; the grid shows one more cell than this for the add button, so with
	 * zero rows only the add cell appears.
	 */
	int domecount = 0;

	public String mUserid; // 계정아이디
	public String mUsername; // 이름
	public String mShopname; // 업소명
	public String mPhone; // 전화
	public String mHp; // 핸드폰
	public String mShopimage; // 이미지명.

	/**
	 * Holds, in order, the two alternating cell images and the add-button image; gridAdapter reads
	 * indexes 0, 1 and 2 directly.
	 */
	ArrayList<Bitmap> picArr = new ArrayList<Bitmap>();

	ArrayList<NameValuePair> textArr = new ArrayList<NameValuePair>();

	// 프래그먼트 전환하기 전에 값을 저장하여 왔다갔다 할 수 있도록 한다.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the shop code survives recreation here; the other user fields must arrive again
		// through setUserInfo.
		outState.putString("shopcode", mShopcode);
	}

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

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.reg_bonsa_manager_activity, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("망고노트 이벤트..", "Reg_BonsaManager_activity  onActivityCreated ~~!!");

		// 회전이 되었을때의 값을 저장해 두었다가 넘기는 방식이 아니라 setUserInfo로 받아옴..
		// 회전 및 화면이 있을때 값을 유지하기 위해 넣는다.
		if (savedInstanceState != null) {
			// A restored shop code replaces the one setUserInfo stored, so the fetch below uses
			// the value from before rotation.
			mShopcode = savedInstanceState.getString("shopcode");
		}

		BTLeft = (Button) getView().findViewById(R.id.btLeft);
		BTLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				// 전페이지로 이동..
				Fragment newContent = new Total_activity();
				((Total_activity) newContent).setUserInfo(mUserid, mUsername,
						mShopcode, mShopname, mPhone, mHp, mShopimage);
				switchFragment(newContent);
			}
		});

		// 그리드뷰 초기화처리..
		GVbrand = (GridView) getView().findViewById(R.id.gridView1);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bt_brand_1);
		Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bt_brand_2);
		Bitmap bm3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bt_add_brand);
		picArr.add(bm);
		picArr.add(bm2);
		picArr.add(bm3);
		
		
		// A message with what 1 is handed over on the UI thread after every successful fetch,
		// and the adapter is then rebuilt from jsonArray and domecount.
		handler1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				progressDialog.dismiss();
				if (msg.what == 1) {
					GVbrand.setAdapter(new gridAdapter());
				}
			}; 
		}; 

		// JSON 분석하여 화면뿌려줌..
		Domeinfoget();
		

	}

	// 도매(본사)등록 액티비티호출..
	public void ShowDomeAddActivity(String shopcode) {

		Intent BonsaAdd_Intent = new Intent(getActivity(),
				Reg_BonsaAdd_activity.class);
		BonsaAdd_Intent.putExtra("shopcode", shopcode);
		startActivityForResult(BonsaAdd_Intent, 1);
	}

	// 상품등록 액티비티호출
	public void ShowItemAddActivity(String domecode, String domename) {
		// 상품정보를 등록하기위해 이동..
		Fragment newContent = new Reg_ItemAdd_activity();
		((Reg_ItemAdd_activity) newContent).setUserInfo(mUserid, mUsername,
				mShopcode, mShopname, mPhone, mHp, mShopimage, domecode,
				domename);
		switchFragment(newContent);
	}

	// 액티비티 넘어갔다가 돌아왔을때 호출.
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		if (requestCode == 1) {
			// Reg_BonsaAdd_activity returns code 1 from both its back button and a successful
			// insert. The adapter set here still reads the old jsonArray and domecount; the grid
			// is rebuilt again when the fetch delivers.
			if (resultCode == 1) {
				Domeinfoget();
				GVbrand.setAdapter(new gridAdapter());
			}
		}
	}

	// 서버에서 도매(본사)정보를 가져와서 화면에 뿌려준다..
	public void Domeinfoget() {

		Log.i("Domeinfoget", "domeinfoget ~~~~~~~~~~~~~:" + mShopcode);
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					HttpPost post = new HttpPost(
							Server.url("https://notes.example/app/phone/getDomeinfo.php"));

					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();

					jobj.put("shopcode", mShopcode);

					StringEntity se = new StringEntity(jobj.toString(), HTTP.UTF_8);
					se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

					post.setEntity(se);
					HttpResponse responseGET = client.execute(post);

					HttpEntity resEntity = responseGET.getEntity();

					if (resEntity != null) {

						InputStream inputStream = resEntity.getContent();

						// The reply is decoded as EUC-KR although the request body is UTF-8, so
						// the server must send this list in EUC-KR for names to read correctly;
						// each line replaces result, so only the last line is parsed.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "euc-kr"));

						String line = null;

						while ((line = bufferedReader.readLine()) != null) {
							result = line + "\n";
						}

						// 만들어진 json 객체를 가지고 넘겨받은 결과 화면에 뿌림..
						final JSONArray array = new JSONArray(result);
						// 목록 자료는 UI 스레드에서 어댑터와 함께 바꾼다
						handler1.post(new Runnable() {
							public void run() {
						jsonArray = array;
						domecount = jsonArray.length();
						
						
						if (domecount > 0)
							msg = "ok";

						// handleMessage is called directly inside this posted Runnable, which
						// already runs on the UI thread, so the dialog is dismissed and the
						// adapter rebuilt at once; msg.obj is not read there.
						Message msg1 = handler1.obtainMessage();
						msg1.obj = msg;
						msg1.what = 1;
						handler1.handleMessage(msg1);
							}
						});
					}
				} catch (Exception e) {
					Server.showError(getActivity(), progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		// The dialog is assigned before the thread starts, so handler1 and the error path have it
		// to dismiss.
		progressDialog = ProgressDialog.show(getActivity(), "도매(본사)정보 수집중.. ", "잠시만 기다려 주세요.");
		thread.setDaemon(true);
		thread.start();
	}

	private void switchFragment(Fragment fragment) {
		// 메인액티비티를 가져옴..
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchContent(fragment);
		}
	}

	public class gridAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public gridAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Example: with domecount 3 there are four cells, positions 0 to 2 for rows and
			// position 3 for the add button.
			return domecount + 1;
		}

		public Object getItem(int position) {
			return picArr.get(position % 2);
		}

		public long getItemId(int position) {
			return position;
		}
		
		
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandbuttonlayout,
						parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView.findViewById(R.id.textView1);

			// The add cell sits at position domecount, after every row; its label is cleared
			// because a reused convertView may still show a wholesaler name.
			if (position == domecount) { //등록버튼..
				iv.setImageBitmap(picArr.get(2));
				textView.setText("");
				iv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						ShowDomeAddActivity(mShopcode);
					}
				});
			} else {
				// Rows alternate images by parity: positions 0 and 2 get bt_brand_1, position 1
				// gets bt_brand_2. Each bind sets a new click listener, replacing the one a reused
				// view carried.
				iv.setImageBitmap(picArr.get(position % 2)); 
				 try {
					 JSONObject jObj = jsonArray.getJSONObject(position);
					 
						// A row missing any of these keys throws before setText, so the cell keeps
						// whatever label and listener the reused view had.
						String seq = jObj.getString("seq");
						String shopcode = jObj.getString("shopcode");
						final String domecode = jObj.getString("domecode");
						final String domename = jObj.getString("domename");
						String address = jObj.getString("address");
						String phoneNum = jObj.getString("phoneNum");
						String hpNum = jObj.getString("hpNum");
						String transMethod = jObj.getString("transMethod");
						
						textView.setText(domename);
	
					  iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowItemAddActivity(domecode , domename);
							}
						});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			return convertView;
		}
	}

}
