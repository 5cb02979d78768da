/*
 * Tests item registration, opened from the first tile of the head office grid for shop S0001,
 * which owns one head office in the seed. A gallery provider answers the image picker with one
 * JPEG file, so photo slots are filled the way a user would fill them. The tests cover the
 * category dialog, the order of the form checks and their toasts, photo turning and scaling, the
 * upload of photos to the server and the new item appearing in the main feed. They also check the
 * error toasts shown when the connection is lost.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ItemAddTest extends AppTest {

	/** The device's gallery: one MediaStore row whose DATA is the picked JPEG file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so setup can set the path after Robolectric has created the provider.
		 */
		static String data;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { data });
			return cursor;
		}

		public String getType(Uri uri) {
			// Every Uri reports a JPEG type.
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	MainActivity main;
	Reg_ItemAdd_activity itemAdd;

	@Before
	public void openItemRegistration() throws Exception {
		// One shop and one head office, so the grid shows that office followed by the add tile.
		startServer("{`shops`: [{`shopcode`: `S0001`, `userid`: `mango`, `shopname`: `망고상회`}],"
				+ " `domes`: [{`seq`: 1, `shopcode`: `S0001`, `domecode`: `D0001`, `domename`: `동대문본사`}]}");
		Robolectric.setupContentProvider(Gallery.class, "media");
		// A 1000 by 800 picture, which its EXIF orientation turns into 800 by 1000.
		Gallery.data = photo(1000, 800).getPath();
		main = MainScreenTest.openMain("S0001");
		MainScreenTest.content(main).getView().findViewById(R.id.bt_product).performClick();
		// Waits for the seeded office plus the add tile, then taps tile 0, the seeded office.
		HeadOfficeTest.tile(HeadOfficeTest.manager(main, 2), 0).findViewById(R.id.imageView1).performClick();
		itemAdd = (Reg_ItemAdd_activity) MainScreenTest.content(main);
	}

	/** A JPEG taken with the camera turned: EXIF orientation 6 (rotate 90). */
	private File photo(int width, int height) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] plain = jpeg.toByteArray();
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0,
				1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two bytes are the JPEG start marker; the EXIF block is inserted right after
		// them, before the rest of the image.
		out.write(plain, 0, 2);
		out.write(exif);
		out.write(plain, 2, plain.length - 2);
		File file = folder.newFile("photo.jpg");
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private void type(int id, String text) {
		((EditText) itemAdd.getView().findViewById(id)).setText(text);
	}

	private void pickCategory(int position) throws Exception {
		// Focus on the category field, not a click, opens the dialog, which then requests its
		// list.
		itemAdd.getView().findViewById(R.id.category).requestFocus();
		assertTrue(itemAdd.CategoryDialog.isShowing());
		// The list adapter arrives only after a server reply, so the test waits for it.
		await(() -> itemAdd.catelistView.getAdapter() != null);
		ListView list = itemAdd.catelistView;
		// Clicks through the list's item listener, passing a freshly built row for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps a photo slot and plays the gallery's answer. */
	private void pickPhoto(int slot) {
		itemAdd.getView().findViewById(slot).performClick();
		// The slot starts an ACTION_PICK for a result, which is recorded and not run.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Every slot receives the same content Uri, and the Gallery provider resolves it to the
		// one photo file.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
	}

	@Test
	public void registersAnItemWithItsPhotosAndItShowsInTheFeed() throws Exception {
		assertEquals("동대문본사", ((EditText) itemAdd.getView().findViewById(R.id.domename)).getText().toString());
		pickCategory(1);
		assertEquals("하의", ((EditText) itemAdd.getView().findViewById(R.id.category)).getText().toString());
		// Choosing a category fills the field and closes the dialog.
		assertTrue(!itemAdd.CategoryDialog.isShowing());

		int[] slots = { R.id.image1, R.id.image2, R.id.image3, R.id.image4 };
		for (int slot : slots) {
			pickPhoto(slot);
		}
		// turned by its EXIF, and cut down to the 320 x 470 screen by a sample size of 4
		assertEquals(200, itemAdd.ItemImage1bitmap.getWidth());
		assertEquals(250, itemAdd.ItemImage1bitmap.getHeight());
		// The slot view shows the same bitmap object that the screen keeps for slot 4.
		assertSame(itemAdd.ItemImage4bitmap, ((BitmapDrawable) ((ImageView) itemAdd.getView().findViewById(R.id.image4)).getDrawable()).getBitmap());
		String image1 = itemAdd.mItemimagename1;
		// The photo's file name is the generated item code followed by _image1.jpg.
		assertEquals(itemAdd.MakeItemCode + "_image1.jpg", image1);

		type(R.id.itemname, "린넨 셔츠");
		type(R.id.itemsize, "M, L");
		type(R.id.itemcolor, "흰색");
		type(R.id.domeprice, "15000");
		type(R.id.someprice, "32000");
		itemAdd.getView().findViewById(R.id.bt_itemreg).performClick();
		// On success, the screen switches the content back to the head office grid.
		await(() -> MainScreenTest.content(main) instanceof Reg_BonsaManager_activity);
		assertEquals("제품등록 성공 입니다.", ShadowToast.getTextOfLatestToast());

		// Fetching the photo from the server shows that it was uploaded under the name the screen
		// chose.
		HttpURLConnection photo = (HttpURLConnection) new URL(server.baseUrl() + "/appdata/images/itemimages/" + image1).openConnection();
		assertEquals(200, photo.getResponseCode());
		try (InputStream in = photo.getInputStream()) {
			assertTrue(in.read() >= 0);
		}

		// Back from the grid to the main feed, which the test waits to reach two rows, then checks
		// row 1 for the shop name and the new item.
		HeadOfficeTest.manager(main, 2).getView().findViewById(R.id.btLeft).performClick();
		Total_activity total = (Total_activity) MainScreenTest.content(main);
		await(() -> total.getListView().getAdapter() != null && total.getListView().getAdapter().getCount() == 2);
		View row = total.getListView().getAdapter().getView(1, null, total.getListView());
		assertTrue(text(row).contains("망고상회|") && text(row).contains("린넨 셔츠|"));
	}

	@Test
	public void checksRunInOrderWithTheirToasts() throws Exception {
		// The toasts in the order the screen checks its fields; they must match exactly, spacing
		// included, and each round fills only the field that just failed.
		String[] toasts = { "도매(본사)이름을 넣으세요.", "카테고리정보를  입력하세요.", "상품명을 입력하세요.", "상품사이즈를 입력하세요.",
				"상품색상을 입력하세요. ", "도매가격을 입력하세요.", "소매가격을 입력하세요.", "이미지를 입력하세요." };
		// The head office name is filled in when the screen opens, so it is cleared here to make
		// the first check fail.
		type(R.id.domename, "");
		for (int i = 0; i < toasts.length; i++) {
			itemAdd.getView().findViewById(R.id.bt_itemreg).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			switch (i) {
			case 0: type(R.id.domename, "동대문본사"); break;
			case 1: pickCategory(0); break;
			case 2: type(R.id.itemname, "니트"); break;
			case 3: type(R.id.itemsize, "FREE"); break;
			case 4: type(R.id.itemcolor, "검정"); break;
			case 5: type(R.id.domeprice, "10000"); break;
			case 6: type(R.id.someprice, "20000"); break;
			}
		}
		// With no photo chosen, the last check fails and the screen stays shown.
		assertTrue(itemAdd.isVisible());
	}

	@Test
	public void itemRegistrationSaysWhenTheConnectionIsLost() throws Exception {
		loseConnection();
		// The category list request is the first to fail; the dialog is then closed by hand and
		// the category typed in.
		failsShown(() -> itemAdd.getView().findViewById(R.id.category).requestFocus());
		itemAdd.CategoryDialog.dismiss();
		type(R.id.category, "상의");
		// The photo comes from the local provider, not from the server.
		pickPhoto(R.id.image1);
		type(R.id.itemname, "니트");
		type(R.id.itemsize, "FREE");
		type(R.id.itemcolor, "검정");
		type(R.id.domeprice, "10000");
		type(R.id.someprice, "20000");
		// With every field filled, the tap passes all checks, and the registration request itself
		// fails.
		failsShown(() -> itemAdd.getView().findViewById(R.id.bt_itemreg).performClick());
		// The screen stays open after the failed request.
		assertTrue(itemAdd.isVisible());
	}
}
