/*
 * An Android remote-control screen that binds the buttons and seek bars of one layout to shared
 * listeners. It turns taps into device commands through sendCommand and shows state pushed back
 * through the setter overrides, in the bars, graduation bitmaps, title lines and spectrum view.
 * Clicks on setting and quit work in any state, while every other click is dropped unless dataSink
 * reports STATE_CONNECTED. Touch and seek listeners post numbered messages to the shared handler
 * and write pollInterval, delayMs and selectedPosition for it to read. initLayouts must run before
 * any setter, because every view field starts out null and graduationMaker is created there.
 */
package com.sz.easyway.ewaylink.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sz.easyway.ewaylink.PlayerConfig;
import com.sz.easyway.ewaylink.prology.R;
import com.sz.easyway.util.DataSink;
import com.sz.easyway.util.log.AppLog;

public class RemoteControlPanel extends BaseRemoterView {

	TextView titleView;

	/**
	 * Built once in initLayouts. setToneMax and setBalanceMax use it to render a tick-mark bitmap
	 * sized to the max they are given.
	 */
	private GraduationDrawer graduationMaker;

	private ImageView bandButton = null;
	private ImageView eqButton = null;

	private ImageView quitButton = null;

	private ImageView modeButton = null;
	private ImageView muteButton = null;
	private ImageView powerButton = null;
	private Button powerTextButton = null;

	private ImageView selButton = null;
	private ImageView settingButton = null;

	private ImageView addButton = null;
	private ImageView nextButton = null;
	private ImageView playButton = null;
	private ImageView preButton = null;
	private ImageView subtractButton = null;

	private ImageView exitButton = null;
	private Button okButton = null;
	private Button resetButton = null;

	private ImageView bassNextButton = null;
	private ImageView bassPreButton = null;
	private ImageView trebleNextButton = null;
	private ImageView treblePreButton = null;
	private ImageView balanceNextButton = null;
	private ImageView balancePreButton = null;
	private ImageView faderNextButton = null;
	private ImageView faderPreButton = null;

	private VerticalSeekBar bassSeekBar = null;
	private VerticalSeekBar trebleSeekBar = null;
	private VerticalSeekBar balanceSeekBar = null;
	private VerticalSeekBar faderSeekBar = null;
	private SeekBar volumeSeekBar = null;

	/**
	 * Clicking it sends CMD_LOUD only when fader support is 1. setFaderUnsupported switches its
	 * image between loud_null and loud_image_source.
	 */
	private ImageView loudImage = null;
	private TextView titleLine1 = null;
	private TextView titleLine2 = null;

	private ImageView faderGraduation = null;
	private ImageView balanceGraduation = null;
	private ImageView bassGraduation = null;
	private ImageView trebleGraduation = null;

	/**
	 * Static images that take the place of the bass, treble or fader bar: bass and treble when
	 * loudness is enabled, fader when the fader is unsupported.
	 */
	private ImageView bassGraduationImage = null;
	private ImageView trebleGraduationImage = null;
	private ImageView faderGraduationImage = null;

	/**
	 * On touch down it shows one of five background images, one for each round-pad button pressed.
	 * Any touch up resets it to background0.
	 */
	private ImageView roundBackground = null;
	private MusicDanceView spectrumView = null;

