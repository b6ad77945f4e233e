/*
 * Drives the measuring screens under Robolectric, with TestServer as the back end and the USB
 * device layer fed from the system properties d2xx.samples and d2xx.serial. Most tests sign in,
 * point those properties at a generated sample file and a serial, and open TestActivity,
 * StandbyActivity or MainActivity. measure() then advances the main looper's clock so samples
 * stream into MainActivity's buffer, and forces the countdown to its end. The resulting intent is
 * built into ResultActivity, and the tests check the "AnalysisResult" preferences, the ipta_result
 * SQLite table and the detect data the server stored. tearDown destroys the USB DeviceManager and
 * clears both properties, so a test sees a sensor only if it attaches one.
 */
package com.cmcc.arteryPhone;

import static com.cmcc.arteryPhone.TestUser.nextStarted;
import static com.cmcc.arteryPhone.TestUser.text;
import static com.cmcc.arteryPhone.TestUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.cmcc.arteryPhone.dataManage.CompareActivity;
import com.cmcc.arteryPhone.dataManage.ResultActivity;
import com.cmcc.arteryPhone.device.BTDevice;
import com.cmcc.arteryPhone.device.DeviceManager;
import com.cmcc.arteryPhone.device.bluetooth.BluetoothLeService;
import com.cmcc.arteryPhone.generic.ArrayConvert;
import com.cmcc.arteryPhone.generic.ui.MyProgressbar;
import com.cmcc.arteryPhone.generic.ui.SingleWaveView;
import com.cmcc.arteryPhone.signIn.LoginActivity;
import com.cmcc.arteryPhone.tech.upload.DetectData;
import com.cmcc.arteryPhone.tech.upload.FileSave;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.arteryPhone.test.SampleDataBuffer;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;
import com.briroren.analysis.libc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Measuring with the sensor stand-in (samples by Robolectric's clock, which the test advances) and
 * the back-end stand-in: device activation, the measurement from the test page, the analysis-failed
 * dialog, the demo file without sensor, and the USB attach screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	/**
	 * Replaced in every setUp, so no test reuses another test's application.
	 */
	private Application app;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// The demo file and the .ipta files sit under the external storage directory; one test
		// later unmounts it on purpose.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestServer.get();
	}

	@After
	public void tearDown() {
		// the USB device object is a singleton that outlives the test's application
		new DeviceManager(app, DeviceManager.TYPE_USB).destory();
		// Clearing the serial matters to the test that sets only d2xx.samples, which expects a
		// sensor without a serial.
		System.clearProperty("d2xx.samples");
		System.clearProperty("d2xx.serial");
	}

	@Test
	public void testPageActivatesTheSensorUnlessAnotherAccountHasIt() throws Exception {
		// The first account activates FT-TAKEN directly on the server, then a second sign-in
		// replaces it as the app's account, so the sensor belongs to someone else.
		String other = signIn();
		TestUser.post("equipment/do_activateEquipment.do", other, "equipment.code", "FT-TAKEN");
		signIn();

		attachSensor(PulseSignal.pulse(20), "FT-TAKEN");
		TestActivity taken = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The question appears during setup because FT-TAKEN is not in the app's list of activated
		// sensors.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.user_device_activited_question_msg), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal text comes from the server's reply, so waitForDialogAfter polls past the
		// progress dialog for it.
		AlertDialog refused = waitForDialogAfter(ask);
		assertEquals("该设备已被其他账号激活", shadowOf(refused).getMessage().toString());
		taken.findViewById(R.id.bt_test).performClick();
		// With activation refused, the test button must start nothing.
		assertEquals(null, shadowOf(taken).getNextStartedActivity());

		// The device object is a singleton, so it is destroyed before a new serial is attached and
		// read.
		new DeviceManager(app, DeviceManager.TYPE_USB).destory();
		attachSensor(PulseSignal.pulse(20), "FT-NEW");
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Activation runs against the server in the background; waitFor polls until the success
		// toast arrives.
		waitFor(() -> app.getString(R.string.user_device_activted_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.user_device_activted_msg), ShadowToast.getTextOfLatestToast());
		test.findViewById(R.id.bt_test).performClick();
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void testPageAsksAgainForASensorWithoutSerial() throws Exception {
		signIn();
		System.setProperty("d2xx.samples", PulseSignal.write(PulseSignal.pulse(20)).getPath());
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Declining leaves the sensor unactivated, so the test button must ask again with a new
		// dialog rather than measure.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		test.findViewById(R.id.bt_test).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing identities shows that a second dialog was built, not the first one still open.
		assertTrue(again != ask && again.isShowing());
		assertEquals(app.getString(R.string.user_device_activited_question_msg), shadowOf(again).getMessage().toString());
	}

	@Test
	public void homeActivatesTheSensorAndMeasuresWithIt() throws Exception {
		signIn();
		attachSensor(PulseSignal.pulse(130), "FT-HOME");
		StandbyActivity home = Robolectric.buildActivity(StandbyActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.user_device_activited_question_msg), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.user_device_activted_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.user_device_activted_msg), ShadowToast.getTextOfLatestToast());

		// ten minutes on the home screen with the sensor streaming, then the before-meal button
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		home.findViewById(R.id.standy_before_meals_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(home).getNextStartedActivity();
		// Whether the reminder appears depends on the wall-clock hour, so both paths are accepted.
		if (main == null) {
			// outside the recommended hours a reminder comes first; OK goes on
			AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.standby_remind_dialog_msg), shadowOf(remind).getMessage().toString());
			remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// 120 seconds is measured in six steps of 20 from the 130 seconds of samples.
		Intent resultIntent = measure(Robolectric.buildActivity(MainActivity.class, main).setup().get(), 120);
		assertFalse(resultIntent.getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, true));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
		int hr = app.getSharedPreferences("AnalysisResult", 0).getInt("analysis_hr", 0);
		// With int arguments this resolves to the double overload with a delta of 1, so 70 to 72
		// pass; 60 / 0.85 s ≈ 70.6 beats a minute.
		assertEquals(71, hr, 1);
		assertEquals(hr + " bpm", text(result, R.id.tv_data2));
	}

	@Test
	public void measurementFromTestPageShowsSavesAndUploadsTheResult() throws Exception {
		String session = signIn();
		attachSensor(PulseSignal.pulse(130), "FT-1001");
		// With the serial already listed as activated, the test page opens no activation question.
		activated("FT-1001");

		Intent resultIntent = measure(startFromTestPage(), 120);
		assertEquals(ResultActivity.class.getName(), resultIntent.getComponent().getClassName());
		assertFalse(resultIntent.getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, true));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();

		// the values computed from the 71 beats a minute of the samples
		int hr = app.getSharedPreferences("AnalysisResult", 0).getInt("analysis_hr", 0);
		assertEquals(71, hr, 1);
		assertEquals(hr + " bpm", text(result, R.id.tv_data2));
		assertEquals(app.getString(R.string.user_result_hart_info_item4), text(result, R.id.tv_sta2));
		assertEquals("1" + app.getString(R.string.result_progressbar_pilao_unit_item), text(result, R.id.tv_data3));
		assertEquals(app.getString(R.string.noticeLevel1_xueguan), text(result, R.id.tv_sta3));
		assertEquals(app.getString(R.string.noticeLevel1_pilao), text(result, R.id.tv_sta4));
		// The label is followed by 100 to 119 and then ±10.
		assertTrue(text(result, R.id.sbp_value).matches(app.getString(R.string.SBP_name) + "1[01]\\d±10"));
		// the depression level's colour is one of the three colours, as the others are
		int melancholyColor = app.getSharedPreferences("AnalysisResult", 0).getInt("melancholy_level_color", 0);
		// The hex string is the failure message, so a wrong colour shows up in the report.
		assertTrue(Integer.toHexString(melancholyColor), melancholyColor == DetectData.ColorGreen
				|| melancholyColor == DetectData.ColorYellow || melancholyColor == DetectData.ColorRed);
		// from the result: the week dots and the comparison
		result.findViewById(R.id.historyButton).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.tv_data).performClick();
		assertEquals(CompareActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// the SQLite row of today
		SQLiteDatabase db = new UserResultSQLiteHelper(app).getReadableDatabase();
		try (Cursor c = db.rawQuery("select user_hr from ipta_result where date_time = ?",
				new String[] {new SimpleDateFormat("yyyy-MM-dd").format(new Date())})) {
			assertTrue(c.moveToFirst());
			assertEquals(hr, c.getInt(0));
		}

		// the .ipta file reaches the server, which reads the same values from it, and is then deleted
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A one-element array lets the lambda keep the last reply for the assertions that follow.
		JSONObject[] held = new JSONObject[1];
		// The upload is asynchronous; the server is polled for today's detect data until its first
		// entry carries "hr".
		waitFor(() -> (held[0] = new JSONObject(TestUser.post("detect/do_getDetectDatas.do", session,
				"startTime", today + " 00:00:00", "endTime", today + " 23:59:59")[0])).has("hr"));
		assertEquals(hr, held[0].getInt("hr"));
		// si is stored as a float and returned by the server as a double, hence the 1e-4
		// tolerance.
		assertEquals(app.getSharedPreferences("AnalysisResult", 0).getFloat("analysis_si", 0), held[0].getDouble("si"), 1e-4);
		File dataDir = new File(Environment.getExternalStorageDirectory(), "cmcc/data");
		// The test expects the local .ipta file to be gone once the upload is done, so it polls
		// until the folder lists none.
		waitFor(() -> dataDir.list((d, n) -> n.endsWith(".ipta")).length == 0);
		assertEquals(0, dataDir.list((d, n) -> n.endsWith(".ipta")).length);
	}

	@Test
	public void twoAccountsMeasuringOnOneDayKeepARowEach() {
		for (int hr : new int[] {61, 62}) {
			// "1390000064" plus 61 gives "139000006461", the name asserted for the lower heart
			// rate.
			String name = "1390000064" + hr;
			UserInfoStore store = UserInfoStore.getInstance();
			store.setUserAcnt(name);
			store.infoStore(app, "admin_info_pref", name);
			store.setCurrentUserName(app, name);
			app.getSharedPreferences("AnalysisResult", 0).edit().putInt("analysis_hr", hr).commit();
			// Built without an intent, ResultActivity writes a row whose user_hr is the
			// analysis_hr stored just before.
			Robolectric.buildActivity(ResultActivity.class).setup();
		}
		SQLiteDatabase db = new UserResultSQLiteHelper(app).getReadableDatabase();
		// Ordering by user_hr puts the first account's row first.
		try (Cursor c = db.rawQuery("select user_name, user_hr from ipta_result order by user_hr", null)) {
			assertEquals(2, c.getCount());
			assertTrue(c.moveToFirst());
			assertEquals("139000006461", c.getString(0));
			assertEquals(61, c.getInt(1));
		}
	}

	@Test
	public void firstLayoutKeepsTheWholeNameAndTime() throws Exception {
		File dir = app.getCacheDir();
		// A context for height 170 at 250 Hz, needed by save1 and released once the file is
		// written.
		long context = libc.init(170, 250, false);
		new FileSave().save1(context, dir, "张三", 170, 0, 250, new SampleDataBuffer(), new char[0], new double[0]);
		libc.release(context);
		byte[] saved = Files.readAllBytes(dir.listFiles((d, n) -> n.endsWith(".ipta"))[0].toPath());
		// The name is compared in the default charset, the same one used to decode it, then a zero
		// byte must follow it.
		assertEquals("张三", new String(saved, 0, "张三".getBytes().length));
		assertEquals(0, saved["张三".getBytes().length]);
		// The 19 characters from byte 100 must be a timestamp of the form yyyy/MM/dd HH:mm:ss.
		assertTrue(new String(saved, 100, 19).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void uploadGivenAFileForItsFolderUploadsNothing() throws Exception {
		File file = File.createTempFile("measure", ".ipta");
		// The third argument is a single file, not a folder, and the test expects it to be left in
		// place.
		iPTAupld.upld_main(new String[] {"13900000650", "", file.getPath()}, app);
		assertTrue(file.exists());
	}

	@Test
	public void bluetoothSensorCountsBytesAndPassesOverNamelessDevices() {
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Robolectric hands this service's binder to any bindService call for BluetoothLeService,
		// and the idle delivers the connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(null));
		BTDevice bt = new BTDevice(app);
		shadowOf(Looper.getMainLooper()).idle();
		bt.onReadData(new byte[20]);
		bt.onReadData(new byte[20]);
		// Two reads of 20 bytes queue 40.
		assertEquals(40, bt.getQueueStatus());
		// a device advertising without a name
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The scan callback BTDevice registered receives a device with no name, signal strength
		// -60 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, new byte[0]);
		assertFalse(bt.connect());
	}

	@Test
	public void flatSignalEndsInAnalysisFailedDialogWhoseNextOpensTestPage() throws Exception {
		signIn();
		attachSensor(PulseSignal.flat(30), "FT-1002");
		activated("FT-1002");

		// One 20-second step of a constant signal of 64 gives the analysis no beats to find.
		Intent resultIntent = measure(startFromTestPage(), 20);
		assertTrue(resultIntent.getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, false));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals(app.getString(R.string.error_user_calculate_msg), shadowOf(failed).getMessage().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TestActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutExternalStorageTheResultIsStillShown() throws Exception {
		signIn();
		attachSensor(PulseSignal.pulse(130), "FT-1003");
		activated("FT-1003");
		// Storage is unmounted after the sensor is set up, so only the saving of the result lacks
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on background threads go to this handler instead of ending the run
		// unseen.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			assertFalse(measure(startFromTestPage(), 120).getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, true));
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof MainActivity.FileSaveThread) t.join(5000);
		} finally {
			// Restored in finally so later tests keep the default handler even if this one fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
	}

	@Test
	public void resultBloodPressureIsForTheUsersSexAndAge() throws Exception {
		signIn();
		String name = UserInfoStore.getInstance().getCurrentUserName(app);
		UserInfoStore user = UserInfoStore.getInstance().getUserInfo(app, UserInfoStore.ADMIN_INFO_PREF, name);
		user.setUserGender(app.getString(R.string.gender_select_wen_text));
		user.setUserBirthday("1990-05-03");
		user.infoStore(app, UserInfoStore.ADMIN_INFO_PREF, name);
		demoFile();
		new DeviceManager(app, DeviceManager.TYPE_USB).HasDevice(); // as the screens that open MainActivity do
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With zero seconds nothing streams; MainActivity measures the demo file written above.
		assertFalse(measure(main, 0).getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, true));

		// the same samples analysed again, for a woman born in 1990
		long c = libc.init(main.userHeight, 250.0, true);
		libc.compute(c, main.tempdata);
		DetectData d = new DetectData();
		d.setAll(libc.getHR(c), libc.getRI(c), libc.getSI(c), libc.getAVNN(c), libc.getSDNN(c), libc.getpNN50(c),
				libc.getRMSSD(c), libc.getTP(c), libc.getVLF(c), libc.getLF(c), libc.getHF(c), libc.getLFHF(c));
		libc.release(c);
		d.setHeight((double) main.userHeight);
		// GregorianCalendar months start at 0, so 4 is May, matching "1990-05-03".
		d.setBirthday(new GregorianCalendar(1990, 4, 3).getTime());
		// 2 is the sex code this test pairs with the gender option set above.
		d.setSex(2);
		assertEquals(d.getSBP(), app.getSharedPreferences("AnalysisResult", 0).getFloat("SBP", 0), 1e-3);
	}

	@Test
	public void withoutSensorTheDemoFileIsMeasured() throws Exception {
		demoFile();
		// the test page finds no sensor
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.bt_test).performClick();
		assertEquals(app.getString(R.string.user_device_is_alive_error_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Intent resultIntent = measure(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
		assertFalse(resultIntent.getBooleanExtra(ResultActivity.EXTAG_ANALYSIS_FAILED, true));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
		// The demo file beats every 0.75 s, so 60 / 0.75 = 80 beats a minute.
		assertEquals("80 bpm", text(result, R.id.tv_data2));
	}

	@Test
	public void resultViewsDrawAFlatWaveAndABarOfMaxZero() {
		// The test passes if neither view throws while drawing on this 400 by 200 bitmap.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		SingleWaveView wave = new SingleWaveView(app);
		wave.setData(new double[381], 381);
		wave.draw(canvas);
		MyProgressbar bar = new MyProgressbar(app);
		bar.setMax(0);
		bar.layout(0, 0, 400, 40);
		bar.draw(canvas);
	}

	@Test
	public void pluggedSensorOpensHomeWhenSignedInElseLogin() {
		Intent attach = new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED").setPackage(app.getPackageName());
		// The attach action resolves through the manifest to IntentUSBActivity.
		assertEquals(IntentUSBActivity.class.getName(),
				app.getPackageManager().resolveActivity(attach, 0).activityInfo.name);

		IntentUSBActivity signedOut = Robolectric.buildActivity(IntentUSBActivity.class, attach).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
		// When signed out, the screen sends the user to login and finishes itself.
		assertTrue(signedOut.isFinishing());

		UserInfoStore.getInstance().setUserLoginSucceed(app, true);
		IntentUSBActivity signedIn = Robolectric.buildActivity(IntentUSBActivity.class, attach).create().get();
		assertEquals(StandbyActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers ----

	/** The sensor stand-in: these samples and this serial. */
	private static void attachSensor(byte[] samples, String serial) throws IOException {
		// The samples go to a temporary file whose path the device layer reads.
		System.setProperty("d2xx.samples", PulseSignal.write(samples).getPath());
		System.setProperty("d2xx.serial", serial);
	}

	/** The demo samples MainActivity measures when no sensor is attached. */
	private static void demoFile() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "cmcc/data");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "rawdata0.bin"))) {
			// The 6000 in the header equals the 24 seconds × 250 samples written after it.
			out.write(ArrayConvert.intToBytes2(6000));
			out.write(PulseSignal.pulse(24, 0.75, false));
		}
	}

	/** The serial in the app's list of activated sensors, as activation leaves it. */
	private void activated(String serial) {
		// Size 1 and entry device.id0 make the given serial the only activated sensor.
		app.getSharedPreferences("tag.device.key", 0).edit().putInt("device.size", 1).putString("device.id0", serial).commit();
	}

	/** The test page with the sensor attached; its button opens MainActivity. */
	private MainActivity startFromTestPage() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.bt_test).performClick();
		Intent main = shadowOf(test).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/**
	 * Lets the sensor stream for the given seconds of the clock, then shortens the countdown to its
	 * last second; returns the intent of the screen the measurement ends on.
	 */
	static Intent measure(MainActivity main, int seconds) throws Exception {
		// The clock advances in steps of at most 20 seconds; 50 seconds, for example, gives steps
		// of 20, 20 and 10.
		for (int s = 0; s < seconds; s += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.min(20, seconds - s)));
			// until the reader has moved everything that arrived into the buffer
			for (long end = System.currentTimeMillis() + 5000, len = -1; (main.mDM.getQueueStatus() > 0
					|| len != main.sampleDataBuffer.datalen) && System.currentTimeMillis() < end;) {
				len = main.sampleDataBuffer.datalen;
				Thread.sleep(50);
			}
		}
		if (seconds > 0) {
			// At 250 samples a second, 120 seconds must have delivered at least 30000 samples.
			assertTrue(main.sampleDataBuffer.datalen >= seconds * 250);
		}
		// Setting the countdown to 1 makes its next tick the last, which ends the measurement.
		main.seconds = 1;
		return nextStarted(main);
	}

	/** The next dialog after before that is not the progress dialog shown while the server answers. */
	private static AlertDialog waitForDialogAfter(AlertDialog before) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Registers an account on the back end and signs the app in with it; returns the session. */
	private String signIn() throws Exception {
		// Each call registers a new account, so two calls give two different users.
		TestUser user = TestUser.register("pw");
		user.signIn(app);
		return user.sid;
	}
}
