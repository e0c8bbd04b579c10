/*
 * Holds CallbackData, the result that XML reply parsing fills and passes to HttpAPIInterface
 * callbacks.
 */
package com.ralneza.nps.WebAPI;

import java.util.HashMap;

public class HttpCommand {
    public static final String TAG = "HttpCommand";

    public static class CallbackData {
        public String m_szStatus = "";
        public HashMap<String, String> m_mapData;
        /**
         * Never reset once a warning tag is seen.
         */
        public boolean isWarning;
        public String code = "";
        public String message = "";
        public String rowId = "";
        public String warningCode;
        public String warningMessage;
        public String body = "";
    }

}
