/*
 * Buffers sample bytes, either appended into a fixed 102400-byte ring array or loaded from a
 * binary test file on external storage. The two-argument loaddata writes at the running count
 * modulo the array size, so datalen keeps growing while the writes wrap around the array. The file
 * loaders reopen the file on every call and read a 4-byte header. They then copy bytes either into
 * a caller's array or into readBufferToChar, and they return 0 when the file is absent or reading
 * fails.
 */
package com.cmcc.arteryPhone.test;

import android.os.Environment;
import android.util.Log;

import com.cmcc.arteryPhone.generic.ArrayConvert;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SampleDataBuffer {
    private static final String DEMO_DATA_NAME="cmcc/data/rawdata0.bin";
    public final int UI_READ_BUFFER_SIZE = 1024*100;
    public byte[] readBufferToChar = null;
    public int maxvalue=0;
    public final double bps=200.0;
    public  int datalen;
    /**
     * Index in the caller's array where the three-argument loaddata puts its next chunk; each read
     * advances it and nothing here resets it.
     */
    private int offset=0;
    public SampleDataBuffer() {
        readBufferToChar = new byte[UI_READ_BUFFER_SIZE];
        datalen = 0;
    }

    public void cleanBuffer()
    {
        // Replaces the array with a zeroed one but leaves datalen as it is, so the next append
        // continues at datalen modulo the size.
        readBufferToChar = new byte[UI_READ_BUFFER_SIZE];
    }

    /**
     * Returns false when the path is missing or when building or checking the File throws, for
     * example new File(null) raising NullPointerException.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void setLen(int len)
    {
        // Non-positive lengths are ignored, so this method can't bring the count to zero or below.
        if(len>0)
            datalen=len;
    }

  // Appends data into the ring buffer
  public int loaddata(byte[] data,int len)
  {
      int i;

      for(i=0;i<len;i++)
      {
          // Example: with datalen 102399 and len 3, bytes land at indices 102399, 0 and 1, and
          // datalen ends at 102402.
          readBufferToChar[datalen%UI_READ_BUFFER_SIZE]=data[i];
          datalen++;
      }
      return datalen;
  }

 //for test too
   public int loaddata(byte[] data,int len,boolean isok) {
         int result = 0;
         String rawdatafilename = Environment.getExternalStorageDirectory() + File.separator + DEMO_DATA_NAME;

         if (fileIsExists(rawdatafilename)) {
             try {
                 BufferedInputStream stream = new BufferedInputStream(new FileInputStream(rawdatafilename));
                 byte[] temp = new byte[4];
                 stream.read(temp, 0, 4);
                 // The header value becomes datalen and, unless reading fails, the return value.
                 datalen = ArrayConvert.byteToInt2(temp);
                 if (datalen > 0) {
                     if (offset <= datalen) {
                         // The stream starts fresh on each call, so this reads up to 50 bytes just
                         // after the header; only where they land in data moves, by offset.
                         int rdlen = stream.read(data, offset, 50);
                         offset += rdlen;
                     }
                 }
                 stream.close();
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
                 datalen = 0;
             } catch (IOException e) {
                 e.printStackTrace();
                 datalen = 0;
             }
             result = datalen;
         } else {
             Log.e("cmcc", "not have test data file: " + rawdatafilename);
         }
         return result;
     }

    public int loaddata() {
        int result = 0;
        String rawdatafilename = Environment.getExternalStorageDirectory() + File.separator + DEMO_DATA_NAME;

        if (fileIsExists(rawdatafilename)) {
            try {
                BufferedInputStream stream = new BufferedInputStream(new FileInputStream(rawdatafilename));
                byte[] temp = new byte[4];
                stream.read(temp, 0, 4);
                // A fixed byte count is requested instead of the header value, and this count is
                // returned even when fewer bytes were read, as the log below shows.
                datalen = 5894;
                if (datalen > 0) {
                        int rdlen = stream.read(readBufferToChar, 0, datalen);
                        stream.close();
                        Log.d("cmcc","read test data len: " + rdlen);
                        try {
                            Thread.sleep(100);
                        }catch(Exception e)
                        {
                            Log.e("RecordThread", e.getMessage());
                        }
                    }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                datalen = 0;
            } catch (IOException e) {
                e.printStackTrace();
                datalen = 0;
            }
            result = datalen;
        } else {
            Log.e("cmcc", "not have test data file: " + rawdatafilename);
        }
        return result;
    }
}
