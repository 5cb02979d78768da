/*
 * Fetches and lists the shops linked to this shop, each with its grade, as a content fragment of
 * MainActivity. setUserInfo must be called before the fragment is attached, because
 * onActivityCreated sends mShopcode to the server at once. A daemon worker thread posts the shop
 * code, stores the parsed reply in jsonArray and signals handler1. handler1 runs on the main
 * thread, closes the progress dialog and fills the list with one "shopname  (grade)" line per
 * entry. The back button builds a new Total_activity and passes it the same seven user fields.
 */
package com.torlabex.mangonote;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 거래처: 이 업소와 관계된 업소와 그 등급(G1, G2).
public class Friend_state_activity extends Fragment {

	/**
	 * Set through setUserInfo and only forwarded to Total_activity on back, except mShopcode,
	 * which is the request key.
	 */
	public String mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage;
	ListView LVfriend;
	/**
	 * The worker thread assigns this before it signals handler1, and the handler reads it on the
	 * main thread.
	 */
	JSONArray jsonArray;
	ProgressDialog progressDialog;
	Handler handler1;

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
		return inflater.inflate(R.layout.friend_state_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LVfriend = (ListView) getView().findViewById(R.id.LVfriend);

		getView().findViewById(R.id.btLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new Total_activity();
				((Total_activity) newContent).setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).switchContent(newContent);
				}
			}
		});

		// Built on the main thread before getFriendinfo starts the worker, so it exists when the
		// worker signals and its handleMessage may touch views.
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				ArrayList<String> friends = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject friend = jsonArray.optJSONObject(i);
					// For example, an entry with shopname A and grade G1 shows as "A  (G1)"; a
					// missing key shows as empty text.
					friends.add(friend.optString("shopname") + "  (" + friend.optString("grade") + ")");
				}
				LVfriend.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listview_sample1, friends));
				// The adapter is set even when there are no entries, so the list is emptied before
				// the toast explains why.
				if (friends.isEmpty()) {
					Toast.makeText(getActivity(), "거래처가 없습니다..", Toast.LENGTH_LONG).show();
				}
			}
		};
		getFriendinfo();
	}

	public void getFriendinfo() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("shopcode", mShopcode);
					jsonArray = new JSONArray(Server.post("http://orderhub.example/app/phone/getFriendinfo.php", jobj, "UTF-8"));
					handler1.sendEmptyMessage(1);
				} catch (Exception e) {
					// On a network failure or a reply that does not parse, handler1 is never
					// signalled; showError closes the dialog and toasts the exception on the UI
					// thread.
					Server.showError(getActivity(), progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		// The dialog is assigned before the thread starts because both handler1 and the error path
		// dismiss this field.
		progressDialog = ProgressDialog.show(getActivity(), "거래처정보 수집중.. ", "잠시만 기다려 주세요.");
		// As a daemon, the thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
}
