/*
 * Runs the launch sequence once and prints what appears instead of asserting anything. The
 * server's address is put in the mangonote.server system property before any activity is built.
 * Robolectric does not follow startActivity, so each next screen is built by hand from the intent
 * the previous one recorded.
 */
package com.torlabex.mangonote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start (README): plays the host under Robolectric. It starts the stand-in server with stubs/sample-seed.json,
 * points the app at it, launches the launcher activity as Android does, lets 1.5 s pass and prints the screen that is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which baseUrl then reports.
		StandInServer server = StandInServer.start(0, new File("stubs/sample-seed.json"));
		System.setProperty("mangonote.server", server.baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torlabex.mangonote");
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("screen up: " + splash.getClass().getSimpleName() + ", server " + server.baseUrl());
		// idleFor advances the main looper's clock by 1.5 s, so work the splash screen posted with
		// a delay runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("screen up after 1.5 s: " + login.getClass().getSimpleName());
		EditText userid = (EditText) login.findViewById(R.id.userid);
		EditText password = (EditText) login.findViewById(R.id.password);
		System.out.println("  field userid: hint '" + userid.getHint() + "', text '" + userid.getText() + "'");
		System.out.println("  field password: hint '" + password.getHint() + "'");
		System.out.println("  buttons: 로그인 (loginbt), 회원가입 (joinbt); sample account: mango / mango1234");
		server.stop();
	}
}
