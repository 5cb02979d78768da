/*
 * Acts as a splash screen: it shows its layout and, 1.5 seconds later, replaces itself with the
 * login screen.
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

public class Start_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
					
		goSignup();
		}
	// 일정시간 지난 후 화면전환
	private void goSignup() {
		// It is created in onCreate on the main thread, so the delayed message is handled there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 로그인 화면으로 전환
				finish();
				startActivity(new Intent(Start_activity.this, Singup_activity.class));
	        }
		};
		// The message code 0 is never checked. Only the 1500 ms delay matters.
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_activity, menu);
		return true;
	}	
}
