/*
 * Fetches the server's current APK details and hands them to an AsyncGetApkInfoIfc. doInBackground
 * POSTs an empty form to apk/do_getApkInfo_.do and keeps the response body as a string.
 * onPostExecute parses that string into a ServiceApkInfo and calls the success method, or reports
 * the failure. Exceptions caught in the background are stored in mError, so the listener is called
 * from onPostExecute on the main thread.
 */
package com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.cmcc.arteryPhone.ServiceUtility.PhoneServiceUtility;
import com.cmcc.arteryPhone.tech.upload.iPTAupld;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetApkInfoTask extends AsyncTask<String, Integer, String> {

	private Context mContext = null;
	
	private AsyncGetApkInfoIfc mInfoIfc = null;
	// 后台线程中的失败，留到onPostExecute在主线程回调
	private Exception mError = null;
	public interface AsyncGetApkInfoIfc {

		public void onGetApkInfoSuccess(ServiceApkInfo service);
		public void onGetApkInfoFailed(Exception e);
	};

	public AsyncGetApkInfoTask(Context context,
			AsyncGetApkInfoIfc infoIfc) {
		
		this.mContext = context;
		this.mInfoIfc = infoIfc;
		
	}
	
	
	
	/**
	 * Returns the response body as a String and also passes it to iPTAupld.writeResult. A status
	 * other than 200 throws ClientProtocolException.
	 */
	private Object getHttpServiceJSON(List<NameValuePair> params,String url) throws ClientProtocolException, IOException, JSONException{

		
		iPTAupld.writeResult("getHttpServiceJSON"+url, mContext);

		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// A null list becomes an empty one, so the request still carries a UTF-8 form entity with
		// no fields.
		if (params == null) {
			
			params = new ArrayList<NameValuePair>();
		}
		
		httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		
		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			iPTAupld.writeResult(strResult, mContext);
			return strResult;
			
		}else{
			throw new ClientProtocolException();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		String url = PhoneServiceUtility.SERVER + "apk/do_getApkInfo_.do";
		String jsonValue = null;
		try {
			jsonValue = (String)getHttpServiceJSON(null, url);
			
		} catch (ClientProtocolException e) {
			mError = e;
		} catch (IOException e) {
			mError = e;
		} catch (JSONException e) {
			mError = e;
		}
		return jsonValue;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(String result) {
		// Parsing runs here, so a malformed body is caught as a JSONException and turned into
		// onGetApkInfoFailed.
		if (result != null) {
			
			try {
				mInfoIfc.onGetApkInfoSuccess(getApkInfo(result));
			} catch (JSONException e) {
				mInfoIfc.onGetApkInfoFailed(e);
			}
		} else if (mError != null) {
			mInfoIfc.onGetApkInfoFailed(mError);
		}
		
	}
	
	/**
	 * Requires the keys versionCode (numeric), versionName and applicationLable; a missing key or
	 * a non-numeric versionCode throws JSONException. For example,
	 * {"versionCode":12,"versionName":"1.2","applicationLable":"X"} gives apkVersionCode 12 and
	 * apkVersionName "1.2".
	 */
	private ServiceApkInfo getApkInfo(String result) throws JSONException{
		JSONObject parm = new JSONObject(result);
		ServiceApkInfo apkInfo = new ServiceApkInfo();
		apkInfo.apkVersionCode = parm.getInt("versionCode");
		apkInfo.apkVersionName = parm.getString("versionName");
		apkInfo.apkLable = parm.getString("applicationLable");
		return apkInfo;
		
	}
	
}
