/*
 * Links to the head unit over an RFCOMM socket. connect() stops any earlier link and starts one
 * reader thread, which opens the socket, publishes the output stream, then loops reading frames
 * and posting each one to the handler. send() writes on the caller's thread and is dropped unless
 * the state is STATE_CONNECTED; stop() closes the socket to end the reader.
 */
package com.sz.easyway.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.sz.easyway.util.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth SPP link to the head unit. A background thread connects, then reads the stream
 * frame by frame (0xAA, the frame's length, then the rest) and hands each whole frame to the
 * handler as message MESSAGE_FRAME. Frames are sent only while connected.
 */
public class DataSink {
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int MESSAGE_FRAME = 1;
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler handler;
	private volatile int state = STATE_NONE;
	private BluetoothSocket socket;
	private OutputStream out;
	private Thread thread;

	public DataSink(Handler handler) {
		this.handler = handler;
	}

	public int getState() {
		return state;
	}

	public synchronized void connect(final BluetoothDevice device) {
		stop();
		state = STATE_CONNECTING;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				readFrames(device);
			}
		}, "DataSink");
		thread.start();
	}

	private void readFrames(BluetoothDevice device) {
		try {
			BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Kept under the lock so a stop() from another thread can close the socket while
			// connect() below is still blocked.
			synchronized (this) {
				socket = s;
			}
			s.connect();
			InputStream in = s.getInputStream();
			out = s.getOutputStream();
			// Set only after out is assigned, so a send() that passes its state check always finds
			// a stream.
			state = STATE_CONNECTED;
			AppLog.log("DataSink", "connected to " + device.getAddress());
			int b;
			while ((b = in.read()) >= 0) {
				if (b != 0xAA) {
					continue;
				}
				// The length byte counts the whole frame, header included: 0xAA, 4, 0x85, 1 gives
				// a four-byte frame with two bytes left to read. Lengths under 3 are skipped, and
				// so is -1 at the end of the stream, after which the next read ends the loop.
				int length = in.read();
				if (length < 3) {
					continue;
				}
				byte[] frame = new byte[length];
				frame[0] = (byte) b;
				frame[1] = (byte) length;
				// A read may return fewer bytes than asked for, so this loops until the frame is
				// full.
				for (int n = 2, r; n < length; n += r) {
					r = in.read(frame, n, length - n);
					if (r < 0) {
						throw new IOException("stream ended inside a frame");
					}
				}
				handler.obtainMessage(MESSAGE_FRAME, frame).sendToTarget();
			}
		} catch (IOException e) {
			AppLog.log("DataSink", "link ended: " + e);
		}
		synchronized (this) {
			// A thread replaced by a later connect() or cleared by stop() leaves the state alone
			// and so cannot reset a newer link.
			if (thread == Thread.currentThread()) {
				state = STATE_NONE;
			}
		}
	}

	public void send(byte[] data) {
		if (state != STATE_CONNECTED) {
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			AppLog.log("DataSink", "send failed: " + e);
		}
	}

	public synchronized void stop() {
		state = STATE_NONE;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				AppLog.log("DataSink", "close failed: " + e);
			}
			socket = null;
		}
		if (thread != null) {
			// Wakes a read that the closed socket leaves waiting.
			thread.interrupt();
			thread = null;
		}
	}
}
