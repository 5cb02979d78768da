/*
 * Collects a wholesaler's name, address, phone, mobile and transMethod for the shop code in the
 * launching intent, posts them as JSON to the server, and closes with a result once the server
 * confirms. The add button calls addDomeToServer, which shows a progress dialog and runs the
 * request on a worker thread. The worker hands the server's answer string to handler, which runs
 * on the UI thread, dismisses the dialog and lets checkInsertResult decide whether to finish. Both
 * the back button and a successful insert return result code 1 with resultData "addok".
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Reg_BonsaAdd_activity extends Activity {

	
	EditText ETdomename , ETaddress , ETphoneNum , EThpNum , ETtransMethod;
	public String mDomename , mAddress , mPhone , mHp , mTransMethod , mShopcode;
	
	Button mBtLeft;
	Button mBtadd;
	
	ProgressDialog progressDialog;
	
	Handler handler2;
	Thread thread2;
	Handler handler1;
	Thread thread;
	
	public String result , result2 , msg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_bonsa_add_activity);
		
		mBtLeft = ( Button )findViewById(R.id.btLeft);
		mBtadd = ( Button)findViewById(R.id.bt_reg);
		ETdomename = (EditText)findViewById(R.id.domename);
		ETaddress = (EditText)findViewById(R.id.address);
		ETphoneNum = (EditText)findViewById(R.id.phoneNum);
		EThpNum = (EditText)findViewById(R.id.hpNum);
		ETtransMethod = (EditText)findViewById(R.id.transMethod);
		
		Intent i = getIntent();
		// getExtras() is read without a null check, so the activity must be started with a
		// shopcode extra, as Reg_BonsaManager_activity.ShowDomeAddActivity does; the value is sent
		// unchanged as the shopcode field.
		mShopcode = i.getExtras().getString("shopcode");
		
		mBtLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("resultData", "addok");
				// The back button reports the same code 1 and "addok" as a successful insert, so
				// the caller's onActivityResult reloads its list in either case.
				setResult(1,returnIntent); 
				finish();
			}
		});
		
		mBtadd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				addDomeToServer();
			}
		});
		
	}
	
	public void addDomeToServer() {
		
		// The network call runs off the UI thread, and the worker reports back only through
		// handler, because toasts, the dialog and finish() belong to the UI thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					HttpPost post = new HttpPost(
							Server.url("https://notes.example/app/phone/addDomeinfo.php"));

					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();
					jobj.put("shopcode", mShopcode);
					jobj.put("domename", ETdomename.getText().toString());
					jobj.put("address", ETaddress.getText().toString());
					jobj.put("phoneNum", ETphoneNum.getText().toString());
					jobj.put("hpNum", EThpNum.getText().toString());
					jobj.put("transMethod", ETtransMethod.getText().toString());
				

					StringEntity se = new StringEntity(jobj.toString(), "utf-8");
					se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

					post.setEntity(se);
					HttpResponse responseGET = client.execute(post);

					HttpEntity resEntity = responseGET.getEntity();

					if (resEntity != null) {
						InputStream inputStream = resEntity.getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							// Each line overwrites result, so the JSON object is parsed from the
							// last line of the reply; that line must carry a signupJson field, and
							// a missing field or bad JSON falls into the catch below.
							result = line + "\n";
						}
						JSONObject jsonObject = new JSONObject(result);
						String insertResult = jsonObject.getString("signupJson");

						// handler was created on the UI thread when the activity was built, so
						// sendMessage moves the answer string there.
						Message msg = handler.obtainMessage();
						msg.obj = insertResult;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Server.showError(Reg_BonsaAdd_activity.this, progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		// The dialog is assigned before thread.start(), so handler and the error path have it to
		// dismiss for this request.
		progressDialog = ProgressDialog.show(
				this, "도매(본사)등록중...","잠시만 기다려 주세요.");
		thread.start();

	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			String message = (String) msg.obj;
			checkInsertResult(message);
		};
	};
	
	/**
	 * Only "insertok" and "no" have an effect; any other answer leaves this screen open after the
	 * dialog is dismissed.
	 */
	private void checkInsertResult(String msg) {
		if (msg.equals("insertok")) {
			Toast.makeText(Reg_BonsaAdd_activity.this, "도매(본사)등록 성공입니다.",
				Toast.LENGTH_SHORT).show();
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("resultData", "addok");
			setResult(1,returnIntent); 
			finish();
		}

		if (msg.equals("no")) {
			Toast.makeText(Reg_BonsaAdd_activity.this, "도매(본사)등록 실패 입니다.",
				Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg__bonsa_add_activity, menu);
		return true;
	}

}
