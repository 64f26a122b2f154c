/*
 * Drives the app under Robolectric as one JUnit test that main runs: it starts HeadUnit, sets up
 * RemoteActivity, then reads stdin line by line. Each line goes through command(), then settle(),
 * which interleaves main-looper idling with 20 ms sleeps so the head unit's replies get handled,
 * then follow(), which switches front between RemoteActivity and BTClientActivity. A caught
 * IllegalArgumentException, including NumberFormatException from a non-numeric N, prints "?
 * message". After every line, print() lists the visible named views, the first notification's
 * title and the frames the head unit received, in hex.
 */
package com.sz.easyway.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.easyway.ewaylink.BTClientActivity;
import com.sz.easyway.ewaylink.RemoteActivity;
import com.sz.easyway.ewaylink.view.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * The start: does the Android system's part for the app inside Robolectric, with the head-unit
 * stand-in as the paired Bluetooth device. It starts RemoteActivity, then reads commands from
 * standard input, one a line, and prints the screen after each:
 * tap ID, pick N, down ID, up ID, drag ID N, wait MS, notify NAME, shot FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
	private ActivityController<RemoteActivity> remote;
	private ActivityController<BTClientActivity> list;
	private ShadowActivity.IntentForResult pickRequest;
	private Activity front;
	private HeadUnit headUnit;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The system has been up for a while when the app starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		headUnit = new HeadUnit().start();
		remote = Robolectric.buildActivity(RemoteActivity.class).setup();
		front = remote.get();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			try {
				command(words);
				settle();
				follow();
			} catch (IllegalArgumentException e) {
				System.out.println("? " + e.getMessage());
			}
			print();
		}
		headUnit.stop();
	}

	private void command(String[] words) throws Exception {
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap":
			find(arg).performClick();
			break;
		case "pick":
			if (front != list.get()) {
				throw new IllegalArgumentException("no device list is open");
			}
			shadowOf((ListView) ((ViewGroup) front.findViewById(android.R.id.content)).getChildAt(0))
					.performItemClick(Integer.parseInt(arg));
			break;
		case "down":
		case "up":
			touch(find(arg), words[0].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
			break;
		case "drag":
			View bar = find(arg);
			if (!(bar instanceof SeekBar)) {
				throw new IllegalArgumentException(arg + " is not a seek bar");
			}
			drag((SeekBar) bar, Integer.parseInt(words[2]));
			break;
		case "wait":
			for (long left = Long.parseLong(arg); left > 0; left -= 20) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
				Thread.sleep(1);
			}
			break;
		case "notify":
			String[] names = {"mode", "prev", "play", "next", "power", "title"};
			String[] ids = {"bt_mode", "bt_prv", "bt_play", "bt_next", "bt_power", "tv_title"};
			int i = java.util.Arrays.asList(names).indexOf(arg);
			View posted = notificationView();
			if (i < 0 || posted == null) {
				throw new IllegalArgumentException("no notification button " + arg);
			}
			posted.findViewById(id(ids[i])).performClick();
			break;
		case "shot":
			View root = front.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(arg)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("wrote " + arg);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	/** A finger put down on, or lifted from, the middle of the view. */
	public static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** A finger that drags the bar's thumb to the given progress. */
	public static void drag(SeekBar bar, int progress) {
		long down = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			float at = i == 0 ? bar.getProgress() : progress;
			float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
			if (bar instanceof VerticalSeekBar) {
				y = bar.getHeight() * (1 - at / bar.getMax());
			} else {
				x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at / bar.getMax();
			}
			bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, y, 0));
		}
	}

	/** Lets the link and the main looper catch up with each other. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts what the app asked for and hands results back, as Android does. */
	private void follow() throws InterruptedException {
		ShadowActivity.IntentForResult request = shadowOf(remote.get()).getNextStartedActivityForResult();
		// Only a request with code 1 opens an activity, always BTClientActivity, and other
		// requests for a result are dropped, unlike Android, which starts the activity whatever
		// the code.
		if (request != null && request.requestCode == 1) {
			pickRequest = request;
			list = Robolectric.buildActivity(BTClientActivity.class, request.intent).setup();
			front = list.get();
		}
		if (list != null && front == list.get() && front.isFinishing()) {
			shadowOf(remote.get()).receiveResult(pickRequest.intent, shadowOf(front).getResultCode(),
					shadowOf(front).getResultIntent());
			list.pause().stop().destroy();
			front = remote.get();
			settle();
		}
		// Other started activities are only announced, and only for a home intent or
		// RemoteActivity, and are never created, where Android would start them.
		for (Intent next; (next = shadowOf(remote.get().getApplication()).getNextStartedActivity()) != null; ) {
			if (next.hasCategory(Intent.CATEGORY_HOME)) {
				System.out.println("(the home screen comes forward)");
			} else if (next.getComponent() != null
					&& next.getComponent().getClassName().equals(RemoteActivity.class.getName())) {
				System.out.println("(the remote comes forward)");
			}
		}
	}

	private int id(String name) {
		return front.getResources().getIdentifier(name, "id", front.getPackageName());
	}

	private View find(String name) {
		View v = id(name) == 0 ? null : front.findViewById(id(name));
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on the screen");
		}
		return v;
	}

	private View notificationView() {
		NotificationManager manager = (NotificationManager) front.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(manager).getAllNotifications().isEmpty()) {
			return null;
		}
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		return posted.contentView.apply(front, new FrameLayout(front));
	}

	private void print() {
		System.out.println("== " + front.getClass().getSimpleName());
		print(front.getWindow().getDecorView());
		View posted = notificationView();
		if (posted != null) {
			System.out.println("notification: " + ((TextView) posted.findViewById(id("tv_title"))).getText());
		}
		StringBuilder frames = new StringBuilder();
		for (byte[] frame : headUnit.takeReceived()) {
			frames.append(frames.length() == 0 ? "" : " |");
			for (byte b : frame) {
				frames.append(String.format(" %02X", b));
			}
		}
		System.out.println("head unit got:" + frames);
	}

	private void print(View v) {
		if (!v.isShown()) {
			return;
		}
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (name == null) {
			// a key's word or a frame
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(name + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof SeekBar) {
			System.out.println(name + ": " + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax());
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			System.out.println(name + ": image " + (res > 0 ? v.getResources().getResourceEntryName(res) : "drawn"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
