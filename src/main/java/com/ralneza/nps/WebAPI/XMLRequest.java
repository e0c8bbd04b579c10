/*
 * Provides a Volley request whose result is an XmlPullParser over the response body. It also
 * offers static helpers that build GET URLs from a Map or from a JSONObject. Volley calls
 * parseNetworkResponse to decode the bytes and set up the parser, then deliverResponse hands that
 * parser to the listener, which reads the XML. POST parameters reach Volley through getParams,
 * from the map given to the five-argument constructor.
 */
package com.ralneza.nps.WebAPI;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralneza.nps.Helper.StringHelper;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLRequest extends Request<XmlPullParser> {
    private static String TAG = XMLRequest.class.getSimpleName();
    private final Response.Listener<XmlPullParser> mListener;

    /**
     * Set only by the five-argument constructor. With the other constructors it stays null.
     */
    private Map<String, String> mParams;

    public XMLRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public XMLRequest(int method, String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public XMLRequest(int method, String url, Map<String, String> params, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    /**
     * The URL is returned unchanged unless the method is GET and params is non-null. Each value is
     * UTF-8 URL-encoded, and a value that fails to encode becomes empty. The trailing "&" is then
     * removed, so {a: "x y"} gives infoUrl + "?a=x+y". An empty map still appends a bare "?".
     */
    public static String getGetUrl(Map<String, String> params, String infoUrl, int method) {
        if(method==Request.Method.GET){
            if(params !=null){
                String str="";
                for(String key : params.keySet()){
                    String value = params.get(key);
                    try {
                        value = URLEncoder.encode(value, "utf-8"); //模擬網站get 把傳進去的參數做編碼 ASCII Code
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        value= "";
                    }
                    str += key+"="+value+"&";
                }
                if(str.length() > 0 && String.valueOf(str.charAt(str.length()-1)).equals("&"))
                    str = str.substring(0, str.length()-1);
                infoUrl += "?"+str;
            }
        }
        Log.d(TAG, "getGetUrl:"+infoUrl);
        return infoUrl;
    }

    /**
     * Works like the Map version, but walks the JSON names by index. Any key whose lookup or
     * encoding throws is logged and left out, while the remaining keys are still added.
     */
    public static String getGetUrl(JSONObject params, String infoUrl, int method) {
        if(method==Request.Method.GET){
            if(params != null){
                String str = "";
                for(int i=0; i<params.length(); i++){
                    try {
                        String key = params.names().getString(i);
                        String value = (String)params.get(key);
                        StringBuffer sb = new StringBuffer();
                        // For the comment key, each char is checked and encoded on its own, so the
                        // CJK check sees single UTF-16 units.
                        if(key.equals(HttpApiManager.NPS_COMMENT_KEY)){
                            // CJK characters of the comment are kept unencoded
                            for(int j=0; j<value.length(); j++){
                                String character = String.valueOf(value.charAt(j));
                                if(!StringHelper.isCjkChar(character))
                                    character = URLEncoder.encode(character, "utf-8");
                                sb.append(character);
                            }
                        } else {
                            sb.append(URLEncoder.encode(value, "utf-8"));
                        }
                        str += key+"="+sb+"&"; //模擬網站get 把傳進去的參數做編碼 ASCII Code
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if(str.length() > 0 && String.valueOf(str.charAt(str.length()-1)).equals("&"))
                    str = str.substring(0, str.length()-1);
                infoUrl += "?"+str;
            }
        }
        Log.d(TAG, "getGetUrl:"+infoUrl);
        return infoUrl;
    }

    /**
     * 重写getParams()方法，Post请求将参数放入这个方法中
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map into the body for POST and PUT requests.
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("charset", "utf-8");

        return super.getHeaders();
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers, falling back to
            // Volley's default if none is given.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(parsed));
            Log.d(TAG, "parseNetworkResponse: " + parsed);

            // The parser is handed over positioned at the start of the document. The cache entry
            // comes from the response headers.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure paths are wrapped in ParseError, so the error listener receives them
            // rather than the success listener.
            return Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        // Called by Volley only after parseNetworkResponse has succeeded, which means the listener
        // never receives a null or failed parser.
        mListener.onResponse(response);
    }


}
