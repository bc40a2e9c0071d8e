/*
 * Downloads one event's registrants with their metavalue, category and seating data, and parses
 * the response itself instead of through the base class. The custom task fetches the text, finds
 * the data object and stores registrants tagged from_downloader=1. It then clears each
 * registrant's related rows and stores every other array key into a matching table, and into a
 * tmp_ copy when that is enabled. getSyncTimestamp resumes from the newest downloaded
 * timestampupdated, and onSynced marks the sync in preferences.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTask;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.metadata.TableRegistry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Synchronizes the list of offline saved registrants.
 * 
 */
public class RegistrantDownloadList extends SyncTask {

	private String eventId;
	
	public RegistrantDownloadList(final Context context, final String eventId) {
		super(context, "registrant/downloadlist", "registrant", 500);
		
		this.eventId = eventId;
		
		addParam("eventid", eventId);
		addParam("lang", DeviceInfo.getLocale(context, eventId));
		
		addParam("fields[0]", "registrantmetavalue");
		addParam("fields[1]", "registrantcategory");
		addParam("fields[2]", "registranteseatingdata");
		
		addFieldMapping("registrants", "registrant");
		
		addContentValue("registrant", "from_downloader", "1");
		
		// The base parseJson flag is turned off and RegistrantRequestAsyncTask is installed, so
		// performRequest below does the storing.
		parseJson = false;
		this.asyncTask = new RegistrantRequestAsyncTask();
	}
	
	@Override
	protected void onSynced() {
		// Remember the last sync timestamp
		PrefsHelper.OfflineRegistrants.markSynced(context);
	}
	
	@Override
	protected void onFallback() {
	}
	
	@Override
	protected String getSyncTimestamp() {
		List<DataRecord> registrants = DatabaseHelper.query(
			String.format(
				"SELECT timestampupdated FROM registrant WHERE from_downloader = '1' AND eventid = '%1$s' ORDER BY timestampupdated DESC LIMIT 1",
				eventId
			)
		);
		if (registrants.size() == 0) {
			return "0";
		}
		
		return registrants.get(0).getTextOrDefault("timestampupdated", "0");
	}
	
	private class RegistrantRequestAsyncTask extends RequestAsyncTask {
		@Override
		protected String performRequest() {
			String stream = null;
			
			// A POST fetches with useCache passed through, while any other method uses fetchString
			// without it.
			if (method == RequestMethod.POST) {
				stream = ApiClient.fetchStringWithFlag(url, getParamList(), context, useCache);
			} else {
				stream = ApiClient.fetchString(url, getParamList(), context);
			}
			
			// A blank reply only sets hasConnectionError; parsing still runs, fails inside the
			// try, and the stream is returned as is.
			if (StringUtils.isBlank(stream)) {
				hasConnectionError = true;
			}
			
			try {
				JSONObject response = new JSONObject(stream);
				
				if (isResponseOk(response)) {
					Object data = null;
					
					// A top-level "data" wins, but results.data is read as an array, so only a
					// top-level data object reaches the storing branch.
					if (response.has("data")) {
						data = response.get("data");
					} else if (response.has("results")) {
						JSONObject results = response.getJSONObject("results");
						if (results.has("data")) {
							data = results.getJSONArray("data");
						}
					}
					
					if (data instanceof JSONObject) {
						JSONObject object = (JSONObject)data;
						if (object.has("registrants")) {
							JSONArray registrants = object.getJSONArray("registrants");
							
						
							AttendeeParser.store("registrant", registrants, contentValues);
							
							// Related rows are deleted after the registrants are stored but before
							// the key loop below, so related rows from this same response are
							// stored fresh rather than deleted.
							for (int i = 0; i < registrants.length(); i++) {
								// Each item has its own try, so one bad entry does not stop the
								// others.
								try {
									JSONObject json = registrants.getJSONObject(i);
									if (json != null && json.has("id")) {
										String registrantId = json.getString("id");
										
										DatabaseHelper.deleteWhere("registrantcategory", "registrantid", registrantId);
										DatabaseHelper.deleteWhere("registrantmetavalue", "registrantid", registrantId);
										DatabaseHelper.deleteWhere("registranteseatingdata", "registrantid", registrantId);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							
							counts.put("registrant", registrants.length());
						}
				
						
						for (@SuppressWarnings("unchecked")
						Iterator<String> i = object.keys(); i.hasNext();) {
							String tableName = (String) i.next();
							// "registrants" was handled above, and values that are not arrays are
							// ignored.
							if (tableName == null || !tableName.equals("registrants")) {
								try {
									Object dataObject = object.get(tableName);
									if (dataObject instanceof JSONArray) {
										if (fieldMappings.containsKey(tableName)) {
										 tableName = fieldMappings.get(tableName);
										}
										
										// Names are mapped through fieldMappings first; if the
										// result is not a registered table, its singularized form
										// is tried, and a key matching neither is only logged.
										boolean validTableName = TableRegistry.tables.containsKey(tableName);
										
										if (!validTableName) {
											tableName = StringUtils.singularize(tableName);
											validTableName = TableRegistry.tables.containsKey(tableName);
				
										}
										
										if (validTableName) {
											JSONArray data_array = (JSONArray)dataObject;
											
											if (data_array != null) {
												// A registered update clause switches storing to the
												// variant that takes that clause and its arguments.
												if (updateClauses.get(tableName) == null) {
													AttendeeParser.store(tableName, (JSONArray)dataObject, contentValues);
												} else {
													AttendeeParser.store(tableName, (JSONArray)dataObject, contentValues, updateClauses.get(tableName).getClause(), updateClauses.get(tableName).getWhereArgs());
												}
												
												counts.put(tableName, data_array.length());
												
												// When tmp storage is on and the table is listed in
												// tmpTables, a table such as "registrantcategory" is
												// also stored as "tmp_registrantcategory" and
												// counted under that name.
												if (storeTmpTables) {
													String tmpTableName = "tmp_" + tableName;
														
													if (Arrays.asList(TableRegistry.tmpTables).contains(tableName)) {
														if (updateClauses.get(tableName) == null) {
															AttendeeParser.store(tmpTableName, (JSONArray)dataObject, contentValues);
														} else {
															AttendeeParser.store(tmpTableName, (JSONArray)dataObject, contentValues, updateClauses.get(tableName).getClause(), updateClauses.get(tableName).getWhereArgs());
														}
														counts.put(tmpTableName, data_array.length());
													}
												}
											}
											
											AppConfig.Dev.logWithTag("FRD_PARSE", "Automatically stored " + data_array.length() + " items in the '" + tableName + "' table");
										} else {
											AppConfig.Dev.logWithTag("FRD_PARSE", "Unable to parse " + tableName);
										}										
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					} else if(data instanceof JSONArray) {
						JSONArray array = (JSONArray)data;
					}
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			// The raw response text is returned whatever the storing did.
			return stream;
		}
	}
}
