/*
 * Backs the remote-control screens that turn status frames from a connected head unit into view
 * updates, and that send key, volume and EQ frames back through a DataSink. Incoming byte arrays
 * are decoded at fixed byte positions by applyDeviceStatus, handleRadioInfo, handleUsbInfo and
 * getStateText, which then call abstract show and set methods that subclasses implement. The
 * DeviceState singleton holds the last reported values, and the shared PlayerConfig.eqPacket is
 * both overwritten by device reports and stepped by animateEqualizer. setLayoutId must come before
 * getRootView or any findViewById, and setHandler before sendSelectMessage or openBtClient.
 * Timestamps of recent user actions hold off device reports so a pending change is not
 * overwritten.
 */
package com.sz.easyway.ewaylink.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.easyway.util.DataSink;
import com.sz.easyway.util.log.AppLog;
import com.sz.easyway.ewaylink.BTClientActivity;
import com.sz.easyway.ewaylink.DeviceState;
import com.sz.easyway.ewaylink.PlayerConfig;
import com.sz.easyway.ewaylink.prology.R;

public abstract class BaseRemoterView {
	protected Handler handler;
	protected LinearLayout infoLayout;
	protected TextView songText,albumText,artistText;
	/**
	 * elapsedRealtime in ms of the last volume key; applyDeviceStatus ignores reported volume for
	 * 150 ms after it.
	 */
	protected long lastKeyPressTime;
	private	int layoutId;
	/**
	 * Set from outside; reported volume is ignored for 2000 ms after this time.
	 */
	protected long lastVolumeChangeTime;
	/**
	 * Set when animateEqualizer moves a band; device EQ values are ignored for 2000 ms after it.
	 */
	protected long lastEqUpdateTime;
	private View rootView;
	/**
	 * -1 means not yet known; handleUsbInfo sets 5, 6 or 7 for sd, usb or disc codes 1, 2, 3.
	 */
	protected int mediaSource=-1;
	protected DataSink dataSink=null;
	private String firstLine=null;
	private String secondLine=null;
	/**
	 * True while the select layout is shown instead of the main one.
	 */
	protected boolean selecting=false;
	protected DeviceState deviceState=null;
	protected int currentVolume=-1;
	protected int selectedPosition=-1;
	/**
	 * Counts consecutive animateEqualizer passes with no change; rescheduling stops when it
	 * reaches 3.
	 */
	protected int retryCount=0;
	protected int delayMs=50;
	protected int pollInterval=300;
	private LinearLayout mainLayout=null;
	private LinearLayout selectLayout=null;
	protected Activity activity;
	public BaseRemoterView(Activity ctx){
		activity=ctx;
		deviceState=DeviceState.getInstance();
	}
	
	/**
	 * Called from initLayouts, so the root view exists. Selecting songText lets a marquee
	 * ellipsize scroll if the layout sets one, and the info block stays hidden until shown
	 * elsewhere.
	 */
	private void initInfoViews(){
		infoLayout=(LinearLayout) findViewById(R.id.layout_id3);
		albumText = (TextView) findViewById(R.id.tvalbum);
		songText = (TextView) findViewById(R.id.tvsong);
		artistText = (TextView) findViewById(R.id.tvartist);
		songText.setSelected(true);
		infoLayout.setVisibility(View.INVISIBLE);
	}
	
	private String getString(int id){
		return activity.getString(id);
	}
	// Combines four bytes, most significant first, into an int (each byte read as unsigned).
	protected int combineBytes(int a,int b,int c,int d){
		if(d<0){
			d=d+256;
		}if(c<0){
			c=c+256;
		}if(b<0){
			b=b+256;
		}if(a<0){
			a=a+256;
		}
		// Example: combineBytes(0,0,1,-112) turns d into 144, giving 144 + 256*1 = 400.
		return d+(int)Math.pow(2, 8)*c+(int)Math.pow(2, 16)*b+(int)Math.pow(2, 24)*a;
	}
	
