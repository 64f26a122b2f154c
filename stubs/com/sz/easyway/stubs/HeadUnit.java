/*
 * Plays the car head unit for the app under Robolectric. The constructor registers a bonded device
 * at ADDRESS and takes both ends of the socket Robolectric makes for it. start() runs a thread
 * that waits until the app connects, sends a status frame and a mode frame, then reads frames laid
 * out as 0xAA, total length, type, payload. Each frame read is kept for takeReceived(). An EQ
 * frame (type 2) sets bass, treble, balance and fader. A KEY frame (type 1) changes the public
 * state fields, and the matching reply frames are then written from that state. A byte other than
 * 0xAA is skipped, and so is a stated length below 3.
 */
package com.sz.easyway.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sz.easyway.ewaylink.PlayerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the car stereo's head unit, a device that is not rebuilt here. It is paired with
 * Robolectric's Bluetooth adapter and speaks the app's wire protocol over the socket that
 * Robolectric gives the app: it keeps its own state, applies each KEY and EQ frame the app sends
 * and answers with the frames that show its new state, each computed from that state.
 */
public class HeadUnit implements Runnable {
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** The sources that the MODE key steps through: radio, BT, USB, SD, disc, AUX. */
	private static final int[] MODES = {4, 2, 6, 5, 7, 1};

	public boolean power = true, muted, loud, playing = true, spectrum = true;
	public int mode = 4, volume = 10, volumeMax = 30, balanceMax = 14, toneMax = 14;
	public int faderSupport = 1, toneLock = 0, bass = 7, treble = 7, balance = 7, fader = 7;
	/** Radio: the band (0 FM1 .. 4 AM2), each band's frequency, the FM and the AM presets. */
	public int band = 0;
	public final int[] frequency = {10090, 9800, 8750, 999, 531};
	public final int[][] presets = {{8750, 9010, 9800, 10090, 10430, 10800}, {531, 603, 999, 1098, 1296, 1602}};
	/** SD, USB, disc and BT: the track, their count, the track's length and the seconds played. */
	public int track = 3, trackCount = 12, trackLength = 250, played = 65;

	private final List<byte[]> received = new ArrayList<>();
	private final BluetoothSocket socket;
	private final InputStream in;
	/** What the app reads from the link. */
	public final OutputStream toApp;
	private final Thread thread = new Thread(this, "HeadUnit");

