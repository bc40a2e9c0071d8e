package com.melvovio.app.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.melvovio.app.TCApplication;
import com.melvovio.app.callback.ResultCallback;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataClient {

	/**
	 * Holds the last receiver registered by registerConnectivityReceiver; a second call registers
	 * another receiver and replaces this reference.
	 */
	private static NetworkChangeReceiver networkReceiver;

	/**
	 * Posts to the "getApp" endpoint with useLogin true, which in openInputStream means no login
	 * or hash is added. A null params becomes a new list, while a non-null one gets the "status"
	 * pair added in place, so the caller's list is changed.
	 */
	public static InputStream requestAppData(List<NameValuePair> params){
		if(params==null){
			params = new ArrayList<NameValuePair>();
		}
		String url = UrlUtil.buildApiUrl(TCApplication.getInstance().getApplicationContext(), "getApp");
		String pkg = TCApplication.getInstance().getApplicationContext().getPackageName();
		// Builds whose package name contains ".demoapp" ask for status "pre-event".
		if(pkg!=null && pkg.contains(".demoapp")){
			params.add(new BasicNameValuePair("status","pre-event"));
		}
		return openInputStream(url, params, true);
	}

	/**
	 * Registered on the application context, so the receiver is not tied to the lifetime of the
	 * Context passed in.
	 */
	public static void registerConnectivityReceiver(
			final Context ctx) {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		networkReceiver = new NetworkChangeReceiver();
		ctx.getApplicationContext().registerReceiver(networkReceiver,
				intentFilter);

	}


	/**
	 * Set by syncPersonalBag when unsynced rows exist, and cleared by PersonalBagSyncRunnable once
	 * none are left.
	 */
	static boolean syncEnabled = false;

	/**
	 * Does nothing while offline; the work runs on a new thread so the caller is not blocked.
	 */
	public static void startSync(final Context ctx) {

		if (DeviceUtils.isOnline(ctx)) {
			new Thread(new SyncRunnable(ctx)).start();
		}

	}


	/**
	 * Builds the POST body for one "personal" row sent to "confbag/add". The key is
	 * TextFormatter.encode of "tcadm" + id + table, e.g. id "7" and table "sessions" give
	 * encode("tcadm7sessions"); a missing id counts as "" there.
	 */
	private static List<NameValuePair> buildConfBagParams(ConfigRecord item, String email) {
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("key", TextFormatter.encode("tcadm" + item.getTextOrDefault("id", "") + item.getText("table_value"))));
		postparams.add(new BasicNameValuePair("id", item.getText("id")));
		postparams.add(new BasicNameValuePair("appid",AppConstants.appId));
		postparams.add(new BasicNameValuePair("eventid", item.getTextOrDefault("eventid", "")));
		postparams.add(new BasicNameValuePair("email", email));
		postparams.add(new BasicNameValuePair("table", item.getText("table_value")));
		postparams.add(new BasicNameValuePair("tableid", item.getText("tableid")));
		postparams.add(new BasicNameValuePair("type", "confbag"));
		return postparams;
	}



	/**
	 * Returns an opened but not yet read connection, or null after logging when anything throws.
	 * Params go into the request body, not the URL, as a URL-encoded query such as "a=1&b=x%20y";
	 * nothing is written when params are null or empty.
	 */
	private static HttpURLConnection openConnection2(String url, List<NameValuePair> params, String method, Map<String, String> headers) {
		if(!(url.contains("http://") || url.contains("https://"))){
			url = UrlUtil.buildApiUrl(TCApplication.getInstance().getApplicationContext(), url);
		}
		try{
			URL url0 = new URL(url);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url0.openConnection();
			httpUrlConnection.setUseCaches(false);
			// Headers are applied before getOutputStream, which starts the request, because they
			// cannot be changed afterwards.
			if(headers!=null && !headers.isEmpty()){
				Set<String> keys = headers.keySet();
				for(String key : keys){
					String val = headers.get(key);
					httpUrlConnection.setRequestProperty(key,val);
				}
			}
			// The method must also be set before the body is written below.
			httpUrlConnection.setRequestMethod(method);
			Uri.Builder builder = new Uri.Builder();
			String query = "";
			if(!(null == params || params.isEmpty())){
				for(NameValuePair nameValue : params){
					builder.appendQueryParameter(nameValue.getName(), nameValue.getValue());
				}
				query = builder.build().getEncodedQuery();

				if(!StringUtils.isBlank(query)){
					httpUrlConnection.setDoOutput(true);
					OutputStream os = httpUrlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();

				}
			}
			// Logs only in dev builds; the logged URL shows the params that the body carries.
			if(AppConstants.Dev.enabled)AppConstants.Dev.logWithTag("REQ",url+"?"+builder.build().getEncodedQuery());
			return httpUrlConnection;
		}
		catch(Exception e){
			AppConstants.Dev.logWithTag("Internet","Error while request : "+e.getMessage());
			return null;
		}
	}
	/**
	 * Returns "" for a null stream, so callers get "" rather than null when a request failed.
	 * readLine drops line endings, so a multi-line body comes back joined on one line, and an
	 * IOException midway returns what was read so far. Bytes are decoded with the platform default
	 * charset.
	 */
	private static String readStream(InputStream in){
		if(in==null)return "";
		BufferedReader reader = null;
		StringBuffer data = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				data.append(line);
			}
		} catch (IOException e) {
			AppConstants.Dev.logWithTag("Internet","Error while reading stream : "+e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					AppConstants.Dev.logWithTag("Internet","Error while closing the reader : "+e.getMessage());
				}
			}
		}
		return data.toString();
	}
	/**
	 * Skips the request entirely while offline; SendRunnable runs it on its own thread.
	 */
	public static void sendInBackground(String url,Context ctx){
		if(DeviceUtils.isOnline(ctx)){
			new Thread(new SendRunnable(url, ctx)).start();
		}

	}

	/**
	 * @deprecated  Use getString(String, List<NameValuePair>) instead
	 */
	public static String fetchString(String url,List<NameValuePair> params, Context ctx){
		return getString(url,params);
	}


	/**
	 * Returns "" when the connection fails, and otherwise the body of the success, 304 or error
	 * reply.
	 */
	private static String fetchText(String url,List<NameValuePair> params, String method){

		InputStream stream = openStream(url, params, method, null);

		String res = readStream(stream);
		return res;
	}
	/**
	 * @return the decoded api key, followed by the stored timestamp if there is one
	 */
	public static String getApiKey(Context ctx){
		String timestamp = PrefsHelper.getPref(ctx.getApplicationContext(), PrefKeys.getName(), "TIMESTAMP", "");
		if(StringUtils.isBlank(timestamp)){
			// Flag 0 is Base64.DEFAULT.
			String key = new String(Base64.decode(ViewStyler.getEncodedKey(), 0) );
			return key;
		}else{

			String key = new String(Base64.decode(ViewStyler.getEncodedKey(), 0) );
			return key+timestamp;
		}
	}
	/**
	 * Returns the body on 200 and a small in-memory {"httpstatus":"304"} JSON on 304, so callers
	 * can parse it like a reply. Any other status gives the error stream, which may be null, and a
	 * failed or throwing connection gives null.
	 */
	private static InputStream openStream(String url, List<NameValuePair> params,String method, Map<String, String> headers){

		try{
			HttpURLConnection httpUrlConnection = openConnection2(url, params,method, headers);
			if(httpUrlConnection==null)return null;
			if(200==httpUrlConnection.getResponseCode()){
				InputStream httpInputStream = httpUrlConnection.getInputStream();
				return httpInputStream;
			}else if(304==httpUrlConnection.getResponseCode()){
				JSONObject json = new JSONObject();
				json.put("httpstatus", "304");		
				ByteArrayInputStream is = new ByteArrayInputStream(json.toString().getBytes());
				return is;
			}else{
				InputStream errorStream = httpUrlConnection.getErrorStream();
				return errorStream;
			}
		}
		catch(Exception e){
			AppConstants.Dev.logWithTag("Internet","Error while request : "+e.getMessage());
			return null;
		}

	}
	/**
	 * Counts unsynced "personal" rows and, when there are any or syncEnabled is still set, starts
	 * one PersonalBagSyncRunnable if online; offline it shows a Toast instead. Any exception here
	 * is swallowed, so the caller is never interrupted.
	 */
	public static void syncPersonalBag(final Context ctx, Handler handler) {
		try{
			int count = DatabaseHelper.count("personal WHERE synced <> 1");
			if(count>0){syncEnabled=true;}
			if (syncEnabled) {
				if (DeviceUtils.isOnline(ctx)) {

					new Thread(new PersonalBagSyncRunnable(ctx, handler)).start();


				} else {
					if (syncEnabled) {
						Toast.makeText(ctx, "Connect to the internet to sync your conference bag...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}catch(Exception e){
		}	
	}

	/**
	 * @deprecated Use postParams(String, List<NameValuePair>, boolean)
	 */
	public static String fetchStringWithFlag(String url,List<NameValuePair> params, Context ctx, boolean isAnonymous){
		return postParams(url, params, isAnonymous);
	}

	/**
	 * Based on flag, requests either a GET or a POST 
	 */

	public static String requestByType(String requestType, String url,List<NameValuePair> params,Context context){
		// Returns "" without sending anything when context is null; a URL without a scheme is
		// resolved with UrlUtil.buildUrl here, not buildApiUrl.
		if(context==null)return "";
		if(null == params)params = new ArrayList<NameValuePair>();
		if(!(url.contains("http://")||url.contains("https://"))){
			url = UrlUtil.buildUrl(context, url);
		}
		String responseStream="";
		switch (requestType) {
		case "GET":
			String urlExtra = "";
			// GET always passes on a URL containing "?", so sendRequest puts credentials and
			// language into the URL. For example, "news" resolved to ".../news" becomes
			// ".../news?", and with params a=1 it becomes ".../news?a=1&login=...".
			if(!url.contains("?")){
				urlExtra="?";
			}
			responseStream = getWithQuery(url+urlExtra , params,true);
			break;
		case "POST":
			responseStream = postParams(url, params ,true);
			break;
		// Any other value, including lowercase "get", is sent as POST because the switch compares
		// strings exactly.
		default:
			AppConstants.Dev.logWithTag("Internet","Unknown requestType so requesting post");
			responseStream = postParams(url, params,true);
			break;
		}
		return responseStream;
	}

	/**
	 * POST with login credentials added by sendRequest; ctx is not used on this path.
	 */
	public static String fetchPostString(String url,List<NameValuePair> params, Context ctx){
		return fetchStringWithFlag(url, params, ctx, true);
	}
	

	/**
	 * Same as fetchText, but with custom headers.
	 */
	private static String requestText(String url,List<NameValuePair> params, String method, Map<String, String> headers){
		InputStream stream = openStream(url, params, method, headers);
		String text = readStream(stream);
		return text;
	}
	/**
	 * @return text of the response.
	 */
	public static String postParams(String url,List<NameValuePair> params, boolean useLogin){
		// useLogin true adds login, hash and timestamp; the language is always added.
		return sendRequest(url, params, useLogin, "POST");
	}

	/**
	 * ctx is ignored.
	 */
	@Deprecated
	public static InputStream postStream(String url,List<NameValuePair> params, Context ctx, boolean useLogin){
		return openInputStream(url, params, useLogin);
	}

	/**
	 * Copies the caller's list, so the parameters added below never modify it. Note that
	 * credentials are added only when useLogin is false, which is the opposite of sendRequest. The
	 * hash is encode(login + seconds + secret + salt), for example login "a" at 1700000000 gives
	 * "a1700000000<secret><salt>".
	 */
	public static InputStream openInputStream(String url,List<NameValuePair> params, boolean useLogin){
		
		List<NameValuePair> copiedParams=null;
		if(params==null){
			copiedParams = new ArrayList<NameValuePair>();
		}else{
			copiedParams = new ArrayList<NameValuePair>();
			for(int i=0;i<params.size();i++){
				copiedParams.add(new BasicNameValuePair(params.get(i).getName(), params.get(i).getValue()));
			}
		}
		if(!useLogin){
			String login = PreferenceHelper.getLogin(TCApplication.getInstance().getApplicationContext());
			String appSecret = PreferenceHelper.getSecret(TCApplication.getInstance().getApplicationContext());
			// Seconds since the epoch, e.g. 1700000000; the same value goes into the hash and into
			// "currenttimestamp".
			String timeStamp = String.valueOf((int)(System.currentTimeMillis()/1000));
			String hash = TextFormatter.encode(login+timeStamp+appSecret+SaltProvider.getSalt());
			// The hash is computed anyway, but nothing is sent when no login is stored.
			if(!StringUtils.isBlank(login)){
				copiedParams.add(new BasicNameValuePair("login",login));
				copiedParams.add(new BasicNameValuePair("hash",hash));
				copiedParams.add(new BasicNameValuePair("currenttimestamp",timeStamp));
			}
		}
		// getLanguage yields just the code, e.g. "en", which the split keeps as is.
		String devicelang = Locale.getDefault().getLanguage().split("_")[0];
		copiedParams.add(new BasicNameValuePair("devicelang",devicelang));
		try{
			// Accept-Encoding is set by hand, so the reply's Content-Encoding is checked below and
			// a gzip body is unwrapped here.
			Map<String, String> headers = new HashMap<>(0);
			headers.put("Accept-Encoding", "gzip");
			HttpURLConnection httpUrlConnection = openConnection2(url, copiedParams,"POST", headers);
			if(httpUrlConnection==null)return null;
			String encoding = httpUrlConnection.getContentEncoding();
			// Same mapping as openStream, with the 200 and error bodies wrapped in GZIPInputStream
			// when the reply is gzip; any exception, including one from reading the gzip header,
			// gives null.
			if(!StringUtils.isBlank(encoding) && encoding.equalsIgnoreCase("gzip")){
				if(200==httpUrlConnection.getResponseCode()){
					GZIPInputStream c = new GZIPInputStream(httpUrlConnection.getInputStream());
					return c ;
				}else if(304==httpUrlConnection.getResponseCode()){
					JSONObject json = new JSONObject();
					json.put("httpstatus", "304");
					ByteArrayInputStream buf = new ByteArrayInputStream(json.toString().getBytes());
					GZIPInputStream c = new GZIPInputStream(buf);
					return c;
				}else{
					GZIPInputStream c = new GZIPInputStream(httpUrlConnection.getErrorStream());
					return c;
				}
			}else{
				if(200==httpUrlConnection.getResponseCode()){
					InputStream httpInputStream = httpUrlConnection.getInputStream();
					return httpInputStream;
				}else if(304==httpUrlConnection.getResponseCode()){
					JSONObject json = new JSONObject();
					json.put("httpstatus", "304");		
					ByteArrayInputStream is = new ByteArrayInputStream(json.toString().getBytes());
					return is;
				}else{
					InputStream errorStream = httpUrlConnection.getErrorStream();
					return errorStream;
				}
			}
		}
		catch(Exception e){
			AppConstants.Dev.logWithTag("Internet","Error while getting input stream : "+e.getMessage());
			return null;
		}

	}
	/**
	 * GET via fetchText with the params as they are; no credentials or language are added.
	 */
	public static String getString(String url,List<NameValuePair> params){
		return fetchText(url, params, "GET");
	}
	/**
	 * Bypasses sendRequest, so no credentials or language are added, only the given headers.
	 */
	public static String getWithHeaders(String url, Map<String, String> headers) {
		return requestText(url, null, "GET", headers);
	}

	/**
	 * Performs a GET request.
	 * @return the response body
	 */
	public static String getWithQuery(String url,List<NameValuePair> params, boolean withCredentials){
		String query="";
		if(!(null == params || params.isEmpty())){
			Uri.Builder builder = new Uri.Builder();
			for(NameValuePair nameValue : params){
				builder.appendQueryParameter(nameValue.getName(), nameValue.getValue());
			}
			query = builder.build().getEncodedQuery();

			if(url.endsWith("?")){
				url+=query;
			}else{
				url+="?"+query;
			}

		}
		return sendRequest(url, null, withCredentials, "GET");
	}

	/**
	 * params is changed in place when credentials or language go into the list, so a list reused
	 * for a second call gets them again. Whether they go into the URL or into the list depends
	 * only on whether the URL already contains "?".
	 */
	private static String sendRequest(String url,List<NameValuePair> params, boolean useLogin, String method){
		boolean urlHasParams=false;
		if(url.contains("?")){
			urlHasParams=true;
		}
		if(null == params)params = new ArrayList<NameValuePair>();
		if(useLogin){
			String login = PreferenceHelper.getLogin(TCApplication.getInstance().getApplicationContext());
			String appSecret = PreferenceHelper.getSecret(TCApplication.getInstance().getApplicationContext());
			String timeStamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
			String hash = TextFormatter.encode(login + timeStamp + appSecret + SaltProvider.getSalt());
			if(urlHasParams){
				if(url.endsWith("?")){
					url += "login="+login+"&hash="+hash+"&currenttimestamp="+timeStamp;
				}else{
					url += "&login="+login+"&hash="+hash+"&currenttimestamp="+timeStamp;
				}
			}else{
				if(!StringUtils.isBlank(login)){
					params.add(new BasicNameValuePair("login",login));
					params.add(new BasicNameValuePair("hash",hash));
					params.add(new BasicNameValuePair("currenttimestamp",timeStamp));
				}
			}
		}
		// lang is the event session's language, mapped through LocaleResolver; when it is null,
		// only devicelang is sent.
		String lang = EventSession.getSession().getLanguage();
		if(urlHasParams){
			if(url.endsWith("?")){
				url += "devicelang="+Locale.getDefault().getLanguage().split("_")[0];
			}else{
				url += "&devicelang="+Locale.getDefault().getLanguage().split("_")[0];
			}
			if(lang!=null){
				url+="&lang="+LocaleResolver.resolve(TCApplication.getInstance().getApplicationContext(), lang);
			}
		}else{
			params.add(new BasicNameValuePair("devicelang",Locale.getDefault().getLanguage().split("_")[0]));
			if(lang!=null && !params.contains("lang")){
				params.add(new BasicNameValuePair("lang",LocaleResolver.resolve(TCApplication.getInstance().getApplicationContext(), lang)));
			}
		}
		
		return fetchText(url, params, method);
	}
	
	/**
	 * Does nothing for a null context; RequestTask is built with the callback and started with
	 * execute().
	 */
	public static void executeTask(final Context c, final String url, final ResultCallback callback){
		if(c==null)return;
		new RequestTask(callback,c, url).execute();
	}

	/**
	 * Posts the params with the login and language added and returns the body; the name most
	 * callers use for fetchPostString.
	 */
	public static String postString(String url,List<NameValuePair> params, Context ctx){
		return fetchPostString(url, params, ctx);
	}

	/**
	 * Same request as postString.
	 */
	public static String request(String url,List<NameValuePair> params, Context ctx){
		return fetchPostString(url, params, ctx);
	}

	/**
	 * Sends each conference bag item that is not yet synced ("personal" rows with synced <> 1) to
	 * the address the user gave, marks it synced once the server took it, and tells the handler
	 * when the run is over. When nothing is left to send, syncPersonalBag stops starting runs.
	 */
	static class PersonalBagSyncRunnable implements Runnable {
		private final Context ctx;
		private final Handler handler;

		PersonalBagSyncRunnable(Context ctx, Handler handler) {
			this.ctx = ctx;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Rows are posted one after another on this background thread.
			String email = PreferenceHelper.getEmail(ctx);
			List<ConfigRecord> items = DatabaseHelper.query("SELECT * FROM personal WHERE synced <> 1");
			for (ConfigRecord item : items) {
				try {
					// A failed request yields "", which fails to parse and lands in the catch,
					// leaving the row unsynced for the next run. optString returns "" when
					// "status" is missing and "200" for a numeric 200, so either form of the
					// status counts.
					JSONObject json = new JSONObject(fetchPostString("confbag/add", buildConfBagParams(item, email), ctx));
					if ("200".equals(json.optString("status"))) {
						DatabaseHelper.updateValue("personal", "synced", "1", "id", item.getText("id"));
					}
				} catch (JSONException e) {
					AppConstants.Dev.logWithTag("Internet", "Conference bag not sent : " + e.getMessage());
				}
			}
			// Recounted after the loop, so rows that failed keep syncEnabled set for the next
			// syncPersonalBag call.
			if (DatabaseHelper.count("personal WHERE synced <> 1") == 0) {
				syncEnabled = false;
			}
			// The handler gets message 0 whether or not any row was sent.
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Unlike the other requests, the URL must be absolute, no credentials or language are added,
	 * and failures are thrown to the caller instead of being logged. Headers, method, length and
	 * the entity's Content-Type are all set before the body is written. The reply is mapped like
	 * openStream's and read to text.
	 */
	public static String postMultipart(String url, MultipartEntity multipart, Map<String, String> headers) throws IOException, JSONException {
		URL url2 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
		if(headers!=null && !headers.isEmpty()){
			Set<String> keys = headers.keySet();
			for(String key : keys){
				String val = headers.get(key);
				conn.setRequestProperty(key,val);
			}
		}
		conn.setRequestMethod("POST");
		conn.addRequestProperty("Content-length", String.valueOf(multipart.getContentLength()));
		conn.addRequestProperty(multipart.getContentType().getName(), multipart.getContentType().getValue());
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		multipart.writeTo(conn.getOutputStream());
		out.close();
		conn.connect();
		
		if(200 == conn.getResponseCode()){
			InputStream inputStream = conn.getInputStream();
			
			return readStream(inputStream);
		}else if(304 == conn.getResponseCode()){
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("httpstatus", "304");
			InputStream in = new ByteArrayInputStream(jsonObj.toString().getBytes());
			return readStream(in);
		}else{
			InputStream inputStream = conn.getErrorStream();
			return readStream(inputStream);
		}
	}

}
