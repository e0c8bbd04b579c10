/*
 * Builds a rating submission as JSON from device details and stored preferences, or takes a cached
 * one, and sends it with Volley as an XML request. The XML reply is parsed into an
 * HttpCommand.CallbackData and passed to an HttpAPIInterface, as success unless the status reads
 * "ERROR". getServerUrl joins a base URL, picked by a stored flag, with an API path. The public
 * httpAPIInterface field is a handler that reacts per request type: it stores form data, turns
 * config entries into scheduling preferences, and caches failed submissions and arms retry timers.
 * The two-argument submitMessage resends a cached object and writes it back to the cache if that
 * fails.
 */
package com.ralneza.nps.WebAPI;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.DateHelper;
import com.ralneza.nps.Helper.JsonHelper;
import com.ralneza.nps.Helper.Sha1Helper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Helper.Utils;
import com.ralneza.nps.InfoCollector.InfoCollector;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.NpsApplication;
import com.ralneza.nps.R;
import com.ralneza.nps.Util.AndroidContext;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Log.Log;
import com.ralneza.nps.Util.Util;
import com.ralneza.nps.dto.PhoneInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpApiManager {

    public static String            TAG = Constants.TAG_PREFIX + HttpApiManager.class.getSimpleName();
    public static HttpApiManager httpApiManager;


    private String NPS_PROJECT_ID_KEY = "projectId";
    private String NPS_SOURCE_ID_KEY = "sourceId";
    public static String NPS_COMMENT_KEY = "feedback";
    public static String NPS_SCORE_KEY = "score";
    public static String NPS_IMEI_KEY = "imei";
    public static String NPS_SW_KEY = "sw";
    public static String NPS_SURVEY_LANGUAGE_KEY = "surveyLanguage";
    public static String NPS_MNC_KEY = "operator";
    public static String NPS_LOCAL_KEY = "locale";
    public static String NPS_COUNTRY_KEY = "country";
    public static String NPS_DEVICE_KEY = "device";
    public static String NPS_VERSION_KEY = "version";
    public static String NPS_SOURCE_KEY = "source";
    public static String NPS_GENERIC_PARA_KEY = "genericParameterName";
    public static String NPS_GENERIC_PARA_VALUE = "genericParameterValue";
    public static String NPS_GENERIC_PARA_2_KEY = "genericParameter2Name";
    public static String NPS_GENERIC_PARA_2_VALUE = "genericParameter2Value";
    public static String NPS_DATE_ENTERED_KEY = "dateEntered";
    public static String NPS_FIRST_BOOT_KEY = "firstBoot";

    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * Written unchanged into every newly built submission under projectId and sourceId.
     */
    private String NPS_PROJECT_ID = "YOUR_NPS_PROJECT_ID";
    private String NPS_SOURCE_ID = "YOUR_NPS_SOURCE_ID";


    /**
     * Values of the "Key" field of GET_CONFIG entries that onSuccess acts on; entries with any
     * other key are skipped.
     */
    public static String LAUNCH_PHASE_UNIT_KEY = "LaunchPhaseUnit";
    public static String LAUNCH_PHASE_KEY = "LaunchPhase";
    public static String INIT_LAUNCH_PHASE_KEY = "InitLaunchPhase";
    public static String FAIL_RETRY_KEY = "FailRetry";


    /**
     * Only stores the context; the request queue is created on the first submitMessage call.
     */
    public HttpApiManager(Context context) {
        mContext = context;

    }

    /**
     * Lazily created and not synchronized; the context of the first caller is kept and any later
     * context is ignored.
     */
    public static HttpApiManager getInstance(Context context) {
        if (httpApiManager == null) {
            httpApiManager = new HttpApiManager(context);
        }
        return httpApiManager;
    }

    /**
     * When reuploadJSONObject is null, a new object is built from szRating, szMessage and device
     * data, so szMessage must not be null; otherwise that object is sent as is and the first two
     * arguments are not read. protocol must not be null because equals is called on it.
     * httpAPIInterface may be null, in which case results are dropped.
     */
    public void submitMessage(String szRating,
                              String szMessage,
                              final boolean isNotificationBarRating,
                              String protocol,
                              JSONObject reuploadJSONObject,
                              final HttpAPIInterface httpAPIInterface) {
        // One request queue serves every call.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        // Before Android 6.0 permissions are granted at install time, so the collector is simply
        // told it has access.
        boolean permission = Util.requestReadPhonePermission(mContext);
        InfoCollector infoCollector;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            infoCollector = new InfoCollector(mContext, permission);
        } else {
            infoCollector = new InfoCollector(mContext, true);
        }
        PhoneInfo phoneInfo = infoCollector.getPhoneInfo();

        Utils.showDebugToast(mContext, "getPhoneInfo: " + phoneInfo.toString());
        // Resolved before the offline check, so it is computed even when nothing is sent.
        String url = getServerUrl();
        JSONObject jsonObject = null;
        if (reuploadJSONObject == null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(NPS_PROJECT_ID_KEY, NPS_PROJECT_ID);
                jsonObject.put(NPS_SOURCE_ID_KEY, NPS_SOURCE_ID);
                jsonObject.put(NPS_SCORE_KEY, szRating);
                // An empty comment leaves out the feedback key entirely rather than sending an
                // empty value.
                if (!szMessage.equals("")) {
                    jsonObject.put(NPS_COMMENT_KEY, szMessage);
                }
                // The IMEI is preferred and the PSN is the fallback; either is passed through
                // Sha1Helper.sha1 before sending, and when both are PARAMETER_NA the imei key is
                // left out.
                if (!phoneInfo.IMEI.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_IMEI_KEY, Sha1Helper.sha1(phoneInfo.IMEI));
                } else if (!phoneInfo.PSN.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_IMEI_KEY, Sha1Helper.sha1(phoneInfo.PSN));
                }
                // Each device field below is added only when the collector found a value, so the
                // server never receives the PARAMETER_NA marker.
                if (!phoneInfo.AndroidReleaseVer.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_SW_KEY, phoneInfo.AndroidReleaseVer);
                }
                if (!phoneInfo.Language.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_SURVEY_LANGUAGE_KEY, phoneInfo.Language);
                }
                if (!phoneInfo.MCC.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_MNC_KEY, phoneInfo.MCC);
                }
                if (!phoneInfo.Country.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_LOCAL_KEY, phoneInfo.Country);
                }
                if (!phoneInfo.DEVICEID.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_DEVICE_KEY, phoneInfo.DEVICEID);
                }
                if (!phoneInfo.Version.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_VERSION_KEY, phoneInfo.Version);
                }