	/**
	 * One listener serves every clickable view and branches on the view id, so a new button needs
	 * both a case here and a registration in bindViews.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.i("on click :" + v.getId());
			if (v.getId() == R.id.btn_setting) {
				openBtClient();
			} else if (v.getId() == R.id.btn_quit) {
				// Quit sends a HOME intent and does not finish the activity. btn_quit has no case
				// in the switch below, so control then reaches the connection check and does
				// nothing more.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				activity.startActivity(i);
			}

			// Key commands are only handled while connected
			if (dataSink == null || dataSink.getState() != DataSink.STATE_CONNECTED) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_band:
				sendCommand(PlayerConfig.CMD_BAND);
				break;
			case R.id.btn_eq:
				sendCommand(PlayerConfig.CMD_EQ);
				break;
			case R.id.btn_mute:
				sendCommand(PlayerConfig.CMD_MUTE);
				break;
			case R.id.btn_ams:
				sendCommand(PlayerConfig.CMD_AMS);
				break;
			case R.id.btn_st:
				sendCommand(PlayerConfig.CMD_ST);
				break;
			case R.id.btn_mode:
				sendCommand(PlayerConfig.CMD_MODE);
				break;
			case R.id.btn_sel:
				// Opens the settings panel by passing false. sel_exit and sel_ok return to the
				// main layout by passing true.
				showMainLayout(false);
				break;
			case R.id.btn_power:
			case R.id.bt_power:
				sendCommand(PlayerConfig.CMD_POWER);
				break;
			case R.id.iv_add:
				volumeUp();
				break;
			case R.id.iv_next:
				sendCommand(PlayerConfig.CMD_NEXT);
				break;
			case R.id.iv_play:
				sendCommand(PlayerConfig.CMD_PLAY);
				break;
			case R.id.iv_pre:
				sendCommand(PlayerConfig.CMD_PRE);
				break;
			case R.id.iv_subtract:
				volumeDown();
				break;
			case R.id.num_1_btn:
				sendCommand(PlayerConfig.CMD_NUM_1);
				break;
			case R.id.num_2_btn:
				sendCommand(PlayerConfig.CMD_NUM_2);
				break;
			case R.id.num_3_btn:
				sendCommand(PlayerConfig.CMD_NUM_3);
				break;
			case R.id.num_4_btn:
				sendCommand(PlayerConfig.CMD_NUM_4);
				break;
			case R.id.num_5_btn:
				sendCommand(PlayerConfig.CMD_NUM_5);
				break;
			case R.id.num_6_btn:
				sendCommand(PlayerConfig.CMD_NUM_6);
				break;
			case R.id.image_loud:
				if (deviceState.getFaderSupport() == 1) {
					sendCommand(PlayerConfig.CMD_LOUD);
				}
				break;
			case R.id.sel_exit:
				showMainLayout(true);
				break;
			case R.id.bas_next:
				// Tone steps move only while tone lock is 0, and stay within 0 to getToneMax().
				// sendSelectMessage runs even when the bar did not move: with progress 14 and
				// toneMax 14, a next click leaves 14 but still sends.
				if (deviceState.getToneLock() == 0
						&& bassSeekBar.getProgress() < deviceState.getToneMax()) {
					bassSeekBar.setProgress(bassSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.bas_pre:
				if (deviceState.getToneLock() == 0 && bassSeekBar.getProgress() > 0) {
					bassSeekBar.setProgress(bassSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			case R.id.tre_next:
				if (deviceState.getToneLock() == 0
						&& trebleSeekBar.getProgress() < deviceState.getToneMax()) {
					trebleSeekBar.setProgress(trebleSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.tre_pre:
				if (deviceState.getToneLock() == 0 && trebleSeekBar.getProgress() > 0) {
					trebleSeekBar.setProgress(trebleSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			// Balance and fader are bounded by getBalanceMax(), which is also the max given to
			// both bars in setBalanceMax.
			case R.id.bal_next:
				// Unlike bass and treble, balance ignores the tone lock and always steps within 0
				// to getBalanceMax().
				if (balanceSeekBar.getProgress() < deviceState.getBalanceMax()) {
					balanceSeekBar.setProgress(balanceSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.bal_pre:
				if (balanceSeekBar.getProgress() > 0) {
					balanceSeekBar.setProgress(balanceSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			case R.id.fad_next:
				// When fader support is not 1, neither fader button moves the bar or sends
				// anything.
				if (deviceState.getFaderSupport() == 1) {
					if (faderSeekBar.getProgress() < deviceState.getBalanceMax()) {
						faderSeekBar.setProgress(faderSeekBar.getProgress() + 1);
					}
					sendSelectMessage();
				}
				break;
			case R.id.fad_pre:
				if (deviceState.getFaderSupport() == 1) {
					if (faderSeekBar.getProgress() > 0) {
						faderSeekBar.setProgress(faderSeekBar.getProgress() - 1);
					}
					sendSelectMessage();
				}
				break;
			case R.id.sel_reset:
				// Centers each bar on the integer half of its own max, so a max of 14 gives 7 and
				// a max of 15 also gives 7. All four values are then sent together.
				bassSeekBar.setProgress(bassSeekBar.getMax() / 2);
				trebleSeekBar.setProgress(trebleSeekBar.getMax() / 2);
				balanceSeekBar.setProgress(balanceSeekBar.getMax() / 2);
				faderSeekBar.setProgress(faderSeekBar.getMax() / 2);
				sendSelectMessage();
				break;
			case R.id.sel_ok:
				// Sends the current values before leaving the panel. sel_exit leaves without
				// sending.
				sendSelectMessage();
				showMainLayout(true);
				break;
			}
		}
	};
	/**
	 * Returning false leaves the long press unconsumed, so the normal click still fires when the
	 * finger lifts.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * Always returns false, so the touched view still runs its own click handling and
	 * clickListener still fires after this.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.btn_band:
					roundBackground
							.setImageResource(R.drawable.background1);
					break;
				case R.id.iv_pre:
					roundBackground
							.setImageResource(R.drawable.background2);
					break;
				case R.id.iv_next:
					roundBackground
							.setImageResource(R.drawable.background3);
					break;
				case R.id.btn_mode:
					roundBackground
							.setImageResource(R.drawable.background4);
					break;
				case R.id.iv_play:
					roundBackground
							.setImageResource(R.drawable.background5);
					break;
				case R.id.iv_subtract:
					AppLog.i("vol sub down");
					// A press on subtract schedules message 12 after 500 ms and sets pollInterval
					// to 300. Releasing removes messages 11 and 12, so a tap shorter than 500 ms
					// cancels the message and only the click's volumeDown takes effect.
					handler.removeMessages(12);
					handler.sendEmptyMessageDelayed(12, 500);
					pollInterval = 300;
					break;
				case R.id.iv_add:
					AppLog.i("vol add down");
					// Same scheme as subtract, but with message 11 for the add button.
					handler.removeMessages(11);
					handler.sendEmptyMessageDelayed(11, 500);
					pollInterval = 300;
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Every ACTION_UP resets the background, including for buttons that never changed
				// it, such as add and subtract.
				roundBackground
						.setImageResource(R.drawable.background0);
				switch (v.getId()) {
				case R.id.iv_add:
				case R.id.iv_subtract:
					AppLog.i("vol sub ADD UP");
					handler.removeMessages(12);
					handler.removeMessages(11);
					break;
				}
				break;
			default:
				break;

			}
			return false;
		}
	};

	/**
	 * Listens only to the volume bar. Drags made by the user set delayMs to 150, and lifting the
	 * finger sets it to 100.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			delayMs = 100;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress set from code, such as by setVolumeLevel or setVolumeProgress, is ignored
			// here, so incoming device values are not sent back.
			if (fromUser && dataSink != null) {
				selectedPosition = progress;
				// Posts message 13 only when none is already queued, so a fast drag leaves at most
				// one pending message. selectedPosition always holds the latest progress for that
				// message to read.
				if (!handler.hasMessages(13)) {
					handler.removeMessages(13);
					handler.sendEmptyMessage(13);
				}
				delayMs = 150;
			}
		}
	};

	private VerticalSeekBar.OnSeekBarChangeVerticalListener verticalSeekListener = new VerticalSeekBar.OnSeekBarChangeVerticalListener() {
		@Override
		public void onSeekBarChange(VerticalSeekBar v, int progress) {
			AppLog.d("onSeekBarChange:" + progress);
			// Same coalescing as the volume bar, using message 14, shared by all four tone and
			// balance bars.
			if (!handler.hasMessages(14)) {
				handler.removeMessages(14);
				handler.sendEmptyMessage(14);
			}
		}

		@Override
		public void onStopSeekBarChange(VerticalSeekBar v) {
			AppLog.d("onstopSeekBarChange:");
		}

	};

	@Override
	public String getStateText(byte[] data) {
		String str = super.getStateText(data);
		if (str != null) {
			titleLine1.setVisibility(View.VISIBLE);
			titleLine1.setText(str);
			return null;
		}
		return null;
	}

	/**
	 * Only records the layout id. Views are bound later, in initLayouts.
	 */
	public RemoteControlPanel(Activity context) {
		super(context);
		setLayoutId(R.layout.activity_remote);
	}

