package com.torlabex.mangonote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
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

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server, started from a seed given in the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StandInServer server;

	protected void startServer(String seed) throws Exception {
		File file = folder.newFile("seed.json");
		Files.write(file.toPath(), seed.replace('`', '"').getBytes(StandardCharsets.UTF_8));
		server = StandInServer.start(0, file);
		System.setProperty("mangonote.server", server.baseUrl());
	}

	/** A small picture in the images/ folder beside the seed, served as .../images/FOLDER/NAME. */
	protected void image(String imageFolder, String name) throws Exception {
		File dir = new File(folder.getRoot(), "images/" + imageFolder);
		dir.mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
	}

	@After
	public void stopServer() {
		System.clearProperty("mangonote.server");
		if (server != null) {
			server.stop();
		}
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** All the text that a view tree shows, for checks on what the user sees. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
