/*
 * Tests the limits the jobs rest on: nothing is sent before a link, sound steps are refused or
 * clamped, some volume reports and broadcasts are ignored, odd-length frames are skipped, and
 * numbers can outgrow one byte.
 */
package com.sz.easyway.ewaylink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;

import com.sz.easyway.ewaylink.prology.R;

import org.junit.Test;

import java.util.List;

/** The rules that the jobs rest on. */
public class RulesTest extends RemoteTestBase {

	@Test
	public void keysSendNothingWhileNotConnected() throws Exception {
		// DataSink drops sends while unconnected, so these five keys are lost, not queued; after
		// connecting, only the EQ key arrives.
		for (int id : new int[] {R.id.btn_band, R.id.btn_mode, R.id.iv_play, R.id.num_1_btn, R.id.btn_power}) {
			click(id);
		}
		connect();
		click(R.id.btn_eq);
		assertKeysSent(4);
	}

	@Test
	public void toneLockAndNoFaderSupportRefuseTheirSteps() throws Exception {
		// Tone lock 1 refuses the bass and treble steps and fader support 0 refuses the fader
		// step, so all three bars stay at 7; loudness sends nothing.
		headUnit.toneLock = 1;
		headUnit.faderSupport = 0;
		connect();
		click(R.id.btn_sel);
		click(R.id.fad_next);
		click(R.id.image_loud);
		click(R.id.bas_next);
		click(R.id.tre_pre);
		idleFor(1000);
		assertEquals(7, progress(R.id.bas_progressbar));
		assertEquals(7, progress(R.id.tre_progressbar));
		assertEquals(7, progress(R.id.fad_progressbar));
		// The refused tone steps still send the values (the first try and two repeats); loud sends nothing.
		List<byte[]> frames = awaitSent(3);
		assertEquals(3, frames.size());
		for (byte[] frame : frames) {
			assertArrayEquals(new byte[] {(byte) 0xAA, 7, 2, 7, 7, 7, 7}, frame);
		}
	}

	@Test
	public void stepsStayWithinTheBounds() throws Exception {
		// With balance already at 14 and bass and fader at 0, steps past those ends change
		// nothing, while treble at 7 still rises to 8.
		headUnit.balance = 14;
		headUnit.bass = 0;
		headUnit.fader = 0;
		connect();
		click(R.id.btn_sel);
		click(R.id.bal_next);
		click(R.id.bas_pre);
		click(R.id.fad_pre);
		click(R.id.tre_next);
		assertEquals(14, progress(R.id.bal_progressbar));
		assertEquals(0, progress(R.id.bas_progressbar));
		assertEquals(0, progress(R.id.fad_progressbar));
		assertEquals(8, progress(R.id.tre_progressbar));
	}

	@Test
	public void volumeReportsAreIgnoredRightAfterAKeyOrAVolumeChange() throws Exception {
		// From volume 1, subtract reaches 0 yet the mute image stays off, and the same holds for a
		// drag to 0 made right after the head unit's report.
		headUnit.volume = 1;
		connect();
		click(R.id.iv_subtract);
		waitFor("report of 0", () -> DeviceState.getInstance().getVolume() == 0);
		assertEquals(R.drawable.unmute_btm_source, imageOf(R.id.btn_mute));
		click(R.id.iv_add);
		waitFor("report of 1", () -> DeviceState.getInstance().getVolume() == 1);
		idleFor(200);
		drag(R.id.main_time_seekbar, 0);
		waitFor("report of 0", () -> DeviceState.getInstance().getVolume() == 0);
		assertEquals(R.drawable.unmute_btm_source, imageOf(R.id.btn_mute));
	}

	@Test
	public void bluetoothTimeOfAnotherLengthIsIgnored() throws Exception {
		headUnit.mode = 2;
		connect();
		waitFor("time", () -> text(R.id.text_title_show_2).equals("01:05/04:10"));
		// A 0x86 frame of length 10 leaves the shown times alone, yet DataSink's length framing
		// keeps the following 0x85 frame readable.
		headUnit.toApp.write(new byte[] {(byte) 0xAA, 10, (byte) 0x86, 0, 0, 0, 10, 0, 0, 0});
		headUnit.toApp.write(new byte[] {(byte) 0xAA, 4, (byte) 0x85, 1});
		waitFor("the frame after it", () -> text(R.id.text_title_show_1).equals("BT paused"));
		assertEquals("01:05/04:10", text(R.id.text_title_show_2));
	}

	@Test
	public void broadcastsWithoutTheControllersTokenAreIgnored() throws Exception {
		connect();
		// A mode broadcast with no token and a power broadcast with a stale one send no keys, so
		// the only frame is the EQ key.
		activity.sendBroadcast(new Intent("com.easyway.ewaylink.mode").setPackage(activity.getPackageName()));
		activity.sendBroadcast(new Intent("com.easyway.ewaylink.power").setPackage(activity.getPackageName())
				.putExtra("com.easyway.ewaylink.command_token", "stale"));
		idleFor(10);
		click(R.id.btn_eq);
		assertKeysSent(4);
	}

	@Test
	public void mediaNumbersAboveAByteAndTimesPastAnHour() throws Exception {
		// A track count of 200 needs more than one byte, and 4000 s shows as 66:40, since 4000 =
		// 66 × 60 + 40 and minutes are not carried into hours.
		headUnit.mode = 5;
		headUnit.trackCount = 200;
		headUnit.trackLength = 4000;
		connect();
		waitFor("sd", () -> text(R.id.text_title_show_1).equals("sd Audio"));
		assertEquals("3/200   01:05/66:40", text(R.id.text_title_show_2));
	}

	private int progress(int id) {
		return ((SeekBar) view(id)).getProgress();
	}
}
