package com.cmcc.arteryPhone.dataManage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cmcc.arteryPhone.device.DeviceManager;
import com.cmcc.arteryPhone.test.SampleDataBuffer;

/**
 * Live pulse wave of one test. One reader thread moves the bytes the device has received into the
 * SampleDataBuffer (one unsigned byte per sample), and Start also draws the newest samples on the
 * SurfaceView. Both threads take the buffer's array as lock, as MainActivity does when it copies
 * the samples. Nothing here touches the UI thread, the countdown or the connection.
 */
public class PulseWave {
	private static final String TAG = "PulseWave";
	/** most bytes taken from the device in one read */
	private static final int READ_CHUNK = 512;
	/** pause between two reads, ms */
	private static final int READ_PERIOD = 20;
	/** samples shown on the trace: 5 s at 250 Hz */
	private static final int DRAW_SAMPLES = 1250;
	/** pause between two frames, ms */
	private static final int DRAW_PERIOD = 40;

	private volatile boolean isRecording = false;
	private volatile boolean isDrawing = false;
	private Thread recordThread = null;
	private Thread drawThread = null;

	public PulseWave() {
	}

	/**
	 * Starts the reader thread, unless it already runs: onCreate and onStart may both ask for it in
	 * one test, and there must be only one reader.
	 */
	public synchronized void startRecordThread(DeviceManager dm, SampleDataBuffer buffer, Activity activity) {
		if (recordThread != null && recordThread.isAlive()) {
			return;
		}
		isRecording = true;
		recordThread = new RecordThread(dm, buffer);
		recordThread.start();
	}

	/**
	 * Starts reading (if not yet running) and drawing the live trace with paint on sfv.
	 * isTest is false in every call of the app; reading and drawing do not depend on it.
	 */
	public synchronized void Start(DeviceManager dm, SampleDataBuffer buffer, boolean isTest,
			SurfaceView sfv, Paint paint, Activity activity) {
		startRecordThread(dm, buffer, activity);
		if (drawThread != null && drawThread.isAlive()) {
			return;
		}
		isDrawing = true;
		drawThread = new DrawThread(sfv.getHolder(), paint, buffer);
		drawThread.start();
	}

	/**
	 * Ends both threads and returns only when they are done, so no sample is appended after it
	 * returns. Harmless when nothing was started or when called again.
	 */
	public void Stop() {
		Thread record;
		Thread draw;
		synchronized (this) {
			isRecording = false;
			isDrawing = false;
			record = recordThread;
			draw = drawThread;
			recordThread = null;
			drawThread = null;
		}
		waitFor(record);
		waitFor(draw);
	}

	private void waitFor(Thread thread) {
		if (thread == null || thread == Thread.currentThread()) {
			return;
		}
		thread.interrupt();
		boolean interrupted = false;
		while (thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Each turn reads as many bytes as the device holds (at most READ_CHUNK), so the read never waits
	 * for more, and appends them to the buffer.
	 */
	private class RecordThread extends Thread {
		private final DeviceManager mDM;
		private final SampleDataBuffer mBuffer;
		private final byte[] chunk = new byte[READ_CHUNK];

		RecordThread(DeviceManager dm, SampleDataBuffer buffer) {
			super("PulseWave-record");
			mDM = dm;
			mBuffer = buffer;
		}

		@Override
		public void run() {
			while (isRecording) {
				int available = mDM.getQueueStatus();
				if (available > 0) {
					int got = mDM.Read(chunk, Math.min(available, READ_CHUNK));
					if (got > 0 && isRecording) {
						synchronized (mBuffer.readBufferToChar) {
							mBuffer.loaddata(chunk, got);
						}
					}
				}
				try {
					Thread.sleep(READ_PERIOD);
				} catch (InterruptedException e) {
					break;
				}
			}
			Log.d(TAG, "record thread ends, samples: " + mBuffer.datalen);
		}
	}

	/**
	 * Draws the newest DRAW_SAMPLES samples as one line, left to right, scaled to their own range so
	 * the beat fills the view. Frames are skipped while the surface does not exist.
	 */
	private class DrawThread extends Thread {
		private final SurfaceHolder mHolder;
		private final Paint mPaint;
		private final SampleDataBuffer mBuffer;
		private final int[] samples = new int[DRAW_SAMPLES];
		private final Path path = new Path();

		DrawThread(SurfaceHolder holder, Paint paint, SampleDataBuffer buffer) {
			super("PulseWave-draw");
			mHolder = holder;
			mPaint = paint;
			mBuffer = buffer;
		}

		@Override
		public void run() {
			while (isDrawing) {
				Canvas canvas = mHolder.lockCanvas();
				if (canvas != null) {
					try {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						drawTrace(canvas, copyNewest());
					} finally {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					Thread.sleep(DRAW_PERIOD);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		/** Copies the newest samples (unsigned) into samples; returns how many. */
		private int copyNewest() {
			byte[] data = mBuffer.readBufferToChar;
			synchronized (data) {
				int total = mBuffer.datalen;
				int count = Math.min(Math.min(total, DRAW_SAMPLES), data.length);
				for (int i = 0; i < count; i++) {
					samples[i] = data[(total - count + i) % data.length] & 0xFF;
				}
				return count;
			}
		}

		private void drawTrace(Canvas canvas, int count) {
			if (count < 2) {
				return;
			}
			int min = 255;
			int max = 0;
			for (int i = 0; i < count; i++) {
				min = Math.min(min, samples[i]);
				max = Math.max(max, samples[i]);
			}
			float width = canvas.getWidth();
			float height = canvas.getHeight();
			float margin = height * 0.1f;
			float stepX = width / (DRAW_SAMPLES - 1);
			float scaleY = max > min ? (height - 2 * margin) / (max - min) : 0;
			path.reset();
			for (int i = 0; i < count; i++) {
				float x = i * stepX;
				float y = max > min ? height - margin - (samples[i] - min) * scaleY : height / 2;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, mPaint);
		}
	}
}
