/*
 * Drives the splash and login activities under Robolectric against a server started from SEED
 * before every test. SEED holds a single shop. Each login test builds the login activity, types an
 * id and password and presses the login button through the shared login helper, then waits for the
 * outcome. The right password finishes the activity and starts MainActivity with the shop's fields
 * as extras. A wrong one leaves the activity open with its toast, and a lost connection must fail
 * visibly before a retry on the same activity succeeds.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * The only shop the server knows: the success test types its userid and pwd, and expects the
	 * remaining fields back as MainActivity extras.
	 */
	static final String SEED = "{`shops`: [{`shopcode`: `S0001`, `userid`: `mango`, `pwd`: `mango1234`, `username`: `김망고`,"
			+ " `shopname`: `망고상회`, `phone`: `02-123-4567`, `hp`: `010-1234-5678`, `shopimage`: `shopimage_default.png`}]}";

	@Before
	public void seed() throws Exception {
		startServer(SEED);
	}

	@Test
	public void splashOpensLoginAfterOneAndAHalfSeconds() {
		Start_activity start = Robolectric.buildActivity(Start_activity.class).setup().get();
		// Idling 1400 ms and then another 200 ms brackets the splash delay: nothing has started at
		// 1.4 s and the login activity has started by 1.6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Singup_activity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	private Singup_activity login(String userid, String pwd) throws Exception {
		return login(Robolectric.buildActivity(Singup_activity.class), userid, pwd);
	}

	/**
	 * Takes the controller from the caller so that it can later be paused, or its activity reused
	 * for a second click; setup brings the activity to resumed before the fields are filled.
	 */
	private Singup_activity login(ActivityController<Singup_activity> controller, String userid, String pwd) {
		Singup_activity login = controller.setup().get();
		((EditText) login.findViewById(R.id.userid)).setText(userid);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.loginbt).performClick();
		return login;
	}

	@Test
	public void rightPasswordOpensMainScreenWithTheShopsData() throws Exception {
		final Singup_activity login = login("mango", "mango1234");
		// The activity finishes only after the server has answered, so the test polls isFinishing
		// instead of checking right after the click.
		await(() -> login.isFinishing());
		assertEquals("로그인 성공 입니다.", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("mango", main.getStringExtra("userid"));
		assertEquals("S0001", main.getStringExtra("shopcode"));
		assertEquals("망고상회", main.getStringExtra("shopname"));
		assertEquals("김망고", main.getStringExtra("username"));
		assertEquals("02-123-4567", main.getStringExtra("phone"));
		assertEquals("010-1234-5678", main.getStringExtra("hp"));
		assertEquals("shopimage_default.png", main.getStringExtra("shopimage"));

		// Feeding the captured intent back into MainActivity checks that the extras reach the
		// fragment placed in content_frame.
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Total_activity total = (Total_activity) mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("S0001", total.mShopcode);
		assertEquals("망고상회", total.mShopname);
	}

	@Test
	public void wrongPasswordStaysWithItsToastAndTheIdComesBack() throws Exception {
		ActivityController<Singup_activity> controller = Robolectric.buildActivity(Singup_activity.class);
		final Singup_activity login = login(controller, "mango", "wrong");
		await(() -> "아이디/비번이 틀립니다..".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());

		// Pausing the first activity and then building a fresh one checks that the typed id
		// outlives it: the new screen shows mango without it being typed again.
		controller.pause();
		Singup_activity again = Robolectric.buildActivity(Singup_activity.class).setup().get();
		assertEquals("mango", ((EditText) again.findViewById(R.id.userid)).getText().toString());
	}

	@Test
	public void aLostConnectionClosesTheDialogSoTheUserCanTryAgain() throws Exception {
		loseConnection();
		ActivityController<Singup_activity> controller = Robolectric.buildActivity(Singup_activity.class);
		// The failed attempt and the retry use the same controller's activity, so a second click
		// that finishes it shows the failure left the screen usable.
		failsShown(() -> login(controller, "mango", "mango1234"));
		reconnect();
		final Singup_activity login = controller.get();
		login.findViewById(R.id.loginbt).performClick();
		await(() -> login.isFinishing());
	}
}
