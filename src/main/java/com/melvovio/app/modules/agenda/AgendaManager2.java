/*
 * Keeps a local SQLite copy of the user's personal agenda and meetings, and answers agenda
 * requests that arrive through execute. The network handlers post request parameters to a server
 * endpoint and accept a reply only when its status is "200" and its error is empty. They then
 * write the returned rows into tables such as myagenda, sessions, tracks, speakers and persprog.
 * The query handlers run SQL text carried in the request, usually built by the static build*Query
 * methods, and wrap each row in a DataRecord. All callers share static state: the application
 * context, the device ANDROID_ID, and a list of up to five recent agenda ids that is mirrored into
 * per-event preferences as a comma-separated string.
 */
package com.melvovio.app.modules.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.Settings;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database.DatabaseHelper;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Logger.Dev;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.OperationHandler;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OperationHandler, so a background runner calls execute with a typed request.
 * Depending on the branch, the result is null, a Boolean, a DataRecord, a String or an ArrayList
 * of DataRecord, so callers must check the type.
 */
public class AgendaManager2 implements OperationHandler {
	/**
	 * Static and set once when the class loads. The constructor overwrites it, so every static
	 * method afterwards uses whichever context was passed in last.
	 */
	private static Context appContext = TCApplication.getInstance().getApplicationContext();
	/**
	 * Read once when the class loads. getStoreLocallyId uses it as the registrant id when agendas
	 * are stored per device, or when no user id is known.
	 */
	static String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	public static String chatType = "CHAT";
	public static String checkinType = "CHEKIN";
	public static String speakerType = "SPEAKER";
	/**
	 * Every LIKE pattern holds the literal text word, and the string has no leading AND. It refers
	 * to the aliases sp and tr, which only buildSessionSearchQuery defines, so it only works when
	 * appended to that query, whose text ends in AND.
	 */
	public static String sessionSearchFilter = "(sessions.name LIKE '%word%' OR "
			+ " sessions.description LIKE '%word%'OR  sp.name LIKE '%word%' OR tr.name LIKE '%word%' OR locations.name LIKE '%word%' OR sessiongroups.name LIKE '%word%'OR tagsv2.tag LIKE '%word%' OR metavalues.value LIKE '%word%') ";
	/**
	 * Starts with AND, so it can only follow an existing WHERE clause such as the one that ends
	 * buildMeetingsQuery.
	 */
	public static String meetingSearchFilter = "AND (meetings.name LIKE '%word%' OR meetings.description LIKE '%word%' OR meetings.location LIKE '%word%')";

	/**
	 * Holds at most five distinct ids, oldest first. addRecentAgenda keeps that cap and writes the
	 * list to preferences after each call.
	 */
	public static LinkedList<String> recentAgendaIds = new LinkedList<String>();

	/**
	 * Replaces the shared static context, which affects every later static call as well as this
	 * instance.
	 */
	public AgendaManager2(Context context) {
		appContext = context;
	}

	/**
	 * Produces the same column set as the session queries and fills the session-only columns with
	 * NULL, so meeting rows can be read by the same DataRecord consumers. The inner join to
	 * persprog keeps only meetings where the current attendee's meetingstatus ends in "onfirmed",
	 * for example "Confirmed". The attendee id and event id are read when the string is built, so
	 * it must be rebuilt after either one changes.
	 */
	public static String buildMeetingsQuery() {
		return " Select NULL AS \"groupname\",NULL AS \"groupid\",meetings.id,meetings.appid,meetings.eventid,meetings.venueid,meetings.loggingpath,NULL AS \"allowSessionRating\",NULL AS \"allowQandA\",meetings.meeting,\n " +
				"name,NULL AS \"order_value\",description,starttime,endtime,NULL AS \"speaker\",meetings.location,NULL AS \"sessiongroupid\",NULL AS \"mapid\",\n" +
				"NULL AS \"xpos\",NULL AS \"ypos\",NULL AS \"imageurl\",NULL AS \"allowAddToAgenda\",NULL AS \"url\",NULL AS \"twitter\",NULL AS \"date\",NULL AS \"confrencebag\",\n" +
				"NULL AS \"imagethumb\",startdate,enddate,NULL AS \"parentid\",NULL AS \"allowAddToConfbag\",NULL AS \"registrationrequired\",NULL AS \"maximumcapacity\",\n" +
				"NULL AS \"isfull\",NULL AS \"isclosed\",NULL AS \"regcount\",\n" +
				"NULL AS locationid,NULL AS \"allowsessionreview\",NULL AS \"restrict\",starttime,endtime,NULL AS \"date\",NULL AS \"premium\",NULL AS \"extraline\",NULL AS \"locationname\",NULL AS \"speakernames\",NULL AS \"trackscolor\",\n"+
				"persprog.meetingstatus,date(startdate)AS stdate,NULL AS ismyagenda\n" +
				" from meetings JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"+UserUtils.PreferenceHelper.getAttendeeId(appContext)+"' where meetings.eventid=='" + getEventId() + "'";

	}

	/**
	 * The inner join to myagenda limits rows to sessions on the agenda of the registrant from
	 * getStoreLocallyId, so ismyagenda is always 1 here. speakernames joins "firstname name" per
	 * speaker, sorted by surname: speakers Ann Lee and Bo Kim give "Bo Kim, Ann Lee". trackscolor
	 * joins the track colours by numeric sortorder, descending; the +0 forces a numeric sort, so
	 * "10" comes before "9". Meetings and sessions whose start or end is the all-zero datetime
	 * string are excluded.
	 */
	public static String buildMyAgendaSessionsQuery() {
		return "SELECT DISTINCT sessiongroups.name AS groupname,\n"
				+ "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n "
				+ "sessions.endtime, sessions.date, \n"
				+ " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n"
				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')"
				+ " FROM (SELECT  * FROM speakers"
				+ " JOIN speaker_session ON speakers.id = speaker_session.speakerid"
				+ " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"
				+ "(SELECT GROUP_CONCAT(color, ',')" 
				+ " FROM (SELECT  * FROM tracks"
				+ " JOIN sessiontracks ON tracks.id = sessiontracks.trackid"
				+ " WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate) AS stdate,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n"
				+ "  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" 
				+ " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" 
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" 
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid='"
				+ getEventId()
				+ "'AND myagenda.registrantid='" + getStoreLocallyId() + "'\n"
				+ " AND  sessions.meeting = 0 AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'";
	}

