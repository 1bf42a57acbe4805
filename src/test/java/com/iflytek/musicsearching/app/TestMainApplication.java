/*
 * Clears the app's static singletons by reflection before the real application starts, so each
 * Robolectric test begins with none of the state an earlier test left in the shared JVM. Each
 * SINGLETONS row names a class and one of its static fields. onCreate walks the rows and nulls
 * each field, then resets BaseActivity.isAppRunning, and only after that calls super.onCreate.
 */
package com.iflytek.musicsearching.app;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of MainApplication (its "Test" + name rule). All tests share one
 * JVM, so the app's singletons would outlive each test's application; they are cleared first, so
 * that every test starts the app as a new process does.
 */
public class TestMainApplication extends MainApplication {
    /**
     * Each row is {fully qualified class name, static field name}. A class or field that no longer
     * exists under that name fails every test at startup, because the lookup throws rather than
     * skipping the row.
     */
    private static final String[][] SINGLETONS = {
            {"com.iflytek.musicsearching.common.CommonConfig", "commonConfig"},
            {"com.iflytek.musicsearching.common.StartUpConfig", "mSharedPrefConfig"},
            {"com.iflytek.musicsearching.cache.TimeRecord", "mSharedPrefConfig"},
            {"com.iflytek.musicsearching.cache.AnchorCommonCache", "instance"},
            {"com.iflytek.musicsearching.cache.UpdateInfoCache", "mUpdateInfo"},
//RBP
            {"com.iflytek.musicsearching.componet.model.FeeStatus", "mFeeStatus"},
            {"com.iflytek.musicsearching.componet.ScenesComponet", "instance"},
            {"com.iflytek.musicsearching.componet.birth.BirthComponet", "instance"},
            {"com.iflytek.musicsearching.componet.birth.BirthAlarm", "birthAlarm"},
            {"com.iflytek.musicsearching.contact.ContactComponet", "mInstance"},
            {"com.iflytek.musicsearching.upgrade.RunConfigMgr", "mInstance"},
            {"com.iflytek.musicsearching.player.PlayerCenter", "playerCenter"},
            {"com.iflytek.musicsearching.player.MvPlayerCenter", "playerCenter"},
            {"com.iflytek.musicsearching.util.NetWorkWatcher", "mInstance"},
            {"com.iflytek.musicsearching.util.sms.SMSInterceptManager", "mInstance"},
            {"com.iflytek.musicsearching.app.widget.NotificationFactory", "notificationMgr"},
            {"com.iflytek.musicsearching.app.widget.DialogFactory", "mDialog"},
    };

    @Override
    public void onCreate() {
        try {
            for (String[] singleton : SINGLETONS) {
                // Class.forName initializes the class, so its static initializers run before the
                // field is nulled and cannot refill it afterwards.
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The null receiver works only for static fields.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // The checked reflection failure is rethrown unchecked, because onCreate cannot
            // declare it.
            throw new IllegalStateException(e);
        }
        // The flag and the singletons are reset before super.onCreate, so startup runs as a fresh
        // process would.
        BaseActivity.isAppRunning = false;
        super.onCreate();
    }
}
