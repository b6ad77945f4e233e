/*
 * Shows a user's fatigue and vessel levels as line charts over the last week, month or quarter,
 * with one pair of charts per range. Choosing a range tab or resuming calls initDownLoadData,
 * which records the range in downLoadType, asks PhoneServiceUtility for detection data between two
 * timestamps and blocks the screen with a progress dialog. The service answers through
 * onGetDetectDatas or onGetDetectDatasFailed, and both hand their work to the main thread. On
 * success, pushResultData parses the JSON into rvs, and drawHistoryData wraps each record in a
 * ResultReference in tempList and fills the two charts of the range held in downLoadType. The
 * downLoadFinish flag allows one pending request at a time, and each chart's switch redraws that
 * chart from tempList with its morning or afternoon series.
 */
package com.cmcc.arteryPhone.wheel.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.dataManage.ResultReference;
import com.cmcc.arteryPhone.dataManage.ResultValue;
import com.cmcc.arteryPhone.generic.service.SocialServiceCallbackIfc;
import com.cmcc.arteryPhone.generic.ui.ArteryProgressbarDialog;
import com.cmcc.arteryPhone.generic.ui.DialogFactory;
import com.cmcc.custom.MyCustomXAxisValueFormatter;
import com.cmcc.custom.MyCustumTextValueFormtter;
import com.cmcc.phone.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import switchbutton.SwitchButton;

/**
 * 刷新页面的时候始终显示周曲线图
 */
