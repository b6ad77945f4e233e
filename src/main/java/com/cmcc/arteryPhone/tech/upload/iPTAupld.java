/*
 * Uploads .ipta files from a directory given as a path argument and appends each step to
 * cmcc/upld.log on external storage. upld_main stores the user name, extra argument, path and
 * Context in static fields. If the path exists, it lets listFile scan it. listFile calls
 * uploadFile for each match, which records per-index success in listSuccess, then deletes only the
 * files that succeeded. The other methods read mContext, so upld_main must run first.
 */
package com.cmcc.arteryPhone.tech.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cmcc.arteryPhone.ArteyApp;
import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.signIn.UserVerifySession;
import com.cmcc.phone.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class iPTAupld {

	private static final String ver = "1.05a";
	private static final String APP_DATA_FOLDER = "cmcc";
	private static String appVersion; 
    static String userName = "";
    static String extraArg = "";
	static String filePath = "";
	static String logTime = "";
	private static final String FILE_TEXT_EXT = ".ipta";
	private static String dataDirPath;
	/**
	 * Parallel to the file listing in listFile: index i is true only when file i uploaded
	 * successfully.
	 */
	static boolean [] listSuccess;

    static final String TAG = "iPTAupld";
    /**
     * Null until upld_main runs; getVersion, uploadFile and connectionFail all depend on it.
     */
    private static Context mContext = null;
	
	public static void upld_main(String[] args, Context context){
        DateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date();
        mContext = context;
        logTime = formatter.format(curDate);
        
        // Exactly three arguments are required; any other count is only logged and nothing is
        // uploaded.
        if(args.length!=3){
            writeResult(">>"+logTime+"，参数数量不对 =" + args.length,mContext);
        }
        else{
	        userName = args[0];
	        extraArg = args[1];
	        filePath = args[2];
	        writeResult(">>"+logTime+"， 文件存在。data"+File.separator+filePath,mContext);
	        File dataFile = new File (filePath);
	        // The path must also be a directory for listFile to find anything; a plain file is
	        // only logged there.
	        if(dataFile.exists()){
	    		 dataDirPath = dataFile.getAbsolutePath();
	    		 Log.i(APP_DATA_FOLDER, "Will upload file: " + dataDirPath);
	             writeResult(">>"+logTime+"， 文件存在。data"+dataDirPath+filePath,mContext);
	    	     iPTAupld multFile = new iPTAupld();
	    	     multFile.listFile(dataDirPath,FILE_TEXT_EXT);	     
	        }
        }
	}

	/**
	 * On NameNotFoundException it returns the previously cached appVersion, which is null if no
	 * lookup has succeeded yet.
	 */
	public String getVersion() {
		 PackageManager pManager = mContext.getPackageManager();
		    try {
		    	PackageInfo pinfo = pManager.getPackageInfo(mContext.getPackageName(), 0);
		    	appVersion = pinfo.versionName;
		      } catch (PackageManager.NameNotFoundException e) 
		      {
		        e.printStackTrace();
		      }
		    return appVersion;
	}
	
	/**
	 * Copies the file to a path under a relative "data" directory. The original is deleted only if
	 * the copy did not throw; a copy failure is silently ignored.
	 */
	public static void connectionFail() {
		writeResult(">>"+logTime+"， 服务器连接失败，文件被保存到data目录。data"+File.separator+filePath,mContext);
		try {
			copyFile(new File (filePath),new File ("data" + File.separator + filePath));
			new File (filePath).delete();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Plain case-sensitive suffix match, so "x.IPTA" is rejected when ext is ".ipta".
	 */
	public class GenericExtFilter implements FilenameFilter {

		private String ext;

		public GenericExtFilter(String ext) {
			this.ext = ext;
		}
		
		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(ext));
		}
	};

	public void listFile(String dirPath, String ext){


		FilenameFilter filter = new GenericExtFilter(ext);

		File dir = new File(dirPath);
		if (!dir.isDirectory())
			Log.d(APP_DATA_FOLDER, "not have file in" + dirPath + " with " + ext);

		else{
			// list files filtered by extension
			String[] list = dir.list(filter);
			
			if (list.length==0) {
				Log.d(APP_DATA_FOLDER, "not have file in" + dirPath + " with " + ext);
				return;
			}
			
			// Starts all false; uploadFile sets an entry true only on a successful upload.
			listSuccess = new boolean[list.length];
			
	        writeResult(">>"+logTime+"，文件上传开始"+"data"+File.separator+dirPath,mContext);

			for(int i=0; i < list.length; i++){
				
				// Passing i rather than -1 makes uploadFile record the result instead of deleting
				// the file itself.
				uploadFile(dirPath+File.separator+list[i],false,i);
	
			}
			
			// Deletion waits until every upload has been tried, so a failure later in the list
			// never removes an earlier file.
			for (int i=0; i < list.length; i++) {
				if (listSuccess[i]) {
					File fa = new File(dirPath+File.separator+File.separator+list[i]);
					fa.delete();
				}
			}
	
		}
	}
	
	/**
	 * Returns silently if the path is missing or is not a regular file. id -1 means a standalone
	 * call that deletes the file right after success; any other id must be a valid index into
	 * listSuccess.
	 */
	public static void uploadFile(String fileName, boolean del, int id){
		
		 File fa = new File(fileName);
		 if (fa.exists() == false) 
			 return;
		
		 if (fa.isFile() == false) 
			 return;
		 
		 try {
				UserVerifySession userSession = UserVerifySession.create();
	               
				userSession.sessionLoad(mContext);
				PhoneServiceUtility mSocialService = new PhoneServiceUtility(mContext);
				
				JSONObject jsonResult = mSocialService.uploadFile(
			        		null,
			        		userSession,
			        		fa.getAbsolutePath());
			        boolean blUpload = mSocialService.getJSONResultFlag("success", jsonResult);
			        String session = ((ArteyApp)mContext.getApplicationContext()).getServiceSession();
			        // the session itself is not written to the log
			        writeResult(">>"+logTime+"，用户: " + userName + "，session: " + (session == null ? "null" : "***"),mContext);
			        writeResult(">>"+logTime+"上传结果。 " + fileName + " JSON response: " + jsonResult.toString(),mContext);
			        
					if (blUpload) {
						writeResult(">>"+logTime+"，用户: " + userName + "，文件: " + fileName +" 上传成功",mContext);
						if (id != -1)
							listSuccess[id] = true;
						else
							fa.delete();
					}
					else {
						// A reply without a true "success" flag is rethrown as a JSONException
						// carrying the server's "msg". It then goes through the same logging and
						// listSuccess handling as a transport failure.
						String m = (String)mSocialService.getResultObject("msg", jsonResult);
						JSONException je = new JSONException(m);
						throw je;
					}
			} catch (IOException e) {
				if (e.getMessage() != null)
					writeResult(">>"+logTime+"上传失败。 " + fileName + " 上传失败。IOException error" + e.getMessage().toString(), mContext);
				else
					writeResult(">>"+logTime+"上传失败。 " + fileName + " 上传失败。IOException error" + e.toString(), mContext);	
				if (id != -1)
					listSuccess[id] = false;
			} catch (JSONException e) {
				if (e.getMessage() != null)
					writeResult(">>"+logTime+"上传失败。 " + fileName + " 上传失败。IOException error" + e.getMessage().toString(), mContext);
				else
					writeResult(">>"+logTime+"上传失败。 " + fileName + " 上传失败。IOException error" + e.toString(), mContext);	
				if (id != -1)
					listSuccess[id] = false;
			}
	}

	/**
	 * Appends one line, prefixed with the version string resource and the current time. If the log
	 * file cannot be written, the IOException is swallowed and the Logcat line is skipped too,
	 * since it comes after the file write.
	 */
	public static void writeResult(String r, Context context){
		 String FILE_TEXT_DIR = Environment.getExternalStorageDirectory() + File.separator + "cmcc";
		 
		 try {
			    	DateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
			    	String time = formatter.format ( new Date () );

			    	PrintWriter log = new PrintWriter(new BufferedWriter(new FileWriter(FILE_TEXT_DIR + File.separator +"upld.log", true)));
			        log.println(context.getString(R.string.ipta_versions_string) + " " + time + ":" + r);
			        log.flush();
			        log.close();
			        Log.i(TAG,r);

		  }catch (IOException e) {
			    }
	}

	/**
	 * transferFrom may copy fewer bytes than asked, so the loop repeats from the new offset until
	 * the whole source size is copied. For example, a 10000-byte source copied 8192 bytes first
	 * continues with the remaining 1808.
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    // createNewFile needs dst's parent directory to exist; otherwise it throws IOException and
	    // nothing is copied.
	    if (!dst.exists()) {
	        dst.createNewFile();
	    }
	    
	    FileInputStream fIn = null;
	    FileOutputStream fOut = null;
	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        fIn = new FileInputStream(src);
	        source = fIn.getChannel();
	        fOut = new FileOutputStream(dst);
	        destination = fOut.getChannel();
	        long transfered = 0;
	        long bytes = source.size();
	        while (transfered < bytes) {
	            transfered += destination.transferFrom(source, transfered, bytes - transfered);
	            destination.position(transfered);
	        }
	    } finally {
	        // Closing a channel also closes its stream, so each stream is closed directly only
	        // when its channel was never obtained.
	        if (source != null) {
	            source.close();
	        } else if (fIn != null) {
	            fIn.close();
	        }
	        if (destination != null) {
	            destination.close();
	        } else if (fOut != null) {
	            fOut.close();
	        }
	    }
	}

}
