/*
 * Lists the orders this shop has placed, with their progress state, as a content fragment of
 * MainActivity. setUserInfo must be called first, because onActivityCreated sends mShopcode at
 * once. A daemon worker posts the shop code, keeps the reply array in jsonArray and signals
 * handler1 on the main thread, which closes the dialog and sets an ItemAdapter that reads straight
 * from that array. Each row reuses the received-order row layout with its checkbox hidden. It
 * shows the item, date, ordering shop, options and delivery method, picks a state picture by name
 * and loads the item image.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

// 내주문: 이 업소가 주문한 내역과 진행상태.
public class Order_my_activity extends Fragment {

	public String mUserid, mUsername, mShopcode, mShopname, mPhone, mHp, mShopimage;
	ListView LVOrderlist;
	/**
	 * The worker assigns it and the adapter reads it on every getCount and getView call; the
	 * adapter works on this field, not on a copy of the array.
	 */
	JSONArray jsonArray;
	ProgressDialog progressDialog;
	Handler handler1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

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
		return inflater.inflate(R.layout.order_my_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LVOrderlist = (ListView) getView().findViewById(R.id.OrderlistView);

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

		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// The adapter is created only after jsonArray holds the reply, because getCount
				// reads the array directly.
				LVOrderlist.setAdapter(new ItemAdapter());
				// An empty reply still sets the adapter, so the user sees an empty list along with
				// the toast.
				if (jsonArray.length() == 0) {
					Toast.makeText(getActivity(), "주문한 내역이 없습니다..", Toast.LENGTH_LONG).show();
				}
			}
		};
		getMyOrderinfo();
	}

	public void getMyOrderinfo() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("shopcode", mShopcode);
					jsonArray = new JSONArray(Server.post("http://orderhub.example/app/phone/getMyOrder.php", jobj, "UTF-8"));
					handler1.sendEmptyMessage(1);
				} catch (Exception e) {
					Server.showError(getActivity(), progressDialog, e);
					e.printStackTrace();
				}
			}
		});
		// Assigned before the thread starts, because the handler and showError both dismiss this
		// field.
		progressDialog = ProgressDialog.show(getActivity(), "주문정보 수집중.. ", "잠시만 기다려 주세요.");
		thread.setDaemon(true);
		thread.start();
	}

	class ItemAdapter extends BaseAdapter {
		public int getCount() {
			return jsonArray.length();
		}

		public Object getItem(int position) {
			// Returns the position, not the order; rows look up jsonArray by position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The checkbox is hidden only when a row is inflated; recycled rows keep it hidden
				// because nothing shows it again.
				convertView = getLayoutInflater(null).inflate(R.layout.order_receive_resultlist_activity, parent, false);
				convertView.findViewById(R.id.selectcheckBox).setVisibility(View.GONE);
			}
			JSONObject order = jsonArray.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tvItemname)).setText(order.optString("itemname"));
			((TextView) convertView.findViewById(R.id.tvOrdercode)).setText(order.optString("regdate"));
			((TextView) convertView.findViewById(R.id.tvshopname)).setText(order.optString("ordershopname"));
			((TextView) convertView.findViewById(R.id.tvOrderinfo)).setText(order.optString("itemcolor") + " / "
					+ order.optString("itemsize") + " / " + order.optString("itemcount") + "개");
			((TextView) convertView.findViewById(R.id.tvderiverymethod)).setText(order.optString("sandmethod"));
			// 진행상태는 상태코드 그림(case_order_s01 ~ s08)으로 보여준다. 받은주문/주문처리 화면처럼 S02 는 s03, S03 은 s02 그림
			String state = order.optString("orderstate").toLowerCase();
			// Worked through: S02 lowercases to s02 and becomes s03, S03 becomes s02, and S05
			// stays s05. An empty state gives case_order_, whose lookup returns 0, and that
			// removes the background.
			state = state.equals("s02") ? "s03" : state.equals("s03") ? "s02" : state;
			convertView.findViewById(R.id.btOrderState).setBackgroundResource(getResources().getIdentifier(
					"case_order_" + state, "drawable", getActivity().getPackageName()));
			// Server.url rewrites only the folder address, and the image name from the reply is
			// appended afterwards.
			imageLoader.displayImage(Server.url("http://orderhub.example/app/images/itemimages/") + order.optString("itemimage"),
					(ImageView) convertView.findViewById(R.id.ivitemimage));
			return convertView;
		}
	}
}