	@Override
	protected void initLayouts() {
		super.initLayouts();
		bindViews();
		// Created once and reused on later calls. setToneMax and setBalanceMax depend on it,
		// so they must run after initLayouts.
		if (graduationMaker == null) {
			graduationMaker = new GraduationDrawer(activity);
		}
	}

	/**
	 * Each lookup must find a view of the cast type. An id missing from the layout returns null,
	 * and the next setOnClickListener call throws.
	 */
	private void bindViews() {
		powerButton = (ImageView) findViewById(R.id.btn_power);
		powerTextButton = (Button) findViewById(R.id.bt_power);
		powerTextButton.setOnClickListener(clickListener);
		powerButton.setOnClickListener(clickListener);
		powerButton.setOnLongClickListener(longClickListener);

		modeButton = (ImageView) findViewById(R.id.btn_mode);
		modeButton.setOnClickListener(clickListener);
		// Only band, mode, pre, next, play, add and subtract get the touch listener: the five
		// round-pad buttons plus the two volume buttons.
		modeButton.setOnTouchListener(touchListener);
		modeButton.setOnLongClickListener(longClickListener);

		selButton = (ImageView) findViewById(R.id.btn_sel);
		selButton.setOnClickListener(clickListener);

		bandButton = (ImageView) findViewById(R.id.btn_band);
		bandButton.setOnClickListener(clickListener);
		bandButton.setOnTouchListener(touchListener);
		bandButton.setOnLongClickListener(longClickListener);

		eqButton = (ImageView) findViewById(R.id.btn_eq);
		eqButton.setOnClickListener(clickListener);
		eqButton.setOnLongClickListener(longClickListener);

		muteButton = (ImageView) findViewById(R.id.btn_mute);
		muteButton.setOnClickListener(clickListener);
		muteButton.setOnLongClickListener(longClickListener);

		settingButton = (ImageView) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(clickListener);

		quitButton = (ImageView) findViewById(R.id.btn_quit);
		quitButton.setOnClickListener(clickListener);

		loudImage = (ImageView) findViewById(R.id.image_loud);
		loudImage.setOnClickListener(clickListener);

		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(clickListener);
		addButton.setOnTouchListener(touchListener);

		nextButton = (ImageView) findViewById(R.id.iv_next);
		nextButton.setOnClickListener(clickListener);
		nextButton.setOnTouchListener(touchListener);

		playButton = (ImageView) findViewById(R.id.iv_play);
		playButton.setOnClickListener(clickListener);
		playButton.setOnTouchListener(touchListener);

		preButton = (ImageView) findViewById(R.id.iv_pre);
		preButton.setOnClickListener(clickListener);
		preButton.setOnTouchListener(touchListener);

		subtractButton = (ImageView) findViewById(R.id.iv_subtract);
		subtractButton.setOnClickListener(clickListener);
		subtractButton.setOnTouchListener(touchListener);

		roundBackground = (ImageView) findViewById(R.id.round_background);

		// Settings panel
		exitButton = (ImageView) findViewById(R.id.sel_exit);
		exitButton.setOnClickListener(clickListener);

		okButton = (Button) findViewById(R.id.sel_ok);
		okButton.setOnClickListener(clickListener);

		resetButton = (Button) findViewById(R.id.sel_reset);
		resetButton.setOnClickListener(clickListener);

		bassNextButton = (ImageView) findViewById(R.id.bas_next);
		bassNextButton.setOnClickListener(clickListener);

		bassPreButton = (ImageView) findViewById(R.id.bas_pre);
		bassPreButton.setOnClickListener(clickListener);

		trebleNextButton = (ImageView) findViewById(R.id.tre_next);
		trebleNextButton.setOnClickListener(clickListener);

		treblePreButton = (ImageView) findViewById(R.id.tre_pre);
		treblePreButton.setOnClickListener(clickListener);

		balanceNextButton = (ImageView) findViewById(R.id.bal_next);
		balanceNextButton.setOnClickListener(clickListener);

		balancePreButton = (ImageView) findViewById(R.id.bal_pre);
		balancePreButton.setOnClickListener(clickListener);

		faderNextButton = (ImageView) findViewById(R.id.fad_next);
		faderNextButton.setOnClickListener(clickListener);

		faderPreButton = (ImageView) findViewById(R.id.fad_pre);
		faderPreButton.setOnClickListener(clickListener);

		// The four tone and balance bars share verticalSeekListener, so any of them posts the same
		// message 14.
		bassSeekBar = (VerticalSeekBar) findViewById(R.id.bas_progressbar);

		trebleSeekBar = (VerticalSeekBar) findViewById(R.id.tre_progressbar);

		balanceSeekBar = (VerticalSeekBar) findViewById(R.id.bal_progressbar);

		faderSeekBar = (VerticalSeekBar) findViewById(R.id.fad_progressbar);

		bassSeekBar.setOnSeekBarChangeVertical(verticalSeekListener);
		trebleSeekBar.setOnSeekBarChangeVertical(verticalSeekListener);
		balanceSeekBar.setOnSeekBarChangeVertical(verticalSeekListener);
		faderSeekBar.setOnSeekBarChangeVertical(verticalSeekListener);
		volumeSeekBar = (SeekBar) findViewById(R.id.main_time_seekbar);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

		titleLine1 = (TextView) findViewById(R.id.text_title_show_1);
		titleLine2 = (TextView) findViewById(R.id.text_title_show_2);

		faderGraduation = (ImageView) findViewById(R.id.fad_graduation);
		balanceGraduation = (ImageView) findViewById(R.id.bal_graduation);
		bassGraduation = (ImageView) findViewById(R.id.bas_graduation);
		trebleGraduation = (ImageView) findViewById(R.id.tre_graduation);

		bassGraduationImage = (ImageView) findViewById(R.id.bas_graduation_image);
		trebleGraduationImage = (ImageView) findViewById(R.id.tre_graduation_image);
		faderGraduationImage = (ImageView) findViewById(R.id.fad_graduation_image);
		spectrumView = (MusicDanceView) findViewById(R.id.frequency_spectrum);
		titleView = (TextView) findViewById(R.id.btn_title);
		// These buttons need click handling only and are not kept in fields.
		for (int id : new int[] { R.id.btn_ams, R.id.btn_st, R.id.num_1_btn, R.id.num_2_btn,
				R.id.num_3_btn, R.id.num_4_btn, R.id.num_5_btn, R.id.num_6_btn }) {
			findViewById(id).setOnClickListener(clickListener);
		}
	}