	/**
	 * Only inserts a link row when the (trackid, sessionid) pair is not already present; it never
	 * updates one. Each element has its own try, so one bad element is logged and the rest still
	 * run. A null array gives zero iterations.
	 */
	private void saveSessionTracks(JSONArray sessionTracksArray) {
		int sessionTracksArrayLen = 0;
		if (sessionTracksArray != null) {
			sessionTracksArrayLen = sessionTracksArray.length();
		}

		JSONObject sessionTrackObject;
		for (int i = 0; i < sessionTracksArrayLen; i++) {
			try {
				sessionTrackObject = sessionTracksArray.optJSONObject(i);
				ContentValues values = new ContentValues();
				// The id column gets the sessionid value, so all track links of one session share
				// the same id.
				values.put("id", sessionTrackObject.optString("sessionid"));
				values.put("sessionid", sessionTrackObject.optString("sessionid"));
				values.put("trackid", sessionTrackObject.optString("trackid"));
				if (!existsInTable(sessionTrackObject.optString("trackid"), sessionTrackObject.optString("sessionid"), "sessiontracks")) {
					DatabaseHelper.insertRecord("sessiontracks", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda sessiontracks", "Error while updating or inserting sessiontracks table " + e.getMessage());
			}
		}
	}
	/**
	 * Like buildMyAgendaSessionsQuery, but the LEFT OUTER JOIN to myagenda returns every session,
	 * with ismyagenda set to 0 or 1. Only top-level sessions are kept, where parentid is 0 or
	 * NULL. speakerids uses the same ordering as speakernames, so the Nth id matches the Nth name.
	 */
	public static String buildSessionsQuery() {
		return "SELECT DISTINCT sessiongroups.name AS groupname,\n"
				+ "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n "
				+ "sessions.endtime, sessions.date, \n"
				+ " premium.tableId AS premium,premium.extraline,locations.name AS locationname, \n"
				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')"
				+ " FROM (SELECT  * FROM speakers"
				+ " JOIN speaker_session ON speakers.id = speaker_session.speakerid"
				+ " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"
				+ " (SELECT GROUP_CONCAT(id,',')"
				+ " FROM (SELECT  * FROM speakers"
				+ " JOIN speaker_session ON speakers.id = speaker_session.speakerid"
				+ " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakerids,\n"
				+ "(SELECT GROUP_CONCAT(color, ',')" 
				+ " FROM (SELECT  * FROM tracks"
				+ " JOIN sessiontracks ON tracks.id = sessiontracks.trackid"
				+ " WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor,case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n"
				+ " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" 
				+ "LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n" 
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" 
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid='"
				+ getEventId()
				+ "'\n AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND sessions.meeting = 0 AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'";
	}

	/**
	 * The returned text ends with "AND ", so a condition such as sessionSearchFilter must be
	 * appended before the SQL is valid. The extra joins to metavalues, tagsv2, speakers sp and
	 * tracks tr expose the columns that filter matches against. Because none of those joined
	 * columns are selected, DISTINCT folds the duplicate rows they create back into one row per
	 * session. Unlike buildSessionsQuery, it does not filter on parentid, so child sessions can
	 * match.
	 */
	public static String buildSessionSearchQuery() {
		String query = "SELECT DISTINCT sessiongroups.name AS groupname,\n"
				+ "sessiongroups.id AS groupid, sessions.*, sessions.starttime,\n "
				+ "sessions.endtime, sessions.date, \n"
				+ " premium.tableId AS premium,premium.extraline as extraline,locations.name AS locationname, \n"
				+ " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')"
				+ " FROM (SELECT  * FROM speakers"
				+ " JOIN speaker_session ON speakers.id = speaker_session.speakerid"
				+ " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames,\n"
				+ "(SELECT GROUP_CONCAT(color, ',')" 
				+ " FROM (SELECT  * FROM tracks"
				+ " JOIN sessiontracks ON tracks.id = sessiontracks.trackid"
				+ " WHERE sessiontracks.sessionid = sessions.id ORDER BY tracks.sortorder+0 DESC,tracks.name)) AS trackscolor, NULL as \"meetingstatus\",date(startdate),case when myagenda.sessionid is null then 0 else 1 end  As ismyagenda\n"
				+ " FROM sessions  \n"
				+ " LEFT OUTER JOIN metavalues ON metavalues.parentId == sessions.id AND metavalues.parentType == 'session' AND (metavalues.type=='url'OR metavalues.type=='text'OR metavalues.type=='html')\n "
				+ " LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == sessions.id AND tagsv2.itemtype == 'session' \n "
				+ " LEFT OUTER  JOIN speaker_session ON sessions.id=speaker_session.sessionid \n "
				+ " LEFT OUTER JOIN speakers sp ON sp.id == speaker_session.speakerid\n"
				+ " LEFT OUTER  JOIN myagenda ON sessions.id=myagenda.sessionid \n"
				+ " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid \n" 
				+ " LEFT OUTER  JOIN sessiontracks ON sessiontracks.sessionid == sessions.id \n"
				+ " LEFT OUTER JOIN tracks tr ON tr.id == sessiontracks.trackid\n"
				+ " LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' \n" 
				+ " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid=='"
				+ getEventId()
				+ "'\n "
				+ " AND sessions.meeting = 0 AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00' AND ";
		return query;

	}

	/**
	 * Hands each element to AttendeeParser.saveEntity; an element that throws is skipped without
	 * logging.
	 */
	private void saveSessions(JSONArray sessionArray) {
		int sessionArrayLen = 0;
		if (sessionArray != null) {
			sessionArrayLen = sessionArray.length();
		}
		JSONObject sessionJsObject;
		for (int i = 0; i < sessionArrayLen; i++) {
			try {
				sessionJsObject = sessionArray.optJSONObject(i);
				AttendeeParser.saveEntity("sessions", sessionJsObject);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the stored comma-separated id string, or "" when the key has never been written. It
	 * does not reload recentAgendaIds, so the in-memory list and the stored string can differ
	 * after a restart.
	 */
	public static String getRecentAgenda() {
		SharedPreferences eventprefs = UserUtils.PreferenceHelper.getEventPreferences(appContext, EventManager.getCurrentEvent().getId());
		return (eventprefs.contains("recentagenda")) ? eventprefs.getString("recentagenda", null) : "";
	}

	/**
	 * Returns null when the POST yields no stream and true once every table has been written. It
	 * returns false for an unparsable reply, a non-200 status, a non-empty error, a missing data
	 * object or an exception.
	 */
	private Object syncAgenda(AgendaRequestObject requestObj) {
		List<ParcelableNameValuePair> params = requestObj.getParams();
		List<NameValuePair> paramList = new ArrayList<>(params);
		InputStream instream = AppDataClient.postStream("myagenda/get", paramList, appContext, requestObj.isCacheable());

		JSONObject responseObject = null;
		String status = null;
		String error = null;

		if (instream != null) {
			responseObject = UrlUtil.parseJsonStream(instream);
			if (responseObject != null) {
				status = responseObject.optString("status");
				error = responseObject.optString("error");

				// optString returns "" for a missing key, so a reply with no status fails this
				// check, while a reply with no error field passes it.
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject data = responseObject.optJSONObject("data");

						JSONArray agendaEntriesArray;

						//Clear all records from agenda table
						DatabaseHelper.deleteRecords("myagenda", null, null);
						if (data != null) {
							//Insert into my agenda table
							agendaEntriesArray = data.optJSONArray("myagenda");
							// Agenda entries are saved first, then the sessions and lookup tables
							// the agenda queries join against. An exception in any step skips the
							// steps after it and the method returns false.
							saveMyAgendaEntries(agendaEntriesArray);

							//Insert into sessions table
							JSONArray sessionArray;
							sessionArray = data.optJSONArray("sessions");
							saveSessions(sessionArray);

							//Insert into sessiongroup table
							JSONArray sessionGroupsArray;
							sessionGroupsArray = data.optJSONArray("sessiongroups");
							saveSessionGroups(sessionGroupsArray);
							
							//Insert into track table
							JSONArray tracksArray;
							tracksArray = data.optJSONArray("tracks");
							saveTracks(tracksArray);
							
							//Insert into sessionTracks table
							JSONArray sessionTracksArray;
							sessionTracksArray = data.optJSONArray("sessiontracks");
							saveSessionTracks(sessionTracksArray);
							
							//insert into locations table
							JSONArray locationsArray;
							locationsArray = data.optJSONArray("locations");
							saveLocations(locationsArray);
							
							//insert into speakers table
							JSONArray speakersArray;
							speakersArray = data.optJSONArray("speakers");
							saveSpeakers(speakersArray);
							
							//insert into speaker_session table
							JSONArray speakerSessionArray;
							speakerSessionArray = data.optJSONArray("speaker_sessions");
							saveSpeakerSessions(speakerSessionArray);
							
							return true;
						}
					} catch (Exception e) {
						Dev.logWithTag("My Agenda ", "Error while updating or inserting myagenda table " + e.getMessage());
					}
				}
			}
		} else {
			return null;
		}
		return false;
	}

	/**
	 * storelocally "1" gives the device id. "0", or no agendasettings row for the event, gives the
	 * saved user id, or the device id when that is null. Any other value, or a null column, gives
	 * "", which matches no myagenda registrantid in buildMyAgendaSessionsQuery.
	 */
	public static String getStoreLocallyId() {
		String registrantId = "";
		DataRecord agendaSettings = DatabaseHelper.queryRecord("agendasettings", "eventid", EventManager.getCurrentEvent().getId());
		String storeLocally = "0";
		if (agendaSettings != null) {
			storeLocally = agendaSettings.getText("storelocally");
		}
		if (storeLocally != null) {
			if (storeLocally.equalsIgnoreCase("1")) {
				registrantId = androidId;
			} else if (storeLocally.equalsIgnoreCase("0")) {
				// fall back to the device id when no user is known
				registrantId = UserUtils.PreferenceHelper.getUserId(appContext) == null ? androidId
						: UserUtils.PreferenceHelper.getUserId(appContext);
			}
		}
		return registrantId;
	}
	
	/**
	 * Checks the whole sessions table with no event filter and stops at the first match. The
	 * cursor is closed on both return paths.
	 */
	public static boolean hasRegistrationRequiredSessions() {
		boolean hasRegistrationRequiredSessions = false;
		Cursor cursor;
		cursor = DatabaseHelper.getDb().rawQuery(
				"Select * from sessions where registrationrequired='1'", null);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasRegistrationRequiredSessions = true;
				cursor.close();
				return hasRegistrationRequiredSessions;
			}
			cursor.close();
		}
		return hasRegistrationRequiredSessions;
	}
	/**
	 * Reads the current event on every call, so SQL built earlier keeps the old event id after a
	 * switch.
	 */
	private static String getEventId() {
		return EventManager.getCurrentEvent().getId();
	}
	
	
	
	/**
	 * Runs the request's SQL as is. If rawQuery throws, the query text is logged and an empty list
	 * is returned instead of an exception.
	 */
	private Object querySessionList(AgendaRequestObject requestObject) {
		ArrayList<DataRecord> querySessionList = new ArrayList<DataRecord>();
		String sql = requestObject.getQuery();
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getDb().rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Dev.logWithTag("App Crash Due to wrong Query:-- ", requestObject.getQuery());
		}

		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					DataRecord dr = new DataRecord(cursor);
					String startTime = dr.getText("starttime");
					String endTime = dr.getText("endtime");
					// For rows without a date, the date is derived from startdate: the yyyy-MM-dd
					// part is parsed and rewritten as dd/MM/yyyy, so day and year swap places. If
					// parsing fails, date stays blank and the row is still added.
					if (StringUtils.isBlank(dr.getText("date"))) {
						String dateTimeVal = dr.getText("startdate");
						String dateTimeInputPattern = "yyyy-MM-dd hh:mm:ss";
						SimpleDateFormat dateFormatInput = new SimpleDateFormat(dateTimeInputPattern);
						Date date = null;
						try {
							date = dateFormatInput.parse(dateTimeVal);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (date != null) {
							SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd/MM/yyyy");
							dateTimeVal = dateFormatOutput.format(date);
							dr.values.put("date", dateTimeVal);
						}
					}
					querySessionList.add(dr);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return querySessionList;
	}

	/**
	 * Upserts by id: when a speakers row with the same id exists it is updated, otherwise a row is
	 * inserted. Some JSON keys map to other column names: order goes to SpeakerOrder and email to
	 * Email.
	 */
	private void saveSpeakers(JSONArray speakersArray) {
		
		ContentValues values;
		JSONObject speakerObject;
		int speakersArrayLen = 0;
		if (speakersArray != null) {
			speakersArrayLen = speakersArray.length();
		}

		for (int i = 0; i < speakersArrayLen; i++) {
			try {
				speakerObject = speakersArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("id", speakerObject.optString("id"));
				values.put("eventid", speakerObject.optString("eventid"));
				values.put("company", speakerObject.optString("company"));
				// lastname wins when it is present and not JSON null; otherwise the name field
				// fills the name column.
				if (speakerObject.has("lastname") && !speakerObject.isNull("lastname")) {
					values.put("name", speakerObject.optString("lastname"));
				}
				else {
					values.put("name", speakerObject.optString("name"));
				}
				values.put("function", speakerObject.optString("function"));
				values.put("imageurl", speakerObject.optString("imageurl"));
				values.put("description", speakerObject.optString("description"));
				values.put("SpeakerOrder", speakerObject.optString("order"));
				values.put("loggingpath", speakerObject.optString("loggingpath"));
				values.put("Email", speakerObject.optString("email"));
				values.put("registrantid", speakerObject.optString("registrantid"));
				values.put("allowspeakerrating", speakerObject.optString("allowspeakerrating"));
				values.put("allowspeakerreview", speakerObject.optString("allowspeakerreview"));
				values.put("firstname", speakerObject.optString("firstname"));

				DataRecord speakerExists = DatabaseHelper.queryRecord("speakers", "id", speakerObject.optString("id"));
				if (speakerExists.hasValue("id")) {
					DatabaseHelper.updateRecordsWithArgs("speakers", values, "id=?", new String[] { speakerObject.optString("id") });
				} else {
					DatabaseHelper.insertRecord("speakers", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda Speakers", "Error while updating or inserting Speakers table " + e.getMessage());
			}
		}
	}

	/**
	 * Only the text before the first "h" of starttime is used, as the hour; the minutes come
	 * entirely from endtime with the suffix removed. For example, ("3h PM", "30 PM") gives 3 + 12
	 * = "15h30", "12h PM" keeps 12, and ("9h AM", "05 AM") gives "09h05". Precondition: starttime
	 * contains "h" preceded by digits, or indexOf or parseInt throws.
	 */
	public static String toHourFormat(String starttime, String endtime) {
		String time = "";
		if (starttime.contains(" PM")) {
			String startTime = starttime.replace(" PM", "");
			String endTime = endtime.replace(" PM", "");
			String hour = startTime.substring(0, startTime.indexOf("h"));
			String minute = endTime;
			int h = Integer.parseInt(hour);
			if (h > 0 && h != 12) {
				h = h + 12;
			} else if (h == 12) {
				h = 12;
			}
			time = h + "h" + minute;
		} else {
			String minute = endtime.replace(" AM", "");
			String h = starttime.substring(0,starttime.indexOf("h")) ;
			int hour = Integer.parseInt(h);
			if ( hour < 10 ) {
				h = "0" + hour + "h" + minute;
			} else {
				h =  hour + "h" + minute;
			}
			time = h;
		}

		return time;
	}
	
	
	/**
	 * Upserts locations by id, with one try per element so a failure is logged and the loop
	 * continues.
	 */
	private void saveLocations(JSONArray locationsArray) {
		ContentValues values;
		JSONObject locationObject;
		int locationArrayLen = 0;
		if (locationsArray != null) {
			locationArrayLen = locationsArray.length();
		}

		for (int i = 0; i < locationArrayLen; i++) {
			try {
				locationObject = locationsArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("id", locationObject.optString("id"));
				values.put("eventid", locationObject.optString("eventid"));
				values.put("name", locationObject.optString("name"));
				values.put("mapid", locationObject.optString("mapid"));
				values.put("xpos", locationObject.optString("xpos"));
				values.put("ypos", locationObject.optString("ypos"));
				values.put("sortorder", locationObject.optString("sortorder"));

				DataRecord locationExists = DatabaseHelper.queryRecord("locations", "id", locationObject.optString("id"));
				if (locationExists.hasValue("id")) {
					DatabaseHelper.updateRecordsWithArgs("locations", values, "id=?", new String[] { locationObject.optString("id") });
				} else {
					DatabaseHelper.insertRecord("locations", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda locations", "Error while updating or inserting locations table " + e.getMessage());
			}
		}
	}
	
	/**
	 * The local myagenda row is deleted only after the server confirms. On success it returns a
	 * DataRecord with ismyagenda "0". On a server error it returns ismyagenda "1" plus
	 * errormessage, so the UI can keep the session marked. It returns null when there is no stream
	 * or the reply cannot be parsed.
	 */
	private Object removeAgenda(AgendaRequestObject requestObject) {
		List<NameValuePair> paramList;
		List<ParcelableNameValuePair> params = requestObject.getParams();
		String sessionId = "";
		paramList = new ArrayList<>(params);
		// Copied into the success result only when it is not blank, so callers can carry a second
		// session id through the removal.
		String sessionIdToRemove = requestObject.getSessionIdToAdd();
		// Picks the first parameter named sessionid, ignoring case; if there is none, sessionId
		// stays "" and the delete and analytics use "".
		for (ParcelableNameValuePair parcelableNameValuePair : params) {
			if (parcelableNameValuePair.getName().equalsIgnoreCase("sessionid")) {
				sessionId = parcelableNameValuePair.getValue();
				break;
			}
		}
		InputStream instream;
		instream = AppDataClient.postStream("myagenda/remove", paramList, appContext, requestObject.isCacheable());
		JSONObject responseObject = null;
		String status = null;
		String error = null;

		if (instream != null) {
			responseObject = UrlUtil.parseJsonStream(instream);
			if (responseObject != null) {
				status = responseObject.optString("status");
				error = responseObject.optString("error");
				DataRecord data = new DataRecord();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						if (responseObject.optString("data") != null) {
							data.values.put("id", sessionId);
							data.values.put("ismyagenda", "0");
							if(!StringUtils.isBlank(sessionIdToRemove))
								data.values.put("sessionIdToAdd",sessionIdToRemove);
						}
					} catch (Exception e) {
						Dev.logWithTag("REMOVE AGENDA", "Error while parsing MY AGENDA REMOVE  " + e.getMessage());
					}

					try {
						DatabaseHelper.deleteRecords("myagenda", "sessionid", sessionId);
					} catch (Exception e) {
						Dev.logWithTag("REMOVE AGENDA", "Error while updating db MY AGENDA REMOVE " + e.getMessage());
					}

					// Recorded only on the success path, after the local delete has been
					// attempted.
					Analytics.instance.recordAction("removepersprog", "session", sessionId);

					return data;
				} else {
					Dev.logWithTag("REMOVE AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
					DataRecord data1 = new DataRecord();
					data1.values.put("id", sessionId);
					data1.values.put("ismyagenda", "1");
					data1.values.put("errormessage", error);
					return data1;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Same cursor handling as querySessionList but without the date fill-in: every row is returned
	 * as read. A query error gives an empty list.
	 */
	private Object queryRecords(AgendaRequestObject requestObject) {
		ArrayList<DataRecord> speakerQueryRecords = new ArrayList<DataRecord>();
		String sql = requestObject.getQuery();
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getDb().rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Dev.logWithTag("App Crash Due to wrong Query:-- ", requestObject.getQuery());
		}

		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					DataRecord dr = new DataRecord(cursor);
					speakerQueryRecords.add(dr);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return speakerQueryRecords;
	}

	/**
	 * Upserts session groups by id, mapping the JSON key order to the column order_value.
	 */
	private void saveSessionGroups(JSONArray sessionGroupsArray) {
		ContentValues values;
		JSONObject sessionObject;
		int AgendaArrayLen = 0;
		if (sessionGroupsArray != null) {
			AgendaArrayLen = sessionGroupsArray.length();
		}

		for (int i = 0; i < AgendaArrayLen; i++) {
			try {
				sessionObject = sessionGroupsArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("id", sessionObject.optString("id"));
				values.put("eventid", sessionObject.optString("eventid"));
				values.put("name", sessionObject.optString("name"));
				values.put("order_value", sessionObject.optString("order"));

				DataRecord sessionExists = DatabaseHelper.queryRecord("sessiongroups", "id", sessionObject.optString("id"));
				if (sessionExists.hasValue("id")) {
					DatabaseHelper.updateRecordsWithArgs("sessiongroups", values, "id=?", new String[] { sessionObject.optString("id") });
				} else {
					DatabaseHelper.insertRecord("sessiongroups", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda sessiongroup", "Error while updating or inserting sessiongroups table " + e.getMessage());
			}
		}

	}

	/**
	 * Callers pass the track or speaker id first and the session id second, matching the order of
	 * the ? placeholders. Only the tablenames sessiontracks and speaker_session set the SQL.
	 */
	private boolean existsInTable(String secondId, String firstId, String tableName) {
		boolean isExists = false;

		Cursor cursor = null;
		String sql = "";
		String[] args = null;

		if (tableName.equalsIgnoreCase("sessiontracks")) {
			sql = "Select * from sessiontracks where trackid = ? and sessionid = ?";
			args = new String[] { secondId, firstId };
		} else if (tableName.equalsIgnoreCase("speaker_session")) {
			sql = "Select * from speaker_session where speakerid = ? and sessionid = ?";
			args = new String[] { secondId, firstId };
		}
		
		cursor = DatabaseHelper.getDb().rawQuery(sql, args);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				isExists = true;
				cursor.close();
				return isExists;
			}
			cursor.close();
		}
		return isExists;
	}

	/**
	 * Adds a persprog row for the current attendee, with no meetingstatus, for a meeting that has
	 * no participants list. Because meetingstatus is missing, buildMeetingsQuery never returns
	 * such meetings. origin "api" lets saveMeetings delete the row on the next load.
	 */
	private void insertPersprog(JSONObject sessionObject) {
		ContentValues values = new ContentValues();
		values.put("sessionid", sessionObject.optString("id"));
		values.put("eventid", sessionObject.optString("eventid"));
		values.put("attendeeid", UserUtils.PreferenceHelper.getAttendeeId(appContext));
		values.put("origin", "api");
		DatabaseHelper.insertRecord("persprog", values);
	}
	/**
	 * Upserts tracks by id. Their colours and sortorder feed the trackscolor subqueries.
	 */
	private void saveTracks(JSONArray tracksArray) {
		ContentValues values;
		JSONObject trackObject;
		int tracksArrayLen = 0;
		if (tracksArray != null) {
			tracksArrayLen = tracksArray.length();
		}
		
		for (int i = 0; i < tracksArrayLen; i++) {
			try {
				trackObject = tracksArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("id", trackObject.optString("id"));
				values.put("eventid", trackObject.optString("eventid"));
				values.put("name", trackObject.optString("name"));
				values.put("color", trackObject.optString("color"));
				values.put("sortorder", trackObject.optString("sortorder"));

				DataRecord trackExists = DatabaseHelper.queryRecord("tracks", "id", trackObject.optString("id"));
				if (trackExists.hasValue("id")) {
					DatabaseHelper.updateRecordsWithArgs("tracks", values, "id=?", new String[] { trackObject.optString("id") });
				} else {
					DatabaseHelper.insertRecord("tracks", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda tracks", "Error while updating or inserting tracks table " + e.getMessage());
			}
		}
	}

	/**
	 * Upserts by the agenda entry id. In syncAgenda the table has just been cleared, so in
	 * practice every row is an insert.
	 */
	private void saveMyAgendaEntries(JSONArray agendaEntriesArray) {
		ContentValues values;
		JSONObject agendaJsObject;
		int AgendaArrayLen = 0;
		if (agendaEntriesArray != null) {
			AgendaArrayLen = agendaEntriesArray.length();
		}

		for (int i = 0; i < AgendaArrayLen; i++) {
			try {
				agendaJsObject = agendaEntriesArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("id", agendaJsObject.optString("id"));
				values.put("sessionid", agendaJsObject.optString("sessionid"));
				values.put("registrantid", agendaJsObject.optString("registrantid"));

				DataRecord agendaExists = DatabaseHelper.queryRecord("myagenda", "id", agendaJsObject.optString("id"));
				if (agendaExists.hasValue("id")) {
					DatabaseHelper.updateRecordsWithArgs("myagenda", values, "id=?", new String[] { agendaJsObject.optString("id") });
				} else {
					DatabaseHelper.insertRecord("myagenda", values);
				}
			} catch (Exception e) {
				Dev.logWithTag("My Agenda ", "Error while updating or inserting myagenda table " + e.getMessage());
			}
		}
	}

	/**
	 * Writes only the isfull column of sessions, matched by id. Every path returns null, so
	 * callers cannot tell success from failure.
	 */
	private Object updateSessionAvailability(AgendaRequestObject requestObject) {
		List<ParcelableNameValuePair> params = requestObject.getParams();
		List<NameValuePair> paramList = new ArrayList<>(params);

		InputStream instream = AppDataClient.postStream("myprogram/sessionAvailability", paramList, appContext, requestObject.isCacheable());
		JSONObject responseObject = null;
		String status = null;
		String error = null;

		if (instream != null) {
			responseObject = UrlUtil.parseJsonStream(instream);
			if (responseObject != null) {
				status = responseObject.optString("status");
				error = responseObject.optString("error");
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONArray result = responseObject.optJSONArray("data");
						// getJSONObject and getString throw on a missing key; the outer catch then
						// stops the loop, and the updates already applied remain.
						if(result != null)
							for (int index = 0; index < result.length(); index++) {
								JSONObject jsonObject = result.getJSONObject(index);
								ContentValues values = new ContentValues();
								values.put("isfull", jsonObject.getString("isfull"));
								DatabaseHelper.updateRecordsWithArgs("sessions", values, "id = ?", new String[] { jsonObject.getString("id") });
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * sessionId starts as the sessionid request parameter and is replaced by the server's
	 * sessionid on success. On success it returns ismyagenda "1". On a server error it returns
	 * ismyagenda "0" with errormessage and message. It returns null when there is no stream or no
	 * parsable reply.
	 */
	private Object addAgenda(AgendaRequestObject requestObject) {
		List<NameValuePair> paramList;
		List<ParcelableNameValuePair> params = requestObject.getParams();

		paramList = new ArrayList<>(params);
		InputStream instream = AppDataClient.postStream("myagenda/add", paramList, appContext, requestObject.isCacheable());

		String sessionId = "";
		for (NameValuePair nameValuePair : paramList) {
			if (nameValuePair.getName().equalsIgnoreCase("sessionid")) {
				sessionId = nameValuePair.getValue();
				break;
			}
		}

		JSONObject responseObject = null;
		String status = null;
		String error = null;

		if (instream != null) {
			responseObject = UrlUtil.parseJsonStream(instream);
			if (responseObject != null) {
				status = responseObject.optString("status");
				error = responseObject.optString("error");
				DataRecord data = new DataRecord();
				ContentValues values = new ContentValues();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject dataObject = responseObject.optJSONObject("data");

						if (dataObject != null) {
							String myAgendaId = dataObject.optString("id");
							String registrantid = dataObject.optString("registrantid");

							sessionId = dataObject.optString("sessionid");

							data.values.put("id", sessionId);
							data.values.put("ismyagenda", "1");

						
							values.put("id", myAgendaId);
							values.put("sessionid", sessionId);
							values.put("registrantid", registrantid);
						}
					} catch (Exception e) {
						Dev.logWithTag("ADD AGENDA", "Error while parsing MY AGENDA ADD  " + e.getMessage());
					}

					try {
						// Looks up the existing myagenda row by sessionid rather than by agenda
						// id, so adding the same session again updates that row instead of
						// inserting a duplicate.
						DataRecord agendaExists = DatabaseHelper.queryRecord("myagenda", "sessionid", sessionId);
						if (agendaExists.hasValue("id")) {
							DatabaseHelper.updateRecordsWithArgs("myagenda", values, "sessionid=?", new String[] { sessionId });
						} else {
							DatabaseHelper.insertRecord("myagenda", values);
						}
					} catch (Exception e) {
						Dev.logWithTag("ADD AGENDA", "Error while updating db MY AGENDA ADD " + e.getMessage());
					}

					Analytics.instance.recordAction("addpersprog", "session", sessionId);

					return data;
				} else {
					// The server's message field is returned beside error so the caller can show
					// either one.
					Dev.logWithTag("ADD AGENDA", "Error code ADD AGENDA api status:" + status + "error: " + error);
					String message = responseObject.optString("message");
					DataRecord data1 = new DataRecord();
					data1.values.put("id", sessionId);
					data1.values.put("ismyagenda", "0");
					data1.values.put("errormessage", error);
					data1.values.put("message", message);
					return data1;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * The whole body is one try block. Any exception, including one from a null meetingArray,
	 * stops processing, and the rows written before it stay.
	 */
	private void saveMeetings(JSONArray meetingArray) {
		ContentValues values;
		JSONObject meetingObject;

		try {			
			// Runs before any meeting is saved, so API-origin persprog rows for the current event
			// are replaced rather than added to on every load.
			DatabaseHelper.deleteRecords("persprog",
					"origin == 'api' AND eventid", getEventId());
			
			int numMeetings = meetingArray.length();
			
			
			for (int iMeetings=0; iMeetings<numMeetings; iMeetings++) 
			{
				meetingObject = meetingArray.getJSONObject(iMeetings);
				// Each meeting is stored twice, as a sessions row and as a meetings row, and both
				// are written before its persprog rows.
				AttendeeParser.saveEntity("sessions", meetingObject);
				AttendeeParser.saveEntity("meetings", meetingObject);
				// A non-empty participants array gives one persprog row per participant, carrying
				// attendee id, mandatory, meetingstatus and meetingrole. A nested attendee object
				// is also saved through AttendeeParser.
				if(meetingObject.has("participants")) {
					JSONArray participants = meetingObject.optJSONArray("participants");
					if (participants != null && participants.length() > 0) {
						int numParticipants = participants.length();
						for (int iParticipant=0; iParticipant<numParticipants; iParticipant++) {
							JSONObject participant = participants.optJSONObject(iParticipant);
							values = new ContentValues();
							values.put("sessionid", meetingObject.optString("id"));
							values.put("eventid", meetingObject.optString("eventid"));
							values.put("origin", "api");
							values.put("attendeeid", participant.getString("attendeeid"));
							values.put("mandatory", participant.getString("mandatory"));
							values.put("meetingstatus", participant.getString("meetingstatus"));
							values.put("meetingrole", participant.getString("meetingrole"));
							DatabaseHelper.insertRecord("persprog", values);
							if(participant.has("attendee")){
								AttendeeParser.saveAttendee(participant.optJSONObject("attendee"), true);
							}
						}
					}else{
						insertPersprog(meetingObject);
					}
				}else{
					insertPersprog(meetingObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert-only, like saveSessionTracks: a (speakerid, sessionid) pair already present is
	 * skipped, so sending the same pair again adds no duplicate link.
	 */
	private void saveSpeakerSessions(JSONArray speakerSessionsArray) {
		ContentValues values;
		JSONObject speakerSessionObject;
		int speakerSessionArrayLen = 0;
		if (speakerSessionsArray != null) {
			speakerSessionArrayLen = speakerSessionsArray.length();
		}

		for (int i = 0; i < speakerSessionArrayLen; i++) {
			try {
				
				speakerSessionObject = speakerSessionsArray.optJSONObject(i);
				values = new ContentValues();
				
				values.put("speakerid", speakerSessionObject.optString("speakerid"));
				values.put("sessionid", speakerSessionObject.optString("sessionid"));

				if (!existsInTable(speakerSessionObject.optString("speakerid"), speakerSessionObject.optString("sessionid"), "speaker_session")) {
					DatabaseHelper.insertRecord("speaker_session", values);
				} 
				
			} catch (Exception e) {
				Dev.logWithTag("My Agenda speaker_session", "Error while updating or inserting speaker_session table " + e.getMessage());
			}
		}
	}

	/**
	 * Dispatches on the request's numeric type and casts the payload to AgendaRequestObject, which
	 * every branch relies on. Unknown types return null.
	 */
	@Override
	public Object execute(AsyncInputOperations AgendaRequest) {
		int requestType = AgendaRequest.getType();
		AgendaRequestObject agendaRequestObject = (AgendaRequestObject) AgendaRequest.getPayload();

		switch (requestType) {
		case 100020:
			return addAgenda(agendaRequestObject);
		case 100024:
		case 100025:
		case 100034:
			// The three sync types return false without any network call while AgendaManager
			// reports that it is loading, so overlapping syncs are dropped rather than queued.
			if(AgendaManager.getInstance().isLoading())
				return false;
			else
			return syncAgenda(agendaRequestObject);
		case 100021:
			return removeAgenda(agendaRequestObject);
		case 100019:
		case 100026:
		case 100030:
		case 100031:
			return querySessionList(agendaRequestObject);
			
		case 100028:
		case 100029:
			return queryRecords(agendaRequestObject);
		case 100027:
			return fetchMeeting(agendaRequestObject);
		case 100032:
			return updateSessionAvailability(agendaRequestObject);
		default:
			return null;
		}
	}
	
	/**
	 * Duplicates are ignored and never moved to the end. For example, [a,b,c,d,e] plus f gives
	 * [b,c,d,e,f], while plus c leaves the list unchanged. The list is saved after every call,
	 * even when nothing changed.
	 */
	public static void addRecentAgenda(String data) {
		if (recentAgendaIds.size() < 5) {
			if (!recentAgendaIds.contains(data)) {
				recentAgendaIds.add(data);
			}
		} else if (recentAgendaIds.size() == 5) {
			if (!recentAgendaIds.contains(data)) {
				recentAgendaIds.removeFirst();
				// Once removeFirst has run, the size is 4, so index 4 is the end of the list and
				// the new id becomes the newest entry.
				recentAgendaIds.add(4, data);
			}
		}
		saveRecentAgenda(recentAgendaIds);
	}

	/**
	 * Delegates directly to formatHourToTime.
	 */
	public static String parseTime(String starttime) {
		return formatHourToTime(starttime);
	}

	/** Session fullness is synced only where sessions ask for registration. */
	public static boolean isSyncEnabled() {
		return hasRegistrationRequiredSessions();
	}

	/**
	 * Converts "HHhMM" to 12-hour text without zero-padding the hour: "14h30" gives "2:30 PM",
	 * "12h00" gives "12:00 PM", "24h00" gives "0:00 AM" and "0h15" gives "0:15 AM". Text must
	 * follow the "h", because split drops a trailing empty part and result[1] would not exist.
	 */
	public static String formatHourToTime(String starttime) {
		String[] result = starttime.split("h");
		int hr = Integer.parseInt(result[0]);
		String starttime2;
		if (hr >= 12 && hr != 24) {
			hr -= 12;
			if (hr == 0) {
				hr = 12;
			}
			starttime2 = hr + ":" + result[1] +" PM";
		} else {
			if (hr == 24) {
				hr = 0;
			}
			starttime2 = hr + ":" + result[1] +" AM";
		}
		return starttime2;
	}
	
	/**
	 * Uses the system display density and truncates the result, so 10 dp at density 2.75 gives 27,
	 * not 28.
	 */
	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	/**
	 * Without a network connection nothing happens and no error is reported.
	 */
	public void loadMeetings(Context context) {
		if (DeviceUtils.isNetworkAvailable(context)) {
			new GetMeetings(context).start();
		}
	}

	/**
	 * A worker thread that posts meeting/get with only the current event id, without caching, then
	 * calls the outer instance's saveMeetings. The status fields keep the last reply for the life
	 * of the thread object.
	 */
	public class GetMeetings extends Thread {
		private Context context;
		JSONObject responseObject = null;
		String status = null;
		String error = null;

		public GetMeetings(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			try {
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("eventid", EventManager.getCurrentEvent().getId()));
				InputStream instream = AppDataClient.postStream("meeting/get", paramList, context, false);
				if (instream != null) {
					responseObject = UrlUtil.parseJsonStream(instream);
				}

				if (responseObject != null) {
					status = responseObject.optString("status");
					error = responseObject.optString("error");

					if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
						try {
							JSONObject dataObject = responseObject.optJSONObject("data");
							if (dataObject != null) {
								JSONArray meetingArray = dataObject.optJSONArray("meetings");
								saveMeetings(meetingArray);
							}
						} catch (Exception e) {
							Dev.logWithTag(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
						}

					} else {
						Dev.logWithTag("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The synchronous form of GetMeetings, using the request's own parameters and cache flag. It
	 * returns an empty DataRecord after a successful reply, even if saving failed. It returns the
	 * error string on a server error, and null when there is no stream or parsable reply.
	 */
	private Object fetchMeeting(AgendaRequestObject requestObject) {
		List<NameValuePair> paramList;
		List<ParcelableNameValuePair> params = requestObject.getParams();
		paramList = new ArrayList<>(params);
		InputStream instream = AppDataClient.postStream("meeting/get", paramList, appContext, requestObject.isCacheable());

		JSONObject responseObject = null;
		String status = null;
		String error = null;
		JSONArray meetingArray;

		if (instream != null) {
			responseObject = UrlUtil.parseJsonStream(instream);
			if (responseObject != null) {
				status = responseObject.optString("status");
				error = responseObject.optString("error");
				DataRecord data = new DataRecord();
				if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
					try {
						JSONObject dataObject;
						dataObject = responseObject.optJSONObject("data");

						if (dataObject != null) {
							meetingArray = dataObject.optJSONArray("meetings");
							saveMeetings(meetingArray);
						}
					} catch (Exception e) {
						Dev.logWithTag(" MY AGENDA MEETING", "Error while parsing MY AGENDA MEETING  " + e.getMessage());
					}
					return data;
				} else {
					Dev.logWithTag("MY AGENDA MEETING", "Error code MY AGENDA MEETING api status:" + status + "error: " + error);
					return error;
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	
	/**
	 * Parses dateString with the caller's pattern and re-formats it as month abbreviation,
	 * unpadded day and four-digit year joined by hyphens. The month name follows the default
	 * locale.
	 */
	public static String formatDate(String dateString, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date realDate = null;
		try {
			realDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat dateFormateddate = new SimpleDateFormat("MMM-d-yyyy");
		String strDate = dateFormateddate.format(realDate);
		return strDate;

	}

	/**
	 * Joins the ids with commas and no trailing comma, so [a,b] is stored as "a,b" and an empty
	 * list as "". commit writes synchronously, so the preference is on disk when the method
	 * returns.
	 */
	public static void saveRecentAgenda(LinkedList<String> ids) {
		StringBuilder data = new StringBuilder();

		for (int i = 0; i < ids.size(); i++) {
			if (i < ids.size() - 1) {
				data.append(ids.get(i)).append(",");
			}else{
				data.append(ids.get(i));

			}
		}
		UserUtils.PreferenceHelper.getEventPreferences(appContext,
				EventManager.getCurrentEvent().getId())
				.edit().putString("recentagenda", data.toString()).commit();

	}
}
