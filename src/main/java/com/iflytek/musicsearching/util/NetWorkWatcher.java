/*
 * Spreads Android connectivity broadcasts to listeners. The single lazily created instance
 * registers one BroadcastReceiver for the CONNECTIVITY_CHANGE action when initial is called. On
 * each broadcast it asks NetWorkUtil whether a network is connected, then calls onNetConnect with
 * the current type or onNetDisConnect on every registered callback. Nothing is delivered before
 * initial has run.
 */
package com.iflytek.musicsearching.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.utils.phone.NetWorkUtil;

import java.util.HashSet;
import java.util.Set;

public class NetWorkWatcher {
    public static interface INetWorkCallBack {
        public void onNetConnect(NetWorkUtil.NetWorkType type);
        public void onNetDisConnect();
    }

    private static NetWorkWatcher mInstance = null;
    /**
     * Being a HashSet, adding the same callback twice keeps one copy, and the order of
     * notification is not fixed.
     */
    private Set<INetWorkCallBack> callBacks = new HashSet<INetWorkCallBack>();

    public static NetWorkWatcher getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkWatcher();
        }
        return mInstance;
    }

    private NetWorkWatcher() {
    }

    public void initial(Context context) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mReceiver, mFilter);
    }

    public void addNetWorkCallBack(INetWorkCallBack callBack) {
        callBacks.add(callBack);
    }

    public void removeNetWorkCallBack(INetWorkCallBack callBack) {
        // Removing a callback that was never added does nothing.
        if (callBacks.contains(callBack)) {
            callBacks.remove(callBack);
        }
    }

    private void onNetConnect(NetWorkUtil.NetWorkType type) {
        // Callbacks must not add or remove callbacks while this loop runs, because the HashSet
        // iterator would throw ConcurrentModificationException.
        for (INetWorkCallBack callBack : callBacks) {
            callBack.onNetConnect(type);
        }
    }

    private void onNetDisConnect() {
        for (INetWorkCallBack callBack : callBacks) {
            callBack.onNetDisConnect();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetWorkUtil.isNetWorkConnect()) {
                onNetConnect(NetWorkUtil.getNetWorkType());
            } else {
                onNetDisConnect();
            }
        }
    };
}
