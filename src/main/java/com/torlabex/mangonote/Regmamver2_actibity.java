/*
 * Second step of sign-up: the account id, password and email come from the launching intent, while
 * the shop name, phone, mobile, business number and person's name come from this screen's fields.
 * btSignUpClicked posts them all as JSON to the server. insertUserToServer shows a progress dialog
 * and runs the request on a worker thread, which keeps the returned shop code in mShopcode and
 * sends the result string to handler on the UI thread. checkSignUpResult then either opens
 * MainActivity with the new account's details or shows a failure toast.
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

public class Regmamver2_actibity extends Activity {

	private EditText mShopname; // 업소명
	private EditText mPhone; // 점포전화번호
	private EditText mHp; // 핸드폰번호
	private EditText mShopnumber; // 사업자번호
	private EditText mUsername; // 이름

	public String mUserid; // 계정아이디
	public String mPwd; // 비밀번호
	public String mEmail; // 이메일

	String mShopcode;
	
	ProgressDialog progressDialog;

	ProgressDialog progressDialog2;

	String result;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regmamver2_actibity);

		mShopname = (EditText) findViewById(R.id.shopname);
		mPhone = (EditText) findViewById(R.id.Phone);
		mHp = (EditText) findViewById(R.id.hp);
		mShopnumber = (EditText) findViewById(R.id.shopnumber);
		mUsername = (EditText) findViewById(R.id.username);

		Intent i = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry the userid,
		// password and email extras.
		mUserid = i.getExtras().getString("userid");
		mPwd = i.getExtras().getString("password");
		mEmail = i.getExtras().getString("email");

		Toast.makeText(this, "id:" + mUserid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Goes back by closing this screen and starting Regmember1_activity anew, so the entries made
	 * on this screen are discarded.
	 */
	public void btPreClicked(View target) {
		finish();

		Intent mIntent = new Intent(Regmamver2_actibity.this, Regmember1_activity.class);
		startActivity(mIntent);
	}

	public void btSignUpClicked(View target) {
		insertUserToServer();
	}
	

	public void insertUserToServer() {

		// The dialog is shown before the worker is created, so handler and the error path have it
		// to dismiss.
		progressDialog = ProgressDialog.show(this, "회원가입 진행중..", "잠시만 기다려 주세요.");

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
					HttpPost post = new HttpPost(Server.url("https://notes.example/app/phone/signup.php"));

					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);

					JSONObject jobj = new JSONObject();
					jobj.put("userid", mUserid);
					jobj.put("pwd", mPwd);
					jobj.put("email", mEmail);
					jobj.put("username", mUsername.getText().toString());
					jobj.put("shopname", mShopname.getText().toString());
					jobj.put("phone", mPhone.getText().toString());
					jobj.put("hp", mHp.getText().toString());
					jobj.put("shopnumber", mShopnumber.getText().toString());
					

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
							// Each line replaces result, so the reply must arrive on one line
							// carrying signupJson and shopcode; a missing key throws into the
							// catch below.
							result = line + "\n";
						}

						JSONObject jsonObject = new JSONObject(result);
						String SignUpResult = jsonObject.getString("signupJson");
						// mShopcode is written on the worker before sendMessage, so goMainPage,
						// which runs only after the message is handled, sees the new value.
						mShopcode = jsonObject.getString("shopcode");

						Message msg = handler.obtainMessage();
						msg.obj = SignUpResult;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Server.showError(Regmamver2_actibity.this, progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			String message = (String) msg.obj;
			checkSignUpResult(message);
		};
	};
	
	private void checkSignUpResult(String msg) {
		// Only "insertok" and "no" are acted on; for any other answer the dialog is already
		// dismissed and the screen stays as it is.
		if (msg.equals("insertok")) {
			Toast.makeText(Regmamver2_actibity.this, "회원가입 성공입니다.", Toast.LENGTH_SHORT).show();
			goMainPage();

		}

		if (msg.equals("no")) {
			Toast.makeText(Regmamver2_actibity.this, "회원가입 실패 입니다.",Toast.LENGTH_SHORT).show();
		}
	}

	private void goMainPage() {

		// finish() only marks this activity to close after the method returns, so the field reads
		// below still work; the shop image starts as a fixed default file name.
		finish();
		Intent mIntent = new Intent(Regmamver2_actibity.this,MainActivity.class);
		mIntent.putExtra("userid", mUserid);
		mIntent.putExtra("username", mUsername.getText().toString());
		mIntent.putExtra("shopname", mShopname.getText().toString());
		mIntent.putExtra("shopcode", mShopcode);
		mIntent.putExtra("shopimage", "shopimage_default.png");
		mIntent.putExtra("phone", mPhone.getText().toString());
		mIntent.putExtra("hp", mHp.getText().toString());

		startActivity(mIntent);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regmamver2_actibity, menu);
		return true;
	}

}
