/*
 * Serves as the login screen. On launch it refills the user id field with the last id saved in
 * preferences. The login button runs useridcheck, which posts the id and password as JSON from a
 * worker thread, reads the reply's status and profile fields into the instance fields, and sends
 * only the status to the handler. The handler closes the progress dialog and either opens
 * MainActivity with the profile as extras or shows a toast. onPause writes the current id back, so
 * it survives to the next launch.
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.json.JSONObject;

public class Singup_activity extends Activity implements View.OnClickListener{
	private EditText mUserid,mPwd;
	ProgressDialog progressDialog;
	String result;
	String mShopcode,mShopname,mUsername,mPhone,mHp,mShopimage;

	// 메인으로 화면전환
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that builds the activity,
			// the main thread, so this dismiss and the toasts that follow run on the UI thread
			// even though the message comes from the worker.
			progressDialog.dismiss();
			checkuseridResult((String) msg.obj);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singup_activity);
		
		ImageButton joinBtn = (ImageButton) findViewById(R.id.joinbt);
		ImageButton loginBt = (ImageButton) findViewById(R.id.loginbt);
		mUserid = (EditText)findViewById(R.id.userid);
		mPwd = (EditText)findViewById(R.id.password);

		// 이전에 쓴 아이디 재출력
		/////////////////////////////////////////////////////////////////////////
		SharedPreferences pref = getSharedPreferences("Prefuserid", MODE_PRIVATE);
		// The empty default leaves the field blank on a first launch, before onPause has ever
		// stored an id.
		String userid = pref.getString("Userid", "");
		mUserid.setText(userid);
		/////////////////////////////////////////////////////////////////////////
				
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useridcheck();
			}
		});

		joinBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Singup_activity.this, Regmember1_activity.class));
			}
		});

		}
	
			
	/////////////////////////////////////////////////////////////////////	
	public void useridcheck() {
		// The request and reply reading run off the main thread; results come back only through
		// the handler or through runOnUiThread.
		Thread thread = new Thread(new Runnable() {
		public void run() {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Only the connection setup is limited to 30000 ms; this line sets no limit on
				// reading the response.
				HttpConnectionParams.setConnectionTimeout(
					        httpclient.getParams(), 30000);
				
				HttpPost httpost = new HttpPost(Server.url("https://login-host.example/app/phone/logincheck.php"));
				////////////////////////////////////////////////////////////////////////////////
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				///////////////////////////////////////////////////////////////////////////////				
				JSONObject jobj = new JSONObject();
				
				
				// The field values are read on the worker thread at the moment it runs, not when
				// the button was pressed.
				jobj.put("userid", mUserid.getText().toString());
				jobj.put("pwd", mPwd.getText().toString());
				
				StringEntity se = new StringEntity(jobj.toString(),"UTF-8");
				 
				se.setContentType(new BasicHeader("Content-Type","application/json"));
				 
				httpost.setEntity(se);
				
				HttpResponse responseGET = httpclient.execute(httpost);  
				HttpEntity resEntity = responseGET.getEntity();  
				if (resEntity != null) {
					InputStream inputStream;
					inputStream = resEntity.getContent();
					BufferedReader bufferedReader;
					bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					String line = null;  
					// 마지막 줄만 남는다
					while((line = bufferedReader.readLine()) != null){  
						result = line + "\n";
					}
					/////////////////////////////////////////////////////////////////////////////////
					JSONObject jsonObject = new JSONObject(result);
					
					// getString throws if a key is absent, so a reply that lacks any of these
					// seven keys ends in the catch block and its toast instead of a login.
					String msg = jsonObject.getString("signupJson");
					// The profile fields are assigned before the message is sent, so goMainPage
					// finds them filled when the handler reaches it.
					mShopcode = jsonObject.getString("shopcode");
					mShopname = jsonObject.getString("shopname");
					mUsername = jsonObject.getString("username");
					mPhone = jsonObject.getString("phone");
					mHp = jsonObject.getString("hp");
					mShopimage = jsonObject.getString("shopimage");
					
					Message message = handler.obtainMessage();
					message.obj = msg;
					handler.sendMessage(message);
					/////////////////////////////////////////////////////////////////////////////////         
				}
				
			} catch (final Exception e) {
				// 대화상자와 토스트는 UI 스레드에서 다룬다
				runOnUiThread(new Runnable() {
					// Network, encoding and JSON errors all arrive here, and the dialog must still
					// be closed.
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(Singup_activity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
				
			}
		}
	});

	// The dialog is created before the thread starts, so progressDialog is set by the time either
	// dismiss path runs.
	progressDialog = ProgressDialog.show(Singup_activity.this, "아이디 중복확인중", "잠시만 기다려 주세요.");
	thread.start();
	}
	/////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////
	private void checkuseridResult(String msg) {
		
		// Any status other than "accountok" and "notsignup" only closes the dialog, with no
		// message.
		if (msg.equals("accountok"))   {
			Toast.makeText(this, "로그인 성공 입니다.", Toast.LENGTH_SHORT).show();
			goMainPage();
		}
		if (msg.equals("notsignup")){
			Toast.makeText(this, "아이디/비번이 틀립니다..", Toast.LENGTH_SHORT).show();
		}
	}
  
	/////////////////////////////////////////////////////////////////
    private void goMainPage() {
      Intent intent=new Intent(Singup_activity.this, MainActivity.class);
	  // The user id passed on is the text typed in the field, not a value from the server reply.
	  intent.putExtra("userid", mUserid.getText().toString());
	  intent.putExtra("username",  mUsername);
	  intent.putExtra("shopname",  mShopname);
	  intent.putExtra("shopcode",  mShopcode);
	  intent.putExtra("phone",  mPhone);
	  intent.putExtra("hp",  mHp);
	  intent.putExtra("shopimage",  mShopimage);
	  // The login screen is finished before the main screen starts, so pressing Back there does
	  // not return to it.
	  finish();
	  startActivity(intent);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.singup_activity, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	// 이전에 쓴 아이디 저장
	///////////////////////////////////////////////
		public void onPause() {
			super.onPause();
			// This runs every time the screen leaves the foreground, including after finish on a
			// successful login. The next onCreate therefore shows the id that was last typed.
			SharedPreferences pref = getSharedPreferences("Prefuserid", MODE_PRIVATE); 
			SharedPreferences.Editor edit = pref.edit();
			String userid = mUserid.getText().toString();
			edit.putString("Userid", userid);
			edit.commit();
		}
	///////////////////////////////////////////////
}
