package com.sz.easyway.ewaylink;

/**
 * The last status packet of the head unit, one field per byte. Some values are read under another
 * name than they are stored: byte 3 is the fader support, byte 5 the balance/fader maximum, byte 7
 * the tone lock and byte 13 the bass/treble maximum.
 */
public class DeviceState {
	private static DeviceState instance;

	private int faderSupport = -1;
	private int trackCount = -1;
	private int balanceMax = -1;
	private int volume = -1;
	private int toneLock = -1;
	private int eqBand3 = -1;
	private int eqBand4 = -1;
	private int eqBand5 = -1;
	private int eqBand6 = -1;
	private int loudness = -1;
	private int toneMax = -1;

	public static synchronized DeviceState getInstance() {
		if (instance == null) {
			instance = new DeviceState();
		}
		return instance;
	}

	public void setPowerState(int value) {
		faderSupport = value;
	}

	public int getFaderSupport() {
		return faderSupport;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int value) {
		trackCount = value;
	}

	public int getBalanceFader() {
		return balanceMax;
	}

	public void setBalanceFader(int value) {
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

	public void setStatusByte7(int value) {
		toneLock = value;
	}

	public int getToneLock() {
		return toneLock;
	}

	public int getEqBand3() {
		return eqBand3;
	}

	public void setEqBand3(int value) {
		eqBand3 = value;
	}

	public int getEqBand4() {
		return eqBand4;
	}

	public void setEqBand4(int value) {
		eqBand4 = value;
	}

	public int getEqBand5() {
		return eqBand5;
	}

	public void setEqBand5(int value) {
		eqBand5 = value;
	}

	public int getEqBand6() {
		return eqBand6;
	}

	public void setEqBand6(int value) {
		eqBand6 = value;
	}

	public int getLoudness() {
		return loudness;
	}

	public void setLoudness(int value) {
		loudness = value;
	}

	public int getBass() {
		return toneMax;
	}

	public void setBass(int value) {
		toneMax = value;
	}

	public int getToneMax() {
		return toneMax;
	}
}
