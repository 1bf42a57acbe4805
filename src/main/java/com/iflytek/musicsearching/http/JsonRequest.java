/*
 * Sends a JSON request entity as a Volley POST and parses the reply into a ResponseEntity through
 * a Gson TypeToken. getBody serializes the entity, encrypts it with DES through a per-request
 * OAuthHelper and optionally gzips it. getHeaders adds signed OAuth values from the same helper,
 * and that call also creates the key that encrypt uses. Query parameters are appended to the URL
 * once and cached until replaced. When logging is on, each stage appends to one httpLog buffer,
 * which is written out after the reply is parsed or fails to parse. Auth failures are retried by
 * OAuthRetryPolicy.
 */
package com.iflytek.musicsearching.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.utils.json.JsonUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.utils.compression.GZIPUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonRequest<T> extends Request<ResponseEntity<T>> {
    public static final String HeaderAccept = "accept";
    public static final String HeaderConentType = "Content-Type";
    public static final String HeaderContentEncoding = "Content-Encoding";
    public static final String HeaderAcceptEncoding = "Accept-Encoding";

    public static final String GZIP = "gzip";

    private final Response.Listener<ResponseEntity<T>> mListener;
    private final RequestEntity<?> mRequestEntity;
    private final TypeToken<ResponseEntity<T>> mTypeToken;
    /**
     * mRequestCompress gzips the outgoing body and announces it with Content-Encoding.
     * mResponseCompress only asks the server for gzip through Accept-Encoding, because
     * parseNetworkResponse decompresses according to the reply's own header.
     */
    private final boolean  mRequestCompress;
    private final boolean  mResponseCompress;
    /**
     * When false, no OAuth headers are added, so the helper never gets a key and getBody sends the
     * body unencrypted.
     */
    private final boolean  mEnableAuth;

    private Priority mPriority;


    public JsonRequest(final String url,
                       final RequestEntity<?> requestEntity,
                       final Response.Listener<ResponseEntity<T>> listener,
                       final Response.ErrorListener errorListener,
                       TypeToken<ResponseEntity<T>> typeToken,
                       Map<String, String> queryParameters,
                       boolean requestCompress,
                       boolean responseCompress,
                       boolean enableAuth) {
        // The wrapper logs the URL, the serialized request and the error before forwarding.
        // errorListener must therefore be non-null.
        super(Method.POST, url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(Logger.logFlag) {
                    StringBuilder httpLog = new StringBuilder();
                    String requestStr = JsonUtil.toJson(requestEntity);

                    httpLog.append("url: ")
                            .append(url)
                            .append("\n")
                            .append("send:")
                            .append(requestStr)
                            .append("\n")
                            .append("error: ")
                            .append(error);
                    logger.d(httpLog.toString());
                }
                errorListener.onErrorResponse(error);
            }
        });

        // httpLog exists only if logging was on at construction, and every later append checks the
        // same flag.
        if(Logger.logFlag) {
            httpLog = new StringBuilder();
            httpLog.append("url: ").append(url).append("\n");
        }

        // Sets a 20 000 ms timeout, one ordinary retry and a zero backoff multiplier, so the retry
        // keeps the same 20 000 ms timeout. Auth failures are counted separately by
        // OAuthRetryPolicy.
        setRetryPolicy(new OAuthRetryPolicy(20 * 1000, 1, 0f));
        mPriority = Priority.NORMAL;

        mListener = listener;
        mRequestEntity = requestEntity;
        // Requires a non-null entity with a non-null Base. The update runs once here, not on each
        // send or retry.
        mRequestEntity.Base.updateApn();
        mTypeToken = typeToken;
        mQueryParameters = queryParameters;
        mRequestCompress = requestCompress;
        mResponseCompress = responseCompress;
        mEnableAuth = enableAuth;

        oAuthHelper = new OAuthHelper();
    }

    public JsonRequest(final String url,
                       final RequestEntity<?> requestEntity,
                       final Response.Listener<ResponseEntity<T>> listener,
                       final Response.ErrorListener errorListener,
                       TypeToken<ResponseEntity<T>> typeToken,
                       Map<String, String> queryParameters) {
        // Defaults to no compression in either direction and OAuth enabled.
        this(url, requestEntity, listener, errorListener, typeToken, queryParameters, false, false, true);
    }


    public JsonRequest(final String url,
                       final RequestEntity<?> requestEntity,
                       final Response.Listener<ResponseEntity<T>> listener,
                       final Response.ErrorListener errorListener,
                       TypeToken<ResponseEntity<T>> typeToken) {
        // The empty map keeps getUrl on its branch that returns the plain URL.
        this(url, requestEntity, listener, errorListener, typeToken, Collections.EMPTY_MAP);
    }

    public JsonRequest(final String url,
                       final RequestEntity<?> requestEntity,
                       final Response.Listener<ResponseEntity<T>> listener,
                       final Response.ErrorListener errorListener,
                       TypeToken<ResponseEntity<T>> typeToken,
                       boolean requestCompress,
                       boolean responseCompress) {
        this(url, requestEntity, listener, errorListener, typeToken, Collections.EMPTY_MAP, requestCompress, responseCompress, true);
    }

    //---------------------------------------- 用于日志输出 ----------------------------------------------------------
    public static Logger logger;
    static {
        // The logger is created only if logging is on when the class loads.
        if (Logger.logFlag)
            logger = Logger.log2File("JsonRequest");
    }
    private StringBuilder httpLog;

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The entity is serialized on every call, so a retry sends its current state.
        String requestStr = JsonUtil.toJson(mRequestEntity);
        if(Logger.logFlag) {
            httpLog.append("send: ").append(requestStr).append("\n");
        }
        byte[] body;
        try {
            // getParamsEncoding is UTF-8 unless overridden. An unsupported name falls back to the
            // platform charset.
            body = requestStr.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException uee) {
            body = requestStr.getBytes();
        }

        // encrypt returns null when it fails or when no key has been created yet, and in that case
        // the plain bytes are sent.
        byte[] bodyDes = oAuthHelper.encrypt(body);
        if(bodyDes == null) bodyDes = body;

        // Compression runs after encryption, so the receiver must gunzip before decrypting.
        if(mRequestCompress){
            bodyDes = GZIPUtil.compressGZIP(bodyDes);
        }

        return bodyDes;
    }

    @Override
    public String getBodyContentType() {
        // With the default params encoding this yields "application/json; charset=UTF-8".
        return "application/json; charset=" + getParamsEncoding();
    }



    private Map<String, String> mQueryParameters;
    private String mUrlInternal;
    /**
     * Clearing mUrlInternal makes the next getUrl rebuild the URL from the new map. A null map
     * would make getUrl throw.
     */
    public void setQueryParameters(Map<String,String > queryParameters){
        this.mQueryParameters = queryParameters;
        this.mUrlInternal = null;
    }

    @Override
    public String getUrl() {
        // The built URL is cached, so retries reuse it. For example, ".../search" with {q: "a b"}
        // becomes ".../search?q=a%20b" once.
        if(StringUtil.isNotEmpty(this.mUrlInternal)){
            return this.mUrlInternal;
        }
        if(mQueryParameters.isEmpty()){
            return super.getUrl();
        }else{
            Uri.Builder uriBuilder = Uri.parse(super.getUrl()).buildUpon();
            // Parameters are appended in the map's iteration order.
            for (String paramKey : mQueryParameters.keySet()) {
                uriBuilder.appendQueryParameter(paramKey, mQueryParameters.get(paramKey));
            }
            mUrlInternal = uriBuilder.toString();
            return mUrlInternal;
        }
    }

    /**
     * One helper per request. It holds the nonce and DES key from its latest createOAuthMap call.
     */
    private OAuthHelper oAuthHelper;//加密
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on every call. Content-Type is set here in addition to
        // getBodyContentType.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HeaderAccept, "application/json");
        headers.put(HeaderConentType, "application/json");

        if(mRequestCompress) headers.put(HeaderContentEncoding, GZIP);
        if(mResponseCompress) headers.put(HeaderAcceptEncoding, GZIP);

        if(Logger.logFlag) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            httpLog.append("headers: ");
            for (Map.Entry<String, String> entry : entries) {
                httpLog.append("key= ").append(entry.getKey())
                        .append(" value= ").append(entry.getValue())
                        .append("; ");
            }
            httpLog.append("\n");
        }

        // Each call creates a new nonce, timestamp, signature and encryption key, so a retry
        // carries fresh OAuth values. They are added after the header log line and logged on their
        // own line.
        if(mEnableAuth){
            String oAuthTxt = oAuthHelper.addOAuthHeaders(headers);
            if(Logger.logFlag) {
                httpLog.append("oAuthMap: ").append(oAuthTxt).append("\n");
            }
        }

        return headers;
    }

    @Override
    protected void deliverResponse(ResponseEntity<T> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<ResponseEntity<T>> parseNetworkResponse(NetworkResponse response) {
        byte[] data;

        // Decompression follows the reply's Content-Encoding header, whatever mResponseCompress
        // was.
        if(StringUtil.contains(response.headers.get(HeaderContentEncoding), GZIP)){
            data = GZIPUtil.decompressGZIP(response.data);
        }else{
            data = response.data;
        }

        // Decodes with the platform default charset.
        String responseStr = new String(data);
        if(Logger.logFlag) {
            httpLog.append("statusCode: ").append(response.statusCode).append("\n");
        }
        try {
            // A thrown exception or a null result falls through to ParseError. The return code is
            // not checked here; that is left to listeners such as DefaultResponseDelivery.
            ResponseEntity<T> parse = JsonUtil.fromJson(responseStr, mTypeToken);
            if(parse != null) {
                if(Logger.logFlag) {
                    httpLog.append("recv: ").append(responseStr).append("\n");
                    logger.d(httpLog.toString());
                }
                // Cache metadata comes from the reply's HTTP headers.
                return Response.success(parse, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {}

        VolleyError error = new ParseError(response);
        if(Logger.logFlag) {
            // Logs the raw bytes as received, before any gunzip.
            httpLog.append("Parse Error: ").append(new String(response.data));
            logger.d(httpLog.toString());
        }
        return Response.error(error);
    }


    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public JsonRequest<T> postRequest(){
        // Uses this request's current tag. RequestController sets it again before queuing.
        RequestController.postRequest(this, getTag());
        return this; // for chain calling
    }

    public void cancelRequest(){
        // Cancels every queued request sharing this tag, not only this one. Volley's cancelAll
        // rejects a null tag, so a tag must be set first.
        RequestController.cancelAllRequest(getTag());
    }


}
