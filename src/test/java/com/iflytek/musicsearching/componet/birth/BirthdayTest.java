package com.iflytek.musicsearching.componet.birth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.iflytek.musicsearching.app.BaseActivity;
import com.iflytek.musicsearching.cache.TimeRecord;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.testsupport.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Birthdays: contacts from ContactsContract, the contacts database, the server sync and the 08:00 reminder. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {
    @Rule
    public Backend backend = new Backend();

    /** The phone book the app reads (name, number), as the phone's contacts provider serves it. */
    static final List<String[]> PHONES = new ArrayList<>();

    public static class Phones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < PHONES.size(); i++) c.addRow(new Object[]{PHONES.get(i)[0], PHONES.get(i)[1], i + 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BirthComponet birth;

    @Before
    public void freshPhoneAndComponent() throws Exception {
        PHONES.clear();
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        // singletons of an earlier test's application would keep its database and preferences
        setStatic(BirthComponet.class, "instance", null);
        setStatic(TimeRecord.class, "mSharedPrefConfig", null);
        ContactComponet.getInstance().release();
        birth = BirthComponet.globalInstance();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A solar birth date ("yyyyMMdd", born 1992) whose next birthday is the given number of days away. */
    static String bornDaysAway(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.YEAR, 1992);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    private void loadPhoneBook(final int count) throws Exception {
        birth.syncLocalContacts();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return birth.getAllCount() == count; }
        });
    }

    private ContactBirthInfoEntity contact(String tel) {
        for (ContactBirthInfoEntity e : birth.getLatestBirthInfos(0, false)) {
            if (e.getTelno().equals(tel)) return e;
        }
        throw new AssertionError("no contact " + tel);
    }

    @Test
    public void eightOClockAlarmNamesTheBirthdaysWithinThreeDays() throws Exception {
        PHONES.add(new String[]{"张三", "138 0000 0001"});
        PHONES.add(new String[]{"李四", "+8613800000002"});
        loadPhoneBook(2);
        birth.setBirthInfo(contact("13800000001"), ContactBirthInfoEntity.SOLAR, bornDaysAway(2), true);
        birth.setBirthInfo(contact("13800000002"), ContactBirthInfoEntity.SOLAR, bornDaysAway(5), true);

        // the service the application started at launch arms the alarm
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BirthAlarmStartService.class.getName()));
        Robolectric.buildService(BirthAlarmStartService.class, started).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        BaseActivity.isAppRunning = false;
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("张三", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("android.resource://com.iflytek.musicsearching/" + 0x7f050001, n.sound.toString());
        assertEquals("birth_alarm_sound", app.getResources().getResourceEntryName(0x7f050001));
        assertEquals("com.iflytek.item.action.BirthAlarmStatusClick",
                shadowOf(n.contentIntent).getSavedIntent().getAction());
        // the receiver armed the next reminder
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
