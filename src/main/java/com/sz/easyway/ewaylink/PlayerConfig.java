/*
 * Names the key codes sent in KEY frames and holds ready-made EQ and volume frames in the layout
 * the class comment gives.
 */
package com.sz.easyway.ewaylink;

/**
 * Key codes and the frames of the head-unit protocol: byte 0 is 0xAA, byte 1 the frame's length,
 * byte 2 its type (0x01 KEY, 0x02 EQ).
 */
public class PlayerConfig {
	/**
	 * Each code becomes byte 3 of a four-byte KEY frame, so CMD_BAND goes out as 0xAA, 4, 1, 3;
	 * the tests check codes 1 to 17 against the panel's buttons.
	 */
	public static final int CMD_POWER = 1;
	public static final int CMD_MODE = 2;
	public static final int CMD_BAND = 3;
	public static final int CMD_EQ = 4;
	public static final int CMD_MUTE = 5;
	public static final int CMD_AMS = 6;
	public static final int CMD_ST = 7;
	public static final int CMD_PLAY = 8;
	/**
	 * The play/pause key and CMD_PLAY send the same code, 8.
	 */
	public static final int CMD_PLAY_PAUSE = CMD_PLAY;
	public static final int CMD_PRE = 9;
	public static final int CMD_PREV = CMD_PRE;
	public static final int CMD_NEXT = 10;
	public static final int CMD_NUM_1 = 11;
	public static final int CMD_NUM_2 = 12;
	public static final int CMD_NUM_3 = 13;
	public static final int CMD_NUM_4 = 14;
	public static final int CMD_NUM_5 = 15;
	public static final int CMD_NUM_6 = 16;
	public static final int CMD_LOUD = 17;

	/** Bass, treble, balance and fader in bytes 3 to 6. */
	public static final byte[] eqPacket = {(byte) 0xAA, 7, 2, 0, 0, 0, 0};
	/** The volume-up key. */
	public static final byte[] volumeUpPacket = {(byte) 0xAA, 4, 1, 0x12};
	/** The volume-down key. */
	public static final byte[] volumeDownPacket = {(byte) 0xAA, 4, 1, 0x13};
}
