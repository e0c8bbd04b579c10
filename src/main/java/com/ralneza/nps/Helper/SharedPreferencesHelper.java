/*
 * Keeps the NPS survey scheduler's settings and state in one private SharedPreferences file,
 * through a process-wide singleton that getInstance or getSharePreference creates on first use.
 * Each scalar value has its own fixed key, and getters return defaults from Constants or app
 * resources when the key is absent. Most writers use commit, so the value is on disk when the call
 * returns; setScheduleHistory uses apply instead. String lists (cached form data and retry timers)
 * go through TinyDB: setters read the list, skip duplicates and write the whole list back. Form
 * configuration is stored as one JSON string and parsed into FormData objects on every read.
 */
package com.ralneza.nps.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralneza.nps.R;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.data.FormData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper for share preference.
 */
public class SharedPreferencesHelper {
    /**
     * Log tag shared by every log call in this class, built from the common prefix plus the class
     * name.
     */
    private final String TAG = Constants.TAG_PREFIX + SharedPreferencesHelper.class.getSimpleName();

    /**
     * Singleton shared by both static factories; once created it is never replaced, so every
     * caller works on the same preferences and context.
     */
    private static SharedPreferencesHelper helper;
    /**
     * Set only by the static factories. Getters with resource defaults, the TinyDB-backed list
     * methods and the file-path methods dereference it.
     */
    private Context mContext;
    private SharedPreferences mSharePreference;
    /**
     * Name of the preferences file. getSharedPreferenceContent also uses it to find the backing
     * XML, so renaming it points every key at a new, empty file.
     */
    private String shareKey="SharedKey";
    private String NPS_LAUNCH_PHASE_KEY = "NPS_LAUNCH_PHASE_KEY";
    private String NPS_INIT_LAUNCH_PHASE_KEY = "NPS_INIT_LAUNCH_PHASE_KEY";
    private String NPS_CURRENT_LAUNCH_PHASE_KEY = "NPS_CURRENT_LAUNCH_PHASE_KEY";
    private String NPS_NEXT_SCHEDULE_TIME_KEY = "NPS_NEXT_SCHEDULE_TIME_KEY";
    private String NPS_CURRENT_INIT_LAUNCH_PHASE_KEY = "NPS_CURRENT_INIT_LAUNCH_PHASE_KEY";
    private String NPS_LAUNCH_PHASE_UNIT_KEY = "NPS_LAUNCH_PHASE_UNIT_KEY";
    private String NPS_FORM_CACHE_DATA_KEY = "NPS_FORM_CACHE_DATA_KEY";
    private String NPS_FORMS_INFO_KEY = "NPS_FORMS_INFO_KEY";
    private String NPS_MAX_FAIL_RETRY_KEY = "NPS_MAX_FAIL_RETRY_KEY";
    private String NPS_FAIL_RETRY_INTERVAL_KEY = "NPS_FAIL_RETRY_INTERVAL_KEY";
    private String NPS_DONT_SHOW_AGAIN_KEY = "NPS_DONT_SHOW_AGAIN_KEY";
    private String NPS_FORM_CACHE_FORM_ID_KEY = "NPS_FORM_CACHE_FORM_ID_KEY";
    private String NPS_FORM_CACHE_FORM_TOKEN_KEY = "NPS_FORM_CACHE_FORM_TOKEN_KEY";
    private String NPS_DONT_SHOW_AGAIN_WIFI_NOTIFY_KEY = "NPS_DONT_SHOW_AGAIN_WIFI_NOTIFY_KEY";
    private String FIRST_BOOT_DATE_KEY = "FIRST_BOOT_DATE_KEY";
    private String NPS_FORM_RETRY_TIMERS_KEY = "NPS_FORM_RETRY_TIMERS_KEY";
    private String SEND_RESULT_KEY = "SEND_RESULT";


    private String KEY_ELAPSED_TIME_COMPUTED = "ElapsedTimeCompute";
    private String KEY_ELAPSED_TIME = "ElapsedTime";
    private String KEY_LAST_UPDATE_TIME = "LastUpdateTime";
    private String KEY_SCHEDULE_HISTORY = "Schedule_History";
    private String KEY_ALLOW_LOG_LEVEL = "ALLOW_LOG_LEVEL";
    private String KEY_CONFIG_MODIFIED = "Config_Modified";

