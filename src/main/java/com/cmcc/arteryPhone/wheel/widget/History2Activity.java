/*
 * Shows a user's detection history as pairs of line charts covering the last week, month or
 * quarter. A radio group picks the period. Each pick shows the matching underline and chart panel
 * and calls initDownLoadData, which builds a start/end time window, records the period in
 * downLoadType, asks PhoneServiceUtility for the data and shows a blocking progress dialog. The
 * service answers through onGetDetectDatas or onGetDetectDatasFailed. Both post their work to the
 * main-thread handler, where the JSON becomes ResultValue and then ResultReference objects that
 * feed the two chart setters for the period held in downLoadType. The downLoadFinish flag allows
 * one request at a time, and both callback paths set it back to true.
 */
package com.cmcc.arteryPhone.wheel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.cmcc.phone.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocialServiceCallbackIfc so it can register itself as the callback of its own
 * PhoneServiceUtility. Only the detect-data success and failure callbacks do any work; the other
 * interface methods are empty.
 */
public class History2Activity extends Activity implements SocialServiceCallbackIfc {

	private View backView;
	private TextView weekLine;
	private TextView monthLine;
	private TextView quarterLine;
	private RadioGroup radioGroup;
	/**
	 * One tired chart and one vessel chart per period. drawHistoryData fills exactly one of these
	 * pairs, picked by downLoadType.
	 */
	private LineChart weekTired;
	private LineChart weekVessel;
	private LineChart monthTired;
	private LineChart monthVessel;
	private LineChart quarterTired;
	private LineChart quarterVessel;
	private View weekView;
	private View monthView;
	private View quarterView;
	private String username;
	/**
	 * Created and bound to this activity in initViewEvent, which must run before any call to
	 * initDownLoadData, or the request would hit a null reference.
	 */
	private PhoneServiceUtility mSocialService = null;  
	/**
	 * A new dialog is built for each request. Only the two detect-data callbacks dismiss it,
	 * because it is shown as non-cancelable.
	 */
	private ArteryProgressbarDialog mProgressDialog = null;
	/**
	 * True means no request is pending. While it is false, initDownLoadData returns without doing
	 * anything. So switching tabs during a download starts no second request and leaves
	 * downLoadType unchanged, and the arriving data goes to the charts of the period that asked
	 * for it.
	 */
	private boolean downLoadFinish = true;
	/**
	 * Set when a request is sent. It is read when the results are drawn and again when
	 * updateHandler fires, so it decides which pair of charts receives and redraws the data.
	 */
	private int downLoadType = DOWNLOAD_WEEK;//1下载周，2下载月，3下载季度
	private static final int DOWNLOAD_WEEK = 1;
	private static final int DOWNLOAD_MONTH = 2;
	private static final int DOWNLOAD_QUARTER = 3;
	
	/**
	 * JSON keys that pushResultData reads from each object in the returned array. Every key must
	 * be present, or parsing of the whole batch fails.
	 */
	private static final String RESULT_USERHR="hr";
	private static final String RESULT_USERTP="tp";
	private static final String RESULT_USERLF="lf";
	private static final String RESULT_USERHF="hf";
	private static final String RESULT_USERLFHF="lfhf";
	private static final String RESULT_USERSDNN="sdnn";
	private static final String RESULT_USERSI="si";
	private static final String RESULT_USERRI="ri";
	private static final String RESULT_TIME="dataTime";
	private static final String RESULT_USERSEX="sex";
	
	/**
	 * Reused for every response. It is cleared and refilled on the main thread before drawing, so
	 * it only ever holds the most recent successful result.
	 */
	private ArrayList<ResultValue> rvs;
	/**
	 * Created during activity construction, so runnables posted to it run on the main thread even
	 * when the service calls back from another thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Window lengths in milliseconds: 604800000 = 7 × 24 × 3600 × 1000 (seven days), 2592000000 is
	 * thirty days and 7776000000 is ninety days. initDownLoadData compares its argument to these
	 * by value, so any other offset is treated as a quarter.
	 */
	private static long ONEWEEKTIME = 604800000L;
	private static long ONEMONTHTIME = 2592000000L;
	private static long ONEQUARTERTIME = 7776000000L;
	
