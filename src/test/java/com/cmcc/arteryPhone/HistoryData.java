package com.cmcc.arteryPhone;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.tech.upload.DetectData;
import com.cmcc.arteryPhone.tech.upload.FileSave;
import com.cmcc.arteryPhone.test.SampleDataBuffer;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Test data for the history screens: an account on the stand-in server and measurements uploaded as the app does. */
public final class HistoryData {
	/** hr, ri, si, avnn, sdnn, pnn50, rmssd, tp, vlf, lf, hf, lfhf: all green, some yellow, all red. */
	public static final double[] A = {70, 60, 8, 0.85, 40, 10, 30, 900, 200, 50, 50, 1.0};
	public static final double[] B = {80, 45, 11, 0.75, 20, 5, 20, 600, 150, 30, 30, 2.0};
	public static final double[] C = {95, 90, 13, 0.63, 10, 2, 10, 300, 100, 10, 10, 3.5};

	public static final class Sample {
		public final LocalDateTime when;
		public final double[] v;
		Sample(LocalDateTime when, double[] v) { this.when = when; this.v = v; }
	}

	public final String phone, sid;
	public final List<Sample> samples = new ArrayList<>();

	private HistoryData(String phone, String sid) {
		this.phone = phone;
		this.sid = sid;
	}

	/** Registers a new phone account on the stand-in server and returns its session. */
	public static HistoryData register(String phone) throws Exception {
		return new HistoryData(phone, TestUser.register(phone, "pw").sid);
	}

	/** Points the app at this account (the session its requests send). */
	public void use(Context app) {
		((ArteyApp) app.getApplicationContext()).setServiceSession(sid);
	}

	/** The measurement of these values, for a man of 170 cm born in 1974 (the levels the .ipta file carries). */
	public static DetectData detect(double[] v) {
		DetectData d = new DetectData();
		d.setAll(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]);
		d.setHeight(170.0);
		d.setBirthday(new java.util.GregorianCalendar(1974, 7, 26).getTime());
		d.setSex(1);
		return d;
	}

	/** Writes a measurement with FileSave.save3, names it by its time and uploads it with the app's own upload call. */
	public DetectData upload(Context app, LocalDateTime when, double[] v) throws Exception {
		DetectData d = detect(v);
		d.setSingleDataLength(2);
		SampleDataBuffer buf = new SampleDataBuffer();
		buf.datalen = 4;
		File dir = new File(app.getCacheDir(), "ipta" + System.nanoTime());
		assertTrue(dir.mkdirs());
		new FileSave().save3(dir, phone, d, buf, new char[] {1, 2, 3, 4}, new double[] {0.5, 0.25});
		File[] made = dir.listFiles();
		File named = new File(dir, when.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".ipta");
		assertTrue(made[0].renameTo(named));
		use(app);
		JSONObject r = new PhoneServiceUtility(app).uploadFile(null, null, named.getAbsolutePath());
		assertTrue(r.toString(), r.getBoolean("success"));
		samples.add(new Sample(when, v));
		return d;
	}

	/** A form POST (name, value, ...) to the stand-in with this account's session; the JSON reply. */
	public JSONObject call(String path, String... form) throws Exception {
		return new JSONObject(TestUser.post(path, sid, form)[0]);
	}
}
