// Stand-in for the Baidu push SDK's PushManager: the push service is not reachable here, so startWork answers with a failed bind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private PushManager() {
    }

    /** The result comes to the app's push receiver as an ACTION_RECEIVE broadcast. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_NETWORK);
        context.sendBroadcast(intent);
    }
}
