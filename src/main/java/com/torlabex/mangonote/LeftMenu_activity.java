/*
 * Holds the left-menu buttons and turns each tap into a new content screen for MainActivity.
 * MainActivity passes the user fields in through setUserInfo when it builds the menu.
 * onActivityCreated points all five buttons at this fragment's onClick, which creates the matching
 * fragment, copies the same seven fields into it and hands it to MainActivity.switchContent, which
 * also closes the menus.
 */
package com.torlabex.mangonote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// 왼쪽 메뉴: 메인 화면의 버튼들이 여는 화면으로 전환한다.
public class LeftMenu_activity extends Fragment implements View.OnClickListener {

	/**
	 * Filled by setUserInfo before the menu is shown, and copied unchanged into every screen the
	 * menu opens.
	 */
	public String mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage;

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
		return inflater.inflate(R.layout.left_menu_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All buttons share this one listener, so a new button must be registered here and also
		// handled in onClick.
		getView().findViewById(R.id.bt_product).setOnClickListener(this);
		getView().findViewById(R.id.bt_myorder).setOnClickListener(this);
		getView().findViewById(R.id.bt_order).setOnClickListener(this);
		getView().findViewById(R.id.bt_process).setOnClickListener(this);
		getView().findViewById(R.id.bt_customer).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Fragment newContent;
		if (v.getId() == R.id.bt_product) {
			Reg_BonsaManager_activity f = new Reg_BonsaManager_activity();
			f.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			newContent = f;
		} else if (v.getId() == R.id.bt_myorder) {
			Order_my_activity f = new Order_my_activity();
			f.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			newContent = f;
		} else if (v.getId() == R.id.bt_order) {
			Order_received_activity f = new Order_received_activity();
			f.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			newContent = f;
		} else if (v.getId() == R.id.bt_process) {
			Order_process_activity f = new Order_process_activity();
			f.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			newContent = f;
		} else {
			Friend_state_activity f = new Friend_state_activity();
			f.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			newContent = f;
		}
		// Under any other host activity, the fragment is built but never shown.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchContent(newContent);
		}
	}
}