	@Override
	public void onSourceChanged(int source) {
		switch (source) {
		case 1:
			titleView.setText(R.string.mode_aux);
			updateMediaSource(1);
			titleLine1.setVisibility(View.VISIBLE);
			titleLine1.setText(R.string.mode_aux);
			titleLine2.setText("");
			titleLine2.setVisibility(View.GONE);
			break;
		case 7:
			titleView.setText(R.string.mode_disc);
			updateMediaSource(7);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 8:
			titleView.setText(R.string.mode_dba);
			updateMediaSource(8);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 10:
			titleView.setText(R.string.mode_ipod);
			updateMediaSource(10);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 9:
			titleView.setText(R.string.mode_tv);

			updateMediaSource(9);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 6:
			titleView.setText(R.string.mode_usb);
			updateMediaSource(6);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 3:
			titleView.setText(R.string.mode_idle);
			spectrumView.setSpectrumSwitch(false);

			updateMediaSource(3);
			titleLine1.setText("");
			titleLine2.setText("");
			titleLine1.setVisibility(View.GONE);
			titleLine2.setVisibility(View.GONE);
			break;
		case 4:
			titleView.setText(R.string.mode_radio);
			updateMediaSource(4);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 11:
			titleView.setText(R.string.mode_phone);
			updateMediaSource(11);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 5:
			titleView.setText(R.string.mode_sd);
			updateMediaSource(5);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 2:
			titleView.setText(R.string.mode_bt);
			updateMediaSource(2);
			titleLine1.setText("");
			titleLine2.setText("");
			break;
		case 12:
			muteButton.setBackgroundResource(R.drawable.mute_btm_source);
			break;
		case 13:
			muteButton.setBackgroundResource(R.drawable.unmute_btm_source);
			break;
		}
	}

