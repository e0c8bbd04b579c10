/*
 * Names each web API call and is passed to the HttpAPIInterface callbacks.
 */
package com.ralneza.nps.WebAPI;

public class HttpAPI {
    public enum Type {
        SUBMIT_DEVICE_INFO,
        SUBMIT_RATING_FORM,
        GET_NPS_FORM,
        GET_CONFIG
    }
}
