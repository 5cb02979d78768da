/*
 * Tests the head office screens reached through the main screen's product button. These are the
 * grid of registered head offices ending in an add tile, the add form opened for a result, and the
 * item screen opened from a tile. Each test starts from LoginTest.SEED, opens the main screen for
 * shop S0001 and taps the button. ItemAddTest reuses the static helpers. The form's results are
 * handed back to the main activity explicitly with receiveResult.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HeadOfficeTest extends AppTest {

	MainActivity main;

	@Before
	public void openManager() throws Exception {
		startServer(LoginTest.SEED);
		main = MainScreenTest.openMain("S0001");
		// At this point the content fragment is the first screen that openMain shows, and the
		// button is looked up in its view.
		MainScreenTest.content(main).getView().findViewById(R.id.bt_product).performClick();
	}

	static Reg_BonsaManager_activity manager(MainActivity main, int tiles) throws Exception {
		final Reg_BonsaManager_activity manager = (Reg_BonsaManager_activity) MainScreenTest.content(main);
		// The count includes the add tile, so a shop with no head offices waits for 1.
		await(() -> manager.GVbrand.getAdapter() != null && manager.GVbrand.getAdapter().getCount() == tiles);
		return manager;
	}

	static View tile(Reg_BonsaManager_activity manager, int position) {
		// Builds a fresh row with no recycled view, so the row reflects the adapter's current
		// data.
		return manager.GVbrand.getAdapter().getView(position, null, manager.GVbrand);
	}

	/** Taps the add tile at the end and fills the form that it opens. */
	static Reg_BonsaAdd_activity addForm(MainActivity main, Reg_BonsaManager_activity manager, String name) {
		// The last position holds the add tile, as the grid test checks.
		tile(manager, manager.GVbrand.getAdapter().getCount() - 1).findViewById(R.id.imageView1).performClick();
		// The tap starts the form for a result from main; the intent is only recorded, so the form
		// is built from it here.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Reg_BonsaAdd_activity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("S0001", request.intent.getStringExtra("shopcode"));
		Reg_BonsaAdd_activity form = Robolectric.buildActivity(Reg_BonsaAdd_activity.class, request.intent).setup().get();
		((EditText) form.findViewById(R.id.domename)).setText(name);
		((EditText) form.findViewById(R.id.address)).setText("서울 동대문 " + name);
		((EditText) form.findViewById(R.id.transMethod)).setText("퀵");
		return form;
	}

	/** Adds a head office through the form and hands its result back to the grid. */
	static void addHeadOffice(MainActivity main, Reg_BonsaManager_activity manager, String name) throws Exception {
		final Reg_BonsaAdd_activity form = addForm(main, manager, name);
		form.findViewById(R.id.bt_reg).performClick();
		// The form registers on a worker thread and finishes once the server accepts the request.
		await(() -> form.isFinishing());
		assertEquals("도매(본사)등록 성공입니다.", ShadowToast.getTextOfLatestToast());
		// Success reports result code 1 and resultData addok.
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals("addok", shadowOf(form).getResultIntent().getStringExtra("resultData"));
		// Handing the result to main makes the grid reload, which is why the caller waits for a
		// new tile count.
		shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void gridShowsTheAddTileAfterTheHeadOfficesAndReloadsOnAdd() throws Exception {
		Reg_BonsaManager_activity manager = manager(main, 1);
		// With no head offices, the only tile is the add tile, and its label is empty.
		assertEquals("", ((TextView) tile(manager, 0).findViewById(R.id.textView1)).getText().toString());

		addHeadOffice(main, manager, "동대문본사");
		manager = manager(main, 2);
		addHeadOffice(main, manager, "남대문본사");
		manager = manager(main, 3);

		for (int i = 0; i < 3; i++) {
			View tile = tile(manager, i);
			assertEquals(new String[] { "동대문본사", "남대문본사", "" }[i], ((TextView) tile.findViewById(R.id.textView1)).getText().toString());
			// Each tile shows the same bitmap object that picArr holds at that position.
			assertSame(manager.picArr.get(i), ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
		}

		tile(manager, 1).findViewById(R.id.imageView1).performClick();
		Reg_ItemAdd_activity itemAdd = (Reg_ItemAdd_activity) MainScreenTest.content(main);
		// Tapping tile 1 opens item registration for that office, carrying its name, a non-empty
		// code and the user's shop.
		assertEquals("남대문본사", itemAdd.mDomename);
		assertTrue(itemAdd.mDomecode.length() > 0);
		assertEquals("S0001", itemAdd.mShopcode);

		// Back from item registration returns to the grid, which is loaded again with three tiles;
		// back from there returns to Total_activity.
		itemAdd.getView().findViewById(R.id.btLeft).performClick();
		manager = manager(main, 3);
		manager.getView().findViewById(R.id.btLeft).performClick();
		assertEquals(Total_activity.class, MainScreenTest.content(main).getClass());
	}

	@Test
	public void refusedHeadOfficeGivesItsToastAndBackReturnsAddok() throws Exception {
		Reg_BonsaManager_activity manager = manager(main, 1);
		// An empty name is sent and refused; the refusal toast appears and the form stays open.
		Reg_BonsaAdd_activity form = addForm(main, manager, "");
		form.findViewById(R.id.bt_reg).performClick();
		await(() -> "도매(본사)등록 실패 입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!form.isFinishing());

		// Even after a refusal, leaving the form reports addok with code 1.
		form.findViewById(R.id.btLeft).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals("addok", shadowOf(form).getResultIntent().getStringExtra("resultData"));
	}

	@Test
	public void headOfficeScreensSayWhenTheConnectionIsLost() throws Exception {
		final Reg_BonsaAdd_activity form = addForm(main, manager(main, 1), "동대문본사");
		loseConnection();
		// The registration request fails, and the form stays open.
		failsShown(() -> form.findViewById(R.id.bt_reg).performClick());
		assertTrue(!form.isFinishing());
		form.findViewById(R.id.btLeft).performClick();
		// The grid's reload after the returned result also fails without a connection, and it is
		// reported the same way.
		failsShown(() -> shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent()));
	}
}
