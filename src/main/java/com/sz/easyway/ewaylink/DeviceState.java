/*
 * Keeps the head unit's latest status values in one lazily created, process-wide instance, written
 * field by field through setters and read back through getters by anyone who calls getInstance().
 * Every field starts at -1 until its setter first runs.
 */
package com.sz.easyway.ewaylink;

/**
 * The last status packet of the head unit, one field per byte.
 */
public class DeviceState {
	/**
	 * Lives as long as the process; RemoteTestBase clears it by reflection through this exact
	 * field name, so renaming it breaks every test.
	 */
	private static DeviceState instance;

	/**
	 * RulesTest expects a head unit that reports 0 here to have its fader steps refused and its
	 * fader bar hidden.
	 */
	private int faderSupport = -1;
	private int volumeMax = -1;
	private int balanceMax = -1;
	private int volume = -1;
	private int toneLock = -1;
	private int bass = -1;
	private int treble = -1;
	private int balance = -1;
	private int fader = -1;
	private int loudness = -1;
	private int toneMax = -1;

	public static synchronized DeviceState getInstance() {
		if (instance == null) {
			instance = new DeviceState();
		}
		return instance;
	}

	public void setFaderSupport(int value) {
		faderSupport = value;
	}

	public int getFaderSupport() {
		return faderSupport;
	}

	public int getVolumeMax() {
		return volumeMax;
	}

	public void setVolumeMax(int value) {
		volumeMax = value;
	}

	public void setBalanceMax(int value) {
		balanceMax = value;
	}

	public int getBalanceMax() {
		return balanceMax;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int value) {
		volume = value;
	}

	public void setToneLock(int value) {
		toneLock = value;
	}

	public int getToneLock() {
		return toneLock;
	}

	public int getBass() {
		return bass;
	}

	public void setBass(int value) {
		bass = value;
	}

	public int getTreble() {
		return treble;
	}

	public void setTreble(int value) {
		treble = value;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int value) {
		balance = value;
	}

	public int getFader() {
		return fader;
	}

	public void setFader(int value) {
		fader = value;
	}

	public int getLoudness() {
		return loudness;
	}

	public void setLoudness(int value) {
		loudness = value;
	}

	public void setToneMax(int value) {
		toneMax = value;
	}

	public int getToneMax() {
		return toneMax;
	}
}
