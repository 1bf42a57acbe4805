package com.iflytek.musicsearching.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.musicsearching.common.CommonConfig;

public class RequestController {

    private static RequestQueue requestQueue;

    public static void initial(Context context){

        // Calling initial again replaces the queue. Requests already on the old queue can no
        // longer be cancelled through this class.
        requestQueue = Volley.newRequestQueue(context);
        UrlConfig.updateBaseUrl(
                CommonConfig.getConfig("base_url"),
                CommonConfig.getConfig("share_url"),
                CommonConfig.getConfig("share_mv_url"),
                CommonConfig.getConfig("audio_url"));
    }

    public static Request postRequest(Request request){
        return requestQueue.add(request);
    }

    public static Request postRequest(Request request, Object tag){
        // The tag is set before queuing so that cancelAllRequest(tag) can find the request.
        request.setTag(tag);
        return requestQueue.add(request);
    }

    public static void cancelAllRequest(Object tag){
        requestQueue.cancelAll(tag);
    }


    public static class UrlConfig{

        private static String BaseUrl;
        private static String ShareUrl;
        private static String ShareMvUrl;
        private static String AudioUrl;

        public static void updateBaseUrl(String baseUrl, String shareUrl, String shareMvUrl, String audioUrl){

            BaseUrl = baseUrl;

            if(!BaseUrl.startsWith("http://")){

                BaseUrl = "http://" + BaseUrl;
            }

            ShareUrl = shareUrl;

            if(!ShareUrl.startsWith("http://")){

                ShareUrl = "http://" + ShareUrl;
            }

            ShareMvUrl = shareMvUrl;

            if(!ShareMvUrl.startsWith("http://")){

                ShareMvUrl = "http://" + ShareMvUrl;
            }

            AudioUrl = audioUrl;

            if(!AudioUrl.startsWith("http://")){

                AudioUrl = "http://" + AudioUrl;
            }
        }

        public static String getBaseUrl() {
            return BaseUrl;
        }

        public static String getUrl(String path) {
            // Plain concatenation with no separator added, so path needs a leading slash unless
            // BaseUrl ends with one.
            return BaseUrl + path;
        }

        public static String getShareUrl() {
            // Each getter appends its fixed path to the stored URL on every call.
            return ShareUrl + "/wx/share";
        }

        public static String getShareMvUrl() {
            return ShareMvUrl + "/movie";
        }

        public static String getAudioUrl() {
            return AudioUrl + "/resources-deal-interface/verifyaudiobyfile";
        }
    }
}
