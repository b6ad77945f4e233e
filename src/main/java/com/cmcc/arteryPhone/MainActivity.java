/*
 * Runs a timed pulse-wave test. onCreate connects to a USB-UART device through mDM, starts
 * recording into a SampleDataBuffer and schedules a one-second TimerTask that posts to handler.
 * The handler counts seconds down on screen. On the last tick it stops recording, copies the
 * buffer, may start a thread that writes the raw bytes to a numbered file, and runs the native
 * libc analysis. initResultDate reads the analysis values, range-checks heart rate and blood
 * pressure, stores them in SharedPreferences and starts FileSaveThread to save and upload.
 * ResultActivity is then opened with the single-wave data; with no device, onStart loads test data
 * or returns to StandbyActivity.
 */
package com.cmcc.arteryPhone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.arteryPhone.dataManage.PulseWave;
import com.cmcc.arteryPhone.dataManage.ResultActivity;
import com.cmcc.arteryPhone.generic.ArrayConvert;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.arteryPhone.tech.upload.DetectData;
import com.cmcc.arteryPhone.tech.upload.FileSave;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.test.SampleDataBuffer;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;
import com.briroren.analysis.libc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends DeviceActivityBase implements View.OnTouchListener, View.OnClickListener {
	static final int SAMPLE_RATE=250;//sample rate, unit is hertz
	static final int TEST_DURATION=120;
	SharedPreferences analysisResultSP;//分析结果保存
	SharedPreferences userParamSP;//保存用户设置的采样参数
	private static final boolean IS_SAVE_RAW=true;//是否保存原始脉波的标志
	private static final boolean IS_SAVE_RESULT2IPTA=true;//是否通过iPTA协议传输数据
	private static boolean IS_UPLOAD_RESULT=true;
	//声明
	final int MAX_NUM_BYTES=16*1024*4;//64K data
	final int MODE_GENERAL_UART = 0;
	final byte XON = 0x11;
	final byte XOFF = 0x13;
	final int UPDATE_TEXT_VIEW_CONTENT = 0;
	/**
	 * Set by createDeviceList; -1 when no device is found. A positive count is required before the
	 * raw-data file and FileSaveThread's save step run.
	 */
	int DevCount = -1;
	int currentPortIndex = -1;	//-1 no port connected	
	int portIndex = -1;
	int iTotalBytes,iReadIndex,actualNumBytes;
	boolean bUartModeTaskSet = true;
	boolean bReadDataProcess = true;
	boolean bReadTheadEnable = false;
	
	boolean uart_configured = false;
	
	// general uart test mode
	boolean bContentFormatHex = false;
	boolean bSendHexData = false;
	int contentFontSize = 12;
	boolean bWriteEcho = true;
	final int TEXT_MAX_LINE = 1000;
	final int UI_READ_BUFFER_SIZE = 10 * 1024;
	String sFileName = null,fileNameInfo = null;
	int transferMode = 0,tempTransferMode = 0;
	
	int totalReceiveDataBytes = 0,totalUpdateDataBytes = 0;
	int timesMessageHexFormatWriteData = 0;
	// UART settings, set here already as onCreate configures an open device before its
	// "init UART" lines run
	int baudRate=57600;
	byte dataBit=8,stopBit=1,parity,flowControl;
	String uartSettings="";
	
	Paint mPaint;
	
	
    Timer timer = null;
    TimerTask task = null;
    
    boolean isStop=false;
    boolean isGOing=false;

	/** remaining seconds of the test countdown. */
    int seconds=120;
    TextView sampleSecondsText;
    int userHeight=170;//default value 170 cm
    String testUsername;
    String testUsersex;
    String testUserheight;
    /** From the user's birthday ("yyyy-MM-dd" or the year alone); only its year counts for the age. */
    java.util.Date testUserbirthday=Date.valueOf("1974-08-26");
    PulseWave pulseWave=null;
    private File dataDir;
    private static final String APP_DATA_FOLDER="cmcc";
    private static final String RESULT_DATA_FOLDER="data";
    public Context global_context;
    SampleDataBuffer sampleDataBuffer;
    boolean createMP3State = false;
    
    /**
     * Native analysis handle returned by libc.init. Every libc getter in initResultDate reads from
     * it, and it is released after those reads.
     */
    long p_context;
    /**
     * Filled by initResultDate and handed to ResultActivity as "singlewavedata"; it stays null
     * when the analysis fails before the wave is read.
     */
    double[] singleWave;
    int singleWaveLen;
    
    boolean hasAnalysisFailed=false;

    /**
     * Set when the blood-pressure check in initResultDate rejects the result. The handler then
     * skips opening ResultActivity.
     */
    boolean isDataFail = false;
    
    /**
     * Char copy of the sample buffer taken at the end of the test; libc.compute and readFileThread
     * read it, while tmpByte holds the same values as bytes for the hex log.
     */
    char[] tempdata;
    byte[] tmpByte = null;
    
    TextView readText;
    ScrollView scrollView;

    SurfaceView sfv;
    
    /**
     * Each byte becomes two hex digits followed by two spaces, e.g. {0x0A, (byte)0xFF} gives "0A
     * FF  ".
     */
    public static String bytesToHex(byte[] bytes) {  
        StringBuffer result = new StringBuffer();  
        for (byte b : bytes) {  
            result.append(String.format("%02X ",b));
            result.append(" ");
        }  
        return result.toString();  
    }  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole test; onDestroy sets FLAG_ALLOW_LOCK_WHILE_SCREEN_ON.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
        
		sfv = (SurfaceView) findViewById(R.id.SurfaceView01);			
		sfv.setZOrderOnTop(true);
		sfv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		sampleDataBuffer=new SampleDataBuffer();
		if(pulseWave==null){
	        pulseWave=new PulseWave();
	        connectFunction();
	        // Recording only starts if connect() opened the device, using the UART values from the
	        // field initializers, which the "init UART" lines below set again.
	        if(mDM.isOpen())
	        {	
	        	setConfig(baudRate, dataBit, stopBit, parity, flowControl);	
	        	pulseWave.startRecordThread(mDM, sampleDataBuffer, this);
	        }
	        
		}	
        else{
        	pulseWave.Stop();
		}
        
		sampleSecondsText=(TextView) findViewById(R.id.heartbeatnumbertext);
		sampleSecondsText.setText(""+seconds);
		
		// init UART
		baudRate = 57600;
		dataBit = 8;
		parity = 0;
		stopBit = 1;
		flowControl = 0;
		
		initPaint();
		
		// Besides loading user data, this reads test_seconds into seconds, which the timer setup
		// below overwrites.
		setUserInfo();
		
		global_context = this;	

		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				// Runs on the Timer thread, so it only posts messages. The first message (what=1)
				// lets the handler set isGOing; every later one (what=2) drives the countdown on
				// the main thread.
				public void run() {
					if (!isStop) {
						Message msg = new Message();
						if (!isGOing) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						handler.sendMessage(msg);
					}
				}
	
			};
			if (timer != null && task != null) {
				// Every test counts down from TEST_DURATION (120), whatever setUserInfo loaded.
				seconds=TEST_DURATION;
				sampleSecondsText.setText(""+seconds);
				// First run after 10 ms, then once per second.
				timer.schedule(task, 10, 1000);
			}
		}	
		
		this.initAppDir();
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Creates <external storage>/cmcc/data. When storage is not mounted, dataDir stays null, which
	 * initResultDate checks before starting FileSaveThread.
	 */
	private void initAppDir(){
		String sdCardDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdCardDir = Environment.getExternalStorageDirectory()
					+ File.separator + APP_DATA_FOLDER;
			File dirFile = new File(sdCardDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			this.dataDir = new File(
					sdCardDir + File.separator + RESULT_DATA_FOLDER);
			if (!this.dataDir.exists()) {
				this.dataDir.mkdirs();
			}
			Log.i("cmcc", "datadir " + this.dataDir.getAbsolutePath());
		}
	}
	
	/**
	 * Passes the wave (null on an early failure) and the failure flag. finish() keeps the back
	 * button from returning to the finished test.
	 */
	private void intentToResultActivity(){
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("singlewavedata", this.singleWave);
		bundle.putBoolean("Tag_analysis_failed", this.hasAnalysisFailed);
		intent.putExtras(bundle);
		intent.setClass(this, ResultActivity.class);
		startActivity(intent);
		finish();
	}
	private UserInfoStore setUserInfo(){
		analysisResultSP=getSharedPreferences("AnalysisResult", MODE_PRIVATE);
		//either phone number of email, or if both not exist, defalut
		UserInfoStore userInfo=UserInfoStore.getInstance();
		final String currentName=userInfo.getCurrentUserName(this);
		final UserInfoStore store=userInfo.getUserInfo(this, "admin_info_pref", currentName)
				.getUserInfo(this, "admin_info_pref", currentName);
		//取试验时间
		
		userParamSP=getSharedPreferences("UserParameter", MODE_PRIVATE);
		seconds = Integer.parseInt(userParamSP.getString("test_seconds", "30"));		
		//取用户信息，为上传打包准备信息
		userHeight=store.getUserHeight();
		// Email is preferred over phone number as the upload name; if both are empty, testUsername
		// stays null.
		if(store.getUserEmail()!=null && !"".equals(store.getUserEmail()))
			testUsername=store.getUserEmail();
		else if(store.getUserPhonel()!=null && !"".equals(store.getUserPhonel()))
			testUsername=store.getUserPhonel();
		// Only an exact match with the localized "men" string counts as male; any other value is
		// treated as female.
		if(store.getUserGender().equals(getString(R.string.gender_select_men_text)))
			testUsersex="male";
		
		else testUsersex="female";
		// A birthday that does not start with a year keeps the default above.
		try {
			// parse reads a leading year and ignores the rest, so "1980-05-01" yields 1 January
			// 1980. Only the year matters for the age.
			testUserbirthday=new SimpleDateFormat("yyyy").parse(store.getUserBirthday());
		} catch (ParseException e) {
		}
		return store;
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
	}
	/**
	 * Returns false both for a missing file and when the File check throws.
	 */
	public boolean fileIsExists(String filename){  
        try{
            File f=new File(filename);
            if(f.exists()){
                return true;
            }         
        }catch (Exception e) {
        	
        }  
        return false;    
    }
	@Override
	protected void onStart() {
		super.onStart();
		createDeviceList();
		// With a device present and open, live recording starts and draws on sfv with mPaint, and
		// the test-data path below is skipped.
		if(DevCount > 0)
		{
			connectFunction();
			
			//Usb connection initialize, say name is mDM
	        if(mDM.isOpen())
	        {	
	        	setConfig(baudRate, dataBit, stopBit, parity, flowControl);	
	        	pulseWave.Start(mDM, sampleDataBuffer,false,sfv,mPaint,this);
		        return;
	        }
		}
		// No usable device: sample data is loaded from SampleDataBuffer. If none loads (datalen
		// 0), the user is sent back to StandbyActivity.
		sampleDataBuffer.loaddata();
		if(sampleDataBuffer.datalen>0){
			
		}else{
			midToast("test data load fail", 1);
			
			Intent intent=new Intent();
			intent.setClass(this,StandbyActivity.class);
			startActivity(intent);
			finish();
		}
		sampleSecondsText.setText(""+seconds);
	}
	protected void onResume() {
		super.onResume();
		// Only a device that is already open is re-enumerated, reconnected and reconfigured.
		if(mDM.isOpen())
		{
			createDeviceList();
			if(DevCount > 0) 
			{
				connectFunction();
				setConfig(baudRate, dataBit, stopBit, parity, flowControl);
			}
		}		
	}
		
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		default:
			break;
		}	
	}
	@Override
	public void onPause(){
		super.onPause();
		// Leaving the screen ends the test: the countdown and recording stop, the device is
		// disconnected and the activity finishes.
		if(timer != null)
			timer.cancel();
		if(task != null)
		{
			task.cancel();
			task = null;
		}
		if(pulseWave!=null){
			pulseWave.Stop();
			pulseWave=null;
		}
		mDM.disconnect();
		finish();
	}
	@Override
	public void onBackPressed() {
		if(timer != null)
			timer.cancel();
		if(task != null){
			task.cancel();
			task = null;
		}
		
		Intent intent=new Intent();
		intent.setClass(MainActivity.this,StandbyActivity.class);
		startActivity(intent);
		finish();
		
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
        	
            break;
        
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also cancels the countdown and returns to StandbyActivity before the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(task != null)
				task.cancel();
			Intent intent=new Intent();
			intent.setClass(MainActivity.this,StandbyActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		
		if(pulseWave!=null){
			pulseWave.Stop();
			pulseWave=null;
		}
		
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
		if (task!=null) 
		{
			task.cancel();
			task=null;
		}	
	}
    /**
     * Created on the main thread, so the countdown and analysis run there.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 1:
				{
					isGOing = true;
				}
				break;

			case 2:
					sampleSecondsText.setText(""+seconds);
				// Compares the value before the decrement. Starting at 120, the tick showing 1 is
				// the 120th countdown tick: it sets seconds to 0 and ends the test about 121 s
				// after the timer starts.
				if (seconds--<=1) {
					pulseWave.Stop();
					
					if(timer!=null){
						timer.cancel();
					}
					task.cancel();

					// An empty buffer means nothing was recorded, so the result screen opens with
					// the failure flag.
					if(sampleDataBuffer.datalen>0){
						tempdata = new char[sampleDataBuffer.datalen];
						tmpByte = new byte[sampleDataBuffer.datalen];
					}else{
						hasAnalysisFailed=true;
						intentToResultActivity();
						break;
						
					}

					// Holds the buffer array's lock while copying, so the copy is not interleaved
					// with other code that locks the same array.
					synchronized (sampleDataBuffer.readBufferToChar) {
						for(int k=0;k<sampleDataBuffer.datalen;k++){
							tempdata[k] = (char)sampleDataBuffer.readBufferToChar[k];
							tmpByte[k] = sampleDataBuffer.readBufferToChar[k];
						}	
					
						// save the raw data to a file
						if (DevCount > 0 ) {
							if(!readFileThread.isAlive()){
								try {
									readFileThread.start();
								} catch (Exception e2) {
									hasAnalysisFailed=true;
									intentToResultActivity();
									return;
								}
							}

						}
					}


					Log.i("Nagi", MainActivity.bytesToHex(tmpByte));
					// Analysis runs on the copied samples with the user's height and the 250 Hz
					// sample rate. A nonzero error code opens the result screen as failed.
					p_context=libc.init(userHeight,SAMPLE_RATE, true);
					libc.compute(p_context,tempdata);
					if(libc.getErrorCode(p_context)!=0){
						Log.d("analysis-jni",String.format("error_code: %d, error_str: %s", libc.getErrorCode(p_context),libc.getErrorStr(p_context)));

						hasAnalysisFailed=true;
						intentToResultActivity();
						return;
					}else{
						initResultDate();
					}
					
					// Released only after initResultDate has read all values through p_context.
					libc.release(p_context);
					
					// A result rejected by the blood-pressure check leaves the user on this
					// screen.
					if (!isDataFail)
						intentToResultActivity();
				
				}

				// Shows the value after the decrement.
				sampleSecondsText.setText(""+seconds);
				
				break;

			}

			super.handleMessage(msg);
		}
	};

	//开启新线程，写入文件
	Thread readFileThread = new Thread(
			new Runnable() {              

			@Override
			public void run() {
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						int i=0;
						String rawdatafilename = "";
						// Picks the first unused name: if rawdata0.bin and rawdata1.bin exist, it
						// writes rawdata2.bin.
						while (true){
							rawdatafilename = dataDir.getAbsolutePath()+File.separator+"rawdata"+i+".bin";
							if (fileIsExists(rawdatafilename)){
								i++;
							}else{
								break;
							}
						}
						FileOutputStream fos=new FileOutputStream(rawdatafilename,true);
						BufferedOutputStream output = new BufferedOutputStream(fos);
						// The file holds the sample count from intToBytes2, then the low byte of
						// each sample.
						output.write(ArrayConvert.intToBytes2(sampleDataBuffer.datalen));
						for ( i=0;i<sampleDataBuffer.datalen;i++) {
							output.write(new byte[]{(byte) tempdata[i]});
						}
						output.flush();
						output.close();
						fos.flush();
						fos.close();
					}
				} catch (Exception e) {
					Log.e("cmcc", e.getMessage());
				}
			}
		});
	
	/**
	 * A nonzero count updates DevCount. Zero or fewer resets both DevCount and currentPortIndex to
	 * -1.
	 */
	public void createDeviceList()
	{
		int tempDevCount = mDM.CreateDevice();
		if(tempDevCount > 0)
		{
			if( DevCount != tempDevCount )
			{
				DevCount = tempDevCount;
			}

		}
		else
		{
			DevCount = -1;
			currentPortIndex = -1;
		}
	}
	enum DeviceStatus
	{
		/**
		* DEV_NOT_CONNECT: Device is not connected.
		* DEV_NOT_CONFIG: Device is connected but not configurated.
		* DEV_CONFIG: Device is connected and configurated.
		*/
		DEV_NOT_CONNECT, DEV_NOT_CONFIG, DEV_CONFIG
	}
	
		
	public void disconnectFunction()
	{
		bReadTheadEnable = false;
		mDM.disconnect();
	}
		
	/**
	 * connectFunction()
	 *		Connect USB to UART
	 */
	public void connectFunction()
	{	
		mDM.connect();
	}

	/**
	 * Passes the UART settings straight to mDM; onCreate, onStart and onResume call it after
	 * connecting.
	 */
	void setConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl)
	{	
		mDM.setConfig(baud, dataBits, stopBits, parity, flowControl);
	}
	
	/**
	 * appendData(string data)
	 * 		Append data info into rData
	 * @param	data		Append data
	 */
	void appendData(String data)
	{

		// In hex display mode, written data is not shown; the notice is given at most three times.
		if(bContentFormatHex)
		{
			if(timesMessageHexFormatWriteData < 3)
			{
				timesMessageHexFormatWriteData++;
				midToast("The writing data wont be showed on data area while content format is hexadecimal format.", 1);
			}
		}
		else
		{
			if (bSendHexData) 
			{
				// Text flagged by bSendHexData is shown in yellow once, then the flag clears.
				SpannableString text = new SpannableString(data);
				text.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, data.length(), 0);
				readText.append(text);
				bSendHexData=false;
			} 
			else 
				readText.append(data);
			
			// Trims the view to TEXT_MAX_LINE lines. With overLine 1 and text "a\nb\n…", the loop
			// stops at index 1 and delete(0, 2) removes "a\n". If no newline is found, the whole
			// text is cleared.
			int overLine = readText.getLineCount() - TEXT_MAX_LINE;
			if( overLine > 0 ) 
			{
				int IndexEndOfLine = 0;
				CharSequence charSequence = readText.getText();

				for( int i = 0; i < overLine; i++ ) 
				{
					do 
					{
						IndexEndOfLine++;
					} while( IndexEndOfLine < charSequence.length() &&
							charSequence.charAt( IndexEndOfLine ) != '\n' );
				}

				if( IndexEndOfLine < charSequence.length() ) 
					readText.getEditableText().delete( 0, IndexEndOfLine + 1 );
				else
					readText.setText("");
			}
		
			// The extra 30 pixels scroll past the last line so the newest data is visible.
			scrollView.smoothScrollTo(0, readText.getHeight()+30);
		}
	}
	
	void midToast(String str, int showTime)
	{
	}

	private void initResultDate(){
		this.isDataFail = false;
		int hr=libc.getHR(p_context);
		int ri=libc.getRI(p_context);
		double si=libc.getSI(p_context);
		double sdnn=libc.getSDNN(p_context);
		double tp=libc.getTP(p_context);
		int nhf=libc.getnHF(p_context);
		int nlf=libc.getnLF(p_context);
		double hf=libc.getHF(p_context);
		double lf=libc.getLF(p_context);
		double lfhf=libc.getLFHF(p_context);
		this.singleWaveLen = libc.getSingleWaveLen(p_context);
		double T=libc.getT(p_context);
		
		double AVNN=libc.getAVNN(p_context);
		double PNN50=libc.getpNN50(p_context);
		double RMSSD=libc.getRMSSD(p_context);
		double vlf=libc.getVLF(p_context);
		
		Log.d("analysis-jni result: ",String.format("HR: %d, RI: %d, SI: %f, SDNN: %f, TP: %f,HF:%f, LF:%f, nHF: %d, nLF: %d, LFHF: %f,SingleWaveLen: %d,T:%f",hr,ri,si,sdnn,tp,hf,lf,nhf,nlf,lfhf,singleWaveLen,T));
		// A heart rate outside 40–150 marks the analysis failed. It returns before the wave is
		// read or anything is stored.
		if(hr<40||hr>150){
			hasAnalysisFailed=true;
			return;
		}else{
			hasAnalysisFailed=false;
		}

		if(this.singleWaveLen > 0){
			// Pre-filled with 255.0, so positions the native read does not fill stay 255. The
			// first and last samples are then forced to 255 too.
			this.singleWave=new double[this.singleWaveLen];
			for(int m=0;m<this.singleWaveLen;m++){
				this.singleWave[m]=255.0;
			}
			//read singlewave
			int readlen = libc.readSingleWave(p_context, this.singleWave);
			this.singleWave[this.singleWaveLen - 1] = 255;
			this.singleWave[0] = 255;

			// A short read is only logged; the partly filled wave is still used.
			if(readlen!=this.singleWaveLen){
				Log.e("analysis-jni","read single wave fail");
			}
			final DetectData resultData=new DetectData();

			resultData.setSampleRate(SAMPLE_RATE);
			resultData.setBirthday(testUserbirthday);
			// 1 男，2 女
			resultData.setSex("male".equals(testUsersex) ? 1 : 2);

			resultData.setHeight((double) this.userHeight);

			resultData.setAll(hr, ri, si, AVNN, sdnn,PNN50, RMSSD, tp,vlf, lf, hf, lfhf);
			resultData.setSingleDataLength(this.singleWaveLen);
			resultData.setRawDataLenth(this.sampleDataBuffer.datalen);

			// Values are staged here but committed only if the blood-pressure check below passes.
			final SharedPreferences.Editor editor=analysisResultSP.edit();
			editor.putInt("analysis_hr", hr);
			editor.putFloat("analysis_si", (float) si);		
			editor.putFloat("analysis_ri", ri);	
			editor.putFloat("analysis_sdnn", (float) sdnn);	
			editor.putFloat("analysis_tp", (float) tp);	
			editor.putInt("analysis_nhf", nhf);	
			editor.putInt("analysis_nlf", nlf);	
			editor.putFloat("analysis_hf", (float) hf);	
			editor.putFloat("analysis_lf", (float) lf);	
			editor.putFloat("analysis_lfhf", (float) lfhf);
			editor.putInt("blood_level", resultData.getBloodLevel());
			editor.putInt("blood_level_color",resultData.xueguan_color());
			editor.putInt("fatigue_level",resultData.getFatigueLevel());
			editor.putInt("fatigue_level_color",resultData.pilao_color());	
			editor.putInt("hr_color",resultData.hr_color());	
			editor.putInt("hr_state",resultData.hr_state());	
			editor.putInt("melancholy_level",resultData.getMelancholyLevel());
			editor.putInt("melancholy_level_color", resultData.getMelancholyColor());
			editor.putInt("melancholy_level", resultData.getMelancholyLevel());
			editor.putFloat("DBP", (float) resultData.getDBP());		
			editor.putFloat("SBP", (float) resultData.getSBP());

			// Diastolic ≥ 100, systolic ≥ 140 and age under 50 together reject the result. It
			// returns before commit, so nothing is stored, saved or uploaded.
			if (resultData.getDBP() >= 100 && resultData.getSBP() >= 140
					&& resultData.getAge() < 50) {
				Log.e("analysis-jni", "data drop because bp and sp not correct.");
				isDataFail = true;//数据出错不直接上传
				return;
			}else{							
				// commit writes synchronously and returns false when the write fails; only the
				// failure is logged.
				if(!editor.commit()){
					Log.e("analysis-jni","commit fail");
				}					
			}
			// Without external storage dataDir is null: nothing is saved or uploaded.
			if(dataDir!=null)
				new FileSaveThread(resultData).start();

		}
		
	
	}
	
	/**
	 * Thread to write data to file
	 */	
	class FileSaveThread extends Thread{
		/**
		 * Shares dataDir, tempdata, singleWave and sampleDataBuffer with the activity and reads
		 * them on its own thread.
		 */
		DetectData mResultData;
		
		FileSaveThread(DetectData resultData){
			this.mResultData=resultData;
		}
		@Override
		public void run() {
			// Files are saved only when the data folder exists and a device was found. Test-data
			// runs skip this save.
			if(dataDir.exists()&&DevCount > 0)
			{
				FileSave filesave=new FileSave();
				filesave.save3(dataDir, testUsername, this.mResultData, sampleDataBuffer,tempdata,singleWave);
				
				IS_UPLOAD_RESULT = true;
			}
			
			// IS_UPLOAD_RESULT starts true and is only ever set to true in this class, so this
			// branch runs on every pass.
			if(IS_UPLOAD_RESULT){
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
				
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				
				UserVerifySession userverify=UserVerifySession.create();
				userverify.sessionLoad(MainActivity.this);
				String tname = userverify.getUserLoginName();
				String tpass = userverify.getUserLoginPwd();
				// Upload is attempted only when an active network exists. It sends the stored
				// login name, password and data folder path to iPTAupld.
				if (info != null)
				{
					String[] uploadArgs = {tname,tpass,dataDir.getAbsolutePath()};
					iPTAupld.upld_main(uploadArgs,MainActivity.this);
				}
			}			
		}
		
	}

	
}
