/*
 * Gives every test a fresh RemoteActivity, a new HeadUnit and helpers that act as a user would.
 * connect() goes through the settings button and the device list, and waitFor() and idleFor() run
 * the main looper. awaitSent() and assertKeysSent() collect what the head unit received, and the
 * head unit is stopped after each test.
 */
package com.sz.easyway.ewaylink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.easyway.ewaylink.prology.R;
import com.sz.easyway.stubs.HeadUnit;
import com.sz.easyway.stubs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts RemoteActivity beside a paired head-unit stand-in; connect() links them as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class RemoteTestBase {
	protected HeadUnit headUnit;
	protected ActivityController<RemoteActivity> controller;
	protected RemoteActivity activity;
	private final List<byte[]> sent = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		// DeviceState is one per process: each test starts as a new process would.
		Field instance = DeviceState.class.getDeclaredField("instance");
		// Clearing the singleton's field makes getInstance() build a fresh DeviceState, so status
		// left over from an earlier test cannot satisfy this test's waits.
		instance.setAccessible(true);
		instance.set(null, null);
		// The system has been up for a while when the app starts.
		idleFor(3000);
		headUnit = new HeadUnit();
		// setup() runs the activity through create, start and resume, so the panel and DataSink
		// exist before any click.
		controller = Robolectric.buildActivity(RemoteActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopHeadUnit() throws Exception {
		headUnit.stop();
	}

	/** The settings button, the paired device picked from the list, its address handed back. */
	protected void connect() throws Exception {
		click(R.id.btn_setting);
		// The settings button starts the device picker for a result; its intent is replayed into a
		// BTClientActivity whose first row must be the paired head unit in the
		// name-newline-address form.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		BTClientActivity list = Robolectric.buildActivity(BTClientActivity.class, pick).setup().get();
		ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Head unit\n" + HeadUnit.ADDRESS, rows.getItemAtPosition(0));
		shadowOf(rows).performItemClick(0);
		assertTrue(list.isFinishing());
		// Handing the picker's result back calls onActivityResult, which starts DataSink
		// connecting to the picked address.
		shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		headUnit.start();
		// Connected here means the mode frame has set a title and a status frame has stored the
		// head unit's tone max.
		waitFor("status and mode", () -> text(R.id.btn_title).length() > 0
				&& DeviceState.getInstance().getToneMax() == headUnit.toneMax);
	}

	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Frames reach the main looper from DataSink's thread, so each pass runs the looper
			// before testing; the short sleep gives that thread time to read more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	protected void idleFor(long ms) {
		// Advances the main looper's clock and runs the delayed messages that fall due, such as
		// volume steps; it does not wait for other threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the head unit to have received this many frames since the last call, and returns them. */
	protected List<byte[]> awaitSent(int count) throws InterruptedException {
		// Frames pile up across polls and are all returned, so more than count can come back;
		// assertKeysSent then fails on the extra ones.
		waitFor(count + " frames sent", () -> {
			sent.addAll(headUnit.takeReceived());
			return sent.size() >= count;
		});
		List<byte[]> frames = new ArrayList<>(sent);
		sent.clear();
		return frames;
	}

	/** Asserts that the head unit received exactly these KEY frames, in this order. */
	protected void assertKeysSent(int... codes) throws InterruptedException {
		List<byte[]> frames = awaitSent(codes.length);
		assertEquals(codes.length, frames.size());
		for (int i = 0; i < codes.length; i++) {
			assertArrayEquals(new byte[] {(byte) 0xAA, 4, 1, (byte) codes[i]}, frames.get(i));
		}
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected int imageOf(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	protected void touch(int id, int action) {
		Host.touch(view(id), action);
	}

	protected void drag(int id, int progress) {
		Host.drag((SeekBar) view(id), progress);
	}
}
