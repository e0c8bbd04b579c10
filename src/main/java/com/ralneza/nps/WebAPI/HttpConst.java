/*
 * Holds the server address, the API paths and the status strings used by the web API classes in
 * this package. The path pieces are package-private, while the domain and form endpoints are
 * public and mutable.
 */
package com.ralneza.nps.WebAPI;

public class HttpConst {
    static final String API = "/api";
    static final String API_TYPE_SECURE = "/SecureTicket";
    static final String API_ACTION_ISSUE = "/Issue";

    static final String API_FIELD_EVENT = "Event";
    static final String API_FIELD_ITEM = "Items";
    static final String API_FIELD_TOKEN = "AccessToken";


    /**
     * Not final, so callers can point requests at another server at runtime.
     */
    public static String NPS_WEB_API_DOMAIN = "http://nps-lab.example";
    public static String NPS_API_GET_CONFIG = "/api/FormManager/GetConfig";
    public static String NPS_API_GET_FORM = "/api/FormManager/GetForm";
    public static String NPS_API_GET_SUBMIT_RATING_FORM = "/api/FormManager/SubmitRatingForm";
    public static String NPS_API_SUBMIT_DEVICE_INFO = "/api/FormManager/SubmitDeviceInfo";

    /**
     * Returns whatever NPS_WEB_API_DOMAIN holds when called, which includes any value assigned to
     * it at runtime.
     */
    public static String getNPSWebApiDomainDefault() {
        return NPS_WEB_API_DOMAIN;
    }

    /**
     * These are the string forms of the status values, and matching against them is exact and
     * case-sensitive.
     */
    public static final String STATUS_OK = "Ok";
    public static final String STATUS_PARAMETER_ERROR = "ParameterError";
    public static final String STATUS_UNMANAGED_ERROR = "UnmanagedError";
    public static final String STATUS_DB_COMMAND_FAIL = "DbCommandFail";
    public static final String STATUS_ACCOUNT_EXIST = "AccountExist";
    public static final String STATUS_ACCOUNT_VERIFY_FAIL = "AccountVerifyFail";
    public static final String STATUS_ACCOUNT_NOT_ACTIVE = "AccountNotActive";

    public static final String STATUS_ACCOUNT_HAS_ACTIVATED = "AccountHasActived";
    public static final String STATUS_INVALID_ACCOUNT = "InvalidAccount";
    public static final String STATUS_PHONENUMBER_FORMAT_ERROR = "PhoneNumberFormatError";
    public static final String STATUS_INTERNAL_PARAMETER_ERROR = "Internal_ParameterError";
    public static final String STATUS_SEND_SMS_FAIL = "SendSMSFail";
    public static final String STATUS_SMS_VERIFY_FAIL = "SMSVerifyFail";
    public static final String STATUS_SNS_TOKEN_ERROR = "SnsTokenError";
}