	/**
	 * Forces a delayed redraw after a chart first gets data. It switches on downLoadType, not on
	 * msg.what, so it redraws the pair for the period current when the message is handled. Each
	 * chart setter sends one message, so one response redraws the same pair twice.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(downLoadType)
			{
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
		setContentView(R.layout.activity_history2);
		
		initView();
		initViewEvent();
		// If this changes the checked button, the listener runs and starts the week download with
		// its dialog.
		radioGroup.check(R.id.week_btn);
	}
	
	//在onResume中调入网络获取历史记录
	@Override
	protected void onResume()
	{
		super.onResume();
		radioGroup.check(R.id.week_btn);
		weekLine.setVisibility(View.VISIBLE);
		monthLine.setVisibility(View.INVISIBLE);
		quarterLine.setVisibility(View.INVISIBLE);
		weekView.setVisibility(View.VISIBLE);
		monthView.setVisibility(View.GONE);
		quarterView.setVisibility(View.GONE);
		initDownLoadData(ONEWEEKTIME);
	}
	
	/**
	 * Builds the request window from now. With ONEWEEKTIME, the end is the current time and the
	 * start is seven days earlier, both formatted as "yyyy-MM-dd HH:mm:ss" in the device's default
	 * time zone, and downLoadType becomes DOWNLOAD_WEEK.
	 */
	private void initDownLoadData(long timeOffset)
	{
		Log.d("xueguandashi", "timeOffset = "+timeOffset);
		if(downLoadFinish)
		{
			long curtime = System.currentTimeMillis();
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date d_end = new java.util.Date(curtime);
			String endTimeString = dataFormat.format(d_end);
			
			long startTime = curtime - timeOffset;
			java.util.Date d_start = new java.util.Date(startTime);
			String startTimeString = dataFormat.format(d_start);
			Log.d("xueguandashi", "endTimeString = "+startTime);
			Log.d("xueguandashi", "startTime = "+startTimeString+" endTime = "+endTimeString);
			
			// Exact equality against the three constants picks the period, and the final else
			// catches everything else as a quarter.
			if(timeOffset == ONEWEEKTIME)
				downLoadType = DOWNLOAD_WEEK;
			else if(timeOffset == ONEMONTHTIME)
				downLoadType = DOWNLOAD_MONTH;
			else
				downLoadType = DOWNLOAD_QUARTER;
			// The request is sent before the flag is cleared and the dialog is built. Because both
			// callbacks post their work to mHandler, that work runs only after this method
			// returns, so the dialog already exists when the callback tries to dismiss it.
			mSocialService.getDetectDatas(startTimeString, endTimeString);
			downLoadFinish = false;
			
			// Non-cancelable and not closed by outside touches, so the user cannot leave the wait
			// state. Only a callback ends it.
			this.mProgressDialog = new ArteryProgressbarDialog(this);
			this.mProgressDialog.setMessage(getString(R.string.generic_msg_processing_now));
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			this.mProgressDialog.setCancelable(false);
			this.mProgressDialog.show();
		}
	}
	
	/**
	 * Looks up every view used later. All the chart and panel fields come from
	 * R.layout.activity_history2, so that layout must contain these ids.
	 */
	private void initView()
	{
		weekLine = (TextView)findViewById(R.id.week_line);
		monthLine = (TextView)findViewById(R.id.mouth_line);
		quarterLine = (TextView) findViewById(R.id.quarter_line);
		
		weekView = findViewById(R.id.week_view);
		monthView = findViewById(R.id.month_view);
		quarterView = findViewById(R.id.quarter_view);
		
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		
		weekTired = (LineChart)findViewById(R.id.week_tired);
		weekVessel = (LineChart)findViewById(R.id.week_vessel);
		monthTired = (LineChart)findViewById(R.id.month_tired);
		monthVessel = (LineChart)findViewById(R.id.month_vessel);
		quarterTired = (LineChart)findViewById(R.id.quarter_tired);
		quarterVessel = (LineChart)findViewById(R.id.quarter_vessel);
		
		backView = findViewById(R.id.history_back);
		
	}
	