    private String FIH_SEND_RESULT_KEY = "FIH_SEND_RESULT";
    private String FIH_NPS_FORM_CACHE_DATA_KEY = "FIH_NPS_FORM_CACHE_DATA_KEY";

    public SharedPreferencesHelper(Context context) {
        // mContext is not set here, so methods that read resources or use TinyDB need an instance
        // from getInstance or getSharePreference.
        mSharePreference = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
    }
    /**
     * Only the first context passed in is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        if (helper == null) {
            helper = new SharedPreferencesHelper(context);
            helper.mContext = context;
        }
        return helper;
    }
    /**
     * Shares the singleton with getInstance, so whichever factory runs first decides the stored
     * context.
     */
    public static SharedPreferences getSharePreference(Context context) {
        if (helper == null) {
            helper = new SharedPreferencesHelper(context);
            helper.mContext = context;
        }
        return helper.mSharePreference;
    }



    public int getAllowLogLevel() {
        // With no stored value, the allowed log level defaults to Log.DEBUG.
        return mSharePreference.getInt(KEY_ALLOW_LOG_LEVEL, Log.DEBUG);
    }

    public long getElapsedTime() {
        return  mSharePreference.getLong(KEY_ELAPSED_TIME, 0L);
    }

    public long getElapsedTimeComputed() {
        return  mSharePreference.getLong(KEY_ELAPSED_TIME_COMPUTED, 0L);
    }

    public String getFirstBootDate() {
        return DateHelper.covertMsToString(getFirstBootDateMS());
    }

    public long getFirstBootDateMS() {
        return mSharePreference.getLong(FIRST_BOOT_DATE_KEY, 0);
    }

    public boolean getIsConfigModified() {
        return mSharePreference.getBoolean(KEY_CONFIG_MODIFIED, false);
    }

    public long getLastUpdateTime() {
        // With no stored value, the current time at the moment of the call is returned, so the
        // result changes between calls until a value is written.
        return  mSharePreference.getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
    }

    public int getNPSCurrentInitLaunchPhase() {
        return mSharePreference.getInt(NPS_CURRENT_INIT_LAUNCH_PHASE_KEY, 0);
    }
    public int getNPSCurrentLaunchPhase(){
        return mSharePreference.getInt(NPS_CURRENT_LAUNCH_PHASE_KEY, 0);
    }
    public boolean getNPSDontShowAgain() {
        return mSharePreference.getBoolean(NPS_DONT_SHOW_AGAIN_KEY, false);
    }

    public boolean getNPSDontShowAgainDataNotify() {
        return mSharePreference.getBoolean(NPS_DONT_SHOW_AGAIN_WIFI_NOTIFY_KEY, false);
    }

    public long getNPSFailRetryInterval() {
        // The resource default is scaled by Constants.HOUR_MS, so the resource is read as a count
        // of hours. A stored value comes back as written, with no scaling.
        long value = mContext.getResources().getInteger(R.integer.NPS_DEFAULT_FAIL_RETRY_INTERVAL);
        return mSharePreference.getLong(NPS_FAIL_RETRY_INTERVAL_KEY, value * Constants.HOUR_MS);
    }

    public ArrayList<String> getNPSFormCacheData() {
        TinyDB tinydb = new TinyDB(mContext);
        // The list comes from TinyDB under its own key, not from mSharePreference directly.
        ArrayList<String> arr = tinydb.getListString(NPS_FORM_CACHE_DATA_KEY);
        Log.d(TAG, "getNPSFormCacheData: after :"+arr.size()+","+arr);
        return arr;
    }

