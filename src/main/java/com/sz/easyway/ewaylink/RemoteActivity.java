/*
 * Builds the panel, a DataSink bound to the main-thread handler, and the notification, then routes
 * everything through that handler. Frames read by DataSink arrive as MESSAGE_FRAME and are
 * dispatched by their type byte. The panel posts the other message codes to drive repeated volume
 * steps and the equalizer animation. A device picked in BTClientActivity comes back through
 * onActivityResult and starts the link.
 */
package com.sz.easyway.ewaylink;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sz.easyway.ewaylink.view.RemoteControlPanel;
import com.sz.easyway.util.DataSink;

import java.nio.charset.StandardCharsets;

/**
 * The remote screen: hosts the panel, the link to the head unit and the notification, and hands
 * each frame the head unit sends to the panel.
 */
public class RemoteActivity extends Activity {
	private RemoteControlPanel panel;
	private DataSink dataSink;
	private NotificationController notificationController;

	/**
	 * Created on the main thread, so every frame and every delayed step runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DataSink.MESSAGE_FRAME:
				dispatchFrame((byte[]) msg.obj);
				break;
			// Volume up or down held: one step now, the next after the poll interval.
			case 11:
				panel.volumeUp();
				sendEmptyMessageDelayed(11, panel.getPollInterval());
				break;
			case 12:
				panel.volumeDown();
				sendEmptyMessageDelayed(12, panel.getPollInterval());
				break;
			// Message 13 runs one volume step, and stepVolume posts it again until the target is
			// reached.
			case 13:
				stepVolume();
				break;
			case 14:
				panel.animateEqualizer(this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panel = new RemoteControlPanel(this);
		setContentView(panel.getRootView());
		dataSink = new DataSink(handler);
		panel.setHandler(handler);
		panel.setDataSink(dataSink);
		notificationController = new NotificationController(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK connects, so a cancelled pick leaves the current link
		// as it is; DataSink.connect stops any earlier link first.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String address = data.getStringExtra(BTClientActivity.EXTRA_DEVICE_ADDRESS);
			dataSink.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		}
	}

	public void sendCommand(int code) {
		panel.sendCommand(code);
	}

	// One volume step toward the position the bar was dragged to, then the next after the delay.
	private void stepVolume() {
		// With the volume at 10 and the bar dragged to 20, each call sends one up frame and moves
		// the stored volume by one, ten calls in all, each after getDelayMs(); JobsTest expects
		// exactly ten 0x12 keys.
		int volume = panel.getCurrentVolume();
		int target = panel.getSelectedPosition();
		if (volume == target) {
			return;
		}
		if (volume < target) {
			panel.forwardData(PlayerConfig.volumeUpPacket);
			volume++;
		} else {
			panel.forwardData(PlayerConfig.volumeDownPacket);
			volume--;
		}
		panel.setCurrentVolume(volume);
		panel.setLastVolumeChangeTime(SystemClock.elapsedRealtime());
		if (volume != target) {
			handler.sendEmptyMessageDelayed(13, panel.getDelayMs());
		}
	}

	private void dispatchFrame(byte[] frame) {
		// The type byte is masked to 0..255 because Java bytes are signed and 0x81 would otherwise
		// read as -127; DataSink never delivers frames shorter than 3 bytes, and unknown types are
		// dropped.
		switch (frame[2] & 0xFF) {
		case 0x81:
			panel.applyDeviceStatus(frame);
			break;
		case 0x82:
			panel.onSourceChanged(frame[3]);
			notificationController.setMode(frame[3]);
			break;
		case 0x83:
			panel.handleRadioInfo(frame);
			break;
		case 0x84:
			panel.handleUsbInfo(frame);
			break;
		case 0x85:
			panel.getStateText(frame);
			break;
		case 0x86:
			panel.handleBtTime(frame);
			break;
		case 0x87:
			panel.showTitle(text(frame));
			break;
		case 0x88:
			panel.showAlbumTitle(text(frame));
			break;
		case 0x89:
			panel.showSongTitle(text(frame));
			break;
		case 0x8A:
			panel.setSpectrumEnabled(frame[3] == 1);
			break;
		}
	}

	/**
	 * Decodes everything after the three header bytes as UTF-8 text.
	 */
	private static String text(byte[] frame) {
		return new String(frame, 3, frame.length - 3, StandardCharsets.UTF_8);
	}

	@Override
	protected void onDestroy() {
		// Pending messages go first so no queued step or repeat touches the panel after teardown;
		// stopping DataSink closes the socket and ends its reader thread.
		handler.removeCallbacksAndMessages(null);
		notificationController.destroy();
		dataSink.stop();
		super.onDestroy();
	}
}
