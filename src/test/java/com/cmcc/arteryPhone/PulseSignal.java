package com.cmcc.arteryPhone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/**
 * Sensor signals for the tests: one unsigned byte per sample at 250 Hz, as the sensor sends them.
 */
public final class PulseSignal {
	public static final int RATE = 250;

	private PulseSignal() {
	}

	/**
	 * A pulse wave: beat intervals of meanRR s varying with breathing (0.25 Hz), a slower 0.1 Hz
	 * rhythm and 5 ms noise; each beat a systolic peak 0.12 s after its onset and a diastolic peak
	 * at 0.34 s; a slow baseline drift and ±1 of noise. With perfectlyRegular the intervals are all
	 * exactly meanRR (rounded to whole samples) and there is no noise.
	 */
	public static byte[] pulse(int seconds, double meanRR, boolean perfectlyRegular) {
		Random random = new Random(7);
		int n = seconds * RATE;
		double[] s = new double[n];
		double onset = 0;
		while (onset < seconds) {
			int start = (int) Math.round(onset * RATE);
			for (int i = start; i < Math.min(n, start + 2 * RATE); i++) {
				double tau = (i - start) / (double) RATE;
				s[i] += Math.exp(-sq(tau - 0.12) / (2 * sq(0.045))) + 0.65 * Math.exp(-sq(tau - 0.34) / (2 * sq(0.07)));
			}
			double rr = perfectlyRegular ? Math.round(meanRR * RATE) / (double) RATE
					: meanRR + 0.035 * Math.sin(2 * Math.PI * 0.10 * onset) + 0.035 * Math.sin(2 * Math.PI * 0.25 * onset)
							+ 0.005 * random.nextGaussian();
			onset += rr;
		}
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			double t = i / (double) RATE;
			double v = perfectlyRegular ? 30 + 80 * s[i] : 30 + 80 * s[i] + 3 * Math.sin(2 * Math.PI * 0.05 * t) + random.nextInt(3) - 1;
			out[i] = (byte) Math.max(1, Math.min(127, Math.round(v)));
		}
		return out;
	}

	/** A pulse wave of 71 beats a minute. */
	public static byte[] pulse(int seconds) {
		return pulse(seconds, 0.85, false);
	}

	/** A signal without a pulse: the same value throughout. */
	public static byte[] flat(int seconds) {
		byte[] out = new byte[seconds * RATE];
		java.util.Arrays.fill(out, (byte) 64);
		return out;
	}

	/** A sine of 1.2 Hz: regular beats without a diastolic peak. */
	public static byte[] sine(int seconds) {
		byte[] out = new byte[seconds * RATE];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Math.round(64 + 40 * Math.sin(2 * Math.PI * 1.2 * i / RATE));
		}
		return out;
	}

	/** The samples as the analysis receives them from MainActivity: each byte as a char. */
	public static char[] chars(byte[] samples) {
		char[] out = new char[samples.length];
		for (int i = 0; i < samples.length; i++) {
			out[i] = (char) samples[i];
		}
		return out;
	}

	public static File write(byte[] samples) throws IOException {
		File f = File.createTempFile("samples", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), samples);
		return f;
	}

	private static double sq(double x) {
		return x * x;
	}
}
