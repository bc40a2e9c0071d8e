/*
 * Sends one HTTP request built from chained settings, can store the JSON reply in local database
 * tables, and reports the outcome to a RequestCallback. Callers set parameters, mappings, content
 * values, update clauses, flags and a callback on a RequestBuilder, then start it with
 * executeTask, executeParallel or runSync. RequestAsyncTask.performRequest fetches the text and,
 * when parsing is enabled, writes the arrays under the reply's data object into matching tables.
 * handleResult then parses the same text again, decides whether it succeeded, routes the data to
 * the callback's hooks and ends with onEnd. The task reads the builder's maps and flags while it
 * runs, so they must be set before execution starts.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.metadata.Tables;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    
    /**
     * Set to true by performRequest when the network is reported available but the fetch returns a
     * blank string. A device without network leaves it untouched and yields the
     * internet-not-available marker instead.
     */
    public boolean             hasConnectionError;
    protected RequestCallback  callback;
    /**
     * Default only. Both constructors assign it, and GET requests ignore the cache flag (see
     * performRequest).
     */
    protected RequestMethod    method    = RequestMethod.POST;
    
    public static enum RequestMethod {
        POST,
        GET
    }
    
    /**
     * Every hook has a default that only logs or returns true, so subclasses override just what
     * they need. Order: onStart (not in runSync), then onValidate, then at most one of onError,
     * onNoContentChange, onJsonObject, onJsonArray or onString, then onEnd.
     */
    public static abstract class RequestCallback {
        /**
         * Set by RequestBuilder.setCallback to the builder this callback is attached to.
         */
        private RequestBuilder owner;
        
        public void onEnd() {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.end() : " + this.getClass().getCanonicalName());
        }
        
        /**
         * Called only for the internet-not-available marker. Returning true (the default) lets
         * notifyError show the alert and call onError; returning false suppresses both.
         */
        protected boolean onInternetNotAvailable(String error) {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.onInternetNotAvailable() : " + this.getClass().getCanonicalName());
            return true;
        }
        
        public void setRequest(RequestBuilder request) {
            this.owner = request;
        }
        
        /**
         * Is called before loading. Useful for showing a loading indicator.
         */
        public void onStart() {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.start() : " + this.getClass().getCanonicalName());
        }
        
        /**
         * Only gets called when the response reports success and its <b>data</b> is neither a JSON object
         * nor a JSON array.
         */
        protected void onString(String msg) {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.receivedString() : " + this.getClass().getCanonicalName());
        }
        
        /**
         * Only gets called when
         * <ul>
         * <li>The response contains <b>data</b> of type <b>array</b></li>
         * </ul>
         */
        protected void onJsonArray(JSONArray array) {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.receivedJsonArray() : " + this.getClass().getCanonicalName());
        }
        
        /**
         * Only gets called when
         * <ul>
         * <li>The response contains <b>data</b> of type <b>object</b></li>
         * </ul>
         */
        protected void onJsonObject(JSONObject object) throws JSONException {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.receivedJsonObject() : " + this.getClass().getCanonicalName());
        }
        
        /**
         * Is called when the request failed.
         */
        public void onError(String error) {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.error() : " + this.getClass().getCanonicalName() + " : " + error);
        }
        
        /**
         * Is called with the raw response before it is handled. Returning false stops the handling
         * of this response; onEnd still follows.
         */
        protected boolean onValidate(String response) {
            return true;
        }
        
        /**
         * Gets called when the server reports (httpstatus 304) that its content is equal to the content on
         * the device.
         */
        protected void onNoContentChange() {
            AppLog.Dev.logWithTag("FRD_RequestCallback", "RequestCallback.noContentChange() : " + this.getClass().getCanonicalName());
        }
    }
    
    /**
     * Inner, non-static class, so it reads the enclosing builder's url, method, flags and maps
     * directly. doInBackground runs performRequest off the main thread, and onPostExecute runs
     * handleResult on it.
     */
    public class RequestAsyncTask extends AsyncTask<Void, String, String> {
        
        protected String url;
        
        public RequestAsyncTask() {
            // Reads the builder's url at construction time. The builder constructor creates its
            // task only after assigning url, so the order there matters.
            this(RequestBuilder.this.url);
        }
        
        public RequestAsyncTask(String url) {
            this.url = url;
        }
        
        /**
         * Returns the raw reply text, an empty string for a failed fetch, or the
         * RESPONSE_INTERNET_NOT_AVAILABLE marker when there is no network; handleResult tells
         * these apart. Parsing failures are printed and swallowed, so the raw text is still
         * returned.
         */
        protected String performRequest() {
            String result = "";
            if (DeviceUtils.isNetworkAvailable()) {
                // POST passes the builder's cache flag through fetchStringWithFlag. GET calls
                // fetchString without it, so disableCache only changes POST requests.
                if (RequestBuilder.this.method == RequestMethod.POST) {
                    result = AppDataClient.fetchStringWithFlag(this.url, getParamList(), RequestBuilder.this.context, RequestBuilder.this.useCache);
                }
                else {
                    result = AppDataClient.fetchString(this.url, getParamList(), RequestBuilder.this.context);
                }
                
                if (StringUtils.isBlank(result)) {
                    hasConnectionError = true;
                }
                
                // Storing happens here on the worker thread, so by the time handleResult calls the
                // callback hooks the tables already hold the new rows.
                if (RequestBuilder.this.parseJson) {
                    try {
                        // A blank or non-JSON reply throws here and is caught below, which skips
                        // the storing step.
                        JSONObject json = new JSONObject(result);
                        
                        // Only parse when the response reports success
                        if (isResponseOk(json)) {
                            Object data = null;
                            
                            // Top-level data wins over results.data. results.data is read as an
                            // array; if it is anything else, getJSONArray throws and the outer
                            // catch ends parsing.
                            if (json.has("data")) {
                                data = json.get("data");
                            }
                            else if (json.has("results")) {
                                JSONObject results = json.getJSONObject("results");
                                if (results.has("data")) {
                                    data = results.getJSONArray("data");
                                }
                            }
                            
                            // Only a data object is stored, and its keys name tables. For example,
                            // {"data":{"sessions":[...],"count":3}} stores the sessions array and
                            // ignores count because count is not an array.
                            if (data instanceof JSONObject) {
                                JSONObject dataJSON = (JSONObject)data;
                                
                                // Loop all attributes
                                Iterator<String> resultIterator = dataJSON.keys();
                                while (resultIterator.hasNext()) {
                                    final String column = resultIterator.next();
                                    Log.v("FRD_PARSE", "Parsing " + column);
                                    try {
                                        final Object item = dataJSON.get(column);
                                        String tableName = column;
                                        
                                        // Only save JSONArrays
                                        if (item instanceof JSONArray) {
                                            
                                            // Custom mapping for different table names
                                            if (fieldMappings.containsKey(column)) {
                                                // Mappings are applied before the table lookup, so
                                                // addFieldMapping can point a reply key at any table
                                                // name.
                                                tableName = fieldMappings.get(column);
                                            }
                                            
                                            // Check whether a table with the column name or the singular of this name exists
                                            boolean tableExists = Tables.tables.containsKey(tableName);
                                            
                                            // Falls back to the singular of the name, which may
                                            // already be mapped. A key "sessions" with no such
                                            // table but an existing "session" table is stored into
                                            // session. If neither name exists, the array is logged
                                            // and skipped.
                                            if (!tableExists) {
                                                tableName = StringUtils.singularize(tableName);
                                                tableExists = Tables.tables.containsKey(tableName);
                                            }
                                            
                                            if (tableExists) {
                                                
                                                // Each key gets its own transaction.
                                                // setTransactionSuccessful is reached only if the
                                                // parse calls before it finish without throwing,
                                                // while endTransaction in finally always closes the
                                                // transaction.
                                                DatabaseHelper.beginTransaction();
                                                try {
                                                    final JSONArray items = (JSONArray)item;
                                                    
                                                    if (items != null) {
                                                        // Update clauses are looked up by the resolved table
                                                        // name. In the example above, addUpdateClause must
                                                        // use "session", not the reply key "sessions".
                                                        if (updateClauses.get(tableName) == null) {
                                                            AttendeeParser.parseIntoTable(tableName, items, contentValues);
                                                        }
                                                        else {
                                                            AttendeeParser.parseIntoTableWithClause(tableName, items, contentValues, updateClauses.get(tableName).getClause(), updateClauses.get(tableName).getWhereArgs());
                                                        }
                                                        // Records how many items arrived per table.
                                                        // getCounts exposes this map, which stays empty
                                                        // unless parsing is enabled and a table matched.
                                                        counts.put(tableName, items.length());
                                                        
                                                        // The tmp list is checked with the plain table name.
                                                        // The copy goes into "tmp_" plus that name, using
                                                        // the same clause and content values, and its count
                                                        // is stored under the tmp name too.
                                                        if (storeTmpTables) {
                                                            final String tmpTableName = "tmp_" + tableName;
                                                            if (Arrays.asList(Tables.tmpTables).contains(tableName)) {
                                                                if (updateClauses.get(tableName) == null) {
                                                                    AttendeeParser.parseIntoTable(tmpTableName, items, contentValues);
                                                                }
                                                                else {
                                                                    AttendeeParser.parseIntoTableWithClause(tmpTableName, items, contentValues, updateClauses.get(tableName).getClause(), updateClauses.get(tableName).getWhereArgs());
                                                                }
                                                                counts.put(tmpTableName, items.length());
                                                            }
                                                        }
                                                    }
                                                    
                                                    DatabaseHelper.setTransactionSuccessful();
                                                    
                                                    AppLog.Dev.logWithTag("FRD_PARSE", "Automatically stored " + items.length() + " items in the '" + tableName + "' table");
                                                }
                                                finally {
                                                    DatabaseHelper.endTransaction();
                                                }
                                            }
                                            else {
                                                AppLog.Dev.logWithTag("FRD_PARSE", "Unable to parse " + tableName);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else if (data instanceof JSONArray) {
                                JSONArray dataJSON = (JSONArray)data;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Marker string that handleResult compares against to take the
                // internet-not-available path.
                result = "RESPONSE_INTERNET_NOT_AVAILABLE";
            }
            return result;
        }
        
        /**
         * Success rules, checked in this order: a status key must equal "200"; otherwise an
         * httpstatus key may be "200" or "304"; otherwise the mere presence of results counts as
         * success. No matching key, a null object or a read error gives false. handleResult
         * repeats these rules inline because it also needs the 304 flag.
         */
        protected boolean isResponseOk(JSONObject json) {
            boolean status = false;
            if (json == null) {
                return false;
            }
            try {
                if (json.has("status")) {
                    status = json.getString("status").equals("200");
                }
                else if (json.has("httpstatus")) {
                    status = json.getString("httpstatus").equals("200") || json.getString("httpstatus").equals("304");
                }
                else if (json.has("results")) {
                    status = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }
        
        /**
         * Runs on the main thread after the fetch, or directly in runSync. Every path that reaches
         * the end calls onEnd once when a callback is set, including after a caught exception.
         * Only the onValidate veto returns early, and that path calls onEnd itself.
         */
        protected void handleResult(String result) {
            // Dismissed first so the dialog closes even when onValidate vetoes the reply.
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            
            if (callback != null && !callback.onValidate(result)) {
                callback.onEnd();
                return;
            }
            
            // This branch and the others report errors through notifyError only when a callback is
            // set, so without a callback no alert appears either.
            if (StringUtils.isBlank(result)) {
                if (callback != null) {
                    notifyError(Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection"));
                }
            }
            else if ("RESPONSE_INTERNET_NOT_AVAILABLE".equals(result)) {
                if (callback != null) {
                    String error = Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
                    if (callback.onInternetNotAvailable(error)) {
                        notifyError(error);
                    }
                }
                else {
                    AppLog.Dev.logWithTag("RequestBuilder", "Internet not available");
                }
            }
            else {
                try {
                    JSONObject json = new JSONObject(result);
                    
                    // Handle the response
                    boolean status = false;
                    boolean noContentChange = false;
                    
                    if (json.has("status")) {
                        status = json.getString("status").equals("200");
                    }
                    else if (json.has("httpstatus")) {
                        status = json.getString("httpstatus").equals("200") || json.getString("httpstatus").equals("304");
                        // Example: {"httpstatus":"304"} sets both status and noContentChange, so
                        // only onNoContentChange is called and any data is ignored.
                        noContentChange = json.getString("httpstatus").equals("304");
                    }
                    else if (json.has("results")) {
                        status = true;
                    }
                    
                    if (status) {
                        Object data = null;
                        
                        if (json.has("data")) {
                            data = json.get("data");
                        }
                        else if (json.has("results")) {
                            JSONObject results = json.getJSONObject("results");
                            if (results.has("data")) {
                                data = results.getJSONArray("data");
                            }
                        }
                        if (noContentChange) {
                            // Content hasn't changed, only notify the callback
                            if (callback != null) {
                                callback.onNoContentChange();
                            }
                        }
                        else {
                            // Exactly one data hook runs per successful, changed reply. The type
                            // of data decides which: object, array, or otherwise its string form.
                            if (data instanceof JSONObject) {
                                JSONObject dataJSON = (JSONObject)data;
                                if (callback != null) {
                                    callback.onJsonObject(dataJSON);
                                }
                            }
                            else if (data instanceof JSONArray) {
                                JSONArray dataJSON = (JSONArray)data;
                                if (callback != null) {
                                    callback.onJsonArray(dataJSON);
                                }
                            }
                            else {
                                if (callback != null) {
                                    callback.onString(data.toString());
                                }
                            }
                        }
                    }
                    else {
                        // On a failed reply, login settings nested at data.checklogin.settings are
                        // still saved under "usermodulesettings" before the error is reported.
                        if (json.has("data")) {
                            Object data = json.get("data");
                            
                            if (data instanceof JSONObject) {
                                JSONObject dataJSON = (JSONObject)data;
                                if (dataJSON.has("checklogin")) {
                                    JSONObject checkLogin = dataJSON.getJSONObject("checklogin");
                                    if (checkLogin.has("settings")) {
                                        AppLog.Dev.logWithTag("FRD_USERMODULE", "Saved settings after incorrect login");
                                        AttendeeParser.storeObject("usermodulesettings", checkLogin.getJSONObject("settings"));
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            // The reply's error key supplies the message. If that key is missing,
                            // getString throws and the catch below reports the generic "something
                            // wrong" text instead.
                            notifyError(json.getString("error"));
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    
                    if (callback != null) {
                        notifyError(Localization.translateDeprecated(context, "general_alert_message_something_wrong"));
                    }
                }
            }
            if (callback != null) {
                callback.onEnd();
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
            
            if (callback != null) {
                callback.onStart();
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            handleResult(result);
        }
        
        @Override
		protected String doInBackground(Void... params) {
            return performRequest();
        }
    }
    
    private ProgressDialog            progressDialog;
    protected Context                 context;
    /**
     * Keys are unique, so adding the same name twice keeps the last value.
     */
    protected HashMap<String, String> params;
    protected HashMap<String, Integer>                 counts;
    protected HashMap<String, String>                  fieldMappings;
    /**
     * Per-table extra column values, passed as a whole map to the parser for every stored table.
     */
    protected HashMap<String, ContentValues>           contentValues;
    /**
     * Keyed by the resolved table name, not the reply key.
     */
    protected HashMap<String, UpdateClause>           updateClauses;
    protected String                  url;
    protected RequestAsyncTask        asyncTask;
    protected boolean                 parseJson     = false;
    protected boolean                 storeTmpTables = false;
    /**
     * Read only by notifyError. Turning it off hides the alert, but onError is still called.
     */
    protected boolean                 showErrors    = true;
    protected boolean                 useCache      = true;
    
    public RequestBuilder(Context context, String url) {
        this(context, url, RequestMethod.POST);
    }
    
    public RequestBuilder(Context context, String url, RequestMethod method) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = new HashMap<String, String>();
        this.counts = new HashMap<String, Integer>();
        this.fieldMappings = new HashMap<String, String>();
        this.contentValues = new HashMap<String, ContentValues>();
        this.updateClauses = new HashMap<String, RequestBuilder.UpdateClause>();
        // Created last so the task's no-argument constructor sees the url assigned above.
        this.asyncTask = new RequestAsyncTask();
    }
    
    public RequestBuilder addParam(String name, String value) {
        this.params.put(name, value);
        return this;
    }
    
    /**
     * Each pair goes through addParam, so a later pair with the same name replaces an earlier one.
     */
    public RequestBuilder addParams(List<BasicNameValuePair> params) {
        for (BasicNameValuePair param : params) {
            this.addParam(param.getName(), param.getValue());
        }
        return this;
    }
    
    public RequestBuilder addFieldMapping(String from, String to) {
        this.fieldMappings.put(from, to);
        return this;
    }
    
    /**
     * Merges into the table's existing ContentValues. addContentValue("session","event_id","5")
     * followed by addContentValue("session","lang","en") leaves one set with both keys. A table
     * mapped to null gets a fresh set.
     */
    public RequestBuilder addContentValue(String table, String key, String value) {
        final ContentValues cValues;
        if (this.contentValues.containsKey(table)) {
            ContentValues existingValues = this.contentValues.get(table);
            if (existingValues == null) {
                existingValues = new ContentValues();
            }
            cValues = existingValues;
        }
        else {
            cValues = new ContentValues();
        }
        cValues.put(key, value);
        this.contentValues.put(table, cValues);
        
        return this;
    }
    
    /**
     * A second clause for the same table replaces the first.
     */
    public RequestBuilder addUpdateClause(String table, String clause, String[] args) {
        this.updateClauses.put(table, new UpdateClause(clause, args));
        return this;
    }
    
    public RequestBuilder disableCache() {
        this.useCache = false;
        return this;
    }
    
    /**
     * Passing null clears the callback; every hook call in the task checks for null.
     */
    public RequestBuilder setCallback(RequestCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            this.callback.setRequest(this);
        }
        return this;
    }
    
    public RequestBuilder setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }
    
    /**
     * Uses the task built in the constructor. AsyncTask lets each instance execute only once, so
     * this path can start a given builder a single time.
     */
    public void executeTask() {
        this.asyncTask.execute();
    }
    
    /**
     * Builds a new task on each call and runs it on the shared thread pool rather than the default
     * serial executor, so it can overlap other tasks.
     */
    public void executeParallel() {
    	RequestAsyncTask asyncTask = new RequestAsyncTask();
    	asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Runs the fetch and its handling one after the other on the calling thread with the builder's
     * own task. onPreExecute is skipped, so onStart is not called and the progress dialog is only
     * dismissed, never shown.
     */
    public void runSync() {
        String response = this.asyncTask.performRequest();
        this.asyncTask.handleResult(response);
    }
    
    /**
     * Builds a fresh list on each call. Entries with a null name or value are left out, and the
     * order follows HashMap iteration, not insertion order.
     */
    public List<NameValuePair> getParamList() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : this.params.entrySet()) {
            if (param != null) {
                Object key = param.getKey();
                Object value = param.getValue();
                if (key != null && value != null) {
                    params.add(new BasicNameValuePair(key.toString(), value.toString()));
                }
            }
        }
        return params;
    }
    
    public RequestBuilder disableErrorMessages() {
        this.showErrors = false;
        return this;
    }
    
    /**
     * Shows the alert only while showErrors is on; the callback's onError is called either way.
     */
    protected void notifyError(String error) {
        if (showErrors) {
            AlertDialogs.showAlert(context, false, "", error);
        }
        if (callback != null) {
            callback.onError(error);
        }
    }
    
    /**
     * Returns the live map, not a copy, so it reflects counts as parsing adds them.
     */
    public Map<String, Integer> getCounts() {
        return counts;
    }
    
    /**
     * Holds a where clause and its arguments for one table. When present, the parser receives them
     * through parseIntoTableWithClause instead of parseIntoTable.
     */
    public final static class UpdateClause {
        private String   clause;
        private String[] whereArgs;
        
        public UpdateClause(String clause, String[] whereArgs) {
            super();
            this.clause = clause;
            this.whereArgs = whereArgs;
        }
        
        public String getClause() {
            return clause;
        }
        
        public String[] getWhereArgs() {
            return whereArgs;
        }
    }
    
    /**
     * Adds functionality to parse the response automatically when the response reports success. If the
     * results contain a JSON object it will try to parse each JSON array as a database table (with
     * the same name or its singular).
     */
    public RequestBuilder enableParsing() {
        this.parseJson = true;
        return this;
    }
    
    /**
     * Stores the contents in tmp_tables which match a predefined list in the {@link Tables} class
     */
    public RequestBuilder enableTmpTables() {
        this.storeTmpTables = true;
        return this;
    }
}