	// --interface func for player ----------------------
	@Override
	public int getBass() {
		// The getters read bar progress, so each returns whichever came last: a setter call or a
		// button step.
		return bassSeekBar.getProgress();
	}

	@Override
	public int getTreble() {
		return trebleSeekBar.getProgress();
	}

	@Override
	public int getBalance() {
		return balanceSeekBar.getProgress();
	}

	@Override
	public int getFader() {
		return faderSeekBar.getProgress();
	}

	@Override
	public int getVolumeProgress() {
		// setVolumeLevel and setVolumeProgress write the volume bar's progress, and setVolumeMax its
		// max. This returns whichever progress was written last.
		return volumeSeekBar.getProgress();
	}

	@Override
	public void setVolumeLevel(int volume) {
		// Unlike setVolumeProgress, this also passes the level to the spectrum view.
		volumeSeekBar.setProgress(volume);
		spectrumView.setVolume(volume);
	}

	@Override
	public void setMute(boolean b) {
		// Changes the mute button's image, while sources 12 and 13 in onSourceChanged change its
		// background.
		if (b) {
			muteButton.setImageResource(R.drawable.mute_btm_source);
		} else {
			muteButton.setImageResource(R.drawable.unmute_btm_source);
		}
	}

	@Override
	public void setFaderUnsupported(boolean b) {
		// True hides the fader bar behind a static graduation image, and clicks on the loud and
		// fader buttons are still gated separately by getFaderSupport().
		if (b) {
			loudImage.setImageResource(R.drawable.loud_null);
			faderGraduationImage.setVisibility(View.VISIBLE);
			faderSeekBar.setVisibility(View.GONE);
		} else {
			loudImage.setImageResource(R.drawable.loud_image_source);
			faderGraduationImage.setVisibility(View.GONE);
			faderSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setLoudnessEnabled(boolean b) {
		// True replaces both the bass and treble bars with static images. Their progress stays as
		// it was, so getBass and getTreble still return it.
		if (b) {
			bassGraduationImage.setVisibility(View.VISIBLE);
			bassSeekBar.setVisibility(View.GONE);
			trebleGraduationImage.setVisibility(View.VISIBLE);
			trebleSeekBar.setVisibility(View.GONE);

		} else {
			bassGraduationImage.setVisibility(View.GONE);
			bassSeekBar.setVisibility(View.VISIBLE);
			trebleGraduationImage.setVisibility(View.GONE);
			trebleSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSpectrumEnabled(boolean b) {
		spectrumView.setSpectrumSwitch(b);
	}

	@Override
	public void setVolumeMax(int max) {
		volumeSeekBar.setMax(max);
		spectrumView.setMaxVolume(max);
	}

	@Override
	public void setToneMax(int toneMax) {
		// Needs graduationMaker, so it must run after initLayouts. The click listener clamps
		// against deviceState.getToneMax(), not these bar maxima, so the two should agree.
		bassSeekBar.setMax(toneMax);
		trebleSeekBar.setMax(toneMax);
		bassGraduation.setImageBitmap(graduationMaker.drawGraduation(toneMax));
		trebleGraduation.setImageBitmap(graduationMaker.drawGraduation(toneMax));
	}

	@Override
	public void setBalanceMax(int balanceMax) {
		// Fader and balance share one max and one graduation scale.
		faderSeekBar.setMax(balanceMax);
		balanceSeekBar.setMax(balanceMax);
		balanceGraduation.setImageBitmap(graduationMaker.drawGraduation(balanceMax));
		faderGraduation.setImageBitmap(graduationMaker.drawGraduation(balanceMax));
	}

	@Override
	public void setFader(int value) {
		faderSeekBar.setProgress(value);
	}

	@Override
	public void setBass(int value) {
		bassSeekBar.setProgress(value);
	}

	@Override
	public void setBalance(int value) {
		balanceSeekBar.setProgress(value);
	}

	@Override
	public void setTreble(int value) {
		trebleSeekBar.setProgress(value);
	}

	@Override
	public void setSpectrumVolume(int value) {
		spectrumView.setVolume(value);
	}

	@Override
	public void setVolumeProgress(int progress) {
		volumeSeekBar.setProgress(progress);
	}

	@Override
	public void handleBtTime(byte[] data) {
		if (data.length == 11) {
			int total = combineBytes(data[3], data[4], data[5], data[6]);
			int current = combineBytes(data[7], data[8], data[9], data[10]);
			String totalTimeStr = formatTime(total);
			String currentTimeStr = formatTime(current);
			AppLog.d("bt time:" + currentTimeStr + "/" + totalTimeStr);
			titleLine2.setText(currentTimeStr + "/" + totalTimeStr);
			titleLine2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showMediaProgress(String title, int trackNum, int trackTotal, int current, int total) {
		titleLine2.setVisibility(View.VISIBLE);
		titleLine1.setVisibility(View.VISIBLE);
		titleLine1.setText(title);
		String totalTimeStr = formatTime(total);
		String currentTimeStr = formatTime(current);
		AppLog.i("setText:" + trackNum + "/" + trackTotal + "   " + currentTimeStr + "/" + totalTimeStr);
		// For example, track 3 of 12 shows as "3/12", followed by three spaces and then the
		// formatted current and total times.
		titleLine2.setText(trackNum + "/" + trackTotal + "   " + currentTimeStr + "/" + totalTimeStr);

	}

	@Override
	public void showFrequency(String band, String freq, String unit) {
		titleLine1.setVisibility(View.VISIBLE);
		// Band and frequency are joined by two spaces, so "FM" and "87.50" give "FM  87.50". The
		// unit argument is not shown.
		titleLine1.setText(band + "  " + freq);
		titleLine2.setVisibility(View.GONE);
	}

	@Override
	public void showSongTitle(String songTitle) {
		// A null title is shown as empty text, and the shared info layout is made visible.
		songText.setText(songTitle == null ? "" : songTitle);
		infoLayout.setVisibility(View.VISIBLE);
		songText.setSelected(true);
	}

	@Override
	public void showAlbumTitle(String albumTitle) {
		// The album title is written into artistText.
		artistText.setText(albumTitle == null ? "" : albumTitle);
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showTitle(String title) {
		// The title is written into albumText, with null shown as empty.
		albumText.setText(title == null ? "" : title);
		infoLayout.setVisibility(View.VISIBLE);
	}

}