	/** Pairs the head unit with the adapter; start() lets it answer. */
	public HeadUnit() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Head unit");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Robolectric hands every caller the same socket: the app's end and this one.
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		in = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
	}

	public HeadUnit start() {
		thread.start();
		return this;
	}

	/** Ends the head unit's thread; the app's reader then sees the link end. */
	public void stop() throws InterruptedException {
		thread.interrupt();
		thread.join(5000);
	}

	/** The frames the app sent since the last call. */
	public List<byte[]> takeReceived() {
		synchronized (received) {
			List<byte[]> frames = new ArrayList<>(received);
			received.clear();
			return frames;
		}
	}

	@Override
	public void run() {
		try {
			while (!socket.isConnected()) {
				Thread.sleep(5);
			}
			sendStatus();
			sendMode();
			int b;
			while ((b = in.read()) >= 0) {
				int length = b == 0xAA ? in.read() : -1;
				if (length < 3) {
					continue;
				}
				byte[] frame = new byte[length];
				frame[0] = (byte) b;
				frame[1] = (byte) length;
				for (int n = 2; n < length; n++) {
					frame[n] = (byte) in.read();
				}
				synchronized (received) {
					received.add(frame);
				}
				apply(frame);
			}
		} catch (IOException | InterruptedException e) {
			// stopped, or the app closed the link
		}
	}

	private void apply(byte[] frame) throws IOException {
		if (frame[2] == 2 && frame.length >= 7) {
			bass = frame[3];
			treble = frame[4];
			balance = frame[5];
			fader = frame[6];
			sendStatus();
			return;
		}
		if (frame[2] != 1 || frame.length < 4) {
			return;
		}
		int code = frame[3];
		boolean radio = mode == 4, media = mode == 5 || mode == 6 || mode == 7, bt = mode == 2;
		if (code == 0x12 || code == 0x13) {
			volume = Math.max(0, Math.min(volumeMax, volume + (code == 0x12 ? 1 : -1)));
			sendStatus();
		} else if (code == PlayerConfig.CMD_LOUD) {
			loud = !loud;
			sendStatus();
		} else if (code == PlayerConfig.CMD_POWER) {
			power = !power;
			sendMode();
		} else if (code == PlayerConfig.CMD_MODE && power) {
			int i = 0;
			while (MODES[i] != mode) {
				i++;
			}
			mode = MODES[(i + 1) % MODES.length];
			sendMode();
		} else if (code == PlayerConfig.CMD_MUTE) {
			muted = !muted;
			send(0x82, muted ? 12 : 13);
		} else if (code == PlayerConfig.CMD_BAND && radio) {
			band = (band + 1) % 5;
			sendRadio();
		} else if ((code == PlayerConfig.CMD_PREV || code == PlayerConfig.CMD_NEXT) && radio) {
			frequency[band] += (code == PlayerConfig.CMD_NEXT ? 1 : -1) * (band < 3 ? 10 : 9);
			sendRadio();
		} else if (code >= PlayerConfig.CMD_NUM_1 && code <= PlayerConfig.CMD_NUM_6 && radio) {
			frequency[band] = presets[band < 3 ? 0 : 1][code - PlayerConfig.CMD_NUM_1];
			sendRadio();
		} else if ((code == PlayerConfig.CMD_PREV || code == PlayerConfig.CMD_NEXT) && (media || bt)) {
			track = Math.max(1, Math.min(trackCount, track + (code == PlayerConfig.CMD_NEXT ? 1 : -1)));
			played = 0;
			if (media) {
				sendMedia();
			} else {
				sendBluetooth();
			}
		} else if (code == PlayerConfig.CMD_PLAY_PAUSE && bt) {
			playing = !playing;
			send(0x85, playing ? 2 : 1);
		}
	}

	private void sendStatus() throws IOException {
		send(0x81, faderSupport, volumeMax, balanceMax, volume, toneLock, bass, treble, balance, fader,
				loud ? 1 : 0, toneMax);
	}

	/** The MODE frame (idle while off), then the frames of that source. */
	private void sendMode() throws IOException {
		send(0x82, power ? mode : 3);
		if (!power) {
			return;
		}
		if (mode == 4) {
			sendRadio();
		} else if (mode == 5 || mode == 6 || mode == 7) {
			sendMedia();
		} else if (mode == 2) {
			send(0x85, playing ? 2 : 1);
			sendBluetooth();
			send(0x8A, spectrum ? 1 : 0);
		}
	}

	private void sendRadio() throws IOException {
		send(0x83, band, frequency[band] >> 8, frequency[band]);
	}

	private void sendMedia() throws IOException {
		sendBytes(0x84, ByteBuffer.allocate(18).put((byte) (mode - 4))
				.put(fourBytes(trackCount, track, trackLength, played)).put((byte) 1).array());
	}

	private void sendBluetooth() throws IOException {
		sendBytes(0x86, fourBytes(trackLength, played));
		sendBytes(0x87, ("Title " + track).getBytes(StandardCharsets.UTF_8));
		sendBytes(0x88, ("Album " + track).getBytes(StandardCharsets.UTF_8));
		sendBytes(0x89, ("Song " + track).getBytes(StandardCharsets.UTF_8));
	}

	/** Each value as four bytes, most significant first. */
	private static byte[] fourBytes(int... values) {
		ByteBuffer bytes = ByteBuffer.allocate(values.length * 4);
		for (int value : values) {
			bytes.putInt(value);
		}
		return bytes.array();
	}

	private void send(int type, int... payload) throws IOException {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		sendBytes(type, bytes);
	}

	private void sendBytes(int type, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) frame.length;
		frame[2] = (byte) type;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		toApp.write(frame);
		toApp.flush();
	}
}
