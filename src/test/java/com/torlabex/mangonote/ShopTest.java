/*
 * Drives the item-detail and shop-detail screens under Robolectric against a server started from
 * MainScreenTest's seed with two image files added, and checks what each screen shows to different
 * viewing shops. The item screen is built straight from an intent. The shop screen is reached
 * either by clicking a shop image in the feed or by handing a configured Shop_detail_activity to
 * MainActivity.switchContent. Every check first waits with await until the background load has
 * filled a view, then reads TextViews through shown. Which viewing shop asks decides whether the
 * wholesale price is masked or shown in full.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopTest extends AppTest {

	@Before
	public void seed() throws Exception {
		// The image files are placed before the server starts so the item's first image can be
		// served; the detail test waits for that drawable.
		image("itemimages", "I0012_image1.jpg");
		image("profile", "S0002_default.png");
		// Reusing the main-screen seed keeps the codes I0012, S0001 and S0002 and the counts of 11
		// feed rows and 12 shop items that the tests wait for.
		startServer(MainScreenTest.seed());
	}

	/**
	 * Throws, and so fails the test there, if the id is not in the tree (findViewById gives null)
	 * or the view is not a TextView.
	 */
	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void itemDetailShowsTheItemTheServerHoldsAndGoesBack() throws Exception {
		// Here shopcode is the viewing shop, so the price mask depends on S0001's grade and not on
		// the item's seller.
		Intent intent = new Intent().putExtra("itemcode", "I0012").putExtra("shopcode", "S0001").putExtra("userid", "mango");
		// setup() takes the activity through create, start and resume, so its load has already
		// begun when get() returns.
		final Item_detail_activity detail = Robolectric.buildActivity(Item_detail_activity.class, intent).setup().get();
		final View root = detail.getWindow().getDecorView();
		// The load is asynchronous, so reading any field before this wait would only see the
		// layout's initial text.
		await(() -> shown(root, R.id.tvitemname).equals("니트 12"));
		assertEquals("사과상회", shown(root, R.id.tvshopname));
		assertEquals("상의", shown(root, R.id.tvcategory));
		assertEquals("FREE", shown(root, R.id.tvitemsize));
		assertEquals("검정", shown(root, R.id.tvitemcolor));
		// S0001 is a G1 shop of the seller: the wholesale price is hidden as on the shop screen
		assertEquals("도매 *****원", shown(root, R.id.tvdomeprice));
		assertEquals("소매 25,000 원", shown(root, R.id.tvsomeprice));
		assertEquals("부드러운 니트", shown(root, R.id.tvitemcontent));
		await(() -> ((ImageView) detail.findViewById(R.id.image1)).getDrawable() != null);
		// Only the first image slot is filled for this item, and the unused slot must be GONE
		// rather than left empty.
		assertEquals(View.GONE, detail.findViewById(R.id.image2).getVisibility());

		detail.findViewById(R.id.btLeft).performClick();
		assertTrue(detail.isFinishing());
	}

	/** The seller's shop as the feed's shop image opens it for the viewer. */
	private Shop_detail_activity openShop(MainActivity main, String viewer) throws Exception {
		// The third argument is the viewing shop and the last is the shop whose items are listed
		// (S0002), as the loop over viewers below relies on.
		Shop_detail_activity shop = new Shop_detail_activity();
		shop.setUserInfo("mango", "김망고", viewer, "망고상회", "02-123-4567", "010-1234-5678", "shopimage_default.png", "S0002");
		main.switchContent(shop);
		final GridView grid = (GridView) MainScreenTest.content(main).getView().findViewById(R.id.GVitemlist);
		// Returns only after all 12 cells are in the adapter, so callers can build cells at once.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		return shop;
	}

	@Test
	public void shopDetailHidesTheWholesalePriceFromAG1Shop() throws Exception {
		MainActivity main = MainScreenTest.openMain("S0001");
		Total_activity total = (Total_activity) MainScreenTest.content(main);
		await(() -> total.getListView().getAdapter() != null && total.getListView().getAdapter().getCount() == 11);
		// Row 1 is built fresh from the adapter outside the list, and its click listener still
		// switches main's content, which the cast below checks.
		total.getListView().getAdapter().getView(1, null, total.getListView()).findViewById(R.id.shopimage).performClick();
		final Shop_detail_activity shop = (Shop_detail_activity) MainScreenTest.content(main);
		final GridView grid = (GridView) shop.getView().findViewById(R.id.GVitemlist);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);

		assertEquals("사과상회", shown(shop.getView(), R.id.tvshopname));
		assertEquals("02-777-0000", shown(shop.getView(), R.id.tvshopPhone));
		assertEquals("서울 동대문", shown(shop.getView(), R.id.tvshopaddress));
		assertNotNull(((ImageView) shop.getView().findViewById(R.id.ivShopimage)).getDrawable());

		// Cell 0 is item I0012, as the intent started by its click confirms.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("*****원", shown(cell, R.id.tvdomeprice));
		assertEquals("25,000 원", shown(cell, R.id.tvsomeprice));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ivitemsoldout).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivitemsoldout).getVisibility());

		cell.findViewById(R.id.ivitemimage).performClick();
		// The fragment starts the detail screen through its host, so the intent is recorded on
		// main.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(Item_detail_activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("I0012", detail.getStringExtra("itemcode"));
		assertEquals("S0001", detail.getStringExtra("shopcode"));
		assertEquals("망고상회", detail.getStringExtra("shopname"));

		// back on the feed, the user's own shop goes on to item registration
		shop.getView().findViewById(R.id.btLeft).performClick();
		MainScreenTest.content(main).getView().findViewById(R.id.bt_product).performClick();
		// The cast fails the test if the product button opened another screen, and mShopname and
		// mShopimage are read directly as fields.
		Reg_BonsaManager_activity manager = (Reg_BonsaManager_activity) MainScreenTest.content(main);
		assertEquals("망고상회", manager.mShopname);
		assertEquals("shopimage_default.png", manager.mShopimage);
	}

	@Test
	public void shopDetailShowsTheWholesalePriceToAG2ShopAndToTheShopItself() throws Exception {
		MainActivity main = MainScreenTest.openMain("S0003");
		// One main screen is reused for both viewers because openShop switches its content each
		// time.
		for (String viewer : new String[] { "S0003", "S0002" }) {
			Shop_detail_activity shop = openShop(main, viewer);
			GridView grid = (GridView) shop.getView().findViewById(R.id.GVitemlist);
			View cell = grid.getAdapter().getView(0, null, grid);
			// The viewer code is the assertion message, so a failure names which viewer saw the
			// wrong price.
			assertEquals(viewer, "12,000 원", shown(cell, R.id.tvdomeprice));
			cell.findViewById(R.id.ivitemimage).performClick();
			// The recorded intent is built as-is, so the detail screen gets exactly the extras the
			// grid sent.
			Item_detail_activity detail = Robolectric.buildActivity(Item_detail_activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			final View root = detail.getWindow().getDecorView();
			await(() -> shown(root, R.id.tvitemname).equals("니트 12"));
			assertEquals(viewer, "도매 12,000 원", shown(root, R.id.tvdomeprice));
		}
	}

	@Test
	public void shopDetailSaysWhenTheConnectionIsLostAfterTheShopsData() throws Exception {
		MainActivity main = MainScreenTest.openMain("S0001");
		MainScreenTest.content(main);
		// a G1 viewer waits for its grade; the shop itself for its items, under a progress dialog
		for (String viewer : new String[] { "S0001", "S0002" }) {
			final Shop_detail_activity shop = new Shop_detail_activity();
			shop.setUserInfo("mango", "김망고", viewer, "망고상회", "02-123-4567", "010-1234-5678", "shopimage_default.png", "S0002");
			main.switchContent(shop);
			// thread only becomes non-null once the fragment has started its first load, so
			// joining earlier could throw.
			runUntil(() -> shop.thread != null);
			shop.thread.join(5000);
			// The first request must have finished before the connection drops, so only the
			// follow-up request (the grade or the items) meets the failure.
			assertTrue(!shop.thread.isAlive());
			loseConnection();
			// Idling the main looper runs the posted follow-up work, which is where the failure
			// has to surface.
			failsShown(() -> shadowOf(Looper.getMainLooper()).idle());
			// The name shown is not the one passed to setUserInfo, so it is the server's data from
			// before the drop, and it stays on screen.
			assertEquals("사과상회", shown(shop.getView(), R.id.tvshopname));
			// Reconnecting before the next viewer lets its first request succeed again.
			reconnect();
		}
	}
}
