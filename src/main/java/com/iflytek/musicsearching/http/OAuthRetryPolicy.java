/*
 * Extends Volley's DefaultRetryPolicy so an auth failure that carries a response gets up to two
 * extra attempts of its own. Before each of those attempts, the OAuth clock offset is resynced
 * from the server's timestamp header. All other errors use the normal retry count and timeout.
 */
package com.iflytek.musicsearching.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.iflytek.utils.string.StringUtil;

import java.util.Date;

public class OAuthRetryPolicy extends DefaultRetryPolicy {

    private final int oAuthMaxNumRetries;

    private int oAuthCurrentRetryCount = 0;

    public OAuthRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        oAuthMaxNumRetries = 2;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Auth retries skip super, so they use neither the ordinary retry nor a timeout change,
        // and the third auth failure is rethrown. Example: header 1000000 with local time 1000500
        // sets mistiming to 500. A missing, non-numeric or non-positive header leaves the offset
        // unchanged but still retries.
        if(error instanceof AuthFailureError && error.networkResponse != null){
            oAuthCurrentRetryCount++;
            if(oAuthCurrentRetryCount > oAuthMaxNumRetries) throw error;
            // sync local clock offset with the server timestamp before retrying
            long serverDate = 0;
            String dateStr = error.networkResponse.headers.get("timestamp");
            if(StringUtil.isLong(dateStr)){
                serverDate = Long.parseLong(dateStr);
            }
            if(serverDate > 0){
                OAuthHelper.setMistiming(new Date().getTime() - serverDate);
            }
        }else{
            super.retry(error);
        }

    }
}
