/*
 * Main screen with one content frame and two side-menu frames; it keeps the logged-in user's
 * fields taken from the launching intent. On a fresh start it puts Total_activity in the content
 * frame and adds both menus, each given the same seven fields. After recreation the fragment
 * manager restores them, so they are not added again. Other screens change the content through
 * switchContent, which also hides both menus, and the back key closes an open menu before leaving.
 */
package com.torlabex.mangonote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

// 메인 화면: 가운데 내용(처음은 Total_activity)과 왼쪽 메뉴, 오른쪽 메뉴(이벤트)를 가진다.
public class MainActivity extends FragmentActivity {

	/**
	 * Read once from the intent extras; a missing extra stays null and is passed on as null.
	 */
	public String mUserid, mUsername, mShopname, mShopcode, mPhone, mHp, mShopimage;
	View mLeftmenu, mRightmenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		Intent i = getIntent();
		mUserid = i.getStringExtra("userid");
		mUsername = i.getStringExtra("username");
		mShopname = i.getStringExtra("shopname");
		mShopcode = i.getStringExtra("shopcode");
		mPhone = i.getStringExtra("phone");
		mHp = i.getStringExtra("hp");
		mShopimage = i.getStringExtra("shopimage");

		mLeftmenu = findViewById(R.id.left_menu);
		mRightmenu = findViewById(R.id.right_menu);

		// Skipped on recreation so that the restored fragments are not replaced with new, empty
		// ones.
		if (savedInstanceState == null) {
			Total_activity total = new Total_activity();
			total.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			LeftMenu_activity leftMenu = new LeftMenu_activity();
			leftMenu.setUserInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);
			RightMenu_activity rightMenu = new RightMenu_activity();
			rightMenu.getEventInfo(mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage);

			// All three replacements go into one transaction and are committed together.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, total)
					.replace(R.id.left_menu, leftMenu)
					.replace(R.id.right_menu, rightMenu)
					.commit();
		}
	}

	// 내용 프래그먼트를 바꾸고 메뉴를 닫는다.
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mLeftmenu.setVisibility(View.GONE);
		mRightmenu.setVisibility(View.GONE);
	}

	/**
	 * Opening one menu hides the other first, so the two are not left visible together.
	 */
	public void OpenLeftmenu() {
		mRightmenu.setVisibility(View.GONE);
		mLeftmenu.setVisibility(View.VISIBLE);
	}

	public void OpenRightmenu() {
		mLeftmenu.setVisibility(View.GONE);
		mRightmenu.setVisibility(View.VISIBLE);
	}

	// 메뉴가 열려 있으면 뒤로가기는 메뉴를 닫는다.
	@Override
	public void onBackPressed() {
		if (mLeftmenu.getVisibility() == View.VISIBLE || mRightmenu.getVisibility() == View.VISIBLE) {
			mLeftmenu.setVisibility(View.GONE);
			mRightmenu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
