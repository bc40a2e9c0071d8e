package com.melvovio.app.utils.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of the local store: each name with the statements that create it. Every column is
 * text (VARCHAR), as in metavalues; a table whose first column is id keys its rows on it.
 */
public class Tables {

    public static final Map<String, List<String>> tables = new LinkedHashMap<>();

    /** Tables that downloads can also store in a "tmp_" copy. */
    public static final String[] tmpTables = {"registrant", "checkins"};

    private static void table(String name, String... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(columns[i]).append(" VARCHAR");
            if (i == 0 && columns[i].equals("id")) {
                sql.append(" PRIMARY KEY");
            }
        }
        List<String> statements = new ArrayList<>();
        statements.add(sql.append(")").toString());
        tables.put(name, statements);
    }

    static {
        table("app", "id", "timestamp", "environment", "cookiedomain", "name", "datetimeformat", "privacyurl", "initialbrandscreen", "launcherview");
        table("events", "id", "appid", "venueid", "timestamp", "environment", "name", "description", "timezone", "datetimeformat",
                "launcherview", "startdate", "enddate", "datefrom", "dateto", "location", "imageurl", "eventcoverphoto", "eventlogobig",
                "lat", "lon", "email", "website", "facebookurl", "twitterurl", "permissions", "datafromgeteventcall");
        table("appcontainer", "accesscode", "environment", "tcappid", "tceventid", "name", "imageurl");
        table("notaccessibleevents", "id", "appid", "name");
        table("venues", "id", "eventid", "name");
        table("languages", "appid", "language", "name");
        table("eventlanguages", "eventid", "language", "name");
        table("launchers", "id", "appid", "eventid", "moduletypeid", "title", "description", "icon", "order_value", "splashscreenurl", "url", "parentid", "groupid");
        table("appearance", "appid", "type", "value", "name");
        table("eventappearance", "eventid", "appid", "type", "value", "name");
        table("ad", "id", "eventid", "name", "image", "image_ipad", "url", "order_value", "logged_this_session");
        table("logscores", "adid", "path", "score");
        // sessions holds meetings too; the agenda's UNIONs need exactly these columns in this order
        table("sessions", "id", "appid", "eventid", "venueid", "loggingpath", "allowSessionRating", "allowQandA", "meeting",
                "name", "order_value", "description", "starttime", "endtime", "speaker", "location", "sessiongroupid", "mapid",
                "xpos", "ypos", "imageurl", "allowAddToAgenda", "url", "twitter", "date", "confrencebag", "imagethumb",
                "startdate", "enddate", "parentid", "allowAddToConfbag", "registrationrequired", "maximumcapacity", "isfull",
                "isclosed", "regcount", "locationid", "allowsessionreview", "restrict");
        table("meetings", "id", "appid", "eventid", "venueid", "loggingpath", "meeting", "name", "description", "starttime",
                "endtime", "location", "locationid", "startdate", "enddate");
        table("persprog", "sessionid", "eventid", "attendeeid", "registrantid", "exhibitorsid", "mandatory", "meetingrole", "meetingstatus", "origin");
        table("myagenda", "id", "sessionid", "eventid", "registrantid", "ismyagenda");
        table("speakers", "id", "eventid", "registrantid", "name", "firstname", "company", "function", "description", "imageurl",
                "Email", "loggingpath", "allowQandA", "allowspeakerrating", "allowspeakerreview", "SpeakerOrder", "order_value");
        table("speaker_session", "speakerid", "sessionid");
        table("tracks", "id", "eventid", "name", "color", "sortorder");
        table("sessiontracks", "sessionid", "trackid", "id");
        table("sessiongroups", "id", "eventid", "name", "order_value");
        table("locations", "id", "eventid", "name", "mapid", "xpos", "ypos", "sortorder");
        table("premium", "tableId", "tablename", "groupid", "title", "extraline");
        table("tagsv2", "itemid", "itemtype", "tag");
        table("confbag", "eventid", "itemtable", "tableid", "documentlink", "title");
        table("votingpolls", "id", "eventid", "sessionid", "name", "url");
        String[] registrant = {"id", "eventid", "name", "firstname", "company", "function", "email", "imageurl", "scancode",
                "reg_roles", "visibleinchat", "isdeleted", "from_downloader", "timestampupdated"};
        table("registrant", registrant);
        table("tmp_registrant", registrant);
        table("registrantcategory", "registrantid", "categoryid");
        table("registranteseatingdata", "registrantid", "tableid", "seatnumber");
        table("registrantmetavalue", "registrantid", "metaid", "name", "value");
        String[] checkins = {"id", "registrantid", "scancode", "parenttype", "parentid", "action", "eventid", "synced", "from_downloader", "ctime", "timestamp"};
        table("checkins", checkins);
        table("tmp_checkins", checkins);
        table("checkincount", "eventid", "parenttype", "parentid", "count", "checkedout", "currentlyin");
        table("attendees", "id", "eventid", "registrantid", "name", "firstname", "company", "function", "description", "email",
                "imageurl", "linkedin", "facebook", "twitter", "documentlink", "order_value", "meetingAttendee");
        table("leads", "guid", "userid", "eventid", "scannedcode", "scannedregistrantid", "extra", "synced", "deleted", "timestampcreated");
        table("scanner", "id", "userid", "name", "firstname", "username", "imageurl");
        table("exhibitors", "id", "eventid", "name", "description", "booth", "imageurl", "mapid", "x1", "y1", "order_value");
        table("catalog", "id", "eventid", "name", "description", "imageurl", "order_value");
        table("groups", "id", "eventid", "name", "parentid", "imageurl", "loggingpath", "order_value");
        table("groupitems", "groupid", "itemid", "itemtable");
        table("places", "id", "eventid", "title", "info", "addr", "imageurl", "lat", "lng", "parentId");
        table("map", "id", "eventid", "parentId", "title", "imageurl", "width", "height");
        table("mapv2", "mapid", "zoomlevel", "imageurl", "width", "height");
        table("indoor_routing_points", "id", "mapid", "x", "y");
        table("indoor_routing_paths", "id", "mapid", "startpoint", "endpoint");
        tables.put("metavalues", new MetaValuesSchema());
        table("forms", "id", "eventid", "launcherid", "linkedObjectId", "name", "title", "isactive", "isdeleted", "allowmutliplesubmissions",
                "submissionbuttonlabel", "submissionconfirmationtext");
        table("formscreens", "id", "formid", "title", "order_value", "visible");
        table("formfields", "id", "formscreenid", "formfieldtypeid", "name", "title", "label", "defaultvalue", "required", "fontsize", "order_value");
        table("formfieldoptions", "id", "formfieldid", "value", "formflow_nextscreenid");
        table("formsubmission", "id", "formid", "json", "leadcode");
        table("formsubmissionV1", "id", "formid", "eventid", "launcherid", "linkedObjectId", "registrantid", "deviceId", "anonymous",
                "submitId", "submitted", "formData");
        table("linkedobject", "id", "originitemid", "destinationitemid");
        table("posts", "id", "postid", "source", "type", "eventid", "sessionid", "parentpostid", "text", "url", "imageurl",
                "timestampcreated", "liked", "numberoflikes", "numberofcomments", "name", "firstname", "username");
        table("ActivityFeed", "id", "eventid", "PostImage", "PostId", "ParentId", "FirstName", "name", "imageurl", "UserName",
                "PostText", "TimeStampCreated", "Type", "width", "height", "Location", "LikeCount", "Like", "LastLike", "ReplyCount",
                "SourceType", "RegistrantId", "Mentions");
        table("userscore", "attendeeid", "score", "name", "firstname", "username", "imageurl");
        // channel: the conversation's PubNub channel; synced and lasttimetoken: how far its history was loaded
        table("conversation", "id", "eventid", "name", "public", "fromorganizer", "muted", "unreadcount", "lastmessage",
                "lastmessageauthor", "lastmessagedate", "one_on_one_registrant_id", "imageurl", "channel", "synced", "lasttimetoken");
        table("conversationparticipant", "eventid", "conversationid", "registrantid", "status");
        table("conversationmessage", "id", "conversationid", "registrantid", "message", "isdeleted", "timestamp", "imageurl");
        table("messages", "id", "userid", "title", "description", "read", "deleted");
        table("push", "id", "title", "message", "read");
        table("pushchannels", "eventid", "name", "enabled", "id", "token");
        table("favoritesv2", "eventid", "venueid", "tableid", "table_value", "isSynced", "isDeleted");
        table("personal", "id", "eventid", "venueid", "table_value", "tableid", "synced");
        table("personal_download", "eventid", "timestamplastupdate");
        table("interests", "id", "registrantid", "name", "isdeleted");
        table("mood", "id", "registrantid", "name", "isdeleted");
        table("traveldetails", "id", "registrantid", "traveltype", "name", "airline", "flightnumber", "flighttype", "flightorigin",
                "flightdestination", "departuredatetime", "arrivaldatetime", "checkinfromdatetime", "checkouttodatetime",
                "sortorder", "isdeleted", "description");
        table("socialshare", "eventid", "launcherid");
        table("scavengerhunt", "eventid", "launcherid", "congratulationstext", "congratulationsurl");
        table("scavengerhunt_queue", "eventid", "launcherid", "value");
        table("notes", "id", "eventid", "launcherid", "type", "typeid", "text");
        table("usermodulesettings", "eventid", "moduletypeid", "value");
        table("activityfeedsettings", "eventid", "disable_likes", "disable_comments", "disable_leaderboard", "disable_socialfeeds", "moderation");
        table("agendasettings", "eventid", "storelocally", "readonly", "registrationenabled", "displaytype");
        table("attendeessettings", "eventid", "offlineattendees");
        table("checkinsettings", "eventid", "checkintype", "cameratype", "disablecheckout", "supportofflinebehaviour",
                "selfserviceeventcheckin", "selfservicesessioncheckin");
        table("questionsettings", "eventid", "displayquestions", "disableaskaquestionforspeakers", "startdate", "starttime", "endtime",
                "allowlike", "allowdislike", "moderation");
        table("ratingsnreviewssettings", "eventid", "allowsessionratings", "allowsessionreviews", "allowspeakerratings",
                "allowspeakerreviews", "anonymous", "sessionmoderation", "showratings", "showreviews");
        table("myprofilesettings", "eventid", "hideattendeesinterests", "hideattendeestatus", "showbarcode", "traveldetailsenabled");
        table("loginsettings", "eventid", "loginmode", "timeout", "timeoutenabled");
        table("personalsettings", "eventid", "notallowparallelsessions");
        table("messagingsettings", "eventid", "conversationid");
    }
}
