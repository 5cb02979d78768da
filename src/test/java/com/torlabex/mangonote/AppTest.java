/*
 * Base class for the Robolectric tests. Each test starts StandInServer from a seed and points the
 * app at it through the mangonote.server property that Server.url reads, then drives the main
 * looper while the app's worker threads make requests. startServer must run before any screen is
 * opened, and stopServer clears the property and stops the server after each test. The helpers cut
 * and restore the connection, wait for a condition, check that a failed request shows an exception
 * toast with its dialog closed, and collect the text a view tree shows.
 */
package com.torlabex.mangonote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server, started from a seed given in the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StandInServer server;

	protected void startServer(String seed) throws Exception {
		File file = folder.newFile("seed.json");
		// Backquotes become double quotes, so seeds can be written inside Java strings without
		// escaping.
		Files.write(file.toPath(), seed.replace('`', '"').getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, and baseUrl then gives the address the app must
		// use.
		server = StandInServer.start(0, file);
		System.setProperty("mangonote.server", server.baseUrl());
	}

	/** A small picture in the images/ folder beside the seed, served as .../images/FOLDER/NAME. */
	protected void image(String imageFolder, String name) throws Exception {
		File dir = new File(folder.getRoot(), "images/" + imageFolder);
		dir.mkdirs();
		// An 8 by 8 all-black PNG.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
	}

	@After
	public void stopServer() {
		// The property is cleared before the server stops, so no later request is sent to a closed
		// server.
		System.clearProperty("mangonote.server");
		if (server != null) {
			server.stop();
		}
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms of looper time plus 20 ms of real sleep, about 20 seconds,
		// before the final assert fails with "timed out".
		for (int i = 0; i < 500; i++) {
			// Idling the looper delivers the handler messages and runOnUiThread posts from worker
			// threads; the sleep gives those threads real time to finish their requests.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Runs the main looper a task at a time until the condition holds, so that the tasks after it wait. */
	protected static void runUntil(Callable<Boolean> condition) throws Exception {
		// One task per step, up to 5000 steps; the condition is checked between tasks, so tasks
		// still queued stay pending once it holds.
		for (int i = 0; i < 5000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(1);
		}
		assertTrue("timed out", condition.call());
	}

	/** The connection is lost: the app's requests reach a loopback port where nothing listens. */
	protected static void loseConnection() throws Exception {
		// The socket is bound to port 0 and closed when the block ends, which leaves a loopback
		// port with nothing listening, so requests fail to connect.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("mangonote.server", "http://127.0.0.1:" + socket.getLocalPort());
		}
	}

	protected void reconnect() {
		System.setProperty("mangonote.server", server.baseUrl());
	}

	protected interface Action {
		void run() throws Exception;
	}

	/** Does what the user does while the connection is lost: the screen closes its progress dialog and says why. */
	protected static void failsShown(Action action) throws Exception {
		ShadowToast.reset();
		action.run();
		// Waits for a toast and for the latest dialog to be absent or closed, which is the result
		// Server.showError produces.
		await(() -> ShadowToast.getTextOfLatestToast() != null
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		// The toast text is also the failure message if the check fails.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception"));
	}

	/** All the text that a view tree shows, for checks on what the user sees. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			// Each value is followed by a bar, so a check such as contains("name|") matches the
			// whole value.
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			// Visits the children depth-first, in child order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
