/*
 * Builds and opens an HttpURLConnection from settings gathered beforehand: the constructor fixes
 * the method and URL, the setters add parameters, headers, a body and chunking, and connect()
 * applies them all in one pass. In connect the body comes from the byte array if set, else from
 * the file, else from the form parameters for POST; if none of these applies it just connects. For
 * GET, the parameters go into the query string instead. The returned connection has already sent
 * its request, and the caller reads the response from it.
 */
package com.ralneza.nps.WebAPI;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpConnectionBuilder {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * Used only for file bodies. isCanceled is checked before each buffer is written, and
     * onProgress then gets the running byte total, for example 102400, then 204800, and so on.
     */
    public static abstract class UploadCallback {
        public abstract boolean isCanceled();

        public abstract void onProgress(long totalReadData);
    }

    /**
     * Public and sent as the User-agent header on every connect, so changing it before connect
     * alters that request.
     */
    public String userAgent = "Android/ sample-cloudagent";
    private String mServerUrl = null;
    /**
     * The method is matched with equals, so a lowercase "get" or "post" skips both the
     * query-string and the form-body handling of parameters.
     */
    private String mMethod = METHOD_GET;

    /**
     * When both a byte body and a file body are set, connect sends the byte array and ignores the
     * file.
     */
    private byte[] mBodyData = null;
    private String mContentType;
    private File mBodyFileData = null;

    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private HashMap<String, String> mParameter = new HashMap<String, String>();
    private boolean mChunked = false;

    /**
     * Applied as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * Serves as the chunk length for chunked streaming and as the read buffer size for file
     * uploads.
     */
    private static final int CHUNKED_SIZE = 100 * 1024;

    public HttpConnectionBuilder(String strUrl) {
        this(METHOD_GET, strUrl);
    }

    public HttpConnectionBuilder(String method, String strUrl) {
        mMethod = method;
        mServerUrl = strUrl;
    }

    /**
     * A repeated key replaces the earlier value, and HashMap iteration means parameters are not
     * sent in insertion order.
     */
    public void addParam(String key, String value) {
        mParameter.put(key, value);
    }

    /**
     * These are applied after User-agent and Content-Type, so a header with the same name replaces
     * them. Content-Length and Transfer-Encoding are set later still and win over entries here.
     */
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void setChunked(boolean chunked) {
        this.mChunked = chunked;
    }

    private void addHeaders(HttpURLConnection urlConnection, HashMap<String, String> headers) {
        if (headers.size() == 0) {
            return;
        }

        for (String key : headers.keySet()) {
            urlConnection.setRequestProperty(key, headers.get(key));
        }
    }

    /**
     * Only values are encoded, with Uri.encode, while keys go in as given. For example, {q: "a b"}
     * yields "q=a%20b", and pairs are joined with "&". The capacity is a rough guess of 30
     * characters per pair.
     */
    private String getParamString() {
        StringBuilder sb = new StringBuilder(mParameter.size() * 30);
        for (String key : mParameter.keySet()) {
            String value = mParameter.get(key);
            value = Uri.encode(value);
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
        return sb.toString();
    }

    public void setBody(byte[] body) {
        mBodyData = body;
    }

    public void setBody(File body) {
        mBodyFileData = body;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public HttpURLConnection connect(UploadCallback callback) throws IOException {
        DataOutputStream os = null;
        try {
            URL url = null;
            String strUrl = mServerUrl;
            // Parameters go into the URL only for GET. Other methods use them only in the POST
            // branch below.
            if (mMethod.equals(METHOD_GET) && mParameter.size() > 0) {
                String paramString = getParamString();
                strUrl = mServerUrl + "?" + paramString;
            }
            url = new URL(strUrl);

            // Opening the connection does not contact the server yet, so the settings below still
            // take effect.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod(mMethod);

            urlConnection.setRequestProperty("User-agent", userAgent);

            if (mContentType != null) {
                urlConnection.setRequestProperty("Content-Type", mContentType);
            }

            addHeaders(urlConnection, mHeaders);

            if (mChunked) {
                urlConnection.setRequestProperty("Transfer-Encoding", "chunked");
                urlConnection.setChunkedStreamingMode(CHUNKED_SIZE);
            }

            if (mBodyData != null) {
                urlConnection.setRequestProperty("Content-Length", String.valueOf(mBodyData.length));
                urlConnection.setDoOutput(true);
                os = new DataOutputStream(urlConnection.getOutputStream());
                os.write(mBodyData);
                os.flush();
            } else if (mBodyFileData != null) {
                urlConnection.setRequestProperty("Content-Length", String.valueOf(mBodyFileData.length()));
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);

                // Fixed Size
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (!mChunked) {
                        urlConnection.setFixedLengthStreamingMode(mBodyFileData.length());
                    }
                }

                final byte[] buf = new byte[CHUNKED_SIZE];
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(mBodyFileData);
                    os = new DataOutputStream(urlConnection.getOutputStream());
                    int len = 0;
                    int totalRead = 0;
                    // The loop stops when read returns -1 at end of file, and also on 0.
                    while ((len = fin.read(buf)) > 0) {
                        if (callback != null) {
                            if (callback.isCanceled()) {
                                // The exception leaves through both finally blocks, so the file
                                // stream and the output stream are both closed.
                                throw new IOException("User cancel this request");
                            }
                        }
                        os.write(buf, 0, len);
                        totalRead += len;
                        if (callback != null) {
                            callback.onProgress(totalRead);
                        }
                    }
                    os.flush();
                } finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
            } else if (mMethod.equals(METHOD_POST) && mParameter.size() > 0) {
                urlConnection.setDoOutput(true);
                String paramString = getParamString();
                urlConnection.setRequestProperty("Content-Length", String.valueOf(paramString.getBytes().length));
                os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(paramString);
                os.flush();
            } else {
                // No body to write, so connecting here sends the request before the connection is
                // returned.
                urlConnection.connect();
            }

            return urlConnection;
        } finally {
            // Only the request stream is closed. The connection stays open for reading the
            // response.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
