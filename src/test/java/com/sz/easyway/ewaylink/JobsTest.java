/*
 * Drives RemoteActivity end to end against a HeadUnit through DataSink, one test per user-facing
 * job. Each test clicks, touches or drags views, then checks the frames the head unit received and
 * what the screen shows after the head unit answers. Most tests call connect() first. Answers
 * arrive from the link's thread, so waitFor polls the main looper, while idleFor advances the
 * clock for delayed steps.
 */
package com.sz.easyway.ewaylink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.easyway.ewaylink.prology.R;
import com.sz.easyway.ewaylink.view.MusicDanceView;
import com.sz.easyway.util.DataSink;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** One test a job of the remote, from the screen to the head unit and back. */
public class JobsTest extends RemoteTestBase {

	/**
	 * Needs no link: the main layout starts shown and the sound settings hidden, and the quit
	 * button starts the home screen.
	 */
	@Test
	public void startShowsTheRemoteAndQuitGoesHome() {
		assertEquals(View.VISIBLE, view(R.id.layout_main).getVisibility());
		assertEquals(View.GONE, view(R.id.sel_layout).getVisibility());
		click(R.id.btn_quit);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * After connecting, the head unit's first mode and status frames set the title to RADIO and
	 * the volume bar to 10 of a maximum of 30.
	 */
	@Test
	public void connectLinksToThePickedDevice() throws Exception {
		connect();
		assertEquals("RADIO", text(R.id.btn_title));
		SeekBar volume = (SeekBar) view(R.id.main_time_seekbar);
		assertEquals(10, volume.getProgress());
		assertEquals(30, volume.getMax());
	}

	@Test
	public void keysSendTheirFrames() throws Exception {
		connect();
		// Each id pairs with the code in the same place below: band 3, EQ 4, mute 5, AMS 6, ST 7,
		// mode 2, both power buttons 1, play 8, previous 9, next 10, presets 11 to 16 and loudness
		// 17.
		int[] ids = {R.id.btn_band, R.id.btn_eq, R.id.btn_mute, R.id.btn_ams, R.id.btn_st, R.id.btn_mode,
				R.id.btn_power, R.id.bt_power, R.id.iv_play, R.id.iv_pre, R.id.iv_next, R.id.num_1_btn,
				R.id.num_2_btn, R.id.num_3_btn, R.id.num_4_btn, R.id.num_5_btn, R.id.num_6_btn, R.id.image_loud};
		for (int id : ids) {
			click(id);
		}
		assertKeysSent(3, 4, 5, 6, 7, 2, 1, 1, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);
	}

	/**
	 * Dragging from 10 to 20 makes stepVolume send ten single up keys, and idleFor(2000) gives
	 * them time to run; each add or subtract click then sends one key and moves the bar by one.
	 */
	@Test
	public void volumeStepsHoldsAndFollowsTheBar() throws Exception {
		connect();
		SeekBar volume = (SeekBar) view(R.id.main_time_seekbar);
		drag(R.id.main_time_seekbar, 20);
		assertEquals(20, volume.getProgress());
		idleFor(2000);
		assertKeysSent(0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12, 0x12);
		waitFor("head unit at 20", () -> headUnit.volume == 20);
		click(R.id.iv_add);
		assertEquals(21, volume.getProgress());
		click(R.id.iv_subtract);
		assertEquals(20, volume.getProgress());
		assertKeysSent(0x12, 0x13);
		// Held for 1.1 s: steps at 500, 800 and 1100 ms, and the release is a click too.
		touch(R.id.iv_add, MotionEvent.ACTION_DOWN);
		// From 20, the three held steps and the release click give four up keys and leave the bar
		// at 24.
		idleFor(1100);
		touch(R.id.iv_add, MotionEvent.ACTION_UP);
		idleFor(1000);
		assertKeysSent(0x12, 0x12, 0x12, 0x12);
		assertEquals(24, volume.getProgress());
	}

	/**
	 * From the head unit's 7s, one step each sets bass 8, treble 6, balance 8 and fader 6, which
	 * the first EQ frame after OK carries in bytes 3 to 6; reset brings all four back to 7.
	 */
	@Test
	public void soundSettingsStepResetAndSend() throws Exception {
		connect();
		click(R.id.btn_sel);
		assertEquals(View.VISIBLE, view(R.id.sel_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_main).getVisibility());
		click(R.id.bas_next);
		click(R.id.tre_pre);
		click(R.id.bal_next);
		click(R.id.fad_pre);
		click(R.id.sel_ok);
		assertEquals(View.VISIBLE, view(R.id.layout_main).getVisibility());
		idleFor(1000);
		List<byte[]> frames = awaitSent(4);
		assertArrayEquals(new byte[] {(byte) 0xAA, 7, 2, 8, 6, 8, 6}, frames.get(0));
		waitFor("head unit EQ", () -> headUnit.bass == 8 && headUnit.fader == 6);

		click(R.id.btn_sel);
		click(R.id.sel_reset);
		click(R.id.sel_exit);
		assertEquals(View.GONE, view(R.id.sel_layout).getVisibility());
		idleFor(1000);
		frames = awaitSent(4);
		assertArrayEquals(new byte[] {(byte) 0xAA, 7, 2, 7, 7, 7, 7}, frames.get(0));

		// Dragging a bar from 7 to 14: the frame closes a third of the gap each time, at least 1.
		click(R.id.btn_sel);
		idleFor(100);
		drag(R.id.bas_progressbar, 14);
		idleFor(1000);
		frames = awaitSent(9);
		// Traced from 7 to 14: a gap of 7 gives 7/3 = 2, so 9; gaps of 5, 4 and 3 give 1 each, so
		// 10, 11, 12; gaps of 2 and 1 fall below 1 and are raised to it, so 13 and 14; then 14
		// repeats.
		int[] bass = {9, 10, 11, 12, 13, 14, 14, 14, 14};
		for (int i = 0; i < bass.length; i++) {
			assertEquals(bass[i], frames.get(i)[3]);
		}
	}

	/**
	 * The status values are set before connecting: volume 0 shows the mute image, bass 3 and a
	 * balance max of 20 reach their bars, and the treble bar takes a tone max of 14.
	 */
	@Test
	public void statusSetsTheScreen() throws Exception {
		headUnit.volume = 0;
		headUnit.faderSupport = 0;
		headUnit.loud = true;
		headUnit.bass = 3;
		headUnit.balanceMax = 20;
		connect();
		SeekBar volume = (SeekBar) view(R.id.main_time_seekbar);
		assertEquals(0, volume.getProgress());
		assertEquals(R.drawable.mute_btm_source, imageOf(R.id.btn_mute));
		assertEquals(3, ((SeekBar) view(R.id.bas_progressbar)).getProgress());
		assertEquals(14, ((SeekBar) view(R.id.tre_progressbar)).getMax());
		assertEquals(20, ((SeekBar) view(R.id.bal_progressbar)).getMax());
		assertTrue(((ImageView) view(R.id.bas_graduation)).getDrawable() != null);
		assertTrue(((ImageView) view(R.id.fad_graduation)).getDrawable() != null);
		// No fader support: the fader bar gives way to its image, and loudness shows off.
		assertEquals(View.GONE, view(R.id.fad_progressbar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.fad_graduation_image).getVisibility());
		assertEquals(R.drawable.loud_null, imageOf(R.id.image_loud));
		// Loudness on: bass and treble give way to their images.
		assertEquals(View.GONE, view(R.id.bas_progressbar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tre_graduation_image).getVisibility());
		// A tone max of 1 after 14 draws the graduation at its fallback scale.
		headUnit.toneMax = 1;
		// The wait passes only once a status frame that arrives after this key carries the new
		// tone max of 1.
		click(R.id.iv_add);
		waitFor("tone max 1", () -> ((SeekBar) view(R.id.tre_progressbar)).getMax() == 1);
	}

	/**
	 * The mode key moves the head unit from RADIO to BT, and its mode frame updates both the title
	 * and the notification; each mute click flips the button background between the two mute
	 * drawables.
	 */
	@Test
	public void modeSetsTitleNotificationAndMute() throws Exception {
		connect();
		click(R.id.btn_mode);
		waitFor("BT", () -> text(R.id.btn_title).equals("BT"));
		assertEquals("BT", notificationTitle());
		click(R.id.btn_mute);
		waitFor("muted", () -> shadowOf(view(R.id.btn_mute).getBackground()).getCreatedFromResId()
				== R.drawable.mute_btm_source);
		click(R.id.btn_mute);
		waitFor("unmuted", () -> shadowOf(view(R.id.btn_mute).getBackground()).getCreatedFromResId()
				== R.drawable.unmute_btm_source);
	}

	/**
	 * Three band clicks go from FM1 through FM2 and one more band to AM1; on AM the next key moves
	 * 999 to 1008, and preset 1 recalls 531.
	 */
	@Test
	public void radioShowsBandAndFrequency() throws Exception {
		connect();
		waitFor("FM1", () -> text(R.id.text_title_show_1).equals("FM1  100.9"));
		click(R.id.btn_band);
		waitFor("FM2", () -> text(R.id.text_title_show_1).equals("FM2  98.0"));
		click(R.id.btn_band);
		click(R.id.btn_band);
		waitFor("AM1", () -> text(R.id.text_title_show_1).equals("AM1  999"));
		click(R.id.iv_next);
		waitFor("AM1 next", () -> text(R.id.text_title_show_1).equals("AM1  1008"));
		click(R.id.num_1_btn);
		waitFor("AM1 preset", () -> text(R.id.text_title_show_1).equals("AM1  531"));
	}

	/**
	 * In mode 6 the second line reads track/count, three spaces, then elapsed/length as mm:ss; the
	 * next key moves to track 4 and resets the elapsed time to 00:00.
	 */
	@Test
	public void mediaShowsSourceTrackAndTimes() throws Exception {
		headUnit.mode = 6;
		connect();
		waitFor("usb", () -> text(R.id.text_title_show_1).equals("usb Audio"));
		assertEquals("3/12   01:05/04:10", text(R.id.text_title_show_2));
		click(R.id.iv_next);
		waitFor("next track", () -> text(R.id.text_title_show_2).equals("4/12   00:00/04:10"));
	}

	@Test
	public void bluetoothShowsStateAndTime() throws Exception {
		headUnit.mode = 2;
		connect();
		waitFor("playing", () -> text(R.id.text_title_show_1).equals("BT playing"));
		assertEquals("01:05/04:10", text(R.id.text_title_show_2));
		click(R.id.iv_play);
		waitFor("paused", () -> text(R.id.text_title_show_1).equals("BT paused"));
	}

	/**
	 * The info block stays invisible until a title arrives; the expected placement is Song in
	 * tvsong, Title in tvalbum and Album in tvartist.
	 */
	@Test
	public void titlesShowTheInfoBlock() throws Exception {
		assertEquals(View.INVISIBLE, view(R.id.layout_id3).getVisibility());
		headUnit.mode = 2;
		connect();
		waitFor("song", () -> text(R.id.tvsong).equals("Song 3"));
		assertEquals("Title 3", text(R.id.tvalbum));
		assertEquals("Album 3", text(R.id.tvartist));
		assertEquals(View.VISIBLE, view(R.id.layout_id3).getVisibility());
	}

	/**
	 * The spectrum takes the volume divided by 4, so 10 gives 2.5 and 11 gives 2.75. The power key
	 * turns it off and on, and refreshing() shows the redraw loop stopped while off and after the
	 * activity is destroyed.
	 */
	@Test
	public void spectrumSwitchesAndFollowsTheVolume() throws Exception {
		headUnit.mode = 2;
		connect();
		MusicDanceView spectrum = (MusicDanceView) view(R.id.frequency_spectrum);
		waitFor("spectrum on", spectrum::getSpectrumSwitch);
		assertEquals(10 / 4.0, spectrum.getVolume(), 0);
		click(R.id.iv_add);
		assertEquals(11 / 4.0, spectrum.getVolume(), 0);
		// Narrower than 80 px, the bars are 1 px wide and still draw.
		spectrum.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
		spectrum.draw(new Canvas(Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888)));
		click(R.id.btn_power);
		waitFor("spectrum off", () -> !spectrum.getSpectrumSwitch());
		// The refresh loop runs only while the switch is on and the view is on screen.
		click(R.id.iv_add);
		assertFalse(refreshing(spectrum));
		click(R.id.btn_power);
		waitFor("spectrum on again", () -> refreshing(spectrum));
		controller.pause().stop().destroy();
		assertFalse(refreshing(spectrum));
	}