	/**
	 * Byte 3 maps 0, 1 and 2 to the connect, pause and play strings; any other value, or fewer
	 * than 4 bytes, returns null.
	 */
	public String getStateText(byte[] data){
		String stateStr=null;
		if(data.length>=4){
			if(data[3]==0){
				stateStr=getString(R.string.bt_disp_state_connect);
			}else if(data[3]==1){
				stateStr=getString(R.string.bt_disp_state_pause);
			}else if(data[3]==2){
				stateStr=getString(R.string.bt_disp_state_play);
			}
		}
		return stateStr;
	}
	protected void initLayouts(){
		mainLayout=(LinearLayout) findViewById(R.id.layout_main);
		selectLayout=(LinearLayout) findViewById(R.id.sel_layout);
		initInfoViews();
	}
	public abstract void onSourceChanged(int source);
	/**
	 * Without a sink set, the frame is silently dropped.
	 */
	public void forwardData(byte[] data){
		if(dataSink!=null){
			dataSink.send(data);
		}
	}
	// Sends the key as a KEY frame: AA 04 01 code.
	public void sendCommand(int code){
		forwardData(new byte[]{(byte) 0xAA,4,1,(byte) code});
	}
	public void setLastKeyPressTime(long kt){
		lastKeyPressTime=kt;
	}
	public void setHandler(Handler h){
		handler=h;
	}
	public void setDataSink(DataSink ds){
		dataSink=ds;
	}
	public abstract void showTitle(String text);
	public abstract void showMediaProgress(String src, int index, int total,
										   int progress, int length);
	public abstract void showFrequency(String band, String freq, String unit);
	public abstract void setFaderUnsupported(boolean unsupported);
	public abstract int getVolumeProgress();
	public abstract void setVolumeLevel(int vol);
	public abstract void setVolumeMax(int max);
	public abstract void setVolumeProgress(int progress);
	public void setLastVolumeChangeTime(long last){
		lastVolumeChangeTime=last;
	}
	// Moves each EQ band a third of the way toward its target and reschedules itself until settled.
	public void animateEqualizer(Handler h){
		boolean changed = false;
		int delta=0;
		if (PlayerConfig.eqPacket[3] != getBass()) {
			delta = Math.abs(PlayerConfig.eqPacket[3] - getBass())/3;
			if(delta==0){
				delta=1;
			}
			if (PlayerConfig.eqPacket[3] > getBass()) {
				PlayerConfig.eqPacket[3] -= delta;
			}
			else {
				PlayerConfig.eqPacket[3] += delta;
			}
			changed = true;
			
		}
		if (PlayerConfig.eqPacket[4] != getTreble()) {
			delta = Math.abs(PlayerConfig.eqPacket[4] - getTreble())/3;
			if(delta==0){
				delta=1;
			}
			if (PlayerConfig.eqPacket[4] > getTreble()) {
				PlayerConfig.eqPacket[4] -= delta;
			}
			else {
				PlayerConfig.eqPacket[4] += delta;
			}
			changed = true;
			
		}
		if (PlayerConfig.eqPacket[5] != getBalance()) {
			delta = Math.abs(PlayerConfig.eqPacket[5] - getBalance())/3;
			if(delta==0){
				delta=1;
			}
			if (PlayerConfig.eqPacket[5] > getBalance()) {
				PlayerConfig.eqPacket[5] -= delta;
			}
			else {
				PlayerConfig.eqPacket[5] += delta;
			}
			changed = true;
			
		}
		if (PlayerConfig.eqPacket[6] != getFader()) {
			delta = Math.abs(PlayerConfig.eqPacket[6] - getFader())/3;
			if(delta==0){
				delta=1;
			}
			if (PlayerConfig.eqPacket[6] > getFader()) {
				PlayerConfig.eqPacket[6] -= delta;
			}
			else {
				PlayerConfig.eqPacket[6] += delta;
			}
			changed = true;
			
		}
		AppLog.debug("change eq:"+changed+"_"+PlayerConfig.eqPacket[3]+"_"+PlayerConfig.eqPacket[4]+"_"+PlayerConfig.eqPacket[5]+"_"+PlayerConfig.eqPacket[6]);
		// The packet is sent on every pass, including passes where nothing moved.
		forwardData(PlayerConfig.eqPacket);
		// After settling, a pass with no change posts message 14 again twice more, so the settled
		// packet goes out three times in all.
		if (changed) {
			lastEqUpdateTime = SystemClock.elapsedRealtime();
			h.sendEmptyMessageDelayed(14,delayMs );
			retryCount=0;
		}else{
			retryCount++;
			if(retryCount<3){
				h.sendEmptyMessageDelayed(14, delayMs);
			}
		}
	
		
	}
	public abstract  void showSongTitle(String song);
	public abstract void setLoudnessEnabled(boolean on);
	public abstract void handleBtTime(byte[] data);
	public abstract int getFader();
	public abstract void setSpectrumVolume(int volume);
	public abstract void showAlbumTitle(String albumTitle);
	public abstract void setMute(boolean on);
	/**
	 * Needs at least 6 bytes: byte 3 is the band code and bytes 4 and 5 form an unsigned
	 * big-endian frequency. An unknown band code leaves band null, so nothing is shown.
	 */
	public void handleRadioInfo(byte[] packet) {
		String band=null;
		int div=100;
		if(packet.length>=6){
			if(packet[3]==0){
				band="FM1";
				div=100;
			}else if(packet[3]==1){
				band="FM2";
				div=100;
			}else if(packet[3]==2){
				band="FM3";
				div=100;
			}else if(packet[3]==3){
				band="AM1";
				div=1;
			}else if(packet[3]==4){
				band="AM2";
				div=1;
			}else{
				div=1;
			}
			float firstV=packet[4];
			float secondV=packet[5];
			if(firstV<0){
				firstV+=256;
			}
			if(secondV<0){
				secondV+=256;
			}
			AppLog.debug("setRadioInfo:"+packet[3]+" band:"+band);
			if(band!=null){
				if(band.startsWith("FM")){
					// FM divides as float: bytes 39 and 76 give 10060/100, shown as "100.6" MHz.
					showFrequency(band, ""+(firstV*256+secondV)/div, "MHz");
				}else{
					// AM uses divisor 1: bytes 3 and 132 give 900, shown as "900" KHz.
					int s=(int) (firstV*256+secondV);
					s/=div;
					showFrequency(band, ""+s, "KHz");
				}
				
			}
			
		}
		
	}
	public abstract int getBalance();
	public void setFirstLine(String firstLine) {
		this.firstLine = firstLine;
	}
	public abstract void setSpectrumEnabled(boolean on);
	/**
	 * packet must hold at least 4 bytes, since byte 3 is read without a length check.
	 */
	public void handleUsbInfo(byte[] packet) {
		String source="";
		int trackTotal = 0, trackNum = 0, totalTime = 0, presentTime = 0;
		if(packet[3]==1){
			source="sd";
		}else if(packet[3]==2){
			source="usb";
		}else if(packet[3]==3){
			source="disc";
		}
		// The source is mapped and onSourceChanged fires only while it is still unknown; a code
		// other than 1 to 3 leaves it at -1, so nothing is displayed.
		if(mediaSource==-1){
			if(packet[3]==1){
				updateMediaSource(5);
			}else if(packet[3]==2){
				updateMediaSource(6);
			}else if(packet[3]==3){
				updateMediaSource(7);
			}
			if(mediaSource!=-1){
				this.onSourceChanged(mediaSource);
			}
		}
		if(mediaSource==6 || mediaSource==5 || mediaSource==7){
			// Bytes 4 to 19 hold four big-endian ints: track total, track number, total time and
			// current time.
			if(packet.length>=20) {
				trackTotal = combineBytes(packet[4],packet[5],packet[6],packet[7]);
				trackNum = combineBytes(packet[8],packet[9],packet[10],packet[11]);
				totalTime = combineBytes(packet[12],packet[13],packet[14],packet[15]);
				presentTime = combineBytes(packet[16],packet[17],packet[18],packet[19]);
				AppLog.log("RemoterView", "setUSBshow: trackTotal:" + trackTotal + " trackNum:" + trackNum + " totalTime:"+ totalTime +" presentTime:"+presentTime);
				if(packet.length>20) {
					if (packet[20] == 0x01) //音频
					{
						source += (" Audio");
					} else if (packet[20] == 0x02)  //视频
					{
						source += (" Vedio");
					} else if (packet[20] == 0x03)  //图片
					{
						source += (" Pic");
					}
				}
				if(packet.length>21) {
					if (packet[2] == 0) {
					} else if (packet[21] == 0x01) {
					}
				}
				// Argument order matches the abstract signature: index is trackNum, total is
				// trackTotal, progress is presentTime and length is totalTime.
				showMediaProgress(source,trackNum,trackTotal,presentTime, totalTime);
			}
		}
		
	}
	public abstract int getBass();
	public abstract void setToneMax(int max);
	public abstract void setBalanceMax(int max);
	public void setSecondLine(String secondLine) {
		this.secondLine = secondLine;
	}
	/**
	 * The layouts come from initLayouts, so the root view must already exist.
	 */
	public void showMainLayout(boolean show) {
		selecting=!show;
		if(show){
			mainLayout.setVisibility(View.VISIBLE);
			selectLayout.setVisibility(View.GONE);
		}else{
			mainLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.VISIBLE);
		}
	}
	public abstract void setTreble(int value);
	/**
	 * Frames shorter than 14 bytes are ignored. Bytes: 3 fader support (0 means unsupported), 4
	 * volume max, 5 balance max, 6 volume, 7 tone lock, 8 bass, 9 treble, 10 balance, 11 fader, 12
	 * loudness, 13 tone max.
	 */
	public void applyDeviceStatus(byte[] data){
		if (data.length >= 14) {
			if (deviceState == null) {
				deviceState = DeviceState.getInstance();
			}
			setFaderUnsupported(data[3] == 0);
			if (deviceState.getVolumeMax() != data[4]) {
				setVolumeMax( data[4]);
			}
			
			// Volume is applied only when it changed, more than 150 ms after a key press and more
			// than 2000 ms after a volume change. A value of 0 also turns mute on.
			if(deviceState.getVolume()!=data[6] &&SystemClock.elapsedRealtime()-lastKeyPressTime>150
			   &&SystemClock.elapsedRealtime()-lastVolumeChangeTime>2000
					){
				currentVolume=data[6];
				AppLog.info("currentVol:"+currentVolume);
				setMute(currentVolume==0);
				setVolumeLevel( data[6]);
			}
			
			if (deviceState.getBalanceMax() != data[5]) {
				AppLog.debug("set bal fad max:"+data[5]);
				this.setBalanceMax(data[5]);
			}
			if (deviceState.getToneMax() != data[13]) {
				AppLog.debug("set Maud_BAS max:"+data[13]);
				this.setToneMax(data[13]);
			}
			long now=SystemClock.elapsedRealtime();
			// While an EQ animation is recent, device values are skipped. Copying them into
			// eqPacket otherwise keeps the next animation starting from what the device reports.
			if(now-lastEqUpdateTime>2000){
				if (deviceState.getTreble() != data[9]) {
					setTreble( data[9]);
					PlayerConfig.eqPacket[4]=data[9];
				}
				if (deviceState.getBass() != data[8]) {
					setBass( data[8]);
					PlayerConfig.eqPacket[3]=data[8];
				}
				if (deviceState.getFader() != data[11]) {
					setFader( data[11]);
					PlayerConfig.eqPacket[6]=data[11];
				}
				if (deviceState.getBalance() != data[10]) {
					setBalance( data[10]);
					PlayerConfig.eqPacket[5]=data[10];
				}
			}
			
			if (deviceState.getLoudness() !=  data[12]) {
				setLoudnessEnabled(data[12]>0);
			}
			// These writes must stay after all comparisons above. They run even when an update was
			// suppressed, so a suppressed value is not applied later unless the device reports a
			// different one.
			deviceState.setFaderSupport(data[3]);
			deviceState.setVolumeMax(data[4]);
			deviceState.setBalanceMax(data[5]);
			deviceState.setVolume(data[6]);
			deviceState.setToneLock(data[7]);
			deviceState.setBass(data[8]);
			deviceState.setTreble(data[9]);
			deviceState.setBalance(data[10]);
			deviceState.setFader(data[11]);
			deviceState.setLoudness(data[12]);
			deviceState.setToneMax(data[13]);
		}
	}
	public abstract int getTreble();
	public abstract void setFader(int value);
	public abstract void setBass(int value);
	public abstract void setBalance(int value);
	public View getRootView(){
		if(rootView==null){
			// layoutId must be set before the first call. rootView is assigned before initLayouts
			// runs, so its findViewById calls reuse this view rather than inflating again.
			rootView=LayoutInflater.from(activity).inflate(layoutId, null);
			initLayouts();
			
		}
		return rootView;
	}

	/**
	 * The first call inflates the layout through getRootView.
	 */
	protected View findViewById(int id){
		return getRootView().findViewById(id);
	}
	public void volumeUp() {
		// The volume is advanced in the view before the device confirms it. The key-press time then
		// holds off volume reports for 150 ms.
		if(getVolumeProgress()<deviceState.getVolumeMax()){
			setSpectrumVolume(getVolumeProgress()+1);
			setVolumeProgress(getVolumeProgress()+1);
		}
		forwardData(PlayerConfig.volumeUpPacket);
		this.setLastKeyPressTime(SystemClock.elapsedRealtime());
	}
	/**
	 * Lower bound is 0; the down frame is still sent at 0.
	 */
	public void volumeDown(){
		if(getVolumeProgress()>0){
			setVolumeProgress(getVolumeProgress()-1);
		}
		forwardData(PlayerConfig.volumeDownPacket);
		this.setLastKeyPressTime(SystemClock.elapsedRealtime());
	}
	public boolean isSelecting(){
		return selecting;
	}
	public int getMediaSource(){
		return mediaSource;
	}
	public int getCurrentVolume(){
		return currentVolume;
	}

	public void setLayoutId(int lid){
		layoutId=lid;
	}
	public int getSelectedPosition(){
		return selectedPosition;
	}
	/**
	 * Returns true only when the value actually differed.
	 */
	public boolean updateMediaSource(int ms){
		boolean changed=false;
		if(mediaSource!=ms){
			mediaSource=ms;
			changed=true;
		}
		return changed;
	}
	public DeviceState getDeviceState(){
		return deviceState;
	}
	public void setCurrentVolume(int currentVolume) {
		this.currentVolume = currentVolume;
		
	}
	public int getDelayMs() {
		return delayMs;
	}
	/**
	 * Example: 125 seconds gives "02:05"; minutes are not wrapped into hours, so 3725 gives
	 * "62:05".
	 */
	protected String formatTime(int seconds){
		String result=null;
		int min=seconds/60;
		if(min<10){
			result="0"+min+":";
		}else{
			result=""+min+":";
		}
		int sec=seconds-min*60;
		if(sec<10){
			result+="0"+sec;
		}else{
			result+=""+sec;
		}
		return result;
	}
	/**
	 * Posts message 14 only if none is pending, so repeated calls during a scheduled animation do
	 * not stack.
	 */
	public void sendSelectMessage(){
		if(!handler.hasMessages(14)){
			handler.removeMessages(14);
			handler.sendEmptyMessage(14);
			AppLog.debug("set sel send msg");
		}
	}
	public void setPollInterval(int poll) {
		this.pollInterval=poll;
	}
	/**
	 * Cancels any pending message 10 before starting BTClientActivity; its result comes back to
	 * the activity's onActivityResult with request code 1.
	 */
	protected void openBtClient(){
		handler.removeMessages(10);
		Intent intent=new Intent(activity,BTClientActivity.class);
		activity.startActivityForResult(intent,1);
	}
	public int getPollInterval() {
		return pollInterval;
	}
	
	
}
