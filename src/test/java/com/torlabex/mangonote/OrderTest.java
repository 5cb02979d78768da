/*
 * Exercises the received-orders, order-processing, my-orders and customer screens for shop S0001,
 * all reached through the main screen that seed opens after loading the server. open clicks a
 * main-screen button and waits for the new fragment's list to reach a row count. states, column
 * and mark read back what the rows and sort buttons show, and check ticks rows. pressAndReload
 * clicks a button and waits for the adapter to be replaced, which is how each server update is
 * observed. Because clicks can replace the fragment in content_frame, helpers look it up again
 * through MainScreenTest.content every time.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {

	/**
	 * The buyer goes in ordershopcode and the seller in shopcode; seq fills ordercode as four
	 * digits (3 gives O0003) and the day of regdate after a literal 0.
	 */
	static String order(int seq, String state, String buyer, String seller, String item, int count) {
		return String.format("{`seq`: %d, `ordercode`: `O%04d`, `orderstate`: `%s`, `ordershopcode`: `%s`, `shopcode`: `%s`,"
				+ " `itemcode`: `%s`, `itemcount`: %d, `itemcolor`: `검정`, `itemsize`: `FREE`, `regdate`: `2026-12-0%d 10:00:00`}",
				seq, seq, state, buyer, seller, item, count, seq);
	}

	MainActivity main;

	@Before
	public void seed() throws Exception {
		// S0001 sells I0001 and I0002 from two domes with different transMethod values. Orders 1
		// to 8 are received by S0001 in states S01 to S08, alternately from S0002 and S0003, and
		// orders 9 to 11 are S0001's own purchases from S0002.
		startServer("{`shops`: [{`shopcode`: `S0001`, `shopname`: `망고상회`}, {`shopcode`: `S0002`, `shopname`: `사과상회`},"
				+ " {`shopcode`: `S0003`, `shopname`: `배상회`}],"
				+ " `domes`: [{`shopcode`: `S0001`, `domecode`: `D0001`, `domename`: `동대문본사`, `transMethod`: `퀵`},"
				+ " {`shopcode`: `S0001`, `domecode`: `D0002`, `domename`: `남대문본사`, `transMethod`: `택배`}],"
				+ " `items`: [{`itemcode`: `I0001`, `shopcode`: `S0001`, `itemname`: `니트`, `domecode`: `D0001`, `domename`: `동대문본사`, `image1`: `a.jpg`},"
				+ " {`itemcode`: `I0002`, `shopcode`: `S0001`, `itemname`: `셔츠`, `domecode`: `D0002`, `domename`: `남대문본사`, `image1`: `b.jpg`},"
				+ " {`itemcode`: `I0003`, `shopcode`: `S0002`, `itemname`: `원피스`}],"
				+ " `orders`: [" + order(1, "S01", "S0002", "S0001", "I0001", 3) + "," + order(2, "S02", "S0003", "S0001", "I0002", 1)
				+ "," + order(3, "S03", "S0002", "S0001", "I0002", 2) + "," + order(4, "S04", "S0003", "S0001", "I0001", 1)
				+ "," + order(5, "S05", "S0002", "S0001", "I0001", 4) + "," + order(6, "S06", "S0003", "S0001", "I0002", 2)
				+ "," + order(7, "S07", "S0002", "S0001", "I0002", 1) + "," + order(8, "S08", "S0003", "S0001", "I0001", 1)
				+ "," + order(9, "S01", "S0001", "S0002", "I0003", 2) + "," + order(10, "S02", "S0001", "S0002", "I0003", 1)
				+ "," + order(11, "S03", "S0001", "S0002", "I0003", 1) + "],"
				+ " `friends`: [{`shopcode`: `S0001`, `friendcode`: `S0002`, `grade`: `G1`}, {`shopcode`: `S0001`, `friendcode`: `S0003`, `grade`: `G2`}]}");
		main = MainScreenTest.openMain("S0001");
	}

	/** Opens a screen with the main screen's button and waits for its list. */
	private ListView open(int button, int list, final int rows) throws Exception {
		MainScreenTest.content(main).getView().findViewById(button).performClick();
		final ListView view = (ListView) MainScreenTest.content(main).getView().findViewById(list);
		// Rows are counted on the adapter of the screen just opened; the received screen shows the
		// orders in S01 to S04 and the processing screen those in S05 to S08, 4 each.
		await(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
		return view;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The state marks of the rows, by the drawable each state button shows. */
	private static String states(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Maps each state button's background back to its resource entry name and strips the
			// case_order_ prefix, so a row in S04 reads as s04.
			int res = shadowOf(row(list, i).findViewById(R.id.btOrderState).getBackground()).getCreatedFromResId();
			sb.append(list.getResources().getResourceEntryName(res).replace("case_order_", "")).append(' ');
		}
		return sb.toString().trim();
	}

	private static String column(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins one TextView's text per row with spaces, in row order.
			sb.append(((TextView) row(list, i).findViewById(id)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Each click goes to a newly built row view rather than one the list is showing.
	 */
	private static void check(ListView list, int... positions) {
		for (int p : positions) {
			// the row gives its check box the row's position as id
			View row = row(list, p);
			((ViewGroup) row).getChildAt(0).performClick();
		}
	}

	/** Presses a button that updates the server and waits for the list to come back. */
	private void pressAndReload(final ListView list, int button) throws Exception {
		// Keeps the current adapter because the screens set a new one when their reload ends; a
		// button that never reloads would leave the wait running.
		final ListAdapter before = list.getAdapter();
		MainScreenTest.content(main).getView().findViewById(button).performClick();
		await(() -> list.getAdapter() != before);
	}

	private int mark(int button) throws Exception {
		// Returns the drawable resource a button's background came from, which tells whether that
		// sort is the selected one.
		return shadowOf(MainScreenTest.content(main).getView().findViewById(button).getBackground()).getCreatedFromResId();
	}

	@Test
	public void receivedOrdersSortAndMoveOnByTheirState() throws Exception {
		ListView list = open(R.id.bt_order, R.id.OrderlistView, 4);
		// Row 3 under the default sort is order 1, 3 units from S0002.
		assertEquals("s04 s02 s03 s01", states(list));
		assertTrue(text(row(list, 3)), text(row(list, 3)).contains("니트|12-01 10:00|사과상회|검정 / FREE / 3개|"));
		final TextView badge = (TextView) MainScreenTest.content(main).getView().findViewById(R.id.tvbadge_order);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("4", badge.getText().toString());
		// Tapping a row's state button only toasts its ordercode.
		row(list, 0).findViewById(R.id.btOrderState).performClick();
		assertEquals("주문번호 : O0004", ShadowToast.getTextOfLatestToast());

		// Each sort button reloads from the server, then shows its selected drawable while the
		// other sort buttons show their plain ones.
		pressAndReload(list, R.id.btOrderbyOrder);
		assertEquals("배상회 배상회 사과상회 사과상회", column(list, R.id.tvshopname));
		assertEquals(R.drawable.bt_array_costomer_selected, mark(R.id.btOrderbyOrder));
		assertEquals(R.drawable.bt_array_date, mark(R.id.btOrderbyDate));
		pressAndReload(list, R.id.btOrderbyprocess);
		assertEquals("s01 s03 s02 s04", states(list));
		assertEquals(R.drawable.bt_array_proceed_selected, mark(R.id.btOrderbyprocess));
		pressAndReload(list, R.id.btOrderbyItem);
		assertEquals("니트 니트 셔츠 셔츠", column(list, R.id.tvItemname));
		assertEquals(R.drawable.bt_array_orders_received_selected, mark(R.id.btOrderbyItem));
		pressAndReload(list, R.id.btOrderbyDate);
		assertEquals(R.drawable.bt_array_date_selected, mark(R.id.btOrderbyDate));
		assertEquals(R.drawable.bt_array_orders_received, mark(R.id.btOrderbyItem));

		// rows now: O0004 (S04), O0003 (S03), O0002 (S02), O0001 (S01)
		MainScreenTest.content(main).getView().findViewById(R.id.btOrderCheck).performClick();
		// With nothing checked the order check asks for a selection, and with only the S03 row
		// checked it still refuses; once the S01 row is also checked it goes through and only that
		// row moves to S02.
		assertEquals("주문을 선택하셔야 합니다.", ShadowToast.getTextOfLatestToast());
		check(list, 1);
		MainScreenTest.content(main).getView().findViewById(R.id.btOrderCheck).performClick();
		assertEquals("주문확인으로 처리할 주문을 선택하세요.", ShadowToast.getTextOfLatestToast());
		check(list, 3);
		pressAndReload(list, R.id.btOrderCheck);
		assertEquals("주문확인 성공~!!", ShadowToast.getTextOfLatestToast());
		assertEquals("s04 s02 s03 s02", states(list));

		// Edit check moves the checked S02 row to S04 and leaves the checked S04 row as it is.
		check(list, 0, 2);
		pressAndReload(list, R.id.btOrderEditCheck);
		assertEquals("s04 s02 s04 s02", states(list));
		check(list, 0, 1);
		final Order_received_activity received = (Order_received_activity) MainScreenTest.content(main);
		final ListAdapter shown = list.getAdapter();
		Thread fetch = received.thread;
		received.getView().findViewById(R.id.btOrderClose).performClick();
		// The close starts its fetch on a new thread object, so waiting for received.thread to
		// change and then joining it makes sure the fetch is over before the adapter is compared.
		runUntil(() -> received.thread != fetch);
		received.thread.join();
		// the rows shown change on the UI thread only, together with their adapter
		assertTrue(list.getAdapter() == shown && shown.getCount() == 4);
		await(() -> list.getAdapter() != shown);
		// The two closed rows leave the received list, so 2 of the 4 remain.
		assertEquals("s04 s02", states(list));
		assertEquals("12-02 10:00 12-01 10:00", column(list, R.id.tvOrdercode));
	}

	@Test
	public void processingMovesOnDividesAndExportsTheSheets() throws Exception {
		// Processing lists orders 5 to 8; each row's delivery method is the transMethod of its
		// item's dome, D0001 for I0001 and D0002 for I0002.
		final ListView list = open(R.id.bt_process, R.id.OrderlistView, 4);
		assertEquals("s08 s07 s06 s05", states(list));
		assertEquals("퀵 택배 택배 퀵", column(list, R.id.tvderiverymethod));
		pressAndReload(list, R.id.btOrderbyShop);
		assertEquals("배상회 배상회 사과상회 사과상회", column(list, R.id.tvshopname));
		pressAndReload(list, R.id.btOrderbyProcess);
		assertEquals("s05 s06 s07 s08", states(list));
		assertEquals(R.drawable.bt_array_proceed2_selected, mark(R.id.btOrderbyProcess));
		assertEquals(R.drawable.bt_array_date2, mark(R.id.btOrderbyDate));

		// divide the S05 order of 4 into 1 and 3
		Order_process_activity process = (Order_process_activity) MainScreenTest.content(main);
		row(list, 0).findViewById(R.id.btOrderState).performClick();
		assertEquals("주문번호 : O0005", ShadowToast.getTextOfLatestToast());
		// The count list offers one choice per unit, 4 for O0005, and position p stands for p + 1
		// units: position 3, all 4, is refused because the split must leave some behind, and
		// position 0 selects 1.
		ListView counts = (ListView) process.OrderDialog.findViewById(R.id.CountlistView);
		assertEquals(4, counts.getAdapter().getCount());
		process.OrderDialog.findViewById(R.id.BTDeliverydivide).performClick();
		assertEquals("배송수량을 선택하세요..", ShadowToast.getTextOfLatestToast());
		counts.performItemClick(null, 3, 3);
		assertEquals("주문수량과 배송수량이 같으면 나눌수 없습니다..", ShadowToast.getTextOfLatestToast());
		counts.performItemClick(null, 0, 0);
		assertEquals("1", ((TextView) process.OrderDialog.findViewById(R.id.tvselectcount)).getText().toString());
		final ListAdapter before = list.getAdapter();
		Thread fetch = process.thread;
		process.OrderDialog.findViewById(R.id.BTDeliverydivide).performClick();
		// As with the close, the split's fetch runs on a new process.thread, and the old 4-row
		// adapter stays until the UI thread installs the 5-row one.
		runUntil(() -> process.thread != fetch);
		process.thread.join();
		assertTrue(list.getAdapter() == before && before.getCount() == 4);
		await(() -> list.getAdapter() != before && list.getAdapter().getCount() == 5);
		assertEquals("배송나누기 변경 성공~!!", ShadowToast.getTextOfLatestToast());
		assertTrue(!process.OrderDialog.isShowing());
		assertEquals("s05 s05 s06 s07 s08", states(list));
		// The two S05 rows now carry 3 and 1 units.
		assertTrue(column(list, R.id.tvOrderinfo).startsWith("검정 / FREE / 3개 검정 / FREE / 1개 "));

		// 배송 takes only S07, 배송대기 only S05
		check(list, 0);
		// With only the S05 row checked the delivery button refuses; adding row 3, the S07 order,
		// lets it through, and only that row moves to S08.
		MainScreenTest.content(main).getView().findViewById(R.id.btDelivery).performClick();
		assertEquals("배송으로 처리할 주문(배송허가)을 선택하세요.", ShadowToast.getTextOfLatestToast());
		check(list, 3);
		pressAndReload(list, R.id.btDelivery);
		assertEquals("s05 s05 s06 s08 s08", states(list));
		check(list, 0, 2);
		// Delivery-ready moves the checked S05 row to S06 and leaves the checked S06 row alone;
		// the reloaded list stays ordered by state.
		pressAndReload(list, R.id.btDeliveryReady);
		assertEquals("s05 s06 s06 s08 s08", states(list));

		// the sheets: the SD card is the device's
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both sheet buttons write this same file, so each pass of the loop reads what its own
		// button just wrote.
		File sheetFile = new File(Environment.getExternalStorageDirectory(), "OrderList.xls");
		MainScreenTest.content(main).getView().findViewById(R.id.btPrint).performClick();
		assertTrue(process.PrintDialog.isShowing());
		final TextView filename = (TextView) process.PrintDialog.findViewById(R.id.TVfilename);
		String[][] sheets = { { "orderlist", "주문리스트", "1|동대문본사|니트|검정|FREE|1|||" },
				{ "deliverylist", "배송리스트", "1|동대문본사|니트|검정|FREE|3|퀵|||" } };
		for (String[] sheet : sheets) {
			// Clearing TVfilename first makes the wait below see this pass's message, not the
			// previous one.
			filename.setText("");
			process.PrintDialog.findViewById(sheet[0].equals("orderlist") ? R.id.BTorderlistcreate : R.id.BTdeliverylistcreate).performClick();
			await(() -> filename.getText().length() > 0);
			assertEquals("file:" + sheetFile + " 생성성공 ", filename.getText().toString());
			try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(sheetFile))) {
				Sheet s = book.getSheet(sheet[1]);
				// Only the first 21 characters are compared, which cover the six columns both
				// sheets share.
				assertEquals("번호|본사명|상품명|색상|사이즈|수량|", cells(s.getRow(0)).substring(0, 21));
				// The delivery sheet has a header and two data rows, and the order sheet a header
				// and one.
				assertEquals(s.getSheetName().equals("배송리스트") ? 3 : 2, s.getPhysicalNumberOfRows());
				// Numeric cells print with a trailing .0, so 1.0 becomes 1 before the comparison.
				assertEquals(sheet[2], cells(s.getRow(1)).replace(".0|", "|"));
			}
		}
		assertEquals(View.VISIBLE, process.PrintDialog.findViewById(R.id.BTsandemail).getVisibility());
		process.PrintDialog.findViewById(R.id.BTsandemail).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent attaches the written sheet itself as its stream.
		assertEquals(Uri.fromFile(sheetFile), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Joins each cell's text followed by a bar, from index 0 up to getLastCellNum, which is one
	 * past the last cell's index.
	 */
	private static String cells(Row row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getLastCellNum(); i++) {
			sb.append(row.getCell(i).toString()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void myOrdersAndCustomersListAndGoBack() throws Exception {
		// My orders lists orders 9 to 11, where S0001 is the buyer; the last row is order 9, 2
		// units from S0002.
		ListView mine = open(R.id.bt_myorder, R.id.OrderlistView, 3);
		assertTrue(text(row(mine, 2)), text(row(mine, 2)).contains("원피스|2026-12-09 10:00:00|사과상회|검정 / FREE / 2개|"));
		// S03 and S02 bear the marks that the order screens give them
		assertEquals("s02 s03 s01", states(mine));
		MainScreenTest.content(main).getView().findViewById(R.id.btLeft).performClick();

		ListView customers = open(R.id.bt_customer, R.id.LVfriend, 2);
		// Customers are S0001's friend rows, each with its grade in brackets.
		assertEquals("사과상회  (G1)|배상회  (G2)|", text(row(customers, 0)) + text(row(customers, 1)));
		MainScreenTest.content(main).getView().findViewById(R.id.btLeft).performClick();
		assertEquals(Total_activity.class, MainScreenTest.content(main).getClass());
	}

	@Test
	public void orderScreensSayWhenTheConnectionIsLost() throws Exception {
		// Checking a received row first makes the order check reach the server instead of stopping
		// at the empty-selection toast.
		check(open(R.id.bt_order, R.id.OrderlistView, 4), 3);
		loseConnection();
		final View received = MainScreenTest.content(main).getView();
		failsShown(() -> received.findViewById(R.id.btOrderCheck).performClick());
		failsShown(() -> received.findViewById(R.id.btOrderbyItem).performClick());

		reconnect();
		received.findViewById(R.id.btLeft).performClick();
		// Row 1 of processing is the S07 order, which the delivery button accepts, so the press
		// goes to the server while the connection is lost.
		check(open(R.id.bt_process, R.id.OrderlistView, 4), 1);
		loseConnection();
		final View processing = MainScreenTest.content(main).getView();
		failsShown(() -> processing.findViewById(R.id.btDelivery).performClick());
		failsShown(() -> processing.findViewById(R.id.btOrderbyShop).performClick());
	}
}