    public String getNPSFormCacheFormID(){
        return mSharePreference.getString(NPS_FORM_CACHE_FORM_ID_KEY, "");
    }
    public String getNPSFormCacheFormToken(){
        return mSharePreference.getString(NPS_FORM_CACHE_FORM_TOKEN_KEY, "");
    }
    public ArrayList<FormData> getNPSFormsInfo() {
        // With no stored value the empty default cannot be parsed as a JSONObject, so the
        // JSONException path returns an empty list.
        String jobj = mSharePreference.getString(NPS_FORMS_INFO_KEY, "");
        ArrayList<FormData> results = new ArrayList<>();
        Log.d(TAG, "getNPSFormsInfo:"+jobj);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jobj);
            // Expected shape: an object whose SubmitDeviceInfoURL is copied into every entry and
            // whose FormData array holds objects with URL, FormID and Token.
            String submitDeviceInfoURL = jsonObject.get("SubmitDeviceInfoURL").toString();
            JSONArray jaryData = new JSONArray(jsonObject.get("FormData").toString());
            Log.d(TAG, "GET_NPS_FORM arr:" + jsonObject.get("FormData"));
            for (int i = 0; i < jaryData.length(); i++) {
                JSONObject object = new JSONObject(jaryData.get(i).toString());
                String url = (String) object.get("URL");
                String formID = (String) object.get("FormID");
                String token = (String) object.get("Token");
                FormData formData = new FormData();
                formData.url = url;
                formData.formID = formID;
                formData.token = token;
                formData.submitDeviceInfoURL = submitDeviceInfoURL;
                Log.d(TAG, "[" + i + "] URL:" + url + ", formID:" + formID + ", token:" + token);
                results.add(formData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }
    public FormData getNPSFormsInfoIn(int index) {
        List<FormData> datas = getNPSFormsInfo();
        // Any index at or past the list size, including every index on an empty list, logs an
        // error and returns null, so callers must check for null.
        if (datas.size() > 0 && index < datas.size()) {
            return datas.get(index);
        }
        else{
            Log.e(TAG, "getNPSFormsInfoIn index out of bound." );
            return null;
        }
    }


    public String getNPSInitLaunchPhase() {
        // Stored phases take precedence; the string resource is used only while the key is absent
        // or after removeNPSInitLaunchPhase.
        String value = mContext.getResources().getString(R.string.NPS_DEFAULT_INIT_LAUNCH_PHASE); //Set the default value from strings
        value = mSharePreference.getString(NPS_INIT_LAUNCH_PHASE_KEY, value);
        return value;
    }

    public int getNPSInitLaunchPhaseCount() {
        String phases = getNPSInitLaunchPhase();
        // "3,7" splits into 2 phases. An empty string still splits into one empty element, so it
        // counts as 1.
        String splitStr[] = phases.split(",");
        return splitStr.length;
    }


    public int getNPSInitLaunchPhaseIn(int index) {
        String phases = getNPSInitLaunchPhase();
        String splitStr[] = phases.split(",");
        // Entries are trimmed before parsing, so with "3, 7" index 1 gives 7. Index 2 fails the
        // bound check and returns 0.
        if (splitStr.length > 0 && index < splitStr.length) {
            Log.d(TAG, "getNPSInitLaunchPhaseIn:"+Integer.parseInt(splitStr[index].trim()));
            return Integer.parseInt(splitStr[index].trim());
        }
        return 0;
    }



    public String getNPSLaunchPhase() {
        // Same default scheme as getNPSInitLaunchPhase, using the launch-phase key and its own
        // string resource.
        String value = mContext.getResources().getString(R.string.NPS_DEFAULT_LAUNCH_PHASE); //Set the default value from strings
        value = mSharePreference.getString(NPS_LAUNCH_PHASE_KEY, value);
        return value;
    }

    public int getNPSLaunchPhaseCount() {
        String phases = getNPSLaunchPhase();
        String splitStr[] = phases.split(",");
        return splitStr.length;
    }



    public int getNPSLaunchPhaseIn(int index) {
        String phases = getNPSLaunchPhase();
        String splitStr[] = phases.split(",");
        // Same parsing as getNPSLaunchPhaseIn's init counterpart: trimmed entry at the index, or 0
        // when the index is past the end.
        if (splitStr.length > 0 && index < splitStr.length) {
            Log.d(TAG, "getNPSLaunchPhaseIn:"+Integer.parseInt(splitStr[index].trim()));
            return Integer.parseInt(splitStr[index].trim());
        }
        return 0;
    }
    public long getNPSLaunchPhaseUnit() {
        // Defaults to one day, so launch-phase numbers are counted in days unless a different unit
        // is stored.
        return mSharePreference.getLong(NPS_LAUNCH_PHASE_UNIT_KEY, Constants.DAY_MS);
    }

    public long getNPSMaxFailRetry() {
        // Like the fail-retry interval, the resource default is multiplied by Constants.HOUR_MS,
        // and a stored value is returned unchanged.
        long value =  mContext.getResources().getInteger(R.integer.NPS_DEFAULT_MAX_RETRY);
        return mSharePreference.getLong(NPS_MAX_FAIL_RETRY_KEY, value * Constants.HOUR_MS);
    }

    public long getNPSNextScheduleTime() {
        return mSharePreference.getLong(NPS_NEXT_SCHEDULE_TIME_KEY, 0);
    }

    public ArrayList<String> getNPSRetryTimers() {
        TinyDB tinydb = new TinyDB(mContext);
        ArrayList<String> arr = tinydb.getListString(NPS_FORM_RETRY_TIMERS_KEY);
        return arr;
    }

    public String getNpsContentFormPath(){
        // Fixed location under the app's internal files directory; nothing here checks that the
        // file exists.
        return  mContext.getFilesDir().getAbsolutePath() +"/NpsForm/index.html";
    }

    public String getScheduleHistory() {
        return mSharePreference.getString(KEY_SCHEDULE_HISTORY, "");
    }
    public String getSendResult() {
        return mSharePreference.getString(SEND_RESULT_KEY, "");

    }
    public String getSharedPreferenceContent(){
        // Reads the XML file Android keeps for this preferences file, which sits under the app
        // data directory in shared_prefs and is named after shareKey.
        return FileHelper.getStringFromFile(mContext.getApplicationInfo().dataDir + "/shared_prefs/"+shareKey+".xml");
    }
    public void removeFirstBootDate() {
        mSharePreference.edit().remove(FIRST_BOOT_DATE_KEY).commit();
    }
    public void removeNPSCurrentInitLaunchPhase() {
        mSharePreference.edit().remove(NPS_CURRENT_INIT_LAUNCH_PHASE_KEY).commit();
    }

    public void removeNPSCurrentLaunchPhase() {
        mSharePreference.edit().remove(NPS_CURRENT_LAUNCH_PHASE_KEY).commit();
    }

    public void removeNPSDontShowAgain() {
        mSharePreference.edit().remove(NPS_DONT_SHOW_AGAIN_KEY).commit();
    }

    public void removeNPSDontShowAgainDataNotify() {
        mSharePreference.edit().remove(NPS_DONT_SHOW_AGAIN_WIFI_NOTIFY_KEY).commit();
    }
    public void removeNPSFailRetryInterval() {
        mSharePreference.edit().remove(NPS_FAIL_RETRY_INTERVAL_KEY).commit();
    }

    public void removeNPSFormCacheData() {
        TinyDB tinydb = new TinyDB(mContext);
        // Clears the list by writing an empty list under the key rather than removing the key, so
        // later reads return an empty list.
        tinydb.putListString(NPS_FORM_CACHE_DATA_KEY, new ArrayList<String>());
        Log.d(TAG, "removeNPSFormCacheData: after :"+getNPSFormCacheData().size()+","+getNPSFormCacheData());
    }

    public void removeNPSFormCacheFormID(){
        mSharePreference.edit().remove(NPS_FORM_CACHE_FORM_ID_KEY).commit();
    }

    public void removeNPSFormCacheFormToken(){
        mSharePreference.edit().remove(NPS_FORM_CACHE_FORM_TOKEN_KEY).commit();
    }
    public void removeNPSFormsInfo() {
        mSharePreference.edit().remove(NPS_FORMS_INFO_KEY).commit();
    }

    public void removeNPSInitLaunchPhase() {
        mSharePreference.edit().remove(NPS_INIT_LAUNCH_PHASE_KEY).commit();
    }


    public void removeNPSLaunchPhase() {
        mSharePreference.edit().remove(NPS_LAUNCH_PHASE_KEY).commit();
    }
    public void removeNPSLaunchPhaseUnit() {
        mSharePreference.edit().remove(NPS_LAUNCH_PHASE_UNIT_KEY).commit();
    }

    public void removeNPSMaxFailRetry() {
        mSharePreference.edit().remove(NPS_MAX_FAIL_RETRY_KEY).commit();
    }
    public void removeNPSNextScheduleTime() {
        mSharePreference.edit().remove(NPS_NEXT_SCHEDULE_TIME_KEY).commit();
    }
    public void removeNPSRetryTimers() {
        TinyDB tinydb = new TinyDB(mContext);
        tinydb.putListString(NPS_FORM_RETRY_TIMERS_KEY, new ArrayList<String>());
        ArrayList<String> arr = getNPSRetryTimers();
        Log.d(TAG, "removeNPSRetryTimers: after :"+arr.size()+","+arr);
    }
    public void removeNPSRetryTimers(String data) {
        TinyDB tinydb = new TinyDB(mContext);
        // Works on a copy read from TinyDB; nothing changes in storage until putListString writes
        // the edited list back.
        ArrayList<String> arr = getNPSRetryTimers();

        if (arr.size() > 0) {
            for (String d : arr) {
                if (d.equals(data)) {
                    // Only the first equal entry is removed. The break ends the for-each right
                    // after the removal, since continuing to iterate a list changed this way would
                    // throw ConcurrentModificationException.
                    arr.remove(d);
                    break;
                }
            }
            // Skipped when the list is empty, so an empty list is never rewritten.
            tinydb.putListString(NPS_FORM_RETRY_TIMERS_KEY, arr);
        }
        Log.d(TAG, "removeNPSRetryTimers: after :"+arr.size()+","+arr);
    }
    public void setAllowLogLevel(int val) {
        mSharePreference.edit().putInt(KEY_ALLOW_LOG_LEVEL, val).commit();
        Log.d(TAG, "AllowLogLevel:" + val);

    }
    public void setElapsedTime(long val) {
        mSharePreference.edit().putLong(KEY_ELAPSED_TIME, val).commit();
        Log.d(TAG, "setElapsedTime:" + val);

    }
    public void setElapsedTimeComputed(long val) {
        mSharePreference.edit().putLong(KEY_ELAPSED_TIME_COMPUTED, val).commit();
        Log.d(TAG, "setElapsedTimeComputed:" + val);

    }
    public void setFirstBootDateMS(long value) {
        mSharePreference.edit().putLong(FIRST_BOOT_DATE_KEY, value).commit();
    }
    public void setIsConfigModified(boolean val) {
        mSharePreference.edit().putBoolean(KEY_CONFIG_MODIFIED, val).commit();
        Log.d(TAG, "IsConfigModified:" + val);

    }

    public void setLastUpdateTime(long val) {
        mSharePreference.edit().putLong(KEY_LAST_UPDATE_TIME, val).commit();
        Log.d(TAG, "setLastUpdateTime:" + val + ", "+ DateHelper.covertMsToString(val));

    }
    public void setNPSCurrentInitLaunchPhase(int value) {
        mSharePreference.edit().putInt(NPS_CURRENT_INIT_LAUNCH_PHASE_KEY, value).commit();
    }

    public void setNPSCurrentLaunchPhase(int value) {
        mSharePreference.edit().putInt(NPS_CURRENT_LAUNCH_PHASE_KEY, value).commit();
    }

    public void setNPSDontShowAgain(boolean value) {
        mSharePreference.edit().putBoolean(NPS_DONT_SHOW_AGAIN_KEY, value).commit();
    }

    public void setNPSDontShowAgainDataNotify(boolean value){
        Log.d(TAG, "setNPSDontShowAgainDataNotify:"+value);
        mSharePreference.edit().putBoolean(NPS_DONT_SHOW_AGAIN_WIFI_NOTIFY_KEY, value).commit();
    }
    public void setNPSFailRetryInterval(long value) {
        mSharePreference.edit().putLong(NPS_FAIL_RETRY_INTERVAL_KEY, value).commit();
    }
    public void setNPSFormCacheData(String data) {
        TinyDB tinydb = new TinyDB(mContext);
        ArrayList<String> arr = getNPSFormCacheData();
        boolean isChecked = false;
        for(String d:arr){
            // This is a substring match, not equality. A cached "abc123" makes a new "abc" count
            // as a duplicate, so "abc" is not added.
            if(d.contains(data)){
                isChecked = true;
                Log.d(TAG, "setNPSFormCacheData: duplicate data :"+data);
                break;
            }
        }
        if (!isChecked) {
            arr.add(data);
        }
        // The list is written back even when nothing was added, which leaves stored content
        // unchanged in that case.
        tinydb.putListString(NPS_FORM_CACHE_DATA_KEY, arr);
        Log.d(TAG, "setNPSFormCacheData: after :"+getNPSFormCacheData().size()+","+getNPSFormCacheData());

    }

    public void setNPSFormCacheFormID(String data) {
        mSharePreference.edit().putString(NPS_FORM_CACHE_FORM_ID_KEY, data).commit();
    }

    public void setNPSFormCacheFormToken(String data) {
        mSharePreference.edit().putString(NPS_FORM_CACHE_FORM_TOKEN_KEY, data).commit();
    }
    /**
     * Stored as raw text without validation; getNPSFormsInfo parses it on each read, so malformed
     * JSON surfaces there as an empty or partial list.
     */
    public void setNPSFormsInfo(String value){
        mSharePreference.edit().putString(NPS_FORMS_INFO_KEY, value).commit();
    }
    /**
     * phases is separated by comma (Ex: 3,7)
     * @param phases
     */
    public void setNPSInitLaunchPhase(String phases) {
        mSharePreference.edit().putString(NPS_INIT_LAUNCH_PHASE_KEY, phases).commit();
    }
    public void setNPSLaunchPhase(String phases) {
        mSharePreference.edit().putString(NPS_LAUNCH_PHASE_KEY, phases).commit();
    }

    /**
     * @param unit (Ex: 86400000=24hours)
     */
    public void setNPSLaunchPhaseUnit(long unit) {
        mSharePreference.edit().putLong(NPS_LAUNCH_PHASE_UNIT_KEY, unit).commit();
    }

    public void setNPSMaxFailRetry(long value) {
        mSharePreference.edit().putLong(NPS_MAX_FAIL_RETRY_KEY, value).commit();
    }
    public void setNPSNextScheduleTime(long value) {
        mSharePreference.edit().putLong(NPS_NEXT_SCHEDULE_TIME_KEY, value).commit();
    }
    public void setNPSRetryTimers(String data) {
        TinyDB tinydb = new TinyDB(mContext);
        ArrayList<String> arr = getNPSRetryTimers();
        boolean isChecked = false;
        for(String d:arr){
            // Unlike setNPSFormCacheData, duplicates here are found by exact equality, so "abc"
            // and "abc123" can both be stored.
            if(d.equals(data)){
                isChecked = true;
                Log.d(TAG, "setNPSRetryTimers: duplicate data :"+data);
                break;
            }
        }
        if (!isChecked) {
            arr.add(data);
        }
        tinydb.putListString(NPS_FORM_RETRY_TIMERS_KEY, arr);
        arr = getNPSRetryTimers();
        Log.d(TAG, "setNPSRetryTimers: after :"+arr.size()+","+arr);
    }
    public void setScheduleHistory(String history) {
        String old = getScheduleHistory();
        // Caps growth: once the stored history is over 1500 characters it is dropped before the
        // new entry is appended.
        if (old.length() > 1500) {
            old = "";
            android.util.Log.w(TAG, "setScheduleHistory : reached max size clear");
        }
        // Each entry is followed by a comma. With stored "a," and history "b", the new value is
        // "a,b,".
        String newStr = old + history + ",";
        // apply writes asynchronously, unlike the commit calls elsewhere, so the new value is
        // visible in memory at once but may not be on disk yet.
        mSharePreference.edit().putString(KEY_SCHEDULE_HISTORY, newStr).apply();
        Log.d(TAG, "setSentHistory:" + newStr);

    }

    /**
     * Each call also writes a new key built from the current time, so results accumulate as
     * separate entries, and a call with the same timestamp overwrites the earlier one.
     * SEND_RESULT_KEY holds the latest, which getSendResult reads.
     */
    public void setSendResult(String value) {
        // The key is a fixed prefix plus DateHelper's current-time string, so results within one
        // time string share a key.
        String key = "hd "+DateHelper.getCurrentTimeStandard();

        // Both keys go in one editor and one commit, so the timestamped entry and SEND_RESULT_KEY
        // are written together.
        mSharePreference.edit().putString(key, value).putString(SEND_RESULT_KEY, value).commit();
    }
    public void setShutDownAction() {
        long currentTime = System.currentTimeMillis();
        // Resets the computed elapsed time and stamps the last update with the same currentTime,
        // so both values describe one moment.
        setElapsedTimeComputed(0L);
        setLastUpdateTime(currentTime);
    }
    public void setStartAction() {
        long currentTime = System.currentTimeMillis();
        // Same two writes as setShutDownAction: the computed elapsed time goes back to 0 and the
        // last update time becomes now.
        setElapsedTimeComputed(0L);
        setLastUpdateTime(currentTime);

    }

}
