package com.torlabex.mangonote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void splashOpensLoginAfterOneAndAHalfSeconds() {
		Start_activity start = Robolectric.buildActivity(Start_activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Singup_activity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, start.isFinishing());
	}
}
