package com.briroren.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcc.arteryPhone.PulseSignal;

import java.util.Random;

import org.junit.Test;

/** The pulse-wave analysis as MainActivity runs it: init with the height, compute, getters. */
public class LibcTest {

	private static int errorOf(byte[] samples) {
		long p = libc.init(170, 250.0, true);
		try {
			libc.compute(p, PulseSignal.chars(samples));
			return libc.getErrorCode(p);
		} finally {
			libc.release(p);
		}
	}

	@Test
	public void pulseWaveGivesRateContourAndSingleBeat() {
		long p = libc.init(170, 250.0, true);
		try {
			libc.compute(p, PulseSignal.chars(PulseSignal.pulse(120)));
			assertEquals(0, libc.getErrorCode(p));
			assertEquals(71, libc.getHR(p), 1);
			assertEquals(0.85, libc.getAVNN(p), 0.01);
			// the diastolic peak stands 65 % as high as the systolic one, 0.22 s after it
			assertEquals(65, libc.getRI(p), 2);
			assertEquals(0.22, libc.getT(p), 0.02);
			assertEquals(1.70 / libc.getT(p), libc.getSI(p), 0.01);
			assertEquals(100, libc.getnLF(p) + libc.getnHF(p), 1);
			int len = libc.getSingleWaveLen(p);
			assertEquals(212, len, 5);
			double[] wave = new double[len];
			assertEquals(len, libc.readSingleWave(p, wave));
			double min = 255, max = 0;
			for (double v : wave) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			assertEquals(55, min, 0.5);
			assertEquals(255, max, 0.5);
		} finally {
			libc.release(p);
		}
	}

	@Test
	public void signalsWithoutAnalysablePulseGiveTheirErrorCode() {
		assertEquals("too short", 1, errorOf(PulseSignal.pulse(14)));
		assertEquals("flat", 2, errorOf(PulseSignal.flat(20)));
		Random random = new Random(1);
		byte[] noise = new byte[30 * 250];
		for (int i = 0; i < noise.length; i++) {
			noise[i] = (byte) (20 + random.nextInt(100));
		}
		assertEquals("noise", 3, errorOf(noise));
		assertEquals("no diastolic peak", 4, errorOf(PulseSignal.sine(30)));
		assertTrue(errorOf(PulseSignal.pulse(15)) == 0);
	}
}