public class History3Activity extends Activity implements SocialServiceCallbackIfc,
CompoundButton.OnCheckedChangeListener{
	/**
	 * Request kinds. The same values are sent as message codes to updateHandler, which ignores the
	 * code and reads downLoadType instead.
	 */
	private static final int DOWNLOAD_WEEK = 1;
	private static final int DOWNLOAD_MONTH = 2;
	private static final int DOWNLOAD_QUARTER = 3;
	private ArteryProgressbarDialog mProgressDialog;
	/**
	 * Parsed records of the latest download. onGetDetectDatas clears and refills this list before
	 * drawHistoryData converts it.
	 */
	private ArrayList<ResultValue> rvs;
	/**
	 * One ResultReference per entry of rvs, rebuilt by drawHistoryData. The chart fillers read
	 * only its first element, and onCheckedChanged does nothing while the list is empty.
	 */
	private ArrayList<ResultReference> tempList = new ArrayList<ResultReference>();
	private static final String RESULT_USERSEX = "sex";
	private static final String RESULT_USERTP = "tp";
	private static final String RESULT_USERRI = "ri";
	private static final String RESULT_USERSDNN = "sdnn";
	private static final String RESULT_USERHF = "hf";
	private static final String RESULT_USERLF = "lf";
	private static final String RESULT_USERLFHF = "lfhf";
	private static final String RESULT_USERHR = "hr";
	private static final String AM_PILAO_LEVEL = "datasAmFatigueLevel";
	private static final String AM_XUEGUAN_LEVEL = "datasAmBloodLevel";
	private static final String AM_TEST_TIME = "amxDates";
	private static final String PM_PILAO_LEVEL = "datasPmFatigueLevel";
	private static final String PM_XUEGUAN_LEVEL = "datasPmBloodLevel";
	private static final String PM_TEST_TIME = "pmxDates";
	private static final String RESULT_USERSI = "si";
	private static final String RESULT_TIME = "dataTime";
	private PhoneServiceUtility mSocialService = null;
	private String username;
	private TextView weekLine,monthLine,quarterLine;
	private LineChart weekTired,weekVessel;
	private LineChart monthTired,monthVessel;
	private LineChart quarterTired,quarterVessel;
	/**
	 * Labels indexed by Calendar.DAY_OF_WEEK % 7 in getWeekStr, so a DAY_OF_WEEK of 7 reads
	 * element 0.
	 */
	private static String[] weekArray = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	private View weekView,monthView,quarterView;
	private RadioGroup radioGroup;
	private SwitchButton weekTiredSb,weekVesselSb;
	private SwitchButton monthTiredSb,monthVesselSb;
	private SwitchButton quarterTiredSb,quarterVesselSb;
	private View backView;	//返回键按钮
	private View fingerShowView;
	/**
	 * Preference key for the hint overlay flag. A missing value counts as true, so the overlay
	 * shows until it is tapped once.
	 */
	private static final String SHOW_FINGER_VIEW = "show finger view";
	/**
	 * Window lengths in milliseconds. The long literal keeps the products out of int range
	 * trouble: the quarter value 90 × 86,400,000 = 7,776,000,000 is above 2,147,483,647.
	 * initDownLoadData compares its argument with these exact values to pick the range.
	 */
	private static long ONEWEEKTIME = 7L * 1000 * 60 * 60 * 24;
	private static long ONEMONTHTIME = 30L * 1000 * 60 * 60 * 24;
	private static long ONEQUARTERTIME = 90L * 1000 * 60 * 60 * 24;
	/**
	 * True while no request is pending. initDownLoadData clears it after sending, and both result
	 * callbacks set it again on the main thread.
	 */
	private boolean downLoadFinish = true;
	/**
	 * Range of the request in flight or last sent. The answer carries no range, so drawHistoryData
	 * and updateHandler use this field to decide which pair of charts receives the data.
	 */
	private int downLoadType = DOWNLOAD_WEEK;
	/**
	 * Created with the field initializers on the thread that builds the activity, which is the
	 * main thread. Runnables posted here from the service callbacks can therefore touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Delayed redraw sent after a chart receives its first LineData. The message code is not
	 * consulted; only downLoadType at delivery time selects the charts.
	 */
	private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The field is read at delivery, so if another range was requested in the meantime,
            // that range's charts are invalidated instead.
            switch(downLoadType){
	            case DOWNLOAD_WEEK:
                    weekTired.invalidate();
                    weekVessel.invalidate();
                    Log.d("update","update week");
	            	break;
	            case DOWNLOAD_MONTH:
                    monthTired.invalidate();
                    monthVessel.invalidate();
                    Log.d("update","update month");
	            	break;
	            case DOWNLOAD_QUARTER:
                    quarterTired.invalidate();
                    quarterVessel.invalidate();
                    Log.d("update","update quarter");
	            	break;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView looks up views by id.
		setContentView(R.layout.activity_history3);
		initView();
		initViewEvent();
		// The RadioGroup listener was installed in initViewEvent, so this check fires it and
		// starts the first week download. Swapping the two init calls with this line would show
		// the tab without loading anything.
		radioGroup.check(R.id.week_btn);//默认显示周曲线图
	}
	@Override
	protected void onResume() {
		super.onResume();
		radioGroup.check(R.id.week_btn);
		weekLine.setVisibility(View.VISIBLE);
		monthLine.setVisibility(View.INVISIBLE);
		quarterLine.setVisibility(View.INVISIBLE);
		weekView.setVisibility(View.VISIBLE);
		monthView.setVisibility(View.GONE);
		quarterView.setVisibility(View.GONE);
		// Each resume returns to the week view, with the week tab checked so that another tab can
		// be chosen again, and requests the week range, unless a request is still pending.
		initDownLoadData(ONEWEEKTIME);
	}
	/**
	 * Starts a download for the window that ends now and lasts timeOffset milliseconds. While a
	 * request is pending the call does nothing, so a tab chosen meanwhile shows its container
	 * without fetching new data.
	 */
	private void initDownLoadData(long timeOffset) {
		Log.d("xueguandashi","timeOffset = " + timeOffset);
		if(downLoadFinish){
			long currentTime = System.currentTimeMillis();
			// Both bounds are sent as local-time strings in yyyy-MM-dd HH:mm:ss form.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endDate = new Date(currentTime);
			String endTimeString = format.format(endDate);
			
			// The requested window runs from now minus timeOffset up to now. For a week the offset
			// is 604,800,000 ms, so the start is exactly 7 × 24 hours before now.
			long startTime = currentTime - timeOffset;
			Date startDate = new Date(startTime);
			String startTimeString = format.format(startDate);
			Log.d("xueguandashi","endTimeString = " + startTime);
			Log.d("xueguandashi","startTime = " + startTimeString + " endTime = " + endTimeString);
			
			// Any offset other than the week and month constants is treated as a quarter.
			if(timeOffset == ONEWEEKTIME){
				downLoadType = DOWNLOAD_WEEK;
			}else if(timeOffset == ONEMONTHTIME){
				downLoadType = DOWNLOAD_MONTH;
			}else{
				downLoadType = DOWNLOAD_QUARTER;
			}
			// downLoadType is already set at this point, so whichever callback answers draws into
			// the charts of this range.
			mSocialService.getDetectDatas(startTimeString, endTimeString);
			downLoadFinish = false;
			/*添加阻塞式dialog*/
			mProgressDialog = new ArteryProgressbarDialog(History3Activity.this);
			mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
			mProgressDialog.setCanceledOnTouchOutside(false);	//dialog之外的地方不可点
			mProgressDialog.setCancelable(false);	//不能用back取消dialog
			mProgressDialog.show();
		}
	}
	/**
	 * Binds every view field and registers this activity as the listener of all six switches.
	 * initViewEvent and initChartView use these fields, so this must run first.
	 */
	private void initView(){
		weekLine = (TextView) findViewById(R.id.week_line);
		monthLine = (TextView) findViewById(R.id.mouth_line);
		quarterLine = (TextView) findViewById(R.id.quarter_line);
		fingerShowView = findViewById(R.id.finger_showview);
		weekView = findViewById(R.id.week_view);
		monthView = findViewById(R.id.month_view);
		quarterView = findViewById(R.id.quarter_view);
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		weekTired = (LineChart) findViewById(R.id.week_tired);
		weekVessel = (LineChart) findViewById(R.id.week_vessel);
		monthTired = (LineChart) findViewById(R.id.month_tired);
		monthVessel = (LineChart) findViewById(R.id.month_vessel);
		quarterTired = (LineChart) findViewById(R.id.quarter_tired);
		quarterVessel = (LineChart) findViewById(R.id.quarter_vessel);
		backView = findViewById(R.id.history_back);
		weekTiredSb = (SwitchButton) findViewById(R.id.week_pilao_switch);
		weekVesselSb = (SwitchButton) findViewById(R.id.week_xueguan_switch);
		monthTiredSb = (SwitchButton) findViewById(R.id.month_pilao_switch);
		monthVesselSb = (SwitchButton) findViewById(R.id.month_xueguan_switch);
		quarterTiredSb = (SwitchButton) findViewById(R.id.quarter_pilao_switch);
		quarterVesselSb = (SwitchButton) findViewById(R.id.quarter_xueguan_switch);
		weekTiredSb.setOnCheckedChangeListener(this);
		weekVesselSb.setOnCheckedChangeListener(this);
		monthTiredSb.setOnCheckedChangeListener(this);
		monthVesselSb.setOnCheckedChangeListener(this);
		quarterTiredSb.setOnCheckedChangeListener(this);
		quarterVesselSb.setOnCheckedChangeListener(this);
	}
	/**
	 * @Description: 获取是否显示手指告知view
	 * @return boolean true 显示，false不显示
	 */
	private boolean isShowFingerShowView(){
		// Reads the flag from the default shared preferences. The click listener in initViewEvent
		// writes it.
		boolean result = PreferenceManager.getDefaultSharedPreferences(History3Activity.this)
				.getBoolean(SHOW_FINGER_VIEW, true);//没有设置过，默认是true
		return result;
	}
	/**
	 * Wires the hint overlay, creates the service helper with this activity as callback,
	 * configures all six charts, and installs the tab and back listeners.
	 */
	private void initViewEvent(){
		fingerShowView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(History3Activity.this);
				// commit writes the value synchronously, so the overlay stays hidden on later
				// launches as well.
				sp.edit().putBoolean(SHOW_FINGER_VIEW, false).commit();
				fingerShowView.setVisibility(View.GONE);
			}
		});
		// The overlay is shown only when the stored flag is still true.
		if(isShowFingerShowView()){
			fingerShowView.setVisibility(View.VISIBLE);
		}else{
			fingerShowView.setVisibility(View.GONE);
		}
		// rvs and mSocialService are created here, so no download can start before this method has
		// run.
		rvs = new ArrayList<ResultValue>();
		// The helper reports back through this activity's callback methods. Only the detect-data
		// pair does any work.
		mSocialService = new PhoneServiceUtility(History3Activity.this);
		mSocialService.setCallback(History3Activity.this);
		initChartView();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch shows one tab underline and one chart container, hides the others,
				// and requests the matching window.
				if(checkedId == R.id.week_btn){
					weekLine.setVisibility(View.VISIBLE);
					monthLine.setVisibility(View.INVISIBLE);
					quarterLine.setVisibility(View.INVISIBLE);
					weekView.setVisibility(View.VISIBLE);
					monthView.setVisibility(View.GONE);
					quarterView.setVisibility(View.GONE);
					initDownLoadData(ONEWEEKTIME);
				}else if(checkedId == R.id.month_btn){
					weekLine.setVisibility(View.INVISIBLE);
					monthLine.setVisibility(View.VISIBLE);
					quarterLine.setVisibility(View.INVISIBLE);
					weekView.setVisibility(View.GONE);
					monthView.setVisibility(View.VISIBLE);
					quarterView.setVisibility(View.GONE);
					initDownLoadData(ONEMONTHTIME);
				}else{
					weekLine.setVisibility(View.INVISIBLE);
					monthLine.setVisibility(View.INVISIBLE);
					quarterLine.setVisibility(View.VISIBLE);
					weekView.setVisibility(View.GONE);
					monthView.setVisibility(View.GONE);
					quarterView.setVisibility(View.VISIBLE);
					initDownLoadData(ONEQUARTERTIME);
				}
			}
		});
		// The back view finishes the activity without the slide transition used by onBackPressed.
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				History3Activity.this.finish();
			}
		});
	}
	@Override
	public void onGetDetectDatas(final JSONArray resultList) {
		Log.d("xueguandashi",resultList.toString());
		// A finishing activity skips the update entirely, including the reset of downLoadFinish.
		if(this.isFinishing()){
			return;
		}
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				// Checked because the dialog is created only when a request is sent.
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Old records are dropped before parsing. If pushResultData throws, addAll never
				// runs and rvs stays empty.
				rvs.clear();
				try {
					rvs.addAll(pushResultData(resultList));
				} catch (JSONException e) {
					onGetDetectDatasFailed(e);
					downLoadFinish = true;
					return;
				}
				// An empty answer leaves the charts and tempList showing the previous data.
				if(rvs.size() != 0){
					drawHistoryData();
				}
				downLoadFinish = true;
			}
		});
	}
	/**
	 * Converts rvs into tempList and sets every switch to match the time of day. It then fills the
	 * two charts of downLoadType, using the morning series by day and the afternoon series by
	 * night.
	 */
	private void drawHistoryData() {
		tempList.clear();
		// Each ResultValue becomes a ResultReference through updateArray. The charts later read
		// only the first of these.
		for(int i = 0;i < rvs.size();i++){
			ResultReference rr = new ResultReference();
			rr.updateArray(rvs.get(i));
			tempList.add(rr);
			Log.d("result reference = ",rr.toString());
		}
		// tempList is complete before the switches are set, so any listener call they trigger
		// already finds data.
		boolean dayTime = isDayTimeFromSystem();
		if(dayTime){//白天
			weekVesselSb.setChecked(true);
			weekTiredSb.setChecked(true);
			monthTiredSb.setChecked(true);
			monthVesselSb.setChecked(true);
			quarterTiredSb.setChecked(true);
			quarterVesselSb.setChecked(true);
		}else{//晚上
			weekVesselSb.setChecked(false);
			weekTiredSb.setChecked(false);
			monthTiredSb.setChecked(false);
			monthVesselSb.setChecked(false);
			quarterTiredSb.setChecked(false);
			quarterVesselSb.setChecked(false);
		}
		// Only the two charts of the requested range are filled. The other four keep whatever they
		// showed before.
		if(downLoadType == DOWNLOAD_WEEK){
			setWeekTiredChartData(tempList, dayTime);
			setWeekVesselChartData(tempList, dayTime);
		}else if(downLoadType == DOWNLOAD_MONTH){
			setMonthTiredChartData(tempList, dayTime);
			setMonthVesselChartData(tempList, dayTime);
		}else{//DOWNLOAD_QUARTER
			setQuarterTiredChartData(tempList, dayTime);
			setQuarterVesselChartData(tempList, dayTime);
		}
	}
	/**
	 * Configures axes and styling only. No data is set until the first download is drawn.
	 */
	private void initChartView(){
		initWeekTiredChart();
		initWeekVesselChart();
		initMonthTiredChart();
		initMonthVesselChart();
		initQuarterTiredChart();
		initQuarterVesselChart();
	}
	/**
	 * Week fatigue chart. Dragging is allowed but zoom is off, the x axis is fixed to slots 0 to
	 * 6, and the y axis spans levels 1 to 7.
	 */
	private void initWeekTiredChart(){
		weekTired.setDescription("");
		weekTired.setNoDataTextDescription("");
		weekTired.setDescriptionColor(Color.WHITE);
		weekTired.setTouchEnabled(true);	//设置是否可以触摸
		weekTired.setBackgroundResource(R.drawable.tired_background);
		weekTired.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		weekTired.setDragEnabled(true);	//设置是否可以拖拽
		weekTired.setScaleEnabled(false);//缩放
		weekTired.setDrawGridBackground(false);//网格
		weekTired.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		weekTired.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		weekTired.animateX(2500);	//设置x轴的数据动画
		
		// The font is loaded from the app assets separately for each chart.
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = weekTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisMinValue(0f);
		// Together with the minimum of 0, this gives seven x slots, index 0 through 6.
		xAxis.setAxisMaxValue(6f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(1));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = weekTired.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		// With the range 1 to 7 and setLabelCount(7, true), labels fall on each whole level: the
		// step is (7 - 1) / (7 - 1) = 1.
		leftAxis.setAxisMaxValue(7f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);//网格线
		leftAxis.setDrawAxisLine(false);

		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(7, true);//设置标签的数量，true表示平分
		
		YAxis rightAxis = weekTired.getAxisRight();
		// Only the left axis is shown. The data sets built later are bound to it with
		// AxisDependency.LEFT.
		rightAxis.setEnabled(false);
		
		Legend l = weekTired.getLegend();
		l.setEnabled(false);
		weekTired.setNoDataText("");
	}
	/**
	 * Week vessel chart. It uses the same styling as the fatigue chart but accepts no touch at
	 * all, and its y axis spans levels 1 to 5.
	 */
	private void initWeekVesselChart(){
		weekVessel.setDescription("");
		weekVessel.setNoDataTextDescription("");
		weekVessel.setDescriptionColor(Color.WHITE);
		weekVessel.setTouchEnabled(false);	//设置是否可以触摸
		weekVessel.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		weekVessel.setDragEnabled(false);	//设置是否可以拖拽
		weekVessel.setScaleEnabled(false);//缩放
		weekVessel.setDrawGridBackground(false);//网格
		weekVessel.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		weekVessel.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		weekVessel.setBackgroundResource(R.drawable.tired_background);
		weekVessel.animateX(2500);	//设置x轴的数据动画
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = weekVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisMinValue(0f);
		xAxis.setAxisMaxValue(6f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(1));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = weekVessel.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		// The range 1 to 5 with five forced labels gives a step of (5 - 1) / (5 - 1) = 1.
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);//网格线
		leftAxis.setDrawAxisLine(false);
		
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(5, true);//设置标签的数量，true表示平分
		
		YAxis rightAxis = weekVessel.getAxisRight();
		rightAxis.setEnabled(false);
		
		Legend l = weekVessel.getLegend();
		l.setEnabled(false);
		weekVessel.setNoDataText("");
	}
	/**
	 * Month fatigue chart. No fixed x range is set, so the axis follows the number of points.
	 * Horizontal zoom is allowed, while setScaleYEnabled(false) keeps the y scale fixed.
	 */
	private void initMonthTiredChart(){
		monthTired.setDescription("");
		monthTired.setNoDataTextDescription("");
		monthTired.setDescriptionColor(Color.WHITE);
		monthTired.setTouchEnabled(true);	//设置是否可以触摸
		monthTired.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		monthTired.setDragEnabled(true);	//设置是否可以拖拽
		monthTired.setScaleEnabled(true);//缩放
		monthTired.setDrawGridBackground(false);//网格
		monthTired.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		monthTired.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		monthTired.setScaleYEnabled(false);
		monthTired.setBackgroundResource(R.drawable.tired_background);
		monthTired.animateX(2500);	//设置x轴的数据动画
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = monthTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		// Month and quarter charts pass 2 to the shared x formatter; week charts pass 1.
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(2));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = monthTired.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		leftAxis.setAxisMaxValue(7f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);//网格线
		leftAxis.setDrawAxisLine(false);
		
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(7, true);//设置标签的数量，true表示平分
		
		YAxis rightAxis = monthTired.getAxisRight();
		rightAxis.setEnabled(false);
		
		Legend l = monthTired.getLegend();
		l.setEnabled(false);
		monthTired.setNoDataText("");
	}
	/**
	 * Month vessel chart, configured like the month fatigue chart but with the 1 to 5 level range.
	 */
	private void initMonthVesselChart(){
		monthVessel.setDescription("");
		monthVessel.setNoDataTextDescription("");
		monthVessel.setDescriptionColor(Color.WHITE);
		monthVessel.setTouchEnabled(true);	//设置是否可以触摸
		monthVessel.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		monthVessel.setDragEnabled(true);	//设置是否可以拖拽
		monthVessel.setScaleEnabled(true);//缩放
		monthVessel.setDrawGridBackground(false);//网格
		monthVessel.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		monthVessel.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		monthVessel.setScaleYEnabled(false);
		monthVessel.setBackgroundResource(R.drawable.tired_background);
		monthVessel.animateX(2500);	//设置x轴的数据动画
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = monthVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(2));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = monthVessel.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);//网格线
		leftAxis.setDrawAxisLine(false);

		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(5, true);//设置标签的数量，true表示平分
		
		YAxis rightAxis = monthVessel.getAxisRight();
		rightAxis.setEnabled(false);
		
		Legend l = monthVessel.getLegend();
		l.setEnabled(false);
		monthVessel.setNoDataText("");
	}
	/**
	 * Quarter fatigue chart, configured the same way as the month fatigue chart.
	 */
	private void initQuarterTiredChart(){
		quarterTired.setDescription("");
		quarterTired.setNoDataTextDescription("");
		quarterTired.setDescriptionColor(Color.WHITE);
		quarterTired.setTouchEnabled(true);	//设置是否可以触摸
		quarterTired.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		quarterTired.setDragEnabled(true);	//设置是否可以拖拽
		quarterTired.setScaleEnabled(true);//缩放
		quarterTired.setDrawGridBackground(false);//网格
		quarterTired.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		quarterTired.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		quarterTired.setScaleYEnabled(false);
		quarterTired.setBackgroundResource(R.drawable.tired_background);
		quarterTired.animateX(2500);	//设置x轴的数据动画
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = quarterTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(2));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = quarterTired.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		// Same 1 to 7 range and seven forced labels as the other fatigue charts, one label per
		// level.
		leftAxis.setAxisMaxValue(7f);	//7个等级
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);//网格线
		
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(7, true);//设置标签的数量
		
		YAxis rightAxis = quarterTired.getAxisRight();
		rightAxis.setEnabled(false);
		
		Legend l = quarterTired.getLegend();
		l.setEnabled(false);
		quarterTired.setNoDataText("");
	}
	/**
	 * Quarter vessel chart, configured the same way as the month vessel chart.
	 */
	private void initQuarterVesselChart(){
		quarterVessel.setDescription("");
		quarterVessel.setNoDataTextDescription("");
		quarterVessel.setDescriptionColor(Color.WHITE);
		quarterVessel.setTouchEnabled(true);	//设置是否可以触摸
		quarterVessel.setDragDecelerationFrictionCoef(0.9f);	//设置拖拽因数（0-1），默认零为无限制
		quarterVessel.setDragEnabled(true);	//设置是否可以拖拽
		quarterVessel.setScaleEnabled(true);//缩放
		quarterVessel.setDrawGridBackground(false);//网格
		quarterVessel.setHighlightPerDragEnabled(false);//选中高亮时点提示线是否可以拖出
		quarterVessel.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		quarterVessel.setScaleYEnabled(false);
		quarterVessel.setBackgroundResource(R.drawable.tired_background);
		quarterVessel.animateX(2500);	//设置x轴的数据动画
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		
		XAxis xAxis = quarterVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴在底部
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(2));
		xAxis.setYOffset(2f);//x轴距离底部的值
		
		YAxis leftAxis = quarterVessel.getAxisLeft();//获取x轴左边的y轴
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(ColorTemplate.rgb("#86d7f8"));//y轴标签颜色
		leftAxis.setAxisLineColor(ColorTemplate.rgb("#86d7f8"));
		leftAxis.setGridColor(ColorTemplate.rgb("#86d7f8"));//网格线颜色
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);//网格线

		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());//设置y轴标签的值的保留位数
		leftAxis.setLabelCount(5, true);//设置标签的数量，true表示平分
		
		YAxis rightAxis = quarterVessel.getAxisRight();
		rightAxis.setEnabled(false);
		
		Legend l = quarterVessel.getLegend();
		l.setEnabled(false);
		quarterVessel.setNoDataText("");
	}
	/**
	 * Fills the week vessel chart from the first record of list, which must not be empty. If the
	 * chart already holds a data set, its values, colors and labels are replaced and redrawn at
	 * once. Otherwise a styled data set is built and a redraw is scheduled.
	 */
	private void setWeekVesselChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		fillXueGuanXYAxis(list,xVals,yVals,dayTime);
		Log.d("result xvals",xVals.toString());
		Log.d("result yvals",yVals.toString());
		// Reusing data set 0 keeps the styling applied on the first draw. Only the entries, the
		// point colors and the x labels change.
		if (weekVessel.getData() != null &&
				weekVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) weekVessel.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			if(dayTime){
				// The point colors come from the same record and the same half of the day as the y
				// values, so each color matches its point by index.
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			weekVessel.getData().setXVals(xVals);
			// notifyDataSetChanged makes the chart recompute its value ranges from the new entries
			// before invalidate repaints it.
			weekVessel.notifyDataSetChanged();
			weekVessel.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));	//设置数据点连线的颜色
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);
			// Week charts print a label at each point; the month and quarter charts switch point
			// values off.
			set1.setValueFormatter(new MyCustumTextValueFormtter());//设置点的值显示文字
			
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);//点名称的颜色
			data.setValueTextSize(9f);
			// set data
			weekVessel.setData(data);
			// The delayed message only makes updateHandler invalidate the current range's charts
			// half a second later.
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_WEEK, 500);
		}
	}
	/**
	 * Same fill-or-update flow as setWeekVesselChartData, but with fatigue levels and fatigue
	 * colors.
	 */
	private void setWeekTiredChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		fillPiLaoXYAxis(list,xVals,yVals,dayTime);
		Log.d("result xvals",xVals.toString());
		Log.d("result yvals",yVals.toString());
		if (weekTired.getData() != null &&
				weekTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) weekTired.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			weekTired.getData().setXVals(xVals);
			weekTired.notifyDataSetChanged();
			weekTired.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));	//设置数据点连线的颜色
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);

			set1.setValueFormatter(new MyCustumTextValueFormtter());//设置点的值显示文字
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);//点名称的颜色
			data.setValueTextSize(9f);
			// set data
			weekTired.setData(data);
			// This chart's first redraw is scheduled after 1000 ms, the week vessel chart's after
			// 500 ms.
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_WEEK, 1000);
		}
	}
	/**
	 * Month vessel version of the fill-or-update flow. No values are drawn at the points, and the
	 * text color keeps the chart default.
	 */
	private void setMonthVesselChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		fillXueGuanXYAxis(list,xVals,yVals,dayTime);
		if (monthVessel.getData() != null &&
				monthVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) monthVessel.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			monthVessel.getData().setXVals(xVals);
			monthVessel.notifyDataSetChanged();
			monthVessel.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);
			
			set1.setDrawValues(false);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextSize(9f);
			// set data
			monthVessel.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_MONTH, 1000);
		}
	}
	/**
	 * Month fatigue version of the fill-or-update flow, using fatigue levels and colors.
	 */
	private void setMonthTiredChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		fillPiLaoXYAxis(list,xVals,yVals,dayTime);
		Log.d("result xvals",xVals.toString());
		Log.d("result yvals",yVals.toString());
		if (monthTired.getData() != null &&
				monthTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) monthTired.getData().getDataSetByIndex(0);

			set1.setYVals(yVals);
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			monthTired.getData().setXVals(xVals);
			monthTired.notifyDataSetChanged();
			monthTired.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextSize(9f);
			// set data
			monthTired.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_MONTH, 500);
		}
	}
	/**
	 * Quarter fatigue version of the fill-or-update flow. Its first redraw comes after 500 ms.
	 */
	private void setQuarterTiredChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		fillPiLaoXYAxis(list,xVals,yVals,dayTime);
		
		Log.d("result xvals",xVals.toString());
		Log.d("result yvals",yVals.toString());
		if (quarterTired.getData() != null &&
				quarterTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) quarterTired.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			quarterTired.getData().setXVals(xVals);
			quarterTired.notifyDataSetChanged();
			quarterTired.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmPilaoColors());
			}else{
				set1.setCircleColors(list.get(0).getPmPilaoColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextSize(9f);
			// set data
			quarterTired.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_QUARTER, 500);
		}
	}
	/**
	 * Quarter vessel version of the fill-or-update flow. Its first redraw comes after 1000 ms.
	 */
	private void setQuarterVesselChartData(List<ResultReference> list,boolean dayTime){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		fillXueGuanXYAxis(list,xVals,yVals,dayTime);
		
		Log.d("result xvals",xVals.toString());
		Log.d("result yvals",yVals.toString());
		if (quarterVessel.getData() != null &&
				quarterVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) quarterVessel.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			quarterVessel.getData().setXVals(xVals);
			quarterVessel.notifyDataSetChanged();
			quarterVessel.invalidate();
		} else {
			LineDataSet set1;
			set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.rgb("#86d7f8"));
			if(dayTime){
				set1.setCircleColors(list.get(0).getAmXueguanColors());
			}else{
				set1.setCircleColors(list.get(0).getPmXueguanColors());
			}
			set1.setLineWidth(1f);
			set1.setCircleRadius(7f);
			set1.setCircleColorHole(Color.WHITE);
			set1.setCircleHoleRadius(5.0f);
			set1.setDrawCircleHole(true);
			set1.setFillAlpha(65);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextSize(9f);
			// set data
			quarterVessel.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_QUARTER, 1000);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// tempList is assigned at declaration, so in practice the size check is what blocks
		// redraws before the first successful download.
		if(tempList == null || tempList.size() == 0){
			return;
		}
		// Each switch id maps to exactly one chart. An unrecognized id falls through and changes
		// nothing.
		if(id == R.id.week_pilao_switch){
			if(isChecked){
				setWeekTiredChartData(tempList,true);
			}else{
				setWeekTiredChartData(tempList,false);
			}
		}else if(id == R.id.week_xueguan_switch){
			if(isChecked){
				setWeekVesselChartData(tempList,true);
			}else{
				setWeekVesselChartData(tempList,false);
			}
		}else if(id == R.id.month_pilao_switch){
			if(isChecked){
				setMonthTiredChartData(tempList,true);
			}else{
				setMonthTiredChartData(tempList,false);
			}
		}else if(id == R.id.month_xueguan_switch){
			if(isChecked){
				setMonthVesselChartData(tempList,true);
			}else{
				setMonthVesselChartData(tempList,false);
			}
		}else if(id == R.id.quarter_xueguan_switch){
			if(isChecked){
				setQuarterVesselChartData(tempList,true);
			}else{
				setQuarterVesselChartData(tempList,false);
			}
		}else if(id == R.id.quarter_pilao_switch){
			if(isChecked){
				setQuarterTiredChartData(tempList,true);
			}else{
				setQuarterTiredChartData(tempList,false);
			}
		}
	}
	/**
	 * Appends one label per morning or afternoon test time and one Entry per vessel level, all
	 * taken from list.get(0). The x index of a point is its array position, so times and levels
	 * pair up by index.
	 */
	private void fillXueGuanXYAxis(List<ResultReference> list,
			ArrayList<String> xVals,ArrayList<Entry> yVals,boolean dayTime){
		if(dayTime){
			String[] testTime = list.get(0).getAmTestTimes();
			for(int i = 0;i < testTime.length;i++){
				// Keeps the date part without the year. For a value shaped yyyy-MM-dd HH:mm:ss,
				// splitting on the space gives yyyy-MM-dd and substring(5) gives MM-dd. A date
				// part shorter than five characters would throw StringIndexOutOfBoundsException.
				xVals.add(testTime[i].split(" ")[0].substring(5));
			}
			int[] xueguans = list.get(0).getAmXueguanLevels();
			for(int i = 0;i < xueguans.length;i++){
				// In this chart library's Entry(value, index) form, the level is the y value and i
				// is the x slot.
				yVals.add(new Entry(xueguans[i],i));
			}
		}else{
			String[] testTime = list.get(0).getPmTestTimes();
			for(int i = 0;i < testTime.length;i++){
				xVals.add(testTime[i].split(" ")[0].substring(5));
			}
			int[] xueguans = list.get(0).getPmXueguanLevels();
			for(int i = 0;i < xueguans.length;i++){
				yVals.add(new Entry(xueguans[i],i));
			}
		}
	}
	/**
	 * Same as fillXueGuanXYAxis, but reads the fatigue levels of the chosen half of the day.
	 */
	private void fillPiLaoXYAxis(List<ResultReference> list,
			ArrayList<String> xVals,ArrayList<Entry> yVals,boolean dayTime){
		if(dayTime){
			String[] testTime = list.get(0).getAmTestTimes();
			for(int i = 0;i < testTime.length;i++){
				xVals.add(testTime[i].split(" ")[0].substring(5));
			}
			int[] pilaos = list.get(0).getAmPilaoLevels();
			for(int i = 0;i < pilaos.length;i++){
				yVals.add(new Entry(pilaos[i],i));
			}
		}else{
			String[] testTime = list.get(0).getPmTestTimes();
			for(int i = 0;i < testTime.length;i++){
				xVals.add(testTime[i].split(" ")[0].substring(5));
			}
			int[] pilaos = list.get(0).getPmPilaoLevels();
			for(int i = 0;i < pilaos.length;i++){
				yVals.add(new Entry(pilaos[i],i));
			}
		}
	}
	//根据yyyy-mm-dd字符串的到星期几
	private int getWeek(String pTime) throws ParseException {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar c = Calendar.getInstance();
	    try {
	    	c.setTime(format.parse(pTime));
	    } catch (android.net.ParseException e){
	        e.printStackTrace();
	    }
	    // If an exception of the caught type occurred, the calendar still holds the current time
	    // and that day is returned.
	    return c.get(Calendar.DAY_OF_WEEK);
	}
	/**
	 * Turns a date string into an element of weekArray. If parsing throws, the index stays 0.
	 * Example: a Monday gives DAY_OF_WEEK 2, and 2 % 7 = 2 selects element 2.
	 */
	private String getWeekStr(String weekStr){
		int weekIndex = 0;
		try {
			weekIndex = getWeek(weekStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weekArray[weekIndex % 7];
	}
	//根据毫秒返回星期几
	private int getWeek(long time) {
	    Calendar c = Calendar.getInstance();
	    Date currentTime = new Date(time);
	    try {
	    	c.setTime(currentTime);
	    } catch (android.net.ParseException e){
	        e.printStackTrace();
	    }
	    return c.get(Calendar.DAY_OF_WEEK);
	}
	/**
	 * @Description: 获取系统是否是白天
	 * @return true 白天，false晚上
	 */
	private boolean isDayTimeFromSystem(){
		boolean isDayTime;
		long time=System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		int hour=mCalendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 6&&hour<18) {
			isDayTime = true;
		} else {
			isDayTime = false;
		}
		return isDayTime;
	}
	/**
	 * Description 将历史数据的downloadArray转换成一个resultValue的list
	 */
	private List<ResultValue> pushResultData(JSONArray resultList) throws JSONException{
		List<ResultValue> valueList = new ArrayList<ResultValue>();
		for(int pos = 0; pos < resultList.length(); pos++){
			JSONObject json = resultList.getJSONObject(pos);
			ResultValue rv = new ResultValue();
			/***********************************************************************************
			 * 状态数据
			 ***********************************************************************************/
			//	上午疲劳等级
			JSONArray pArray = json.getJSONArray(AM_PILAO_LEVEL);
			// Array sizes follow the JSON, so level and time arrays of one record may differ in
			// length.
			rv.amPilaoLevels = new int[pArray.length()];
			for(int i = 0; i < pArray.length(); i++){
				rv.amPilaoLevels[i] = pArray.getInt(i);
			}
			
			//上午血管等级
			JSONArray xArray = json.getJSONArray(AM_XUEGUAN_LEVEL);
			rv.amXueguanLevels = new int[xArray.length()];
			for(int i = 0; i < xArray.length(); i++){
				rv.amXueguanLevels[i] = xArray.getInt(i);
			}
			
			JSONArray tArray = json.getJSONArray(AM_TEST_TIME);
			rv.amTestTimes = new String[tArray.length()];
			for(int i = 0; i < tArray.length(); i++){
				rv.amTestTimes[i] = tArray.getString(i);
			}
			
			//下午疲劳等级
			pArray = json.getJSONArray(PM_PILAO_LEVEL);
			rv.pmPilaoLevels = new int[pArray.length()];
			for(int i = 0; i < pArray.length(); i++){
				rv.pmPilaoLevels[i] = pArray.getInt(i);
			}
			//下午血管等级
			xArray = json.getJSONArray(PM_XUEGUAN_LEVEL);
			rv.pmXueguanLevels = new int[xArray.length()];
			for(int i = 0; i < xArray.length(); i++){
				rv.pmXueguanLevels[i] = xArray.getInt(i);
			}
			
			tArray = json.getJSONArray(PM_TEST_TIME);
			rv.pmTestTimes = new String[tArray.length()];
			for(int i = 0; i < tArray.length(); i++){
				rv.pmTestTimes[i] = tArray.getString(i);
			}
			valueList.add(rv);
			rv.log("result");
		}
		return valueList;
	}
	@Override
	public void onGetDetectDatasFailed(final Exception e) {
		if(this.isFinishing()){
			return;
		}
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Once reset, the next tab change can start a new request.
				downLoadFinish = true;
				Toast.makeText(History3Activity.this, R.string.history_download_failed,Toast.LENGTH_SHORT).show();
				String title = getString(R.string.error_history_getdata_title);
				String msg = new String();
				// A refused-connection message gets the network error text, and a message starting
				// with json is null gets the empty-data text. Any other message is shown
				// unchanged, and a null exception or message gets the generic text.
				if(e != null && e.getMessage() != null){
					msg = e.getMessage();
					if(msg.startsWith("Connection to http") && 
							msg.endsWith("refused")){
						title = getString(R.string.error_qq_internet_error_title);
						msg = getString(R.string.error_qq_internet_error_msg);
					}else if(msg.startsWith("json is null")){
						title = getString(R.string.error_history_getdata_title);
						msg = getString(R.string.error_history_getdata_null_msg);
					}
				}else{
					msg = getString(R.string.error_history_getdata_msg);
				}
				DialogFactory.createNoListenerDialog(History3Activity.this, title, msg).create().show();
			}
		});
	}
	/**
	 * Y axis labels show the level as an integer by truncation; 3.8 would print as 3.
	 */
	class MyYAxisValueFormatter implements YAxisValueFormatter{
		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			return String.valueOf((int)value);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	/**
	 * The remaining callbacks of the service interface are not used by this screen and do nothing.
	 */
	@Override
	public void onGetUserInfo(JSONObject result) {
	}
	@Override
	public void onGetUserInfoFailed(Exception e) {
	}
	@Override
	public void onLogin(Object object) {
	}
	@Override
	public void onLoginFailed(Exception e) {
	}
	@Override
	public void onLogout() {
	}
	@Override
	public void onLogoutFailed(Exception e) {
	}
	@Override
	public void onCheckAcnt(Boolean isExist, String msg) {
	}
	@Override
	public void onCheckAcntFailed(Exception e) {
	}
	@Override
	public void onCheckEmail(Boolean isExist, String msg) {
	}
	@Override
	public void onCheckEmailFailed(Exception e) {
	}
	@Override
	public void onCheckPhonel(Boolean isExist, String msg) {
	}
	@Override
	public void onCheckPhonelFailed(Exception e) {
	}
	@Override
	public void onUserRegist(Object object) {
	}
	@Override
	public void onUserRegistFailed(Exception e) {
	}
	@Override
	public void onGetAccountInfo(Object obj) {
	}
	@Override
	public void onGetAccountInfoFailed(Exception e) {
	}
	@Override
	public void onExceptionFailed(int errorCode) {
	}
	@Override
	public void onFileUploadFailed(Exception e) {
	}
	@Override
	public void onFileUpload(String mFilePath) {
	}
	@Override
	public void onFullUserInfo() {
	}
	@Override
	public void onFullUserInfoFailed(Exception e) {
	}
	@Override
	public void onSaveUserGllbAnswer() {
	}
	@Override
	public void onSaveUserGllbAnswerFailed(Exception e) {
	}
	@Override
	public void onSaveGllbUserInfo() {
	}
	@Override
	public void onSaveGllbUserInfoFailed(Exception e) {
	}
	@Override
	public void onSendPhoneCode() {
	}
	@Override
	public void onSendPhoneCodeFailed(Exception e) {
	}
	@Override
	public void onAddFamilyMember(JSONObject result) {
	}
	@Override
	public void onAddFamilyMemberFailed(Exception e) {
	}
	@Override
	public void onGetFamilys(JSONArray json) {
	}
	@Override
	public void onGetFamilysFailed(Exception e) {
	}
	@Override
	public void onRelieveOneFamily() {
	}
	@Override
	public void onRelieveOneFamilyFailed(Exception e) {
	}
	@Override
	public void onUpdateFamilyCall() {
	}
	@Override
	public void onUpdateFamilyCallFailed(Exception e) {
	}
	@Override
	public void onActivateEquipment(JSONObject result) {
	}
	@Override
	public void onActivateEquipmentFailed(Exception e) {
	}
	@Override
	public void onGetActivatedEquipment(JSONArray resultList) {
	}
	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
	}
	@Override
	public void onResetPassword(JSONObject result) {
	}
	@Override
	public void onResetPasswordFailed(Exception e) {
	}
	@Override
	public void onGetDetectStatistics(JSONObject result) {
	}
	@Override
	public void onGetDetectStatisticsFailed(Exception e) {
	}
	@Override
	public void onGetWeekReport(JSONObject result) throws JSONException {
	}
	@Override
	public void onGetWeekReportFailed(Exception e) {
	}
}
