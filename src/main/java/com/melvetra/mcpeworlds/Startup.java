/*
 * Runs a first-launch flow: a timed fade-in title, then a two-button prompt whose answers are
 * recorded as empty marker files in a hidden folder on external storage. onCreate fades the title
 * in and, 3 s later, calls button() to reveal the prompt. The marker file "2" decides which
 * question is being answered: while it is absent, the buttons answer the first prompt; once it
 * exists, they answer the backup question that backup() puts up. Every answer path fades the three
 * views out, waits 3 s, then either calls backup() or calls exit() to hand over to MainActivity. A
 * backup answer of yes copies the game's worlds folder into a backup folder first.
 */
package com.melvetra.mcpeworlds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Startup extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		// Creates the hidden folder that the "2" and "options" marker files and the backup copy
		// are written into; createNewFile on those paths would throw IOException without it.
		new File(Environment.getExternalStorageDirectory() + "/.MCPE World Manager").mkdirs();
		final TextView txtView = (TextView) findViewById(R.id.textView1);
		AlphaAnimation in = new AlphaAnimation(0, 1);
		AlphaAnimation out = new AlphaAnimation(1, 0);
		txtView.startAnimation(in);
		in.setDuration(1200);
		in.setFillAfter(true);
		// A new AlphaAnimation has a start offset of 0, so this resolves to 1000 ms: the title
		// stays transparent for 1 s, then fades in over 1.2 s.
		in.setStartOffset(out.getStartOffset() + 1000);
		// Only onFinish matters; the 1000 ms tick interval drives no work, so this is a plain 3 s
		// delay.
		new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				AlphaAnimation out = new AlphaAnimation(1, 0);
				AlphaAnimation in = new AlphaAnimation(0, 1);
				txtView.startAnimation(out);
				out.setDuration(1200);
				out.setFillAfter(true);
				// Offset is 0 + 100 ms; fillAfter keeps the title transparent once the 1.2 s fade
				// ends.
				out.setStartOffset(in.getStartOffset() + 100);
				// The prompt is revealed while the title is still fading out, and its own fade-in
				// delay of 1.6 s covers that overlap.
				button();

			}
		}.start();

	}

	/**
	 * Makes the prompt text and both buttons visible, then fades each in from 0 after 1600 ms over
	 * 1200 ms; fillAfter holds them at full opacity.
	 */
	public void button() {
		final TextView txtView = (TextView) findViewById(R.id.textView2);
		final Button button1 = (Button) findViewById(R.id.button1);
		final Button button2 = (Button) findViewById(R.id.button2);
		txtView.setVisibility(View.VISIBLE);
		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.VISIBLE);

		AlphaAnimation in = new AlphaAnimation(0, 1);
		AlphaAnimation out = new AlphaAnimation(1, 0);
		txtView.startAnimation(in);
		in.setDuration(1200);
		in.setFillAfter(true);
		in.setStartOffset(out.getStartOffset() + 1600);
		AlphaAnimation in2 = new AlphaAnimation(0, 1);
		AlphaAnimation out2 = new AlphaAnimation(1, 0);
		button1.startAnimation(in2);
		in2.setDuration(1200);
		in2.setFillAfter(true);
		in2.setStartOffset(out2.getStartOffset() + 1600);

		AlphaAnimation in3 = new AlphaAnimation(0, 1);
		AlphaAnimation out3 = new AlphaAnimation(1, 0);
		button2.startAnimation(in3);
		in3.setDuration(1200);
		in3.setFillAfter(true);
		in3.setStartOffset(out3.getStartOffset() + 1600);

	}

	/**
	 * Answer from button1. With marker "2" present, this is a yes to the backup question: the
	 * worlds are copied and the activity exits after 3 s. Without it, the marker is created and
	 * backup() asks the backup question after 3 s.
	 */
	public void myClickHandler(View view) throws IOException {
		final TextView txtView = (TextView) findViewById(R.id.textView2);

		final Button button1 = (Button) findViewById(R.id.button1);
		final Button button2 = (Button) findViewById(R.id.button2);
		File answered = new File(Environment.getExternalStorageDirectory() + "/.MCPE World Manager/2");
		if (answered.exists()) {
			File worldsDir = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds/");
			File backupDir = new File(Environment.getExternalStorageDirectory() + "/.MCPE World Manager/backup/");
			// The copy runs on the UI thread before any animation starts, so the screen stalls
			// until it finishes; an IOException leaves this handler before the fade-out and exit.
			copyDirectory(worldsDir, backupDir);
			AlphaAnimation out = new AlphaAnimation(1, 0);
			AlphaAnimation in = new AlphaAnimation(0, 1);
			txtView.startAnimation(out);
			out.setDuration(800);
			out.setFillAfter(true);
			out.setStartOffset(in.getStartOffset() + 100);
			AlphaAnimation out2 = new AlphaAnimation(1, 0);
			AlphaAnimation in2 = new AlphaAnimation(0, 1);
			button1.startAnimation(out2);
			out2.setDuration(800);
			out2.setFillAfter(true);
			out2.setStartOffset(in2.getStartOffset() + 100);

			AlphaAnimation out3 = new AlphaAnimation(1, 0);
			AlphaAnimation in3 = new AlphaAnimation(0, 1);
			button2.startAnimation(out3);
			out3.setDuration(800);
			out3.setFillAfter(true);
			out3.setStartOffset(in3.getStartOffset() + 100);
			new CountDownTimer(3000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					exit();

				}
			}.start();
		} else {
			// Creating the marker first means the next tap on either button takes the
			// backup-answer branch.
			answered.createNewFile();
			AlphaAnimation out = new AlphaAnimation(1, 0);
			AlphaAnimation in = new AlphaAnimation(0, 1);
			txtView.startAnimation(out);
			out.setDuration(800);
			out.setFillAfter(true);
			out.setStartOffset(in.getStartOffset() + 100);
			AlphaAnimation out2 = new AlphaAnimation(1, 0);
			AlphaAnimation in2 = new AlphaAnimation(0, 1);
			button1.startAnimation(out2);
			out2.setDuration(800);
			out2.setFillAfter(true);
			out2.setStartOffset(in2.getStartOffset() + 100);
			AlphaAnimation out3 = new AlphaAnimation(1, 0);
			AlphaAnimation in3 = new AlphaAnimation(0, 1);
			button2.startAnimation(out3);
			out3.setDuration(800);
			out3.setFillAfter(true);
			out3.setStartOffset(in3.getStartOffset() + 100);
			new CountDownTimer(3000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					backup();

				}
			}.start();
		}
	}

	/**
	 * finish() only schedules this activity's teardown, so the following startActivity still runs
	 * and opens MainActivity.
	 */
	public void exit() {
		this.finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Answer from button2. With marker "2" present, this declines the backup: the views fade out
	 * and exit() runs after 3 s with no copy. Otherwise a dialog asks whether to open a store
	 * page.
	 */
	public void myClickHandler2(View view) throws IOException {
		final Button button1 = (Button) findViewById(R.id.button1);
		final Button button2 = (Button) findViewById(R.id.button2);
		final File answered = new File(Environment.getExternalStorageDirectory() + "/.MCPE World Manager/2");
		if (answered.exists()) {
			final TextView txtView = (TextView) findViewById(R.id.textView2);

			AlphaAnimation out = new AlphaAnimation(1, 0);
			AlphaAnimation in = new AlphaAnimation(0, 1);
			txtView.startAnimation(out);
			out.setDuration(800);
			out.setFillAfter(true);
			out.setStartOffset(in.getStartOffset() + 100);
			AlphaAnimation out2 = new AlphaAnimation(1, 0);
			AlphaAnimation in2 = new AlphaAnimation(0, 1);
			button1.startAnimation(out2);
			out2.setDuration(800);
			out2.setFillAfter(true);
			out2.setStartOffset(in2.getStartOffset() + 100);
			AlphaAnimation out3 = new AlphaAnimation(1, 0);
			AlphaAnimation in3 = new AlphaAnimation(0, 1);
			button2.startAnimation(out3);
			out3.setDuration(800);
			out3.setFillAfter(true);
			out3.setStartOffset(in3.getStartOffset() + 100);
			new CountDownTimer(3000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					exit();

				}

			}.start();
		} else {
			new AlertDialog.Builder(this).setTitle("Confirm")
					.setMessage(
							"Would you like to try MCPE Mod Locator? Get all your favorite MCPE maps, textures, mods, skins, and more... FOR FREE!")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Creation failures are only printed, so the dialog still
								// proceeds; the store page then opens and the prompt views are
								// left as they were.
								answered.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
									.parse("https://play.google.com/store/apps/details?id=com.example.mcpemodlocator2&hl=en")));
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Both dialog answers write marker "2", so the first prompt is not
								// treated as unanswered again.
								answered.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// "options" is written only on this No path; nothing in this class
							// reads it.
							File options = new File(Environment.getExternalStorageDirectory()
									+ "/.MCPE World Manager/options");
							try {
								options.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							final TextView txtView = (TextView) findViewById(R.id.textView2);

							AlphaAnimation out = new AlphaAnimation(1, 0);
							AlphaAnimation in = new AlphaAnimation(0, 1);
							txtView.startAnimation(out);
							out.setDuration(800);
							out.setFillAfter(true);
							out.setStartOffset(in.getStartOffset() + 100);
							AlphaAnimation out2 = new AlphaAnimation(1, 0);
							AlphaAnimation in2 = new AlphaAnimation(0, 1);
							button1.startAnimation(out2);
							out2.setDuration(800);
							out2.setFillAfter(true);
							out2.setStartOffset(in2.getStartOffset() + 100);
							AlphaAnimation out3 = new AlphaAnimation(1, 0);
							AlphaAnimation in3 = new AlphaAnimation(0, 1);
							button2.startAnimation(out3);
							out3.setDuration(800);
							out3.setFillAfter(true);
							out3.setStartOffset(in3.getStartOffset() + 100);
							new CountDownTimer(3000, 1000) {

								public void onTick(long millisUntilFinished) {

								}

								// Same ending as button1's first answer: the views fade out and
								// the backup question follows after 3 s.
								public void onFinish() {
									backup();

								}

							}.start();

						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	/**
	 * Reuses the same three views for the second question, replacing their labels. setVisibility
	 * and the new fade-in animations override the fade-outs that fillAfter left holding them
	 * transparent. The fade-in starts after 500 ms and lasts 1.2 s.
	 */
	public void backup() {
		final TextView txtView = (TextView) findViewById(R.id.textView2);
		final Button button1 = (Button) findViewById(R.id.button1);

		final Button button2 = (Button) findViewById(R.id.button2);
		txtView.setVisibility(View.VISIBLE);
		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.VISIBLE);

		txtView.setText("Would you like to backup your worlds now?");
		button1.setText("Yes");
		button2.setText("No");
		AlphaAnimation in = new AlphaAnimation(0, 1);
		AlphaAnimation out = new AlphaAnimation(1, 0);
		txtView.startAnimation(in);
		in.setDuration(1200);
		in.setFillAfter(true);
		in.setStartOffset(out.getStartOffset() + 500);
		AlphaAnimation in2 = new AlphaAnimation(0, 1);
		AlphaAnimation out2 = new AlphaAnimation(1, 0);
		button1.startAnimation(in2);
		in2.setDuration(1200);
		in2.setFillAfter(true);
		in2.setStartOffset(out2.getStartOffset() + 500);

		AlphaAnimation in3 = new AlphaAnimation(0, 1);
		AlphaAnimation out3 = new AlphaAnimation(1, 0);
		button2.startAnimation(in3);
		in3.setDuration(1200);
		in3.setFillAfter(true);
		in3.setStartOffset(out3.getStartOffset() + 500);

	}

	// Recursively copies a file or a whole directory tree.
	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		// The top-level target is made with mkdir, which creates one level only; this works for
		// the backup folder because onCreate already created its parent. Deeper levels are created
		// by the recursion before their own children are copied.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();
			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
				// Each child name from list() is resolved under both the source and the target, so
				// the tree's relative layout is mirrored.
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {
			// try-with-resources closes both streams even when read or write throws.
			// FileOutputStream truncates an existing target, so running the backup again
			// overwrites earlier copies rather than appending to them.
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation)) {
				byte[] buf = new byte[1024];
				int len;
				// With a 1024-byte buffer, read returns at least 1 byte or -1 at end of file, so
				// the loop ends exactly at end of file.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}
}