	/**
	 * Creates the result list and the service, registers this activity as the service callback,
	 * styles all six charts, then attaches the tab and back listeners.
	 */
	private void initViewEvent()
	{
		rvs = new ArrayList<ResultValue>();
		mSocialService = new PhoneServiceUtility(History2Activity.this);
		mSocialService.setCallback(this);
		
		initChartView();
		
		// Each branch makes one underline VISIBLE and the others INVISIBLE, so they keep their
		// space. It makes one panel VISIBLE and the others GONE, so only the selected pair takes
		// up layout. It then requests the matching window.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.week_btn)
				{
					weekLine.setVisibility(View.VISIBLE);
					monthLine.setVisibility(View.INVISIBLE);
					quarterLine.setVisibility(View.INVISIBLE);
					weekView.setVisibility(View.VISIBLE);
					monthView.setVisibility(View.GONE);
					quarterView.setVisibility(View.GONE);
					initDownLoadData(ONEWEEKTIME);
				}
				else if(checkedId == R.id.month_btn)
				{
					weekLine.setVisibility(View.INVISIBLE);
					monthLine.setVisibility(View.VISIBLE);
					quarterLine.setVisibility(View.INVISIBLE);
					weekView.setVisibility(View.GONE);
					monthView.setVisibility(View.VISIBLE);
					quarterView.setVisibility(View.GONE);
					initDownLoadData(ONEMONTHTIME);
				}
				else
				{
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
		
		// Closing is done with finish() directly, without the slide animation that onBackPressed
		// adds.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	@Override
	public void onGetDetectDatas(final JSONArray resultList) {
		Log.d("xueguandashi", resultList.toString());
		if(!isFinishing())
		{
			mHandler.post(new Runnable () {
				@Override
				public void run() {
					// The dialog is dismissed first, so it is gone whether the parse then succeeds
					// or fails.
					if ((mProgressDialog != null) && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					// The list is cleared before parsing. If parsing fails, the list stays empty
					// and the failure path shows the error.
					rvs.clear();
					// A JSONException from any element abandons the whole response. It is passed
					// to onGetDetectDatasFailed, which posts its own runnable to show a toast and
					// an error dialog.
					try {
						rvs.addAll(pushResultData(resultList));
					} catch (JSONException e) {
						onGetDetectDatasFailed(e);
						downLoadFinish = true;
						return;
					}
					// An empty response draws nothing, so the charts keep whatever they showed
					// before.
					if(rvs.size()!=0)
						drawHistoryData();
					downLoadFinish = true;
				}
				
			});
		}
	}
	
	/**
	 * Wraps each ResultValue in a ResultReference, keeping the server's order. A record's position
	 * in this list becomes its x index in both charts.
	 */
	private void drawHistoryData()
	{
		List<ResultReference> list = new LinkedList<ResultReference>();
		for(int i=0;i<rvs.size();i++)
		{
			ResultReference rr = new ResultReference();
			rr.update(rvs.get(i));
			list.add(rr);
			Log.d("result reference = ",rr.toString());
		}
		if(downLoadType==DOWNLOAD_WEEK)
		{
			setWeekTiredChartData(list);
			setWeekVesselChartData(list);
		}
		else if(downLoadType==DOWNLOAD_MONTH)
		{
			setMonthTiredChartData(list);
			setMonthVesselChartData(list);
		}
		else
		{
			setQuarterTiredChartData(list);
			setQuarterVesselChartData(list);
		}
	}
	
	/**
	 * Styles all six charts once, before any data arrives. The data setters later only replace
	 * values, colors and labels.
	 */
	private void initChartView()
	{
		initWeekTiredChart();
		initWeekVesselChart();
		initMonthTiredChart();
		initMonthVesselChart();
		initQuarterTiredChart();
		initQuarterVesselChart();
	}
	
	/**
	 * Touch, drag and zoom are all disabled, so the chart is display-only. The x axis is fixed to
	 * 0–6, which gives seven index slots labelled by MyCustomXAxisValueFormatter in week mode. The
	 * y axis runs 1–7 with seven forced labels, so the step is (7 − 1)/(7 − 1) = 1 and each whole
	 * level gets one grid line.
	 */
	private void initWeekTiredChart()
	{
		weekTired.setDescription("过劳风险");
		weekTired.setNoDataTextDescription("");
		weekTired.setDescriptionColor(Color.WHITE);

		weekTired.setTouchEnabled(false);

		weekTired.setDragDecelerationFrictionCoef(0.9f);
		weekTired.setDragEnabled(false);
		weekTired.setScaleEnabled(false);
		weekTired.setDrawGridBackground(false);
		weekTired.setHighlightPerDragEnabled(false);
		weekTired.setPinchZoom(false);
		weekTired.setBackgroundResource(R.drawable.tired_background);
		weekTired.animateX(2500);
		// The typeface is loaded from the assets folder in each init method, so the six charts
		// each get their own instance.
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis xAxis = weekTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		// 0x80FFFFFF is white with alpha 0x80 out of 0xFF, roughly half transparent, matching the
		// y grid color.
		xAxis.setAxisLineColor(0x80FFFFFF);
		xAxis.setAxisMinValue(0f);
		xAxis.setAxisMaxValue(6f);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(DOWNLOAD_WEEK));
		weekTired.setExtraBottomOffset(10f);

		YAxis leftAxis = weekTired.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(7f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		// The inner formatter prints the raw float, so the grid labels read "1.0" through "7.0".
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(7,true);
		
		YAxis rightAxis = weekTired.getAxisRight();
		rightAxis.setEnabled(false);
		weekTired.getLegend().setEnabled(false);
	}
	
	/**
	 * Uses the same style as the week tired chart, but the y axis runs 1–5 with five forced
	 * labels, a step of (5 − 1)/(5 − 1) = 1 per level.
	 */
	private void initWeekVesselChart()
	{
		weekVessel.setDescription("血管硬度");
		weekVessel.setNoDataTextDescription("");
		weekVessel.setDescriptionColor(Color.WHITE);

		weekVessel.setTouchEnabled(false);
		weekVessel.setDragDecelerationFrictionCoef(0.9f);
		weekVessel.setDragEnabled(false);
		weekVessel.setScaleEnabled(false);
		weekVessel.setDrawGridBackground(false);
		weekVessel.setHighlightPerDragEnabled(false);
		weekVessel.setPinchZoom(false);
		weekVessel.setBackgroundResource(R.drawable.tired_background);
		weekVessel.animateX(2500);
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = weekVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineColor(0x80FFFFFF);
		xAxis.setAxisMinValue(0f);
		xAxis.setAxisMaxValue(6f);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setValueFormatter(new MyCustomXAxisValueFormatter(DOWNLOAD_WEEK));
		xAxis.setYOffset(2f);
		weekVessel.setExtraBottomOffset(10f);

		YAxis leftAxis = weekVessel.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(5,true);
		
		YAxis rightAxis = weekVessel.getAxisRight();
		rightAxis.setEnabled(false);
		weekVessel.getLegend().setEnabled(false);
	}
	
	/**
	 * Unlike the week charts, there is no x maximum and no custom x formatter, so the x range
	 * follows the entry count and the labels come from the "MM-dd" strings. setLabelsToSkip(4)
	 * draws every fifth label, at indices 0, 5, 10 and so on.
	 */
	private void initMonthTiredChart()
	{
		monthTired.setDescription("过劳风险");
		monthTired.setNoDataTextDescription("");
		monthTired.setDescriptionColor(Color.WHITE);

		monthTired.setTouchEnabled(false);
		monthTired.setDragDecelerationFrictionCoef(0.9f);
		monthTired.setDragEnabled(false);
		monthTired.setScaleEnabled(false);
		monthTired.setDrawGridBackground(false);
		monthTired.setHighlightPerDragEnabled(false);
		monthTired.setPinchZoom(false);
		monthTired.setBackgroundResource(R.drawable.tired_background);
		monthTired.animateX(2500);
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = monthTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineColor(0x80FFFFFF);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisMinValue(0f);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setYOffset(2f);
		xAxis.setLabelsToSkip(4);
		monthTired.setExtraBottomOffset(10f);

		YAxis leftAxis = monthTired.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(7f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(7,true);
		
		YAxis rightAxis = monthTired.getAxisRight();
		rightAxis.setEnabled(false);
		monthTired.getLegend().setEnabled(false);
	}
	
	/**
	 * Sets neither x minimum nor maximum, so the whole x range comes from the data. Labels follow
	 * the same every-fifth pattern as the month tired chart.
	 */
	private void initMonthVesselChart()
	{
		monthVessel.setDescription("血管硬度");
		monthVessel.setNoDataTextDescription("");
		monthVessel.setDescriptionColor(Color.WHITE);

		monthVessel.setTouchEnabled(false);
		monthVessel.setDragDecelerationFrictionCoef(0.9f);
		monthVessel.setDragEnabled(false);
		monthVessel.setScaleEnabled(false);
		monthVessel.setDrawGridBackground(false);
		monthVessel.setHighlightPerDragEnabled(false);
		monthVessel.setPinchZoom(false);
		monthVessel.setBackgroundResource(R.drawable.tired_background);
		monthVessel.animateX(2500);
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = monthVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);  
		xAxis.setAxisLineColor(0x80FFFFFF);
		xAxis.setLabelsToSkip(4);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setYOffset(2f);
		monthVessel.setExtraBottomOffset(10f);

		YAxis leftAxis = monthVessel.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(5,true);
		
		YAxis rightAxis = monthVessel.getAxisRight();
		rightAxis.setEnabled(false);
		monthVessel.getLegend().setEnabled(false);
	}
	
	/**
	 * setLabelsToSkip(30) draws every thirty-first date label, at indices 0, 31, 62 and so on,
	 * which keeps a ninety-day series readable.
	 */
	private void initQuarterTiredChart()
	{
		quarterTired.setDescription("过劳风险");
		quarterTired.setNoDataTextDescription("");
		quarterTired.setDescriptionColor(Color.WHITE);

		quarterTired.setTouchEnabled(false);
		quarterTired.setDragDecelerationFrictionCoef(0.9f);
		quarterTired.setDragEnabled(false);
		quarterTired.setScaleEnabled(false);
		quarterTired.setDrawGridBackground(false);
		quarterTired.setHighlightPerDragEnabled(false);
		quarterTired.setPinchZoom(false);
		quarterTired.setBackgroundResource(R.drawable.tired_background);
		quarterTired.animateX(2500);
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = quarterTired.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisMinValue(0f);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setYOffset(2f);
		xAxis.setLabelsToSkip(30);
		quarterTired.setExtraBottomOffset(10f);

		YAxis leftAxis = quarterTired.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(7f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(7,true);
		
		YAxis rightAxis = quarterTired.getAxisRight();
		rightAxis.setEnabled(false);
		quarterTired.getLegend().setEnabled(false);
	}
	
	/**
	 * Same layout as the quarter tired chart, with the vessel y range of 1–5.
	 */
	private void initQuarterVesselChart()
	{
		quarterVessel.setDescription("血管硬度");
		quarterVessel.setNoDataTextDescription("");
		quarterVessel.setDescriptionColor(Color.WHITE);

		quarterVessel.setTouchEnabled(false);
		quarterVessel.setDragDecelerationFrictionCoef(0.9f);
		quarterVessel.setDragEnabled(false);
		quarterVessel.setScaleEnabled(false);
		quarterVessel.setDrawGridBackground(false);
		quarterVessel.setHighlightPerDragEnabled(false);
		quarterVessel.setPinchZoom(false);
		quarterVessel.setBackgroundResource(R.drawable.tired_background);
		quarterVessel.animateX(2500);
		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis xAxis = quarterVessel.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setLabelsToSkip(30);
		xAxis.setYOffset(2f);
		quarterVessel.setExtraBottomOffset(10f);

		YAxis leftAxis = quarterVessel.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(5f);
		leftAxis.setAxisMinValue(1f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(0x80FFFFFF);
		leftAxis.setGranularityEnabled(false);
		leftAxis.setDrawTopYLabelEntry(true);
		leftAxis.setValueFormatter(new MyYAxisValueFormatter());
		leftAxis.setLabelCount(5,true);
		
		YAxis rightAxis = quarterVessel.getAxisRight();
		rightAxis.setEnabled(false);
		quarterVessel.getLegend().setEnabled(false);
	}
	
	/**
	 * Each x label is the test time's date part with the year removed: "yyyy-MM-dd HH:mm:ss" is
	 * split at the space, and substring(5) leaves "MM-dd". The y value at index i is xueguan_level
	 * of record i. A test time whose date part is shorter than five characters would throw from
	 * substring.
	 */
	private void setWeekVesselChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).xueguan_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (weekVessel.getData() != null &&
				weekVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) weekVessel.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).xueguan_color());
			}
			set1.setCircleColors(clist);
			weekVessel.getData().setXVals(xVals);
			weekVessel.notifyDataSetChanged();
			weekVessel.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).xueguan_color());
			}
			Log.d("resultweekxueguan",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(false);
			
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			weekVessel.setData(data);
			// Schedules updateHandler to redraw after 500 ms. The tired setter schedules its own
			// message after 1000 ms.
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_WEEK, 500);
		}
	}
	
	/**
	 * Mirrors setWeekVesselChartData but plots pilao_level and colors points with pilao_color.
	 * Both week setters receive the same list, so their x labels match.
	 */
	private void setWeekTiredChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).pilao_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (weekTired.getData() != null &&
				weekTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) weekTired.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).pilao_color());
			}
			set1.setCircleColors(clist);
			weekTired.getData().setXVals(xVals);
			weekTired.notifyDataSetChanged();
			weekTired.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).pilao_color());
			}
			Log.d("resultweekpilao",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			weekTired.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_WEEK, 1000);
		}
	}
	
	/**
	 * The same update-or-create logic for the month vessel chart. setDrawValues(false) hides
	 * per-point numbers, which would crowd a thirty-day series.
	 */
	private void setMonthVesselChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).xueguan_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (monthVessel.getData() != null &&
				monthVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = null;
			set1 = (LineDataSet) monthVessel.getData().getDataSetByIndex(0);
			set1.setYVals(yVals);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).xueguan_color());
			}
			set1.setCircleColors(clist);
			monthVessel.getData().setXVals(xVals);
			monthVessel.notifyDataSetChanged();
			monthVessel.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).xueguan_color());
			}
			Log.d("resultmonthxueguan",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(false);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			monthVessel.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_MONTH, 1000);
		}
	}
	
	/**
	 * Month version of the tired plot, using pilao_level and pilao_color. Numbers are hidden as on
	 * the month vessel chart, and the redraw is scheduled after 500 ms.
	 */
	private void setMonthTiredChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).pilao_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (monthTired.getData() != null &&
				monthTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = null;
				set1 = (LineDataSet) monthTired.getData().getDataSetByIndex(0);
				set1.setYVals(yVals);
				List<Integer> clist = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					clist.add(list.get(i).pilao_color());
				}
				set1.setCircleColors(clist);
				monthTired.getData().setXVals(xVals);
			monthTired.notifyDataSetChanged();
			monthTired.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).pilao_color());
			}
			Log.d("resultmonthpilao",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(false);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			monthTired.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_MONTH, 500);
		}
	}
	
	/**
	 * Quarter version of the tired plot. It is the only setter that draws circle holes, and it
	 * hides values like the other long-period charts.
	 */
	private void setQuarterTiredChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).pilao_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (quarterTired.getData() != null &&
				quarterTired.getData().getDataSetCount() > 0) {
			LineDataSet set1 = null;
				set1 = (LineDataSet) quarterTired.getData().getDataSetByIndex(0);
				set1.setYVals(yVals);
				List<Integer> clist = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					clist.add(list.get(i).pilao_color());
				}
				set1.setCircleColors(clist);
				quarterTired.getData().setXVals(xVals);
			quarterTired.notifyDataSetChanged();
			quarterTired.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).pilao_color());
			}
			Log.d("resultquartertired",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(true);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			quarterTired.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_QUARTER, 500);
		}
	}
	
	/**
	 * Quarter version of the vessel plot, using xueguan_level and xueguan_color, with its redraw
	 * scheduled after 1000 ms.
	 */
	private void setQuarterVesselChartData(List<ResultReference> list) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			xVals.add(list.get(i).getTestTime().split(" ")[0].substring(5));
		}
		Log.d("result xvals",xVals.toString());
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			yVals.add(new Entry((float) list.get(i).xueguan_level(), i));
		}
		Log.d("result yvals",yVals.toString());
		// create a dataset and give it a type
		if (quarterVessel.getData() != null &&
				quarterVessel.getData().getDataSetCount() > 0) {
			LineDataSet set1 = null;
				set1 = (LineDataSet) quarterVessel.getData().getDataSetByIndex(0);
				set1.setYVals(yVals);
				List<Integer> clist = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					clist.add(list.get(i).xueguan_color());
				}
				set1.setCircleColors(clist);
				quarterVessel.getData().setXVals(xVals);
			quarterVessel.notifyDataSetChanged();
			quarterVessel.invalidate();
			return;
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setAxisDependency(AxisDependency.LEFT);
			set1.setColor(Color.WHITE);
			List<Integer> clist = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				clist.add(list.get(i).xueguan_color());
			}
			Log.d("resulquartertxueguan",clist.toString());
			set1.setCircleColors(clist);
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setFillAlpha(65);
			set1.setDrawCircleHole(false);
			set1.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			quarterVessel.setData(data);
			updateHandler.sendEmptyMessageDelayed(DOWNLOAD_QUARTER, 1000);
		}
	}
	
	private int getWeek(String pTime) throws ParseException {
        int week = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        week = c.get(c.DAY_OF_WEEK);
        return week;
    }
	
	private int getWeek(long time) {
		int week = 0;
		Calendar c = Calendar.getInstance();
		java.util.Date currentTime = new java.util.Date(time);
		try {
			c.setTime(currentTime);
		} catch (android.net.ParseException e) {
			e.printStackTrace(); 
		}
		week = c.get(c.DAY_OF_WEEK);

		return week;
	}
	
	/**
	 * Turns each array element into a ResultValue. getJSONObject, getString, getInt and getDouble
	 * throw JSONException when an element is not an object, a key is missing or a value cannot be
	 * converted, so one bad record aborts the batch and no partial list is returned. The name
	 * comes from the activity's username field, not from the JSON.
	 */
	private List<ResultValue> pushResultData(JSONArray resultList) throws JSONException {		
		JSONObject json = null;
		int resultCount = resultList.length();
		List<ResultValue> valueList = new ArrayList<ResultValue>();
		for (int i = 0; i < resultCount; i++) {
			
			json = resultList.getJSONObject(i);
			ResultValue rv = new ResultValue();
			rv.sex = json.getString(RESULT_USERSEX);
			rv.name = username;
			rv.testtime = json.getString(RESULT_TIME);
			rv.hr = json.getInt(RESULT_USERHR);
			rv.si = json.getDouble(RESULT_USERSI);
			rv.ri = json.getDouble(RESULT_USERRI);
			rv.sdnn = json.getDouble(RESULT_USERSDNN);
			rv.tp = json.getDouble(RESULT_USERTP);
			rv.lf = json.getDouble(RESULT_USERLF);
			rv.hf = json.getDouble(RESULT_USERHF);
			rv.lfhf = json.getDouble(RESULT_USERLFHF);
			valueList.add(rv);
			rv.log("result");
		}
		return valueList;
	}
	
	@Override
	public void onGetDetectDatasFailed(final Exception e) {
		if(!isFinishing())
		{
			mHandler.post(new Runnable (){
				@Override
				public void run() {
					if ((mProgressDialog != null) && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					downLoadFinish = true;
					Toast.makeText(History2Activity.this, R.string.history_download_failed, Toast.LENGTH_SHORT).show();
					String title = History2Activity.this.getString(R.string.error_history_getdata_title);
					String msg;
					// The exception's own message is preferred. A null exception or a null message
					// falls back to the generic string resource.
					if( (e != null) && (e.getMessage() != null) )
						msg = e.getMessage();
					else
						msg = History2Activity.this.getString(R.string.error_history_getdata_msg);
					DialogFactory.createNoListenerDialog(History2Activity.this, title, msg).create().show();
				}
			});
		}
	}
	
	/**
	 * Concatenating a float uses Float.toString, so 3f becomes "3.0". Every y label therefore
	 * carries one decimal place.
	 */
	class MyYAxisValueFormatter implements YAxisValueFormatter {

		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			
			return ""+value;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish(); 
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	//以下为实现的其他SocialServiceCallbackIfc接口,do nothing
	@Override
	public void onLogin(Object obj) {
		// do nothing
	}

	@Override
	public void onLoginFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onLogout() {
		// do nothing
	}

	@Override
	public void onLogoutFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onCheckAcnt(Boolean isExist, String deviceToken) {
		// do nothing
	}

	@Override
	public void onCheckAcntFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onCheckEmail(Boolean isExist, String email) {
		// do nothing
	}

	@Override
	public void onCheckEmailFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onCheckPhonel(Boolean isExist, String phone) {
		// do nothing
	}

	@Override
	public void onCheckPhonelFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onUserRegist(Object obj) {
		// do nothing
	}

	@Override
	public void onUserRegistFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onGetAccountInfo(Object obj) {
		// do nothing
	}

	@Override
	public void onGetAccountInfoFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onExceptionFailed(int code) {
		// do nothing
	}

	@Override
	public void onFileUploadFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onFileUpload(String filePath) {
		// do nothing
	}

	@Override
	public void onFullUserInfo() {
		// do nothing
	}

	@Override
	public void onFullUserInfoFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onSaveUserGllbAnswer() {
		// do nothing
	}

	@Override
	public void onSaveUserGllbAnswerFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onSaveGllbUserInfo() {
		// do nothing
	}

	@Override
	public void onSaveGllbUserInfoFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onSendPhoneCode() {
		// do nothing
	}

	@Override
	public void onSendPhoneCodeFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onAddFamilyMember(JSONObject result) {
		// do nothing
	}

	@Override
	public void onAddFamilyMemberFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onGetFamilys(JSONArray jsonArray) {
		// do nothing
	}

	@Override
	public void onGetFamilysFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onRelieveOneFamily() {
		// do nothing
	}

	@Override
	public void onRelieveOneFamilyFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onUpdateFamilyCall() {
		// do nothing
	}

	@Override
	public void onUpdateFamilyCallFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onActivateEquipment(JSONObject result) {
		// do nothing
	}

	@Override
	public void onActivateEquipmentFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onGetActivatedEquipment(JSONArray resultList) {
		// do nothing
	}

	@Override
	public void onGetActivatedEquipmentFailed(Exception e) {
		// do nothing
	}

	@Override
	public void onResetPassword(JSONObject result) {
		// do nothing
	}

	@Override
	public void onResetPasswordFailed(Exception e) {
		// do nothing
	}


	@Override
	public void onGetUserInfo(JSONObject result) {
		// do nothing
	}

	@Override
	public void onGetUserInfoFailed(Exception e) {
		// do nothing
	}

	/**
	 * The throws clause comes from the interface signature. Weekly reports are not used on this
	 * screen.
	 */
	@Override
	public void onGetWeekReport(JSONObject report) throws JSONException {
		//do nothing
	}

	@Override
	public void onGetWeekReportFailed(Exception error) {
		// do nothing
	}
	/**
	 * Statistics callbacks are ignored here. This screen draws only from onGetDetectDatas.
	 */
	@Override
	public void onGetDetectStatistics(final JSONObject statistics) {
		//do nothing
	}

	@Override
	public void onGetDetectStatisticsFailed(final Exception e) {
		//do nothing
	}
}
