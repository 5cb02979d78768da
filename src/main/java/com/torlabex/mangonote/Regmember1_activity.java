/*
 * First step of member sign-up: the user enters an id, the password twice and an email. Leaving
 * the id field runs a local length check. If that passes, a background thread sends a POST asking
 * the server whether the id is already taken, and the reply's "signupJson" value goes through a
 * Handler to the UI thread, which clears the field when the id is in use. The Next button only
 * checks that the two passwords match, then passes id, password and email as extras to
 * Regmamver2_actibity and closes this screen.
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
import org.json.JSONObject;

public class Regmember1_activity extends Activity {

	private EditText mUserid;
	private EditText mPwd;
	private EditText mPwd2;
	private EditText mEmail;
	private Button mbt_next;
	/**
	 * Overwritten on every id check; only the final response line is parsed.
	 */
	String result;
	/**
	 * Shown in checkuserid before the worker starts, then dismissed by either the handler or the
	 * error path.
	 */
	ProgressDialog progressDialog;
	ProgressDialog progressDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regmember1_activity);

		mUserid = (EditText) findViewById(R.id.userid);
		mPwd = (EditText) findViewById(R.id.password);
		mEmail = (EditText) findViewById(R.id.email);
		mPwd2 = (EditText) findViewById(R.id.password2);
		mbt_next = (Button) findViewById(R.id.bt_next);

		// Keyboard "next" order runs id, password, password2, email, then the button.
		mUserid.setNextFocusDownId(R.id.password);
		mPwd.setNextFocusDownId(R.id.password2);
		mPwd2.setNextFocusDownId(R.id.email);
		mEmail.setNextFocusDownId(R.id.bt_next);

		// 아이디 포커스 체크
		mUserid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocused) {
				// Fires only when focus leaves the id field, for example when moving on to the
				// password.
				if (!hasFocused) {
					if (precheck_userid()) {
						checkuserid();
					}
				}
			}
		});
	}

	public void btNextClicked(View v) {
		// This is the only gate here; both fields must match exactly, character for character.
		if (!mPwd.getText().toString().equals(mPwd2.getText().toString())) {
			Toast.makeText(this, "비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, Regmamver2_actibity.class);
		intent.putExtra("userid", mUserid.getText().toString());
		intent.putExtra("password", mPwd.getText().toString());
		intent.putExtra("email", mEmail.getText().toString());
		startActivity(intent);

		// Closing this screen means pressing back from step two skips over it.
		finish();

	}

	// 입력 아이디 간단 체크
	private Boolean precheck_userid() {

		Boolean idvalue = true;

		// For example, "abc" (3 chars) is rejected and cleared, while "abcd" passes.
		if (mUserid.getText().length() < 4) {

			Toast.makeText(this, "아이디는 4자 이상입니다..", Toast.LENGTH_SHORT).show();
			idvalue = false;
			// The field is now empty, so if it loses focus again the check fails again and repeats
			// the toast.
			mUserid.getText().clear();
		}

		return idvalue;
	}

	// 아이디 중복 체크
	private void checkuserid() {

		Thread thread = new Thread((new Runnable() {
			@Override
			public void run() {

				try {

					// Reads the field's text when the worker starts, so later edits are not sent.
					String tempuserid = mUserid.getText().toString();

					HttpClient httpClient = new DefaultHttpClient();
					// This bounds only the connection attempt, to 30000 ms (30 s).
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), 30000);
					HttpPost httpPost = new HttpPost(
							Server.url("http://service-host.example/notes/phone/checkuserid.php"));
					StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(tp);

					JSONObject jobj = new JSONObject();
					// The request body is {"userid": "<text>"}.
					jobj.put("userid", tempuserid);

					StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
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
							result = line + "\n";

						JSONObject jsonobject = new JSONObject(result);
						// If the key is missing or the reply is not a JSON object, an exception is
						// thrown and handled by the catch below.
						String msg = jsonobject.getString("signupJson");

						// handler를 통해 UI 스레드로 결과 전달
						Message msg_handler = handler.obtainMessage();
						msg_handler.obj = msg;
						// Queues the message on the UI thread that owns the handler.
						handler.sendMessage(msg_handler);
					}
				} catch (final Exception e) {
					// Any failure (network, JSON, timeout) closes the dialog and shows the
					// exception text on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(Regmember1_activity.this, e.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}

			}
		}));
		// Shown before start() so the dialog always exists before either path tries to dismiss it.
		progressDialog = ProgressDialog.show(Regmember1_activity.this,
				"아이디 중복확인중", "잠시만 기다려 주세요.");
		thread.start();
	}

	/**
	 * Created when the activity is constructed on the main thread, so its messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			String msg_type = (String) msg.obj;
			checkuseridResult(msg_type);
		}
	};

	// json응답결과 처리
	private void checkuseridResult(String msg_type) {

		// Any value other than "used" or "notused" changes nothing, since handleMessage already
		// closed the dialog.
		if (msg_type.equals("used")) {
			progressDialog.setMessage("이미 사용하고 있는 아이디 입니다.");
			Toast.makeText(Regmember1_activity.this, "이미 사용하고 있는 아이디 입니다.",
					Toast.LENGTH_SHORT).show();
			mUserid.getText().clear();
			// Refocusing means the next focus loss runs the check again on the now-empty field.
			mUserid.requestFocus();
			progressDialog.dismiss();
		}

		if (msg_type.equals("notused")) {
			progressDialog.setMessage("사용할 있는 아이디 입니다.");
			Toast.makeText(Regmember1_activity.this, "사용할수 있는 아이디 입니다.",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regmember1_activity, menu);
		return true;
	}

}
