/*
 * Downloads an APK from the server by HTTP GET into a given file path and shows the progress in a
 * status-bar notification with id 1. onPreExecute creates the shared NotificationCompat.Builder
 * and posts an indeterminate bar, so every later step depends on it running first. doInBackground
 * fetches the file, and onPostExecute posts a completion or failure notification depending on
 * whether a path came back. Every notify reuses id 1, so each update replaces the previous
 * notification. Failures reach the listener from doInBackground; success reaches it from
 * onPostExecute after the completion notification.
 */
package com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.MainActivity;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;
import com.cmcc.phone.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class AsyncDownloadApkFile extends AsyncTask<String, Integer, String> {

	private Context mContext = null;
	private String mApkFilePath = null;
	private NotificationManager notifiManager = null;
	private NotificationCompat.Builder builder =null;
	private Activity mActivity = null;
	
	
	private AsyncDownloadApkFileIfc mDownloadIfc = null;
	public interface AsyncDownloadApkFileIfc {

		public void onDownloadApkFileSuccess(String apkFilePath);
		public void onDownloadApkFileFailed(Exception e);
	};

	public AsyncDownloadApkFile(Activity context,
			AsyncDownloadApkFileIfc downloadIfc, String filepath,NotificationManager notifi) {
		this.mContext = context;
		this.mDownloadIfc = downloadIfc;
		this.mApkFilePath = filepath;
		this.notifiManager = notifi;
		this.mActivity = context;

	}
	
	/**
	 * Copies the response body to filepath in 1024-byte chunks and returns that same path. A
	 * status other than 200 throws IOException, which doInBackground turns into
	 * onDownloadApkFileFailed and a null result.
	 */
	private String downloadApkFile(List<NameValuePair> params,String url, String filepath) throws ClientProtocolException, IOException, JSONException{

		
		iPTAupld.writeResult("getHttpServiceJSON"+url, mContext);

		HttpGet httpRequest = new HttpGet(url);  
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpResponse httpResponse = httpClient.execute(httpRequest);
		HttpEntity responseEntity = httpResponse.getEntity();

		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){

			InputStream is = responseEntity.getContent();
			
			FileOutputStream outputStream = null;
			if(is != null){

				outputStream = new FileOutputStream(filepath);

				byte[] buff = new byte[1024];
				int ch = 0;
				while ((ch = is.read(buff)) != -1) {

					outputStream.write(buff, 0, ch);

				}
			}

			outputStream.flush();
			is.close();

			if (outputStream != null) {

				outputStream.close();
			}

			return filepath;

		}else{
			
			throw new IOException();
		}    
	}
	
	@Override
	protected void onPreExecute() {
		
		builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon));
		builder.setContentTitle(mContext.getString(R.string.app_name));
		//当点击消息时就会向系统发送一个意图
		Intent notificationIntent = new Intent(mActivity,MainActivity.class);
		// Tapping the notification opens MainActivity. With FLAG_UPDATE_CURRENT, an existing
		// matching PendingIntent with request code 0 takes this intent's extras.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(contentItent);
		builder.setProgress(100, 0, true);
		notifiManager.notify(1, builder.build());
	}
	
	@Override
	protected String doInBackground(String... params) {
		// The URL is fixed relative to PhoneServiceUtility.SERVER, and the target file comes from
		// the constructor.
		String url = PhoneServiceUtility.SERVER + "upload/apkDownload.do";
		
		builder.setProgress(100, 0, true);
		
		// These builder changes only show on the next notify call, which happens in onPostExecute.
		builder.setContentText("下载中...");
		String apk = null;
		try {
			apk = downloadApkFile(null, url, mApkFilePath);
		}catch (ClientProtocolException e) {
			mDownloadIfc.onDownloadApkFileFailed(e);
		}catch (IOException e) {
			mDownloadIfc.onDownloadApkFileFailed(e);
		}catch (JSONException e) {
			mDownloadIfc.onDownloadApkFileFailed(e);
		}
		// Stays null after any caught exception, and onPostExecute uses that to choose the failure
		// notification.
		return apk;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is read as a percentage: for 40 the text ends in 40% and the bar shows 40 of
		// 100 in determinate mode. FLAG_NO_CLEAR stops the user from clearing the notification.
		builder.setContentText("下载进度："+values[0]+"%");
		builder.setProgress(100, values[0],false);
		Notification notify = builder.build();
		notify.flags = Notification.FLAG_NO_CLEAR;
		notifiManager.notify(1,notify);
	}

	
	@Override
	protected void onPostExecute(String apk) {
	
		if(apk == null) {
			
			downloadFailedShowFication();
			
		}else{
			showNotification();
			this.mDownloadIfc.onDownloadApkFileSuccess(apk);
		}	
	}

	 //通知显示的方法
	private void showNotification(){
		builder.setProgress(100, 100, true);
		builder.setContentText("下载完成");
		Notification n = builder.build();
		// Plain assignment replaces any earlier flags and defaults. FLAG_AUTO_CANCEL removes the
		// notification once it is tapped, and DEFAULT_SOUND plays the default sound.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND;
		notifiManager.notify(1, n);
	}
	
	//下载失败时提示
	private void downloadFailedShowFication(){
		// Posts the failure text to the same id 1, replacing the progress notification from
		// onPreExecute.
		builder.setProgress(0, 0, true);
		builder.setContentText("下载失败..");
		notifiManager.notify(1,builder.build());
	}

}
