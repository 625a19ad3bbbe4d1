/*
 * Robolectric tests drive Startup from its launcher intent through the splash, the first-run
 * prompt and the backup prompt, and check the marker files, dialogs, started intents and world
 * copies left under external storage. Each test calls launch() first, then clicks a button and
 * idles the main looper so delayed steps run. Tests that write marker "2" before launching get the
 * backup prompt straight away, while those without it see the first-run prompt. World and backup
 * folders are seeded with write() before launch.
 */
package com.melvetra.mcpeworlds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Tests look for entries named "2", "options" and "backup" inside this folder.
	 */
	private final File markers = new File(storage, ".MCPE World Manager");

	/** Starts the app from its launcher entry and waits out the splash. */
	private Startup launch() throws Exception {
		// Resolving the real launcher intent checks that the manifest's launcher entry is Startup,
		// not only that Startup can be built.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melvetra.mcpeworlds");
		assertEquals(Startup.class.getName(), launcher.getComponent().getClassName());
		Startup startup = Robolectric.buildActivity(Startup.class, launcher).setup().get();
		assertEquals(View.VISIBLE, startup.findViewById(R.id.textView1).getVisibility());
		// Splash text is visible right after setup; idling 3000 ms lets the delayed prompt appear
		// before any test clicks.
		advance(3000);
		return startup;
	}

	/**
	 * Runs main-looper tasks due within the given time, so delayed posts fire without real
	 * waiting.
	 */
	private static void advance(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Startup startup, int id) {
		return ((TextView) startup.findViewById(id)).getText().toString();
	}

	private static void write(File file, String content) throws Exception {
		// Parent folders are made first because Files.write does not create them; an existing file
		// is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
	}

	private void assertBackupPrompt(Startup startup) {
		assertEquals("Would you like to backup your worlds now?", text(startup, R.id.textView2));
		assertEquals("Yes", text(startup, R.id.button1));
		assertEquals("No", text(startup, R.id.button2));
	}

	@Test
	public void launchShowsSplashThenPrompt() throws Exception {
		Startup startup = launch();
		assertEquals("MCPE World Manager", text(startup, R.id.textView1));
		for (int id : new int[] { R.id.textView2, R.id.button1, R.id.button2 }) {
			assertEquals(View.VISIBLE, startup.findViewById(id).getVisibility());
		}
	}

	@Test
	public void firstRunButton1WritesMarkerThenAsksForBackup() throws Exception {
		Startup startup = launch();
		startup.findViewById(R.id.button1).performClick();
		assertTrue(new File(markers, "2").exists());
		advance(3000);
		assertBackupPrompt(startup);
	}

	@Test
	public void firstRunButton2NoWritesMarkersThenAsksForBackup() throws Exception {
		Startup startup = launch();
		startup.findViewById(R.id.button2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm", shadowOf(dialog).getTitle().toString());
		// The negative button answers the dialog's "No"; the idle after it runs work posted by the
		// click.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(markers, "2").exists());
		assertTrue(new File(markers, "options").exists());
		advance(3000);
		assertBackupPrompt(startup);
	}

	@Test
	public void firstRunButton2YesWritesMarkerAndOpensStorePage() throws Exception {
		Startup startup = launch();
		startup.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(markers, "2").exists());
		assertFalse(new File(markers, "options").exists());
		// getNextStartedActivity hands back the oldest started intent not yet read, here the store
		// page.
		Intent store = shadowOf(startup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("id=com.example.mcpemodlocator2&hl=en", store.getData().getQuery());
	}

	@Test
	public void button1BacksUpWorldsThenOpensMainActivity() throws Exception {
		File worlds = new File(storage, "games/com.mojang/minecraftWorlds");
		write(new File(worlds, "one/level.dat"), "level one");
		write(new File(worlds, "one/db/000001.ldb"), "chunks");
		write(new File(worlds, "two/level.dat"), "level two");
		new File(worlds, "empty").mkdirs();
		File backup = new File(markers, "backup");
		// The backup copy starts longer (29 bytes against 9), so the byte comparison only passes
		// if the copy replaces the file rather than writing over its start.
		write(new File(backup, "one/level.dat"), "an older and longer level one");
		write(new File(markers, "2"), "");

		Startup startup = launch();
		startup.findViewById(R.id.button1).performClick();
		for (String name : new String[] { "one/level.dat", "one/db/000001.ldb", "two/level.dat" }) {
			assertArrayEquals(name, Files.readAllBytes(new File(worlds, name).toPath()),
					Files.readAllBytes(new File(backup, name).toPath()));
		}
		// A world folder with no files still comes out as an empty folder in the backup.
		assertEquals(0, new File(backup, "empty").list().length);
		// Nothing has started 2000 ms after the click, but by 3000 ms Startup is finishing and
		// MainActivity has been started, so the hand-off falls between the two.
		advance(2000);
		assertNull(shadowOf(startup).getNextStartedActivity());
		advance(1000);
		assertTrue(startup.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void button2GoesOnToMainActivityWithoutBackup() throws Exception {
		write(new File(markers, "2"), "");
		Startup startup = launch();
		startup.findViewById(R.id.button2).performClick();
		advance(3000);
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The "No" path never creates the backup folder.
		assertFalse(new File(markers, "backup").exists());
		// Building MainActivity from the captured intent shows that intent can start the next
		// screen.
		assertTrue(Robolectric.buildActivity(MainActivity.class, next).setup().get().getWindow()
				.getDecorView().isShown());
	}

	@Test
	public void button1WithoutWorldsFailsAndStartsNothing() throws Exception {
		write(new File(markers, "2"), "");
		Startup startup = launch();
		Throwable thrown = null;
		// No worlds folder exists here, so the click fails and the exception may arrive wrapped.
		try {
			startup.findViewById(R.id.button1).performClick();
		} catch (RuntimeException e) {
			thrown = e;
		}
		// Walks the cause chain until a FileNotFoundException turns up; if none does, thrown ends
		// null and the assert fails.
		while (thrown != null && !(thrown instanceof FileNotFoundException)) {
			thrown = thrown.getCause();
		}
		assertTrue(thrown instanceof FileNotFoundException);
		advance(3000);
		// After the failed backup nothing is started, even once the usual delay has passed.
		assertNull(shadowOf(startup).getNextStartedActivity());
	}

	@Test
	public void copyDirectoryCopiesALoneFile() throws Exception {
		File source = new File(storage, "a.txt");
		write(source, "content");
		File target = new File(storage, "b.txt");
		// Given a plain file rather than a folder, copyDirectory copies that one file to the
		// target.
		launch().copyDirectory(source, target);
		assertEquals("content", new String(Files.readAllBytes(target.toPath())));
	}
}
