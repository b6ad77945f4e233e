/*
 * Writes one measurement record to a new file in dataDir, in one of three binary layouts. The file
 * name is the current time as a 14-digit yyyyMMddHHmmss stamp plus .ipta, so a second call within
 * the same second replaces the earlier file. Each method first narrows the first
 * sampleData.datalen entries of tempData to shorts. It then streams header fields, a
 * count-prefixed raw-sample block and, in save1 and save3, core-data floats. save2 and save3 feed
 * every written byte into a CRC32 and append its value as a trailer. I/O errors are only printed,
 * so callers get no failure signal.
 */
package com.cmcc.arteryPhone.tech.upload;

import com.cmcc.arteryPhone.generic.ArrayConvert;
import com.cmcc.arteryPhone.test.SampleDataBuffer;
import com.briroren.analysis.libc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class FileSave {
    /**
     * Shared by all three save methods and reassigned on each call, so concurrent saves on one
     * instance would overwrite each other's stream reference.
     */
    FileOutputStream fos;
    private static final String FILE_TEXT_EXT = ".ipta";
    /**
     * Native handle set by save1 and save2; save1 passes it to every libc getter it calls.
     */
    long p_context;
    /**
     * Layout, in order: a 100-byte name field, a 50-byte timestamp field, height, the metric
     * values read through p_context, then the raw-sample count and samples, then sampleCount and
     * that many core-data floats. No checksum is written.
     */
    public void save1(long context, File dataDir, String username, int height,
		    		int sampleCount, int sampleRate, SampleDataBuffer sampleData, 
		    		char[] tempData, double[] coreData) {
		
		    p_context = context;
			// tempData must hold at least datalen entries, or the copy loop throws
			// ArrayIndexOutOfBoundsException before any file is opened.
			int length = sampleData.datalen;
		    short[] databuffer = new short[length];
			for(int i=0; i < length; i++){
				databuffer[i] = (short)tempData[i];
		    }
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		    String rawdatafilename = formatter.format(curDate);
		    String uploadFilename = dataDir.getAbsolutePath() + File.separator+rawdatafilename + FILE_TEXT_EXT;
		    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    // Human-readable timestamp; only save1 writes it to the file.
		    String str = formatter1.format(new Date(System.currentTimeMillis()));

		    try {
				// append=false truncates any existing file with the same time-based name.
				fos=new FileOutputStream(uploadFilename,false);
				BufferedOutputStream bos=new BufferedOutputStream(fos);

				// The name's bytes go into a fixed 100-byte field, cut at 100. Bytes after the copied
				// name stay zero, so readers can rely on the field width.
				byte [] b = new byte[100];
				System.arraycopy(username.getBytes(), 0, b, 0, Math.min(username.getBytes().length, b.length));
			    bos.write(b);

			    b = new byte[50];
				// The 19-character timestamp fits well inside 50 bytes; the unused tail stays
				// zero, giving a fixed width just like the name field.
				System.arraycopy(str.getBytes(), 0, b, 0, str.getBytes().length);
			    bos.write(b);

			    // Field order is the file format: a reader must consume these values in exactly
			    // this sequence, so inserting or reordering a write breaks existing readers.
			    bos.write(ArrayConvert.intToBytes2(height));
			    // Double results from the native getters are narrowed to float; HR, RI, nLF and
			    // nHF go through intToBytes2 as integers instead.
			    bos.write(ArrayConvert.FloatToArray((float)libc.getT(p_context)));
			    bos.write(ArrayConvert.FloatToArray(sampleRate));
			    bos.write(ArrayConvert.intToBytes2(libc.getHR(p_context)));
			    bos.write(ArrayConvert.intToBytes2(libc.getRI(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getSI(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getAVNN(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getSDNN(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getpNN50(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getRMSSD(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getTP(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getVLF(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getLF(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getHF(p_context)));
			    bos.write(ArrayConvert.intToBytes2(libc.getnLF(p_context)));
			    bos.write(ArrayConvert.intToBytes2(libc.getnHF(p_context)));
			    bos.write(ArrayConvert.FloatToArray((float)libc.getLFHF(p_context)));
			    // The count precedes the samples so a reader knows how many shorts follow.
			    bos.write(ArrayConvert.intToBytes2(sampleData.datalen));

				for (int i = 0; i < sampleData.datalen; i++) {
					bos.write(ArrayConvert.shortToBytes2(databuffer[i]));
			    }
			    
			    // coreData must hold at least sampleCount values, or the loop throws partway and
			    // leaves a truncated file.
			    bos.write(ArrayConvert.intToBytes2(sampleCount));
				for(int i = 0; i < sampleCount; i++){
					bos.write(ArrayConvert.FloatToArray((float)coreData[i]));
			    }
				
				// Closing bos flushes its buffer and closes fos as well.
				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	}
	
    /**
     * Header is the "ZJ" marker, fixed constants, height, two zero shorts and the device ID,
     * followed by the count-prefixed raw samples and a CRC32 trailer. username, sampleCount,
     * sampleRate, coreData and the context values do not reach the file.
     */
    public void save2(long context, File dataDir, String username, int height,
					    		int sampleCount, int sampleRate, SampleDataBuffer sampleData, 
					    		char[] tempData, double[] coreData) {
			
				    p_context = context;
					int length = sampleData.datalen;
				    short[] databuffer = new short[length];
					for(int i=0; i < length; i++){
						databuffer[i] = (short)tempData[i];
				    }
					
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date curDate = new Date(System.currentTimeMillis());
				    String rawdatafilename = formatter.format(curDate);
				    String uploadFilename = dataDir.getAbsolutePath() + File.separator+rawdatafilename + FILE_TEXT_EXT;
				    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				    String str = formatter1.format(new Date(System.currentTimeMillis()));

				    try {
						fos=new FileOutputStream(uploadFilename,false);
						BufferedOutputStream bos=new BufferedOutputStream(fos);

						// Each bos.write is paired with a crcinit.update over the same bytes in
						// the same order. Changing one side without the other makes the trailer
						// disagree with the content.
						CRC32 crcinit = new CRC32();   
						crcinit.update("ZJ".getBytes());
					    bos.write("ZJ".getBytes());

						crcinit.update(ArrayConvert.shortToBytes2((short) 1974));
					    bos.write(ArrayConvert.shortToBytes2((short) 1974));
					
					    // write(int) and update(int) both use only the low 8 bits, so the file and
					    // the CRC see the same single byte.
					    bos.write(0x6D);
						crcinit.update(0x6D);
					    
					    // Height is narrowed to short; values above 32767 wrap, for example 32768
					    // becomes -32768.
					    crcinit.update(ArrayConvert.shortToBytes2((short) height));
					    bos.write(ArrayConvert.shortToBytes2((short) height));
					    
					    crcinit.update(ArrayConvert.shortToBytes2((short) 0x4B));
					    bos.write(ArrayConvert.shortToBytes2((short) 0x4B));
					    
					    crcinit.update(ArrayConvert.shortToBytes2((short) 0));
					    bos.write(ArrayConvert.shortToBytes2((short) 0));
					    
					    crcinit.update(ArrayConvert.shortToBytes2((short) 0));
					    bos.write(ArrayConvert.shortToBytes2((short) 0));
					    
					    // save device ID
					    crcinit.update("ZJ012015012624894724".getBytes());
					    bos.write("ZJ012015012624894724".getBytes());
					    
					    crcinit.update(ArrayConvert.intToBytes2(sampleData.datalen));
					    bos.write(ArrayConvert.intToBytes2(sampleData.datalen));
					    
						for (int i = 0; i < sampleData.datalen; i++) {
							bos.write(ArrayConvert.shortToBytes2(databuffer[i]));
							crcinit.update(ArrayConvert.shortToBytes2(databuffer[i]));
					    }

						// getValue returns 0 to 2^32-1 in a long. The int cast keeps the same 32
						// bits, so 0xFFFFFFFF is written as -1 with an identical bit pattern.
						bos.write(ArrayConvert.intToBytes2((int)crcinit.getValue()));

						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
			}
	
	/**
	 * Extends save2's layout. It opens with "1002" before the same header, and adds a method byte
	 * and the DetectData metric floats. Then come three level bytes, DBP and SBP bytes, a
	 * count-prefixed single-wave float block and the raw samples, all under one CRC32 trailer.
	 */
	public void save3(File dataDir, String username, DetectData pDetectData,
			SampleDataBuffer sampleData, char[] tempData, double[] coreData) {
		int length = sampleData.datalen;
		short[] databuffer = new short[length];
		for (int i = 0; i < length; i++) {
			databuffer[i] = (short) tempData[i];
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String rawdatafilename = formatter.format(curDate);
		String uploadFilename = dataDir.getAbsolutePath() + File.separator
				+ rawdatafilename + FILE_TEXT_EXT;
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str = formatter1.format(new Date(System.currentTimeMillis()));

		try {
			fos = new FileOutputStream(uploadFilename, false);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			CRC32 crcinit = new CRC32();
			crcinit.update("1002".getBytes());
			bos.write("1002".getBytes());

			crcinit.update("ZJ".getBytes());
			bos.write("ZJ".getBytes());

			crcinit.update(ArrayConvert.shortToBytes2((short) 1974));
			bos.write(ArrayConvert.shortToBytes2((short) 1974));

			bos.write(0x6D);
			crcinit.update(0x6D);

			// getHeight returns an object, so a null height throws NullPointerException before the
			// height is written.
			short height = pDetectData.getHeight().shortValue();
			crcinit.update(ArrayConvert.shortToBytes2(height));
			bos.write(ArrayConvert.shortToBytes2(height));

			crcinit.update(ArrayConvert.shortToBytes2((short) 0x4B));
			bos.write(ArrayConvert.shortToBytes2((short) 0x4B));

			short device_error = 0;
			short other_detect = 0;
			crcinit.update(ArrayConvert.shortToBytes2(device_error));
			bos.write(ArrayConvert.shortToBytes2(device_error));
			crcinit.update(ArrayConvert.shortToBytes2(other_detect));
			bos.write(ArrayConvert.shortToBytes2(other_detect));

			// save device ID
			String device = "ZJ012015012624894724";
			crcinit.update(device.getBytes());
			bos.write(device.getBytes());
			
			// save device method
			crcinit.update(2);
			bos.write(2);
			
			// 心率	
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getHr()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getHr()));
			ArrayConvert.dumpArray(ArrayConvert.FloatToArray((float)pDetectData.getHr()));
			// RI
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getRi()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getRi()));
		    // SI
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getSi()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getSi()));
			// AVNN
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getAvnn()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getAvnn()));
			// SDNN
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getSdnn()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getSdnn()));
			// PNN50
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getPnn50()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getPnn50()));
			// RMSSD
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getRmssd()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getRmssd()));
			// TP
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getTp()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getTp()));
			// VLF
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getVlf()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getVlf()));
			// LF
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getLf()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getLf()));
			// HF
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getHf()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getHf()));
			// LFHF
			crcinit.update(ArrayConvert.FloatToArray((float)pDetectData.getLfhf()));
			bos.write(ArrayConvert.FloatToArray((float)pDetectData.getLfhf()));
			// Fatigue
			crcinit.update(pDetectData.getFatigueLevel());
			bos.write((byte)pDetectData.getFatigueLevel());
			// Blood
			crcinit.update(pDetectData.getBloodLevel());
			bos.write((byte)pDetectData.getBloodLevel());
			// Melancholy
			crcinit.update(pDetectData.getMelancholyLevel());
			bos.write((byte)pDetectData.getMelancholyLevel());

            // Console diagnostics only; nothing here goes into the file or the CRC.
            System.out.println("FatigueLevel:" + (byte)pDetectData.getFatigueLevel() + "," + 
                "Blood: " + (byte)pDetectData.getBloodLevel() + "," +
                "Melancholy" + (byte)pDetectData.getMelancholyLevel() + "," +
                "DBP: " + (byte)(int)pDetectData.getDBP()+"," +
                "SBP: " + (byte)(int)pDetectData.getSBP());
                
			// DBP
			crcinit.update((byte)(int)pDetectData.getDBP());
			bos.write((byte)(int)pDetectData.getDBP());
			// SBP
			crcinit.update((byte)(int)pDetectData.getSBP());
			bos.write((byte)(int)pDetectData.getSBP());
			
			// single wave
			crcinit.update(ArrayConvert.intToBytes2(pDetectData.getSingleDataLength()));
			bos.write(ArrayConvert.intToBytes2(pDetectData.getSingleDataLength()));
			for (int i = 0; i < pDetectData.getSingleDataLength(); i++) {
				bos.write(ArrayConvert.FloatToArray((float) coreData[i]));
				crcinit.update(ArrayConvert.FloatToArray((float) coreData[i]));
			}
			
			// raw samples
			crcinit.update(ArrayConvert.intToBytes2(sampleData.datalen));
			bos.write(ArrayConvert.intToBytes2(sampleData.datalen));
			for (int i = 0; i < sampleData.datalen; i++) {
				// write raw data.
				bos.write(ArrayConvert.shortToBytes2(databuffer[i]));
				crcinit.update(ArrayConvert.shortToBytes2(databuffer[i]));
			}

			// Same 32-bit trailer as in save2, covering every byte from "1002" through the last
			// raw sample.
			bos.write(ArrayConvert.intToBytes2((int) crcinit.getValue()));

			bos.flush();
			bos.close();
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