	/**
	 * Reads the private refreshHandler by reflection and treats a pending message 0 as a running
	 * loop, so renaming that field or message code in MusicDanceView breaks this check.
	 */
	private boolean refreshing(MusicDanceView spectrum) {
		try {
			Field handler = MusicDanceView.class.getDeclaredField("refreshHandler");
			handler.setAccessible(true);
			return ((Handler) handler.get(spectrum)).hasMessages(0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The notification buttons send mode, previous, play, next and power as keys 2, 9, 8, 10 and
	 * 1; its title reopens RemoteActivity, and destroying the activity leaves no notification.
	 */
	@Test
	public void notificationButtonsSendKeysAndLeavingCancelsIt() throws Exception {
		connect();
		View notification = notificationView();
		for (int id : new int[] {R.id.bt_mode, R.id.bt_prv, R.id.bt_play, R.id.bt_next, R.id.bt_power}) {
			notification.findViewById(id).performClick();
			idleFor(10);
		}
		assertKeysSent(2, 9, 8, 10, 1);
		notification.findViewById(R.id.tv_title).performClick();
		assertEquals(RemoteActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	/**
	 * Needs no link: pressing each key shows its own highlight behind the round control, and
	 * releasing returns it to background0.
	 */
	@Test
	public void touchLightsTheRoundBackground() {
		int[][] pressed = {{R.id.btn_band, R.drawable.background1}, {R.id.iv_pre, R.drawable.background2},
				{R.id.iv_next, R.drawable.background3}, {R.id.btn_mode, R.drawable.background4},
				{R.id.iv_play, R.drawable.background5}};
		for (int[] key : pressed) {
			touch(key[0], MotionEvent.ACTION_DOWN);
			assertEquals(key[1], imageOf(R.id.round_background));
			touch(key[0], MotionEvent.ACTION_UP);
			assertEquals(R.drawable.background0, imageOf(R.id.round_background));
		}
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private View notificationView() {
		// Inflates the first notification's RemoteViews into a throwaway parent so its buttons and
		// title can be clicked or read like ordinary views.
		return notifications().getAllNotifications().get(0).contentView.apply(activity, new FrameLayout(activity));
	}

	private String notificationTitle() {
		return ((TextView) notificationView().findViewById(R.id.tv_title)).getText().toString();
	}
}
