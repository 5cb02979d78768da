/*
 * Tests the main screen's feed fragment, its badges, menus and navigation against a seeded server.
 * seed builds the server data, openMain starts MainActivity with the extras a login gives, and
 * content waits for loading to end before returning the fragment in content_frame; OrderTest
 * reuses all three. openFeed runs before every test and leaves main, total and list on shop
 * S0001's feed once 11 rows show. Because a click may replace the fragment in content_frame, tests
 * call content again after each navigation instead of keeping an old reference.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.costum.android.widget.PullAndLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

	/** Me (S0001), a seller (S0002) with 12 items, orders on both sides, events and relations. */
	static String seed() {
		// Builds 12 items of shop S0002 whose seq, itemcode and regdate seconds all follow i, so
		// item 12 is the newest and the only soldout one; for example, i = 3 gives itemcode I0003
		// with seconds 03.
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			items.append(i > 1 ? "," : "").append(String.format("{`seq`: %d, `itemcode`: `I%04d`, `shopcode`: `S0002`,"
					+ " `shopname`: `사과상회`, `itemname`: `니트 %d`, `regdate`: `2026-12-01 10:00:%02d`, `itemstate`: `%s`,"
					+ " `image1`: `I%04d_image1.jpg`, `domeprice`: `12000`, `someprice`: `25000`, `qnacount`: 0,"
					+ " `catename`: `상의`, `itemsize`: `FREE`, `itemcolor`: `검정`, `itemcontent`: `부드러운 니트`,"
					+ " `domecode`: `D0001`, `domename`: `동대문본사`}", i, i, i, i, i == 12 ? "soldout" : "sale", i));
		}
		// Orders 1 to 3 are received by S0001 from S0002 in states S01, S03 and S05, and order 4
		// is placed by S0001; events 1 and 3 are notyet and event 2 is read.
		return "{`shops`: [{`shopcode`: `S0001`, `userid`: `mango`, `pwd`: `mango1234`, `shopname`: `망고상회`},"
				+ " {`shopcode`: `S0002`, `userid`: `apple`, `pwd`: `apple1234`, `shopname`: `사과상회`, `phone`: `02-777-0000`,"
				+ " `address`: `서울 동대문`, `shopimage`: `S0002_default.png`},"
				+ " {`shopcode`: `S0003`, `userid`: `pear`, `pwd`: `pear1234`, `shopname`: `배상회`}],"
				+ " `domes`: [{`seq`: 1, `shopcode`: `S0002`, `domecode`: `D0001`, `domename`: `동대문본사`, `transMethod`: `퀵`}],"
				+ " `items`: [" + items + "],"
				+ " `orders`: [{`seq`: 1, `ordercode`: `O20261201001`, `shopcode`: `S0001`, `ordershopcode`: `S0002`, `itemcode`: `I0001`, `orderstate`: `S01`, `itemcount`: 3, `regdate`: `2026-12-02 09:00:00`},"
				+ " {`seq`: 2, `ordercode`: `O20261201002`, `shopcode`: `S0001`, `ordershopcode`: `S0002`, `itemcode`: `I0002`, `orderstate`: `S03`, `itemcount`: 1, `regdate`: `2026-12-02 09:10:00`},"
				+ " {`seq`: 3, `ordercode`: `O20261201003`, `shopcode`: `S0001`, `ordershopcode`: `S0002`, `itemcode`: `I0003`, `orderstate`: `S05`, `itemcount`: 2, `regdate`: `2026-12-02 09:20:00`},"
				+ " {`seq`: 4, `ordercode`: `O20261201004`, `shopcode`: `S0002`, `ordershopcode`: `S0001`, `itemcode`: `I0004`, `orderstate`: `S01`, `itemcount`: 5,"
				+ " `itemcolor`: `검정`, `itemsize`: `FREE`, `regdate`: `2026-12-02 09:30:00`}],"
				+ " `events`: [{`seq`: 1, `shopcode`: `S0001`, `ordershopname`: `사과상회`, `event_content`: `주문이 들어왔습니다`, `regdate`: `2026-12-01 11:00:00`, `readcheck`: `notyet`, `type`: `order`},"
				+ " {`seq`: 2, `shopcode`: `S0001`, `ordershopname`: `사과상회`, `event_content`: `배송 요청`, `regdate`: `2026-12-01 12:00:00`, `readcheck`: `read`, `type`: `delivery`},"
				+ " {`seq`: 3, `shopcode`: `S0001`, `ordershopname`: `사과상회`, `event_content`: `거래처 요청`, `regdate`: `2026-12-01 13:00:00`, `readcheck`: `notyet`, `type`: `friend`}],"
				+ " `friends`: [{`shopcode`: `S0001`, `friendcode`: `S0002`, `grade`: `G2`}, {`shopcode`: `S0002`, `friendcode`: `S0001`, `grade`: `G1`},"
				+ " {`shopcode`: `S0002`, `friendcode`: `S0003`, `grade`: `G2`}]}";
	}

	/** The main screen, opened with the extras that login gives. */
	static MainActivity openMain(String shopcode) {
		Intent intent = new Intent().putExtra("userid", "mango").putExtra("username", "김망고").putExtra("shopname", "망고상회")
				.putExtra("shopcode", shopcode).putExtra("phone", "02-123-4567").putExtra("hp", "010-1234-5678")
				.putExtra("shopimage", "shopimage_default.png");
		// setup runs the activity through to resumed, so the feed fragment is attached but its
		// data may still be loading when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The screen shown in the main screen, once it has loaded (its progress dialog is gone), as a user waits. */
	static Fragment content(MainActivity main) throws Exception {
		// Idling first lets fragment transactions posted by a click run; then the wait ends once
		// no dialog is showing, which passes at once if none was ever shown.
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static ListAdapter wrapped(ListView list) {
		// The pull-and-load list wraps its adapter in a HeaderViewListAdapter, so the inner
		// adapter is what a reload replaces and what identity checks compare.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	MainActivity main;
	Total_activity total;
	PullAndLoadListView list;

	@Before
	public void openFeed() throws Exception {
		startServer(seed());
		main = openMain("S0001");
		total = (Total_activity) content(main);
		list = (PullAndLoadListView) total.getListView();
		// 11 rows are the header at position 0 plus the 10 newest items, 12 down to 3; items 2 and
		// 1 arrive only with load-more.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
	}

	private void drag(float fromY, float toY) {
		// Synthesises a drag as a down event, five evenly spaced moves 20 ms apart and an up event
		// at 120 ms; for drag(5, 200) the moves land at y 44, 83, 122, 161 and 200.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void feedShowsTheNewestItemsRefreshesAndLoadsMore() throws Exception {
		// header row at 0, then the newest item: sold out, with its shop, date and counts
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(text(row), text(row).contains("사과상회|2026-12-01 10:00:12|니트 12|"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.IVitemIcon).getVisibility());
		// Row 2 is item 11, still on sale, so its IVitemIcon is hidden; row 10 is item 3, the last
		// one on the first page.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.IVitemIcon).getVisibility());
		assertTrue(text(list.getAdapter().getView(10, null, list)).contains("니트 3|"));

		ListAdapter before = wrapped(list);
		// A drag down from the top is a pull-to-refresh, seen as the wrapped adapter being
		// replaced; with the connection lost the same gesture must fail visibly.
		drag(5, 200);
		await(() -> wrapped(list) != before);
		loseConnection();
		failsShown(() -> drag(5, 200));
		reconnect();

		// Scrolling near the end and dragging upwards triggers load-more, whose fetch runs on
		// total.thread2.
		list.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		drag(300, 100);
		runUntil(() -> total.thread2 != null);
		// the rows shown change on the UI thread only, together with their adapter
		ListAdapter shown = wrapped(list);
		// After thread2 has finished, the old wrapped adapter must still be shown with its 10
		// items, without the header, so the worker never touched the list itself.
		total.thread2.join();
		assertTrue(wrapped(list) == shown && shown.getCount() == 10);
		await(() -> list.getAdapter().getCount() == 13);
		assertTrue(text(list.getAdapter().getView(12, null, list)).contains("니트 1|"));
	}

	@Test
	public void badgesShowTheServersCountsAndHideAtZero() throws Exception {
		// The expected counts follow the seed: 2 received orders in S01 and S03, 1 own order, 1
		// order in S05 and 2 notyet events; the friend badge is zero and so hidden.
		await(() -> total.mTvbadge_order.getVisibility() == View.VISIBLE);
		assertEquals("2", total.mTvbadge_order.getText().toString());
		assertEquals("1", total.mTvbadge_myorder.getText().toString());
		assertEquals("1", total.mTvbadge_process.getText().toString());
		assertEquals("2", total.mTvbadge_event.getText().toString());
		assertEquals(View.GONE, total.mTvbadge_friend.getVisibility());
	}

	@Test
	public void theUserStaysWhenTheScreenTurns() throws Exception {
		// A controller is needed for configurationChange, so a second MainActivity is built from
		// the first one's intent; the recreated activity must reload the same user's feed and
		// badges.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		// Flips whichever orientation the default configuration has, so the change is real either
		// way.
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		main = controller.configurationChange(turned).get();
		final Total_activity feed = (Total_activity) content(main);
		await(() -> feed.getListView().getAdapter() != null && feed.getListView().getAdapter().getCount() == 11
				&& feed.mTvbadge_order.getVisibility() == View.VISIBLE);
		assertEquals("2", feed.mTvbadge_order.getText().toString());

		feed.getView().findViewById(R.id.bt_order).performClick();
		// The recreated feed must still pass shopcode S0001 to the screen its button opens.
		assertEquals("S0001", ((Order_received_activity) content(main)).mShopcode);
	}

	@Test
	public void tapsOpenItemDetailAndShopDetail() throws Exception {
		View row = list.getAdapter().getView(1, null, list);
		// Position 1 is item 12, since position 0 is the header; the detail intent carries the
		// item's code and the viewer's own shopcode, not the seller's.
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Item_detail_activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("I0012", detail.getStringExtra("itemcode"));
		assertEquals("S0001", detail.getStringExtra("shopcode"));

		// The shop image on row 3 opens the seller's shop in content_frame, which keeps seller
		// S0002 and viewer S0001 apart.
		list.getAdapter().getView(3, null, list).findViewById(R.id.shopimage).performClick();
		Shop_detail_activity shop = (Shop_detail_activity) content(main);
		assertEquals("S0002", shop.mSellercode);
		assertEquals("S0001", shop.mShopcode);
	}

	@Test
	public void buttonsAndLeftMenuOpenTheirScreensWithTheUsersData() throws Exception {
		// buttons and screens are parallel arrays; each pair is opened once from the feed and once
		// from the left menu.
		int[] buttons = { R.id.bt_product, R.id.bt_myorder, R.id.bt_order, R.id.bt_process, R.id.bt_customer };
		Class<?>[] screens = { Reg_BonsaManager_activity.class, Order_my_activity.class, Order_received_activity.class,
				Order_process_activity.class, Friend_state_activity.class };
		for (int i = 0; i < buttons.length; i++) {
			content(main).getView().findViewById(buttons[i]).performClick();
			Fragment screen = content(main);
			assertEquals(screens[i], screen.getClass());
			// The fields are read by reflection, so every screen class must expose public
			// mShopcode and mUserid.
			assertEquals("S0001", screen.getClass().getField("mShopcode").get(screen));
			assertEquals("mango", screen.getClass().getField("mUserid").get(screen));

			// btLeft on a sub-screen returns to the feed, while on the feed it opens the left
			// menu, which hides once an entry is picked.
			content(main).getView().findViewById(R.id.btLeft).performClick();
			assertEquals(Total_activity.class, content(main).getClass());

			// the same screen from the left menu
			content(main).getView().findViewById(R.id.btLeft).performClick();
			View leftMenu = main.findViewById(R.id.left_menu);
			assertEquals(View.VISIBLE, leftMenu.getVisibility());
			leftMenu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], content(main).getClass());
			assertEquals(View.GONE, leftMenu.getVisibility());
			// Returns to the feed so the next pair starts from the same place.
			content(main).getView().findViewById(R.id.btLeft).performClick();
		}
	}

	@Test
	public void rightMenuShadesUnreadEventsAndATapMarksReadAndOpensByType() throws Exception {
		total.getView().findViewById(R.id.btRight).performClick();
		View rightMenu = main.findViewById(R.id.right_menu);
		assertEquals(View.VISIBLE, rightMenu.getVisibility());
		final ListView events = (ListView) rightMenu.findViewById(R.id.LVevent);
		await(() -> events.getAdapter() != null && events.getAdapter().getCount() == 3);
		RightMenu_activity menu = (RightMenu_activity) main.getSupportFragmentManager().findFragmentById(R.id.right_menu);
		// The menu's loading thread must end within 5 seconds once its rows show; thread2 gets the
		// same check after all three taps.
		menu.thread.join(5000);
		assertTrue(!menu.thread.isAlive());

		// Rows come newest first, events 3, 2 and 1, so row 1 is the event already read and is the
		// only one drawn with the plain bar.
		Class<?>[] opens = { Friend_state_activity.class, Order_process_activity.class, Order_my_activity.class };
		for (int i = 0; i < 3; i++) {
			final int position = i;
			ListAdapter before = events.getAdapter();
			View layer = before.getView(i, null, events).findViewById(R.id.backgroundlayer);
			assertEquals(i == 1 ? R.drawable.bar_event_list : R.drawable.bar_new_event_list,
					shadowOf(layer.getBackground()).getCreatedFromResId());
			// A tap marks the event read, opens the screen of its type and hides the menu; the
			// list then reloads and the tapped row shows the read bar.
			layer.performClick();
			assertEquals(opens[i], content(main).getClass());
			assertEquals(View.GONE, rightMenu.getVisibility());
			await(() -> events.getAdapter() != before);
			assertEquals(R.drawable.bar_event_list, shadowOf(events.getAdapter().getView(position, null, events)
					.findViewById(R.id.backgroundlayer).getBackground()).getCreatedFromResId());
		}
		menu.thread2.join(5000);
		assertTrue(!menu.thread2.isAlive());
	}
}
