/*
 * Shows the result of one measurement, read from values already stored in the "AnalysisResult"
 * preferences, and saves them as a database row keyed by user and day. onCreate first builds the
 * error dialog and works out the current user's age and gender. It then either shows that dialog,
 * when the intent flags the analysis as failed, or fills the text views and colored status icons,
 * writes the row and draws the waveform passed in the intent. The dialog buttons, its cancel
 * action and system back all leave through TestActivity or StandbyActivity, and each of them
 * finishes this screen.
 */
package com.cmcc.arteryPhone.dataManage;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.HistoryActivity;
import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.arteryPhone.TestActivity;
import com.cmcc.arteryPhone.UserResultSQLiteHelper;
import com.cmcc.arteryPhone.generic.ui.MyProgressbar;
import com.cmcc.arteryPhone.generic.ui.SingleWaveView;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测结果页面
 */
public class ResultActivity extends FragmentActivityBase {

    /**
     * Intent extra key. When it is true, onCreate shows errDialog and skips all result display and
     * the database write.
     */
    public static final String EXTAG_ANALYSIS_FAILED = "Tag_analysis_failed";
    private TextView dbp;
    private TextView sbp;

    private TextView data2;
    private TextView data3;
    private TextView data4;
    private TextView sta2;
    private TextView sta3;
    private TextView sta4;
    private ImageView im1;
    private ImageView im2;
    private ImageView im3;
    private ImageView im4;
    private RelativeLayout mBack;
    private TextView mData;
    /**
     * The three MyProgressbar fields are only looked up in this class; their values are never set
     * here.
     */
    MyProgressbar progressBarHR, progressBarPilao, progressBarXueguan;
    private MyProgressbar progressBarDBP, progressBarSBP;
    TextView SBPTextView,DBPTextView;
    /**
     * hrColor is matched against the three plain RGB values in onCreate. hrState is mapped to a
     * text by hr_state().
     */
    int hrV, hrColor, hrState;
    float hfV, siV, lfhfV, tpV, lfV, riV, sdnnV;
    int DBP,SBP;
    /**
     * Both level color fields are read and logged but never affect the display; only the level
     * numbers choose texts and icons.
     */
    int bloodLevel, bloodLevelColor;
    int fatigueLevel, fatigueLevelColor;
    int melancholyLevel, melancholyColor;
    SharedPreferences sp;
    SingleWaveView singleWave;
    Button history;
    AlertDialog errDialog;
    Handler handler;
    Timer timer = null;
    TimerTask task = null;
    boolean isStop = false;
    boolean isGOing = false;
    Thread thd = null;
    /**
     * Waveform samples from the "singlewavedata" intent extra. It may be null, and it is drawn
     * only when it has at least one sample.
     */
    double[] singleWaveData;
    private String userName;
    /**
     * Runs in a fixed order: read the intent, load the user profile, build the dialog, inflate the
     * layout, then take either the failure branch or the display-and-save branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        singleWaveData = intent.getDoubleArrayExtra("singlewavedata");
        boolean analysisFailed = intent.getBooleanExtra(EXTAG_ANALYSIS_FAILED, false);
        UserInfoStore storeInstance = UserInfoStore.getInstance();
        String curUserName = storeInstance.getCurrentUserName(this);
        storeInstance = storeInstance.getUserInfo(this, "admin_info_pref",curUserName);
        UserInfoStore ps = storeInstance.getUserInfo(this, "admin_info_pref",curUserName);

        sp = getSharedPreferences("AnalysisResult", Context.MODE_PRIVATE);
        getSharedPreferences("UserParameter", Context.MODE_PRIVATE);
        userName = ps.getUserAcnt();
        int userHeight = ps.getUserHeight();
        String userGender = new String();
        // Any gender value other than the localized "men" string, including an empty one, is
        // stored as "female".
        if(ps.getUserGender().equals(getString(R.string.gender_select_men_text))){
            userGender = "male";
        }else{
            userGender = "female";
        }
        // Must run before the analysisFailed check below, which calls errDialog.show() on the
        // dialog built here.
        showAlertDialog(savedInstanceState);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // If the stored birthday fails to parse, date stays at the current moment, so yearOld
        // comes out as 0.
        try {
            date = sdf.parse(ps.getUserBirthday());
        } catch (Exception e) {
            Log.e("cmcc", "parse date fail");
        }
        Calendar c = Calendar.getInstance();
        // Age uses calendar years only. A birth year 30 years back gives 30 even if this year's
        // birthday has not come yet.
        int nowYear = c.get(Calendar.YEAR);

        // Date.getYear() counts from 1900
        int yearOld = nowYear - (date.getYear() + 1900);
        setContentView(R.layout.activity_result);
        history=(Button) findViewById(R.id.historyButton);
        // Wired before the failure check, so the history button works in both branches.
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                i.setClass(ResultActivity.this, HistoryActivity.class);
                startActivity(i);
            }
        });

        // In the failure branch no views are looked up and nothing is written to the database;
        // only the dialog's buttons lead on.
        if(analysisFailed){
            errDialog.show();
        }else{
            progressBarHR = (MyProgressbar) findViewById(R.id.progressBarHr);
            progressBarPilao = (MyProgressbar) findViewById(R.id.progressBarPilao);
            progressBarXueguan = (MyProgressbar) findViewById(R.id.progressBarXueguan);
            progressBarDBP = (MyProgressbar) findViewById(R.id.progressBar_dbp);
            progressBarSBP = (MyProgressbar) findViewById(R.id.progressBar_sbp);
            singleWave = (SingleWaveView) findViewById(R.id.single_progress_view);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float xdpi = dm.densityDpi;
            // The SingleWaveView receives the screen density in dpi as its Y multiplier, so its
            // scaling depends on the device.
            singleWave.setMulti_Y((int)xdpi);
            DBPTextView = (TextView) findViewById(R.id.dbp_value);
            SBPTextView=(TextView) findViewById(R.id.sbp_value);
            mBack = (RelativeLayout) findViewById(R.id.layout_back);


            mData = (TextView) findViewById(R.id.tv_data);

            im1 = (ImageView) findViewById(R.id.iv1);
            im2 = (ImageView) findViewById(R.id.iv2);
            im3 = (ImageView) findViewById(R.id.iv3);
            im4 = (ImageView) findViewById(R.id.iv4);
            dbp = (TextView) findViewById(R.id.tv_dbp);
            sbp = (TextView) findViewById(R.id.tv_sbp);
            data2 = (TextView) findViewById(R.id.tv_data2);
            sta2 = (TextView) findViewById(R.id.tv_sta2);
            data3 = (TextView) findViewById(R.id.tv_data3);
            sta3 = (TextView) findViewById(R.id.tv_sta3);
            data4 = (TextView) findViewById(R.id.tv_data4);
            sta4 = (TextView) findViewById(R.id.tv_sta4);
            // The on-screen back area only finishes this activity, unlike onBackPressed, which
            // also starts StandbyActivity.
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultActivity.this.finish();
                }
            });
            mData.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ResultActivity.this, CompareActivity.class);
                    startActivity(intent);
                }
            });
            // A missing heart rate defaults to 80, while every other missing value defaults to 0.
            // With the level defaults of 0, no case in the switches below matches, so the texts
            // stay blank and the icons stay unchanged.
            hrV = sp.getInt("analysis_hr", 80);
            siV = sp.getFloat("analysis_si", 0.0f);
            riV = sp.getFloat("analysis_ri", 0.0f);
            sdnnV = sp.getFloat("analysis_sdnn", 0.0f);
            tpV = sp.getFloat("analysis_tp", 0.0f);
            hfV = sp.getFloat("analysis_hf", 0.0f);
            lfV = sp.getFloat("analysis_lf", 0.0f);
            lfhfV = sp.getFloat("analysis_lfhf", 0.0f);

            bloodLevel = sp.getInt("blood_level", 0);
            bloodLevelColor = sp.getInt("blood_level_color", 0);
            fatigueLevel = sp.getInt("fatigue_level", 0);
            fatigueLevelColor = sp.getInt("fatigue_level_color", 0);
            hrColor = sp.getInt("hr_color", 0);
            hrState = sp.getInt("hr_state", 0);
            melancholyLevel = sp.getInt("melancholy_level", 0);
            melancholyColor = sp.getInt("melancholy_level_color", 0);
            // Pressures are stored as floats and truncated toward zero by the cast, so 78.9 shows
            // as 78.
            DBP = (int)sp.getFloat("DBP",0.0f);
            SBP = (int)sp.getFloat("SBP",0.0f);
            String dbpTxt = getString(R.string.DBP_name) + DBP;
            String sbpTxt = getString(R.string.SBP_name) + SBP;
            sp = getSharedPreferences("AnalysisResult", Context.MODE_PRIVATE);
            // These labels carry a margin of ±10, while the dbp/sbp views set further down show
            // the same numbers with ±5.
            DBPTextView.setText(dbpTxt + "±10");
            SBPTextView.setText(sbpTxt + "±10");

            Log.d("analysis-jni", String.format("hr: %d", hrV));
            Log.d("analysis-jni", String.format("si: %f", siV));
            Log.d("analysis-jni", String.format("ri: %f", riV));
            Log.d("analysis-jni", String.format("sdnn: %f", sdnnV));
            Log.d("analysis-jni", String.format("tp: %f", tpV));
            Log.d("analysis-jni", String.format("hf: %f", hfV));
            Log.d("analysis-jni", String.format("lf: %f", lfV));
            Log.d("analysis-jni", String.format("lfhf: %f", lfhfV));

            // Starting with a single space means an out-of-range level still replaces the layout's
            // text, leaving it blank.
            String pilaoInfo = " ";
            String xueguanInfo = " ";
            // Fatigue levels run 1 to 7 and blood levels 1 to 5, each with its own notice string.
            switch (fatigueLevel) {
                case 1:
                    pilaoInfo = this.getResources().getString(R.string.noticeLevel1_pilao);
                    break;
                case 2:
                    pilaoInfo = this.getResources().getString(R.string.noticeLevel2_pilao);
                    break;
                case 3:
                    pilaoInfo = this.getResources().getString(R.string.noticeLevel3_pilao);
                    break;
                case 4:
                    pilaoInfo = this.getResources().getString(R.string.noticeLevel4_pilao);
                    break;
                case 5:
                    pilaoInfo = this.getResources().getString(R.string.noticeLevel5_pilao);
                    break;
                case 6:
                    pilaoInfo = getResources().getString(R.string.noticeLevel6_pilao);
                    break;
                case 7:
                    pilaoInfo = getResources().getString(R.string.noticeLevel7_pilao);
                    break;
                default:
                    break;
            }
            switch (bloodLevel) {
                case 1:
                    xueguanInfo = getResources().getString(R.string.noticeLevel1_xueguan);
                    break;
                case 2:
                    xueguanInfo = getResources().getString(R.string.noticeLevel2_xueguan);
                    break;
                case 3:
                    xueguanInfo = getResources().getString(R.string.noticeLevel3_xueguan);
                    break;
                case 4:
                    xueguanInfo = getResources().getString(R.string.noticeLevel4_xueguan);
                    break;
                case 5:
                    xueguanInfo = getResources().getString(R.string.noticeLevel5_xueguan);
                    break;
                default:
                    break;
            }

            dbp.setText(DBP + "±5");
            sbp.setText(SBP + "±5");
            data2.setText(hrV + " bpm");
            // hr_state() reads the hrState field loaded above, so it must come after the
            // preference reads.
            sta2.setText(hr_state());
            // Each level number is followed by the same unit string, e.g. level 3 shows as "3"
            // plus that unit.
            data3.setText(bloodLevel + getString(R.string.result_progressbar_pilao_unit_item));
            sta3.setText(xueguanInfo);
            data4.setText(fatigueLevel + getString(R.string.result_progressbar_pilao_unit_item));
            sta4.setText(pilaoInfo);
            // colors are plain RGB values without alpha
            switch (hrColor) {
                // One heart-rate color sets both im1 and im2. Any other value leaves both icons as
                // the layout defines them.
                case 0x00FF00:
                    im1.setImageResource(R.drawable.result_green);
                    im2.setImageResource(R.drawable.result_green);
                    break;
                case 0xFFFF00:
                    im1.setImageResource(R.drawable.result_yellow);
                    im2.setImageResource(R.drawable.result_yellow);
                    break;
                case 0xFF0000:
                    im1.setImageResource(R.drawable.result_red);
                    im2.setImageResource(R.drawable.result_red);
                    break;
                default:
                    break;
            }

            // Blood bands: 1–2 green, 3–4 yellow, 5 red. Fatigue bands below: 1–2 green, 3–5
            // yellow, 6–7 red. So fatigue level 5 is yellow while blood level 5 is red.
            switch (bloodLevel) {
                case 1:
                case 2:
                    im3.setImageResource(R.drawable.result_green);
                    break;
                case 3:
                case 4:
                    im3.setImageResource(R.drawable.result_yellow);
                    break;
                case 5:
                    im3.setImageResource(R.drawable.result_red);
                    break;
                default:
                    break;
            }
            switch (fatigueLevel) {
                case 1:
                case 2:
                    im4.setImageResource(R.drawable.result_green);
                    break;
                case 3:
                case 4:
                case 5:
                    im4.setImageResource(R.drawable.result_yellow);
                    break;
                case 6:
                case 7:
                    im4.setImageResource(R.drawable.result_red);
                    break;
                default:
                    break;
            }
            // The level colors appear only in these log lines.
            Log.d("analysis-jni", "pilao level:" + fatigueLevel);
            Log.d("analysis-jni", String.format("pilao color:%x", fatigueLevelColor));
            Log.d("analysis-jni", "xueguan level:" + bloodLevel);
            Log.d("analysis-jni", String.format("xueguan color:%x", bloodLevelColor));
            Log.d("analysis-jni", String.format("hr color:%x", hrColor));

            // Saves one row per measurement day for the current user, in the "ipta_result" table.
            UserResultSQLiteHelper dbUserResultHelper = new UserResultSQLiteHelper(this);
            SQLiteDatabase db = dbUserResultHelper.getWritableDatabase();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The date is day-granular, with the same pattern used to parse the birthday, so every
            // test on one day shares the key.
            String dateTime = dateFormat.format(new Date());
            ResultValue rv = new ResultValue();
            // The arguments go in init's order: name, date, age, gender, height, then hr, si, ri,
            // sdnn, tp, lf, hf, lfhf. Note that lf comes before hf here, unlike the order of the
            // preference reads.
            rv.init(userName, dateTime, yearOld, userGender, userHeight, hrV, siV, riV, sdnnV, tpV, lfV, hfV, lfhfV);
            ContentValues initialValues = dbUserResultHelper.createContentValues(rv);
            System.out.println(initialValues.toString());
            // Today's date and the user are the key: if this user already has a row for this date it
            // is updated in place, so repeated tests on one day keep just the latest values; another
            // user's row of the same date is left alone and this user's row is inserted.
            if(dbUserResultHelper.checkRecord(db, dateTime) == false
                    || db.update("ipta_result",initialValues, "date_time" + "=? and user_name=?", new String[]{dateTime, userName}) == 0){
                // Short-circuit order matters. When checkRecord is false, the update never runs
                // and the row is inserted directly. When it is true, the update runs, and the
                // insert happens only if the update touched 0 rows.
                db.insert("ipta_result", null, initialValues);
            }
            // The helper is closed as soon as the write is done and before the waveform is drawn;
            // db is not used after this.
            dbUserResultHelper.close();

            if(singleWaveData != null && singleWaveData.length > 0){
                // The sample count passed is the whole array length.
                singleWave.setData(singleWaveData,singleWaveData.length);
            }
        }
    }

    /**
     * Only builds the dialog; onCreate decides whether to show it. Each of the three exits starts
     * another activity and finishes this one, so the failed result screen does not stay on the
     * back stack.
     */
    private void showAlertDialog(Bundle savedInstanceState) {
        errDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.app_icon)
                        //设置标题
                .setTitle(getString(R.string.error_user_calculate_title))
                        //设置内容
                .setMessage(getString(R.string.error_user_calculate_msg))
                        //设置确定按钮
                .setPositiveButton(getString(R.string.error_user_calculate_button_next), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent i = new Intent();
                        // "Next" leads to TestActivity for a new measurement.
                        i.setClass(ResultActivity.this.getApplicationContext(), TestActivity.class);
                        startActivity(i);
                        ResultActivity.this.finish();
                    }
                })
                        //设置取消按钮
                .setNegativeButton(getString(R.string.error_user_calculate_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Cancel" dismisses the dialog explicitly before leaving for
                        // StandbyActivity.
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.setClass(ResultActivity.this.getApplicationContext(), StandbyActivity.class);
                        startActivity(i);
                        ResultActivity.this.finish();
                    }
                })
                .create();//建立对话框
        //设置AlertDialog被取消时事件
        errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent i = new Intent();
                i.setClass(ResultActivity.this.getApplicationContext(), StandbyActivity.class);
                startActivity(i);
                ResultActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps hrState to a heart-rate description: 0 gives item1, 2 gives item2, 3 gives item3, and
     * any other value, including 1, gives item4. A missing preference reads as 0, so it shows
     * item1.
     */
    public String hr_state()
    {
        String result="";
        if(hrState==0 )
        {
            result=getString(R.string.user_result_hart_info_item1);
        }
        else if(hrState==2)
        {
            result=getString(R.string.user_result_hart_info_item2);
        }
        else if(hrState==3)
        {
            result=getString(R.string.user_result_hart_info_item3);
        }
        else
        {
            result=getString(R.string.user_result_hart_info_item4);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent();
        i.setClass(this,StandbyActivity.class);
        startActivity(i);
        this.finish();
    }
}