//                ----------client convention-----------
                jsonObject.put(NPS_SOURCE_KEY, ((NpsApplication)mContext.getApplicationContext()).source);
                // genericParameter2Name is always "UserRejected", and its value is "true" or
                // "false" from isNotificationBarRating.
                jsonObject.put(NPS_GENERIC_PARA_2_KEY, "UserRejected");
                jsonObject.put(NPS_GENERIC_PARA_2_VALUE, String.valueOf(isNotificationBarRating));
                jsonObject.put(NPS_DATE_ENTERED_KEY, DateHelper.getCurrentTimeStandard());
                SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
                // A first-boot time of zero or less means none is stored, so the key is left out.
                if(sharedPreferencesHelper.getFirstBootDateMS()>0){
                    jsonObject.put(NPS_FIRST_BOOT_KEY, sharedPreferencesHelper.getFirstBootDate());
                }
                if (!phoneInfo.CountryCode.equals(PhoneInfo.PARAMETER_NA)) {
                    jsonObject.put(NPS_COUNTRY_KEY, phoneInfo.CountryCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The same instance is later handed to every callback, so callers can cache it again.
            jsonObject = reuploadJSONObject;
        }

        // When offline no request is queued; the failure carries an empty status and null data but
        // includes the JSON, so a handler can cache it.
        if (!Util.isOnline(mContext)) {
            Utils.showDebugToast(mContext, "No network available");
            if (httpAPIInterface != null) {
                httpAPIInterface.onFailure(HttpAPI.Type.SUBMIT_RATING_FORM, "", null, jsonObject);
            }
            return;
        }

        // Starts as an empty map so that a conversion failure sends no parameters instead of null.
        Map<String, String> paramsMap = new HashMap<>();
        try {
            paramsMap = JsonHelper.jsonStringToMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Anonymous listeners can only capture effectively final locals.
        final JSONObject finalJsonObject = jsonObject;

        // Anything other than plain "http" is sent as POST
        int method = Request.Method.POST;
        if (protocol.equals("https")) {
            method = Request.Method.POST;
        } else if (protocol.equals("http")) {
            method = Request.Method.GET;
        }


        // The success listener walks pull-parser events and fills one CallbackData; only START_TAG
        // events for status, code, message, rowId and warning change it.
        XMLRequest xmlRequest = new XMLRequest(method, url, paramsMap, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser xmlPullParser) {
                HttpCommand.CallbackData callbackData = null;
                try {
                    int eventType = xmlPullParser.getEventType();

                    callbackData = new HttpCommand.CallbackData();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String nodeName = "";
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                nodeName = xmlPullParser.getName();
                                if (nodeName != null && "status".equals(nodeName)) {
                                    // nextText reads the element's text and moves the parser to
                                    // its end tag; the trimmed value is stored.
                                    String status = xmlPullParser.nextText().trim();
                                    if (status != null) {
                                        callbackData.m_szStatus = status;
                                    }
                                    Log.d(TAG, "status is " + status);
                                } else if (nodeName != null && "code".equals(nodeName)) {
                                    String code = xmlPullParser.nextText().trim();
                                    // After any <warning> tag, later code and message values go to
                                    // the warning fields. For example,
                                    // <code>1</code><warning><code>2</code></warning> gives code
                                    // "1" and warningCode "2".
                                    if (callbackData.isWarning) {
                                        callbackData.warningCode = code;
                                    } else {
                                        callbackData.code = code;
                                    }
                                    Log.d(TAG, "code is " + code);
                                } else if (nodeName != null && "message".equals(nodeName)) {
                                    String message = xmlPullParser.nextText().trim();
                                    if (callbackData.isWarning) {
                                        callbackData.warningMessage = message;
                                    } else {
                                        callbackData.message = message;
                                    }
                                    Log.d(TAG, "message is " + message);
                                } else if (nodeName != null && "rowId".equals(nodeName)) {
                                    // Unlike status, code and message, rowId keeps any surrounding
                                    // whitespace.
                                    String rowId = xmlPullParser.nextText();
                                    callbackData.rowId = rowId;
                                    Log.d(TAG, "rowId is " + rowId);
                                } else if (nodeName != null && "warning".equals(nodeName)) {
                                    callbackData.isWarning = true;
                                    Log.d(TAG, "status is warning");
                                }


                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = xmlPullParser.next();
                    }

                    // Only an exact "ERROR" status counts as failure. A reply with no status tag
                    // keeps the default "" and is reported as success.
                    if (!callbackData.m_szStatus.equals("ERROR")) {
                        if (httpAPIInterface != null) {
                            httpAPIInterface.onSuccess(HttpAPI.Type.SUBMIT_RATING_FORM, callbackData.m_szStatus, callbackData, finalJsonObject);
                        }
                    } else {
                        if (httpAPIInterface != null) {
                            httpAPIInterface.onFailure(HttpAPI.Type.SUBMIT_RATING_FORM, callbackData.m_szStatus, callbackData, finalJsonObject);
                        }
                    }


                } catch (XmlPullParserException e) {
                    // A malformed reply is reported as failure with whatever fields were parsed
                    // before the error.
                    e.printStackTrace();
                    if (httpAPIInterface != null) {
                        httpAPIInterface.onFailure(HttpAPI.Type.SUBMIT_RATING_FORM, "", callbackData, finalJsonObject);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network errors, timeouts and error HTTP responses; no CallbackData is
                // built.
                Log.e(TAG, error.getMessage(), error);
                if (httpAPIInterface != null) {
                    httpAPIInterface.onFailure(HttpAPI.Type.SUBMIT_RATING_FORM, "", null, finalJsonObject);
                }
            }
        });
        // The first timeout (in ms) and the retry count come from integer resources; each retry
        // lengthens the timeout by Volley's default backoff multiplier.
        xmlRequest.setRetryPolicy(new DefaultRetryPolicy(mContext.getResources().getInteger(R.integer.MAX_TIME_OUT),
                mContext.getResources().getInteger(R.integer.MAX_RETRY_COUNT),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(xmlRequest);
    }


    /**
     * Static and based on the application-wide context, so it works without an instance; for
     * example base "A" with path "/b" yields "A/b".
     */
    public static String getServerUrl(){
        Context context = AndroidContext.instance().get();
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
        boolean isConfigModified =  sharedPreferencesHelper.getIsConfigModified();
        // When the stored config-modified flag is set, the test server string is used; otherwise
        // the other server string is used.
        String baseUrl = isConfigModified ?
                context.getString(R.string.TEST_SERVER) :
                context.getString(R.string.HMD_SERVER);
        String apiPath = context.getResources().getString(R.string.HMD_SERVER_API);
        String serverUrl = baseUrl+apiPath;
        Log.printPrivacyLog(TAG, "getServerUrl: " + serverUrl);
        return serverUrl;
    }

    /**
     * Shared handler for all four request types; it only writes preferences and timers and never
     * calls back further.
     */
    public HttpAPIInterface httpAPIInterface = new HttpAPIInterface() {
        @Override
        public void onSuccess(HttpAPI.Type type, String statusCode, HttpCommand.CallbackData callbackData, JSONObject jsonObject) {
            Log.d(TAG, "onSuccess:" + type.name() + ",statusCode:" + statusCode);
            switch (type) {
                case SUBMIT_DEVICE_INFO:
                    Log.d(TAG, "SUBMIT_DEVICE_INFO success.");
                    // Clears the form ID and token that the SUBMIT_DEVICE_INFO failure branch
                    // stores, so a later retry doesn't resend them.
                    SharedPreferencesHelper.getInstance(mContext).removeNPSFormCacheFormID();
                    SharedPreferencesHelper.getInstance(mContext).removeNPSFormCacheFormToken();
                    break;
                case SUBMIT_RATING_FORM:
                    Log.d(TAG, "SUBMIT_RATING_FORM success.");
                    break;
                case GET_NPS_FORM:
                    // The raw response body is stored only when parsed data exists and the status
                    // is exactly "Ok", a case-sensitive match that is stricter than the "ERROR"
                    // test used elsewhere.
                    if (callbackData.m_mapData != null && !callbackData.m_mapData.isEmpty()
                            && callbackData.m_szStatus != null && callbackData.m_szStatus.equals("Ok")) {
                        SharedPreferencesHelper.getInstance(mContext).setNPSFormsInfo(callbackData.body);
                        Log.d(TAG, "GET_NPS_FORM success :" + callbackData.m_mapData);
                    }
                    break;
                case GET_CONFIG:
                    if (callbackData.m_mapData != null && !callbackData.m_mapData.isEmpty()
                            && callbackData.m_szStatus != null && callbackData.m_szStatus.equals("Ok")) {
                        Log.d(TAG, "GET_CONFIG success.");

                        try {
                            // "Config" holds a JSON array of objects with "Key" and "Value". If
                            // one entry lacks a "Key", the exception ends the loop, and settings
                            // from earlier entries stay saved.
                            JSONArray jsonArray = new JSONArray(callbackData.m_mapData.get("Config"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject configJsonObject = jsonArray.getJSONObject(i);
                                Log.d(TAG, "Config:" + configJsonObject.toString());
                                if (configJsonObject.get("Key").equals(LAUNCH_PHASE_UNIT_KEY)) {
                                    // Lowercased so "Hour" or "HOUR" match. The result is the
                                    // length of one unit in ms, e.g. week = 604,800,000.
                                    String unit = configJsonObject.getString("Value").toLowerCase();
                                    // Any unit other than the four listed falls back to
                                    // NpsScheduler's generic default unit.
                                    long timerMS = 0;
                                    Log.d(TAG, "LAUNCH_PHASE_UNIT_KEY:" + unit);
                                    if (unit.equals("minute")) {
                                        timerMS = NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT_MINUTE;
                                    } else if (unit.equals("hour")) {
                                        timerMS = NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT_HOUR;
                                    } else if (unit.equals("day")) {
                                        timerMS = NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT_DAY;
                                    } else if (unit.equals("week")) {
                                        timerMS = NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT_WEEK;
                                    } else {
                                        timerMS = NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT;
                                    }

                                    SharedPreferencesHelper.getInstance(mContext).setNPSLaunchPhaseUnit(timerMS);
                                    Log.d(TAG, "get LAUNCH_PHASE_UNIT_KEY:" + SharedPreferencesHelper.getInstance(mContext).getNPSLaunchPhaseUnit());

                                } else if (configJsonObject.get("Key").equals(LAUNCH_PHASE_KEY)) {
                                    // The phase value is stored as the raw string, with no parsing
                                    // or range check.
                                    String value = configJsonObject.getString("Value");
                                    Log.d(TAG, "LAUNCH_PHASE_KEY:" + value);
                                    SharedPreferencesHelper.getInstance(mContext).setNPSLaunchPhase(value);
                                    Log.d(TAG, "get LAUNCH_PHASE_UNIT_KEY:" + SharedPreferencesHelper.getInstance(mContext).getNPSLaunchPhase());
                                } else if (configJsonObject.get("Key").equals(INIT_LAUNCH_PHASE_KEY)) {
                                    String value = configJsonObject.getString("Value");
                                    Log.d(TAG, "INIT_LAUNCH_PHASE_KEY:" + value);
                                    SharedPreferencesHelper.getInstance(mContext).setNPSInitLaunchPhase(value);
                                    Log.d(TAG, "get INIT_LAUNCH_PHASE_KEY:" + SharedPreferencesHelper.getInstance(mContext).getNPSInitLaunchPhase());
                                } else if (configJsonObject.get("Key").equals(FAIL_RETRY_KEY)) {
                                    // The value has the form "interval,max" in hours; for example
                                    // "2,24" stores an interval of 2 × HOUR_MS and a maximum of 24
                                    // × HOUR_MS. Any other number of comma-separated parts changes
                                    // nothing.
                                    String value = configJsonObject.getString("Value");
                                    String[] temp = value.split(",");
                                    if (temp.length == 2) {
                                        // Parsed with Integer.valueOf, so each part must be a
                                        // whole number that fits in an int.
                                        long interval = Integer.valueOf(temp[0]);
                                        long max = Integer.valueOf(temp[1]);
                                        SharedPreferencesHelper.getInstance(mContext).setNPSMaxFailRetry(max * Constants.HOUR_MS);
                                        SharedPreferencesHelper.getInstance(mContext).setNPSFailRetryInterval(interval * Constants.HOUR_MS);
                                    }
                                    Log.d(TAG, "FAIL_RETRY_KEY:" + value);
                                    // Divides by HOUR_MS to log the stored values back in hours,
                                    // in the same "interval,max" order as the input.
                                    Log.d(TAG, "get FAIL_RETRY_KEY:" + SharedPreferencesHelper.getInstance(mContext).getNPSFailRetryInterval() / Constants.HOUR_MS + "," +
                                            SharedPreferencesHelper.getInstance(mContext).getNPSMaxFailRetry() / Constants.HOUR_MS);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(HttpAPI.Type type, String statusCode, HttpCommand.CallbackData callback, JSONObject jsonObject) {
            Log.d(TAG, "onFailure:" + type.name() + ",statusCode:" + statusCode);
            switch (type) {
                case SUBMIT_DEVICE_INFO:
                    try {
                        Log.e(TAG, "GET_CONFIG fail, cache form info");
                        // Both fields are read before anything is saved, so if either key is
                        // missing the JSONException skips caching and the timer.
                        String formID = jsonObject.get("FormID").toString();
                        String token = jsonObject.get("Token").toString();
                        SharedPreferencesHelper.getInstance(mContext).setNPSFormCacheFormID(formID);
                        SharedPreferencesHelper.getInstance(mContext).setNPSFormCacheFormToken(token);
                        // The timer setup runs on the main thread, which always has a Looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AlarmManagerHelper.getInstance(mContext).setCheckNpsRetryTimer();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUBMIT_RATING_FORM:
                    Log.e(TAG, "SUBMIT_RATING_FORM fail.");
                    try {
                        // Only the nested "Form" object is cached; if the sent JSON has no "Form",
                        // nothing is cached and the cached-form check does not run.
                        JSONObject formJsonObject = jsonObject.getJSONObject("Form");
                        Log.e(TAG, "submit form fail, save to cache:" + formJsonObject.toString());
                        SharedPreferencesHelper.getInstance(mContext).setNPSFormCacheData(formJsonObject.toString());
                        AlarmManagerHelper.getInstance(mContext).checkCachedNpsFormData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_NPS_FORM:
                    Log.e(TAG, "GET_CONFIG fail.");
                    break;
                case GET_CONFIG:
                    Log.e(TAG, "GET_CONFIG fail.");
                    break;
            }
        }

    };

    /**
     * Resend path for cached data: the rating and message are null because the supplied object is
     * used unchanged, and the notification flag is not read on this path.
     */
    public void submitMessage(final JSONObject reuploadJSONObject, String protocol) {
        submitMessage(null, null, false, protocol, reuploadJSONObject, new HttpAPIInterface() {
            @Override
            public void onSuccess(HttpAPI.Type type, String statusCode, HttpCommand.CallbackData callback, JSONObject jsonObject) {
                // A successful resend lets the alarm helper decide whether the retry timer can be
                // stopped.
                AlarmManagerHelper.getInstance(mContext).checkNeedToStopTimer();
                Log.printPrivacyLog(TAG,"Retry submitMessage success:" + reuploadJSONObject.toString());
                Utils.showDebugToast(mContext, "retry submitMessage success:" + reuploadJSONObject.toString());
            }

            @Override
            public void onFailure(HttpAPI.Type type, String statusCode, HttpCommand.CallbackData callback, JSONObject jsonObject) {
                // Here jsonObject is the resent object itself, so the whole object goes back to
                // the cache for the next attempt, unlike the "Form" sub-object that the shared
                // handler caches.
                SharedPreferencesHelper.getInstance(mContext).setNPSFormCacheData(jsonObject.toString());
                Log.printPrivacyLog(TAG,"Retry submitMessage fail:" + jsonObject.toString());
                Utils.showDebugToast(mContext, "retry submitMessage fail:" + reuploadJSONObject.toString());
            }
        });
    }



}
