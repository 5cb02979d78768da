/*
 * Walks the two-step sign-up against a server seeded with LoginTest.SEED, where the id used by the
 * refusal tests already exists. Step one (Regmember1_activity) checks the id when its field loses
 * focus, the length at once and whether it is taken after a server reply. On Next, step one passes
 * id, password and email as extras to step two (Regmamver2_actibity). Step two sends the shop
 * details and, on success, opens MainActivity and finishes. stepTwo fills and submits step two for
 * a given id, so success and refusal differ only in whether that id is free.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

	@Before
	public void seed() throws Exception {
		startServer(LoginTest.SEED);
	}

	/**
	 * setText neither moves focus nor fires the focus listener, so the id check runs only through
	 * leaveIdField.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String field(android.app.Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Leaves the id field as the user does, by moving the focus on. */
	private static void leaveIdField(Regmember1_activity step1) {
		// The id field must hold focus first, or moving to the password field would not be a focus
		// loss on it.
		step1.findViewById(R.id.userid).requestFocus();
		step1.findViewById(R.id.password).requestFocus();
	}

	@Test
	public void stepOneChecksTheIdAndHandsItsValuesToStepTwo() throws Exception {
		final Regmember1_activity step1 = Robolectric.buildActivity(Regmember1_activity.class).setup().get();
		type(step1, R.id.userid, "abc");
		leaveIdField(step1);
		// "abc" has three characters, below the four-character minimum, and is refused without
		// waiting for the server.
		assertEquals("아이디는 4자 이상입니다..", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(step1, R.id.userid));

		type(step1, R.id.userid, "mango");
		leaveIdField(step1);
		// "mango" is taken in the seed, so this refusal arrives only after the server answers,
		// hence await.
		await(() -> "이미 사용하고 있는 아이디 입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", field(step1, R.id.userid));

		type(step1, R.id.userid, "peach");
		leaveIdField(step1);
		await(() -> "사용할수 있는 아이디 입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("peach", field(step1, R.id.userid));

		type(step1, R.id.password, "peach1234");
		// The two passwords differ only in their last character, which is enough for Next to
		// refuse and start nothing.
		type(step1, R.id.password2, "peach123");
		type(step1, R.id.email, "peach@example.com");
		step1.findViewById(R.id.bt_next).performClick();
		assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step1).getNextStartedActivity());
		type(step1, R.id.password2, "peach1234");
		step1.findViewById(R.id.bt_next).performClick();
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(Regmamver2_actibity.class.getName(), next.getComponent().getClassName());
		assertEquals("peach", next.getStringExtra("userid"));
		assertEquals("peach1234", next.getStringExtra("password"));
		assertEquals("peach@example.com", next.getStringExtra("email"));
		assertTrue(step1.isFinishing());
	}

	/**
	 * Builds step two with the extras step one would send, fills the shop fields and submits. It
	 * returns without waiting, so each caller awaits its own outcome.
	 */
	private Regmamver2_actibity stepTwo(String userid) {
		Intent intent = new Intent().putExtra("userid", userid).putExtra("password", "peach1234")
				.putExtra("email", "peach@example.com");
		Regmamver2_actibity step2 = Robolectric.buildActivity(Regmamver2_actibity.class, intent).setup().get();
		type(step2, R.id.username, "이복숭");
		type(step2, R.id.shopname, "복숭아옷집");
		type(step2, R.id.Phone, "02-555-0000");
		type(step2, R.id.hp, "010-5555-0000");
		type(step2, R.id.shopnumber, "555-55-55555");
		step2.findViewById(R.id.bt_signup).performClick();
		return step2;
	}

	@Test
	public void stepTwoMakesTheAccountAndOpensTheMainScreen() throws Exception {
		final Regmamver2_actibity step2 = stepTwo("peach");
		await(() -> step2.isFinishing());
		assertEquals("회원가입 성공입니다.", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(step2).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("peach", main.getStringExtra("userid"));
		assertEquals("복숭아옷집", main.getStringExtra("shopname"));
		assertEquals("shopimage_default.png", main.getStringExtra("shopimage"));
		String shopcode = main.getStringExtra("shopcode");
		// A new shop code is issued and must not be the seeded S0001.
		assertTrue(shopcode.length() > 0 && !shopcode.equals("S0001"));

		// the account is made: it logs in
		Singup_activity login = Robolectric.buildActivity(Singup_activity.class).setup().get();
		type(login, R.id.userid, "peach");
		type(login, R.id.password, "peach1234");
		login.findViewById(R.id.loginbt).performClick();
		await(() -> login.isFinishing());
		assertEquals(shopcode, shadowOf(login).getNextStartedActivity().getStringExtra("shopcode"));
	}

	@Test
	public void stepTwoRefusalGivesItsToastAndPreviousGoesBack() throws Exception {
		// The id "mango" already exists, so the server refuses and no screen is started.
		final Regmamver2_actibity step2 = stepTwo("mango");
		await(() -> "회원가입 실패 입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(step2).getNextStartedActivity());

		step2.findViewById(R.id.bt_pre).performClick();
		assertEquals(Regmember1_activity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
		assertTrue(step2.isFinishing());
	}

	@Test
	public void aLostConnectionClosesEachStepsDialog() throws Exception {
		// The connection is dropped before either step is built, so every request they make fails.
		// failsShown is applied to each action whose failure must be reported.
		loseConnection();
		final Regmember1_activity step1 = Robolectric.buildActivity(Regmember1_activity.class).setup().get();
		type(step1, R.id.userid, "peach");
		failsShown(() -> leaveIdField(step1));
		failsShown(() -> stepTwo("peach"));
	}
}
