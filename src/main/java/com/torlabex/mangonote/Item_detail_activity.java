/*
 * Shows one item's details in its own activity, which is started with shop, item and user values
 * as intent extras. onCreate reads the extras, binds the views, initialises the shared ImageLoader
 * if that has not happened yet, and calls getItemDetail. A worker thread posts itemcode and
 * queryshopcode, keeps the parsed reply in jsonObject and sends the reply's signupJson value to
 * the handler. Only "ok" leads to showItem, which fills the text fields, may mask the wholesale
 * price and loads up to four images. Failures close the dialog through Server.showError.
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;

import org.json.JSONObject;

// 상품 상세: 상품코드로 서버에서 상품을 읽어 보여준다.
public class Item_detail_activity extends Activity {

	public String mShopcode, mShopname, mShopimage, mItemcode, mUsername, mUserid;
	TextView tvItemname, tvShopname, tvCategory, tvItemsize, tvItemcolor, tvDomeprice, tvSomeprice, tvItemcontent;
	ImageView[] ivImages;
	ProgressDialog progressDialog;
	/**
	 * The whole reply of the last request; the worker writes it before sending the message, and
	 * showItem reads it on the main thread.
	 */
	JSONObject jsonObject;
	/**
	 * A single process-wide loader; the isInited check in onCreate keeps it from being configured
	 * a second time.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// The reply's signupJson field acts as the status, so any value other than "ok" gives
			// the toast and leaves the fields as laid out.
			if (msg.obj.equals("ok")) {
				showItem();
			} else {
				Toast.makeText(Item_detail_activity.this, "상품정보가 없습니다..", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail_activity);

		Intent i = getIntent();
		mShopcode = i.getStringExtra("shopcode");
		mShopname = i.getStringExtra("shopname");
		mShopimage = i.getStringExtra("shopimage");
		mItemcode = i.getStringExtra("itemcode");
		mUsername = i.getStringExtra("username");
		mUserid = i.getStringExtra("userid");

		tvItemname = (TextView) findViewById(R.id.tvitemname);
		tvShopname = (TextView) findViewById(R.id.tvshopname);
		tvCategory = (TextView) findViewById(R.id.tvcategory);
		tvItemsize = (TextView) findViewById(R.id.tvitemsize);
		tvItemcolor = (TextView) findViewById(R.id.tvitemcolor);
		tvDomeprice = (TextView) findViewById(R.id.tvdomeprice);
		tvSomeprice = (TextView) findViewById(R.id.tvsomeprice);
		tvItemcontent = (TextView) findViewById(R.id.tvitemcontent);
		ivImages = new ImageView[] { (ImageView) findViewById(R.id.image1), (ImageView) findViewById(R.id.image2),
				(ImageView) findViewById(R.id.image3), (ImageView) findViewById(R.id.image4) };

		findViewById(R.id.btLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		getItemDetail();
	}

	public void getItemDetail() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("itemcode", mItemcode);
					jobj.put("queryshopcode", mShopcode);
					jsonObject = new JSONObject(Server.post("http://app-server.example/appdata/phone/getItemDetail.php", jobj, "UTF-8"));

					Message message = handler.obtainMessage();
					// getString throws when the key is absent, unlike optString, so such a reply
					// takes the error path instead of reaching the handler.
					message.obj = jsonObject.getString("signupJson");
					handler.sendMessage(message);
				} catch (Exception e) {
					Server.showError(Item_detail_activity.this, progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		// The dialog must be assigned before the thread starts, since both the handler and
		// showError dismiss this field.
		progressDialog = ProgressDialog.show(this, "상품정보 수집중.. ", "잠시만 기다려 주세요.");
		thread.start();
	}

	private void showItem() {
		// Groups thousands, so 15000 shows as 15,000, using the default locale's grouping sign.
		DecimalFormat format = new DecimalFormat("###,###");
		tvItemname.setText(jsonObject.optString("itemname"));
		tvShopname.setText(jsonObject.optString("shopname"));
		tvCategory.setText(jsonObject.optString("catename"));
		tvItemsize.setText(jsonObject.optString("itemsize"));
		tvItemcolor.setText(jsonObject.optString("itemcolor"));
		// optLong gives 0 when the price is missing or is not a number.
		tvDomeprice.setText("도매 " + format.format(jsonObject.optLong("domeprice")) + " 원");
		// 상품의 업소가 G1 으로 보는 업소에는 도매가격을 가린다 (업소 상세와 같이). 자기 상품은 보인다
		if (!jsonObject.optString("shopcode").equals(mShopcode) && jsonObject.optString("domeinfo").equalsIgnoreCase("G1")) {
			// For example, another shop's item with domeinfo g1 is masked because the grade check
			// ignores case, while a viewer whose mShopcode equals the item's shopcode sees the
			// price.
			tvDomeprice.setText("도매 *****원");
		}
		tvSomeprice.setText("소매 " + format.format(jsonObject.optLong("someprice")) + " 원");
		tvItemcontent.setText(jsonObject.optString("itemcontent"));
		// k runs from 0 to 3, pairing the keys image1 to image4 with the four views built in
		// onCreate.
		for (int k = 0; k < 4; k++) {
			// A missing key reads as NO, and an empty name is handled the same way, so the slot is
			// hidden instead of loading the bare folder address.
			String image = jsonObject.optString("image" + (k + 1), "NO");
			if (image.length() > 0 && !image.equals("NO")) {
				// Server.url rewrites only the folder address; the file name from the reply is
				// appended afterwards.
				imageLoader.displayImage(Server.url("http://app-server.example/appdata/images/itemimages/") + image, ivImages[k]);
			} else {
				ivImages[k].setVisibility(View.GONE);
			}
		}
	}
}
