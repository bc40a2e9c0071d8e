/*
 * Builds the base and full URLs the app uses for API, upload, stream, cookie and global-service
 * endpoints, plus helpers for resizing image URLs and parsing JSON streams. When the loopdapp
 * boolean resource is true, the API, upload and stream getters choose a base by an environment
 * name read from local database rows. The lookup goes through the event, its app and the app
 * container rows. Otherwise, or when the name has no match, they return the default resource
 * string. The build methods add a path to one of these bases through joinUrl.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {

	public static String getApiBaseUrl(Context context) {
		// A null context yields an empty string rather than an exception.
		if (context == null) return "";
		
		boolean loopdapp = context.getResources().getBoolean(R.bool.loopdapp);
		if (loopdapp) {
			String eventid = EventManager.getInstance().getEventId();
			String environment = "";
				
			// With no current event, the first appcontainer row decides, and it defaults to aws-eu
			// when it has no environment.
			if (eventid == null) {
				DataRecord appcontainer = DatabaseHelper.getFirstRecord("appcontainer");
				environment = appcontainer.getOrDefault("environment", "aws-eu");
			} else {
				// The lookup order for an event is: the event's own environment, then the app row
				// named by its appid (or AppConfig.appId when appid is absent), then the
				// appcontainer row matched by tceventid, and last the one matched by tcappid.
				DataRecord rc_event = DatabaseHelper.getRecord("events", "id", eventid);
				if (rc_event.has("environment")) {
					environment = rc_event.get("environment");
				} else {
					DataRecord rc = new DataRecord();
					if (rc_event.has("appid")) {
						String appId = rc_event.get("appid");
						rc = DatabaseHelper.getRecord("app", "id", appId);
					} else {
						rc = DatabaseHelper.getRecord("app", "id", AppConfig.appId);
					}

					if (rc.has("environment")) {
						environment = rc.get("environment");
					}

					// Both null and empty count as missing here. After this block, though, an
					// empty string is kept and matches no branch below, so it gets the default
					// base_api_url, not the eu one.
					if (environment == null || environment.equals("")) {
						DataRecord rc_container = DatabaseHelper.getRecord("appcontainer", "tceventid", eventid);
						environment = rc_container.get("environment");
						if ((environment == null || environment.equals("")) && rc.has("id")) {
							rc_container = DatabaseHelper.getRecord("appcontainer", "tcappid", rc.get("id"));
							environment = rc_container.get("environment");
						}
					}
				}
			}

			// Only null is mapped to aws-eu at this point.
			if (environment == null) {
				environment = "aws-eu";
			}
			// For example, an event whose environment is aws-syd gets base_api_url_syd, while an
			// unknown name such as aws-xyz falls through to the default return.
			if (environment.equals("aws-eu")) {
				return context.getString(R.string.base_api_url_eu);
			} else if (environment.equals("aws-syd")) {
				return context.getString(R.string.base_api_url_syd);
			} else if (environment.equals("aws-us")) {
				return context.getString(R.string.base_api_url_us);
			} else if (environment.equals("aws-perf")) {
				return context.getString(R.string.base_api_url_perf);
			} else if (environment.equals("aws-uat")) {
				return context.getString(R.string.base_api_url_uat);
			} else if (environment.equals("aws-qa")) {
				return context.getString(R.string.base_api_url_qa);
			} else if (environment.equals("aws-stage")) {
				return context.getString(R.string.base_api_url_stage);
			}
		}

		return context.getString(R.string.base_api_url);
	}

	public static String buildApiUrl(Context context, String path) {
		return joinUrl(getApiBaseUrl(context), path);
	}

	public static String buildGlobalServiceUrl(Context context, String path) {
		return joinUrl(getGlobalServiceUrl(context), path);
	}

	/**
	 * Uses the same environment lookup as getApiBaseUrl, but upload URLs exist only for aws-eu,
	 * aws-syd, aws-us, aws-perf and aws-uat. aws-qa and aws-stage therefore get the default
	 * base_upload_url.
	 */
	public static String getUploadUrl(Context context) {
		if (context == null) return "";

		boolean loopdapp = context.getResources().getBoolean(R.bool.loopdapp);
		if (loopdapp) {
			String eventid = EventManager.getInstance().getEventId();
			String environment = "";
			
			if (eventid == null) {
				DataRecord appcontainer = DatabaseHelper.getFirstRecord("appcontainer");
				environment = appcontainer.getOrDefault("environment", "aws-eu");
			} else {
				DataRecord rc_event = DatabaseHelper.getRecord("events", "id", eventid);
				if (rc_event.has("environment")) {
					environment = rc_event.get("environment");
				} else {
					DataRecord rc = new DataRecord();
					if (rc_event.has("appid")) {
						String appId = rc_event.get("appid");
						rc = DatabaseHelper.getRecord("app", "id", appId);
					} else {
						rc = DatabaseHelper.getRecord("app", "id", AppConfig.appId);
					}

					if (rc.has("environment")) {
						environment = rc.get("environment");
					}

					if (environment == null || environment.equals("")) {
						DataRecord rc_container = DatabaseHelper.getRecord("appcontainer", "tceventid", eventid);
						environment = rc_container.get("environment");
						if ((environment == null || environment.equals("")) && rc.has("id")) {
							rc_container = DatabaseHelper.getRecord("appcontainer", "tcappid", rc.get("id"));
							environment = rc_container.get("environment");
						}
					}
				}
			}
			
			if (environment == null) {
				environment = "aws-eu";
			}

			if (environment.equals("aws-eu")) {
				return context.getString(R.string.base_upload_url_eu);
			} else if (environment.equals("aws-syd")) {
				return context.getString(R.string.base_upload_url_syd);
			} else if (environment.equals("aws-us")) {
				return context.getString(R.string.base_upload_url_us);
			} else if (environment.equals("aws-perf")) {
				return context.getString(R.string.base_upload_url_perf);
			} else if (environment.equals("aws-uat")) {
				return context.getString(R.string.base_upload_url_uat);
			}
		}


		return context.getString(R.string.base_upload_url);
	}

	public static String getCookieBaseUrl(Context context) {
		if (context == null) return "";

		DataRecord rc = DatabaseHelper.getRecord("app", "id", AppConfig.appId);
		return "https://"+rc.getOrDefault("cookiedomain", "")+"/";
	}

	/**
	 * Only paths containing stream.media-cdn.example are rewritten, and every /original/ segment
	 * is replaced by the size. For example, width 200 and height 100 turn .../original/a.jpg into
	 * .../200x100/a.jpg. Other paths come back unchanged, and path must not be null.
	 */
	public static String resizeImageUrl(String path, int width, int height) {
		if (path.contains("stream.media-cdn.example")) {
			return path.replace("/original/", "/"+width+"x"+height+"/");
		}
		return path;
	}

	/**
	 * Not environment-specific: it always returns the single loopd_global_service resource.
	 */
	public static String getGlobalServiceUrl(Context context) {
		if (context == null) return "";
		return context.getString(R.string.loopd_global_service);
	}

	/**
	 * Uses the same environment lookup again. Stream URLs exist for eu, syd, us, perf and uat, and
	 * qa, stage and unknown names use base_stream_url.
	 */
	public static String getStreamUrl(Context context) {
		if (context == null) return "";

		boolean loopdapp = context.getResources().getBoolean(R.bool.loopdapp);
		if (loopdapp) {
			String eventid = EventManager.getInstance().getEventId();
			String environment = "";
			
			if (eventid == null) {
				DataRecord appcontainer = DatabaseHelper.getFirstRecord("appcontainer");
				environment = appcontainer.getOrDefault("environment", "aws-eu");
			} else {
				DataRecord rc_event = DatabaseHelper.getRecord("events", "id", eventid);
				if (rc_event.has("environment")) {
					environment = rc_event.get("environment");
				} else {
					DataRecord rc = new DataRecord();
					if (rc_event.has("appid")) {
						String appId = rc_event.get("appid");
						rc = DatabaseHelper.getRecord("app", "id", appId);
					} else {
						rc = DatabaseHelper.getRecord("app", "id", AppConfig.appId);
					}

					if (rc.has("environment")) {
						environment = rc.get("environment");
					}

					if (environment == null || environment.equals("")) {
						DataRecord rc_container = DatabaseHelper.getRecord("appcontainer", "tceventid", eventid);
						environment = rc_container.get("environment");
						if ((environment == null || environment.equals("")) && rc.has("id")) {
							rc_container = DatabaseHelper.getRecord("appcontainer", "tcappid", rc.get("id"));
							environment = rc_container.get("environment");
						}
					}
				}
			}

			if (environment == null) {
				environment = "aws-eu";
			}
			if (environment.equals("aws-eu")) {
				return context.getString(R.string.base_stream_url_eu);
			} else if (environment.equals("aws-syd")) {
				return context.getString(R.string.base_stream_url_syd);
			} else if (environment.equals("aws-us")) {
				return context.getString(R.string.base_stream_url_us);
			} else if (environment.equals("aws-perf")) {
				return context.getString(R.string.base_stream_url_perf);
			} else if (environment.equals("aws-uat")) {
				return context.getString(R.string.base_stream_url_uat);
			}
		}


		return context.getString(R.string.base_stream_url);
	}

	public static String buildCookieUrl(Context context, String path) {
		return joinUrl(getCookieBaseUrl(context), path);
	}

	/**
	 * Reads the whole stream as UTF-8 and joins lines with no separator, which JSON does not need
	 * between tokens. It returns null when reading or parsing fails. Closing the stream is left to
	 * the caller.
	 */
	public static JSONObject parseJsonStream(InputStream stream) {
		JSONObject json = null;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) { builder.append(line); }
			json = new JSONObject(builder.toString());
			// Logs the full parsed body, so large replies produce large log entries.
			AppConfig.Dev.logWithTag("UrlUtil", "Json after parsing the response : " + json.toString());
		}
		catch (JSONException | IOException ex) {
			AppConfig.Dev.log(ex.getMessage());
		}
		return json;
	}

	public static String buildStreamUrl(Context context, String path) {
		return joinUrl(getStreamUrl(context), path);
	}

	public static String buildUrl(Context context, String path) {
		String baseUrl = getApiBaseUrl(context);
		baseUrl = baseUrl.replace("gateway/call/1.5/", "");
		return joinUrl(baseUrl, path);
	}

	private static String joinUrl(String baseUrl, String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) return path;
		return baseUrl+path;
	}

	/**
	 * Appends a plus sign to the version from AppInfo; for example, 3.2 becomes 3.2+.
	 */
	public static String getVersionSuffix() {
		String version = AppInfo.getVersion();
		return version + "+";
	}

}
