/*
 * Robolectric tests for the birthday feature, driving BirthComponet through a fake phone book
 * (AddressBook), a per-test local server (the Backend rule) and real screens (Screens). Each test
 * installs contacts, waits until the component has read them, stores birthdays directly or through
 * the server, and then checks what the home banner, the birthday list, the contacts tab, the
 * contact page, a toast or the 08:00 alarm show. The BirthComponet and ContactComponet singletons
 * are shared by all tests, so freshContacts releases the contacts component before each test and
 * refetches the birth component. contact() only finds numbers after loadPhoneBook or openBirthList
 * has waited for the phone book to load.
 */
package com.iflytek.musicsearching.componet.birth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.BaseActivity;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.UpdateBirthdayInfoRequest;
import com.iflytek.musicsearching.testsupport.AddressBook;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kankan.wheel.widget.WheelView;

/** Birthdays: contacts from ContactsContract, the contacts database, the server sync and the 08:00 reminder. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {
    /**
     * Starts a server on a free port for each test and points the request URLs at it; the failure
     * test reaches it through backend.server to stop it.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Robolectric's application; its shadow records the activities and services the app starts,
     * which the tests read in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in freshContacts and again in the persistence test, after that test clears the
     * component's static instance field.
     */
    private BirthComponet birth;

    @Before
    public void freshContacts() {
        // Releasing the contacts component drops what the previous test loaded before the birth
        // component is fetched.
        ContactComponet.getInstance().release();
        birth = BirthComponet.globalInstance();
    }

    /**
     * Sets a private static field by reflection, so the receiver passed to set is null; the
     * persistence test uses it to clear BirthComponet's instance field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A solar birth date ("yyyyMMdd", born 1992) whose next birthday is the given number of days away. */
    static String bornDaysAway(int days) {
        // Moves today forward by the given days, then sets the year to 1992 and keeps the month
        // and day; 1992 is a leap year, so even a 29 February target stays valid.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.YEAR, 1992);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /**
     * Waits until getAllCount equals the expected count; a count the phone book never reaches
     * fails after the 20-second limit in Backend.idleUntil.
     */
    private void loadPhoneBook(final int count) throws Exception {
        birth.syncLocalContacts();
        Backend.idleUntil(() -> birth.getAllCount() == count);
    }

    /**
     * Matches the exact stored telno, so the alarm test finds its spaced and +86-prefixed numbers
     * here only in their plain 11-digit form.
     */
    private ContactBirthInfoEntity contact(String tel) {
        for (ContactBirthInfoEntity e : birth.getLatestBirthInfos(0, false)) {
            if (e.getTelno().equals(tel)) return e;
        }
        throw new AssertionError("no contact " + tel);
    }

    /**
     * Unlike bornDaysAway, keeps the current year, so the string is the actual calendar day that
     * many days from today.
     */
    private static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /**
     * Checks the two-digit countdown images: tens and ones index a 0-9 table of drawables, large
     * for the contact page and small for list rows; 10 days gives the one and zero icons, so the
     * countdown must stay below 100.
     */
    private static void assertDigits(View row, int tens, int ones, boolean big) {
        int[] icons = big
                ? new int[]{R.drawable.big_zero, R.drawable.big_one, R.drawable.big_two, R.drawable.big_three, R.drawable.big_four,
                R.drawable.big_five, R.drawable.big_six, R.drawable.big_seven, R.drawable.big_eghit, R.drawable.big_nine}
                : new int[]{R.drawable.small_zero, R.drawable.small_one, R.drawable.small_two, R.drawable.small_three, R.drawable.small_four,
                R.drawable.small_five, R.drawable.small_six, R.drawable.small_seven, R.drawable.small_eghit, R.drawable.small_nine};
        // getCreatedFromResId tells which drawable resource the ImageView was given, which is the
        // only way the digit can be read.
        assertEquals(icons[tens], shadowOf(((ImageView) row.findViewById(R.id.last_day_ten)).getDrawable()).getCreatedFromResId());
        assertEquals(icons[ones], shadowOf(((ImageView) row.findViewById(R.id.last_day_single)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void birthdayInTenDaysShowsOnTheBannerTheListAndItsPage() throws Exception {
        AddressBook.install("张三", "13800000001", "李四", "13800000002");
        loadPhoneBook(2);
        // a lunar birthday keeps to the ordinary month, so it never falls in a leap month
        int lunarDays = 10;
        while (LunarSolarUtil.SolarToLunar(LunarSolarUtil.stringToSolar(day(lunarDays), "yyyyMMdd")).isleap) lunarDays++;
        // After the loop, lunarDays is the first count from 10 upward whose date does not fall in
        // a leap lunar month; this is the lunar date that date converts to.
        LunarSolarConverter.Lunar lunar = LunarSolarUtil.SolarToLunar(LunarSolarUtil.stringToSolar(day(lunarDays), "yyyyMMdd"));
        // The solar contact's birth date is in 1992 but shares month and day with the date ten
        // days from today.
        birth.setBirthInfo(contact("13800000001"), ContactBirthInfoEntity.SOLAR, bornDaysAway(10), true);
        // A lunar birthday is stored as its solar date; here that is this year's date lunarDays
        // away, so its lunar form is the value computed above.
        birth.setBirthInfo(contact("13800000002"), ContactBirthInfoEntity.LUNAR, day(lunarDays), true);
        // The expected banner text is name, newline, then the two-digit month and day from the
        // yyyyMMdd string, leading zeros kept, plus 生日 and the constellation.
        String solarText = "张三\n" + day(10).substring(4, 6) + "月" + day(10).substring(6) + "日生日 "
                + LunarSolarUtil.getConstellationName(bornDaysAway(10), "yyyyMMdd");
        // The lunar month and day names come from the LUNAR_MONTH and LUNAR_DATE tables, indexed
        // by the converted lunar month and day.
        String lunarText = "李四\n" + LunarSolarUtil.LUNAR_MONTH[lunar.lunarMonth] + "月" + LunarSolarUtil.LUNAR_DATE[lunar.lunarDay]
                + "生日 " + LunarSolarUtil.getConstellationName(day(lunarDays), "yyyyMMdd");

        // home banner: both contacts in turn, every 5 s
        Activity home = Screens.start(new Intent("com.iflytek.item.action.HomeActivityAction"));
        // The count label holds both contacts, one solar and one lunar.
        assertEquals("2人", ((TextView) home.findViewById(R.id.birth_count_tv)).getText().toString());
        TextSwitcher banner = (TextSwitcher) home.findViewById(R.id.birth_guild_textview);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Each pass moves the main looper's clock 5 s, so the switcher advances once; two
            // passes must show both texts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // what the switcher has been given to show (Robolectric's switcher fills its views unevenly)
            for (int v = 0; v < banner.getChildCount(); v++) {
                // Every child is read, because which child holds the current text varies under
                // Robolectric.
                shown.add(((TextView) banner.getChildAt(v)).getText().toString());
            }
        }
        // Children that were never filled add an empty string, which is dropped before the set
        // comparison.
        shown.remove("");
        // Set equality also proves that no third text appeared.
        assertEquals(new HashSet<>(Arrays.asList(solarText, lunarText)), shown);

        // the banner opens the birthday list (first visit: past its splash)
        home.findViewById(R.id.birth_guild_layout).performClick();
        // The banner click only records an intent; Screens.start launches the recorded intent.
        Activity list = Screens.start(shadowOf(app).getNextStartedActivity());
        list.findViewById(R.id.enterBirth).performClick();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.birth_list_view)).getRefreshableView();
        // Only data rows count: headers and footers are subtracted until both contacts appear.
        Backend.idleUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        for (int i = rows.getHeaderViewsCount(); i < rows.getHeaderViewsCount() + 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            String name = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
            String date = ((TextView) row.findViewById(R.id.birth_date)).getText().toString();
            // Both rows carry the same suffix label; the number of days is shown only by the digit
            // images.
            assertEquals("天后生日", ((TextView) row.findViewById(R.id.last_date)).getText().toString());
            assertEquals("预约祝福", ((TextView) row.findViewById(R.id.send_greet)).getText().toString());
            // The rows are told apart by name rather than by position.
            if (name.equals("张三")) {
                assertEquals(day(10).substring(4, 6) + "月" + day(10).substring(6) + "日", date);
                assertDigits(row, 1, 0, false);
                // 预约祝福: the send screen for this contact at noon of the birthday
                row.findViewById(R.id.send_greet).performClick();
                Intent send = shadowOf(app).getNextStartedActivity();
                assertEquals("com.iflytek.item.action.DiangePreivew", send.getAction());
                DiangeEntity greeting = (DiangeEntity) send.getSerializableExtra("AppDefine.Diange.DiangeTaskExtra");
                assertEquals("13800000001", greeting.receivers.get(0).mPhoneNumber);
                // sendtime is the birthday date reformatted as yyyy-MM-dd with 12:00:00 added, so
                // the greeting goes out at noon on the day.
                assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                        new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day(10))) + " 12:00:00", greeting.sendtime);
            } else {
                // The row's date is lunarText from index 3, after the two-character name and the
                // newline, up to 生日.
                assertEquals(lunarText.substring(3, lunarText.indexOf("生日")), date);
                // With lunarDays 12, for example, this expects the small one and two icons.
                assertDigits(row, lunarDays / 10, lunarDays % 10, false);
                // The item click is what starts the lunar contact's page, which is read next.
                rows.performItemClick(row, i, i);
            }
        }

        // the lunar contact's own page
        Activity page = Screens.start(shadowOf(app).getNextStartedActivity());
        assertEquals("李四的生日", ((TextView) page.findViewById(R.id.title_content)).getText().toString());
        // The description names the lunar calendar because this contact's birthday type is LUNAR.
        assertEquals("距TA农历生日还有", ((TextView) page.findViewById(R.id.birth_des)).getText().toString());
        assertEquals(LunarSolarUtil.getConstellationName(day(lunarDays), "yyyyMMdd"),
                ((TextView) page.findViewById(R.id.constellation)).getText().toString());
        // The decor view is searched, since the large digits are on the page rather than in a row.
        assertDigits(page.getWindow().getDecorView(), lunarDays / 10, lunarDays % 10, true);
        assertTrue(page.findViewById(R.id.send_greet).isEnabled());
    }

    /** The birthday list as the home banner opens it, past the splash of a first visit. */
    private Activity openBirthList(final int contacts) throws Exception {
        // Opens the list directly by its action, without the home banner.
        Activity list = Screens.start(new Intent("com.iflytek.item.action.BirthList"));
        list.findViewById(R.id.enterBirth).performClick();
        // Opening the list loads the phone book by itself, so no syncLocalContacts call is needed
        // here.
        Backend.idleUntil(() -> birth.getAllCount() == contacts);
        return list;
    }

    /**
     * Returns the contacts-tab row with the given name, or null; getView with no recycled view
     * builds a fresh row, so each call reflects the adapter's current data.
     */
    private static View contactRow(Activity list, String name) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.contact_list_view)).getRefreshableView();
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.contact_name)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsTabSetsALunarBirthdayAsItsSolarDate() throws Exception {
        // Three entries are installed, but only two are counted: the list waits for two and the
        // tab shows 0/2, so the landline entry is left out.
        AddressBook.install("张三", "13800000001", "李四", "13800000002", "公司", "010-12345678");
        Activity list = openBirthList(2);
        // Switches to the contacts tab, which shows the total_contact label and the filter.
        list.findViewById(R.id.radio_contact).performClick();
        assertEquals("0/2位联系人有生日", text(list, R.id.total_contact));

        ((TextView) list.findViewById(R.id.filter_edit)).setText("zhang");
        // A Latin-letter filter keeps the first contact and hides the second; the wait polls until
        // the hidden row is gone.
        Backend.idleUntil(() -> contactRow(list, "李四") == null);
        assertNotNull(contactRow(list, "张三"));
        ((TextView) list.findViewById(R.id.filter_edit)).setText("0002");
        // A digit filter matches the second contact by its number and hides the first.
        Backend.idleUntil(() -> contactRow(list, "张三") == null);
        View row = contactRow(list, "李四");
        // 添加 shows on the edit button while the contact has no birthday.
        assertEquals("添加", ((TextView) row.findViewById(R.id.contact_edit)).getText().toString());

        // 农历 1990 年八月十五 (1990 has a leap fifth month, so 八月 is the ninth in the list)
        row.findViewById(R.id.contact_edit).performClick();
        ((RadioButton) list.findViewById(R.id.birth_lunar)).setChecked(true);
        ((WheelView) list.findViewById(R.id.birth_year)).setCurrentItem(1990 - 1901);
        ((WheelView) list.findViewById(R.id.birth_month)).setCurrentItem(8);
        ((WheelView) list.findViewById(R.id.birth_day)).setCurrentItem(15 - 1);
        // Saving reads the wheels: year index 1990-1901 = 89, month index 8 (八月, counted after the
        // leap month) and day index 15-1 = 14.
        list.findViewById(R.id.birth_save).performClick();

        ContactBirthInfoEntity saved = contact("13800000002");
        assertEquals(ContactBirthInfoEntity.LUNAR, saved.getBirthtype());
        // The saved value is the solar date that this lunar date falls on, while the type stays
        // LUNAR.
        assertEquals("19901003", saved.getBirthday());
        // The row shows the birthday in lunar form, converted back from the stored solar date.
        assertEquals("八月十五", ((TextView) contactRow(list, "李四").findViewById(R.id.contact_birthday)).getText().toString());
        ((TextView) list.findViewById(R.id.filter_edit)).setText("");
        // Once the filter is cleared, both contacts are listed again, and one of them has a
        // birthday.
        assertEquals("1/2位联系人有生日", text(list, R.id.total_contact));
        // kept in ContactBirthInfo.db
        setStatic(BirthComponet.class, "instance", null);
        birth = BirthComponet.globalInstance();
        birth.init();
        assertEquals("19901003", contact("13800000002").getBirthday());
    }

    @Test
    public void syncFillsBirthdaysFromTheServerInBatches() throws Exception {
        // A batch size of 2 splits the three numbers into two sync requests, one of two numbers
        // and one of one.
        CommonConfig.saveConfig(CommonConfig.BIRTH.SYNCNUM, "2");
        // The server holds these birthdays before the phone book exists, so the app's first sync
        // must fetch them.
        setOnServer("13800000001", ContactBirthInfoEntity.SOLAR, "19900315");
        setOnServer("13800000003", ContactBirthInfoEntity.LUNAR, "19880220");
        AddressBook.install("张三", "13800000001", "李四", "13800000002", "王五", "13800000003");
        // opening the list syncs on its own, in batches of two numbers
        Activity list = openBirthList(3);
        list.findViewById(R.id.radio_contact).performClick();
        // Sync runs in the background, so the wait polls the label until two of three contacts
        // have birthdays.
        Backend.idleUntil(() -> text(list, R.id.total_contact).equals("2/3位联系人有生日"));
        assertEquals("19900315", contact("13800000001").getBirthday());
        // The birthday type comes from the server along with the date.
        assertEquals(ContactBirthInfoEntity.LUNAR, contact("13800000003").getBirthtype());

        // 同步 fetches what was set since, and its waiting dialog closes at the end
        setOnServer("13800000002", ContactBirthInfoEntity.SOLAR, "19920101");
        list.findViewById(R.id.sync_contact).performClick();
        // The most recent dialog is the one the sync button just opened.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        Backend.idleUntil(() -> !waiting.isShowing());
        // Only a birthday set after the first sync changes the count, so the button must fetch
        // again.
        assertEquals("3/3位联系人有生日", text(list, R.id.total_contact));
        assertEquals("19920101", contact("13800000002").getBirthday());
    }

    @Test
    public void listClosedBeforeAnEmptyPhoneBookIsReadOpensNothing() throws Exception {
        // Installs a phone book with no contacts.
        AddressBook.install();
        ActivityController<Activity> list = Screens.launch(new Intent("com.iflytek.item.action.BirthList"));
        // An array holds the flag so the anonymous callback can set it.
        final boolean[] read = {false};
        ContactComponet.getInstance().setContactCallBack(new ContactComponet.IContactCallBack() {
            @Override public void onContactsChanged() { }
            @Override public void onQueryContactCompleted() { read[0] = true; }
            @Override public void onQueryCallCompleted() { }
        });
        list.get().findViewById(R.id.enterBirth).performClick();
        // The list is destroyed before the phone book has been read.
        list.pause().stop().destroy();
        // The wait ends when the read completes after the list is gone.
        Backend.idleUntil(() -> read[0]);
        // With the list closed and the book empty, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void automaticSyncReportsAFailure() throws Exception {
        AddressBook.install("张三", "13800000001");
        // With the server stopped, the automatic sync on opening the list fails.
        backend.server.stop();
        openBirthList(1);
        Backend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from the dialog_content view and
        // compared with the connect_error string.
        assertEquals(app.getString(R.string.connect_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_content)).getText().toString());
    }

    /** A birthday stored on the server, as another phone would set it. */
    private void setOnServer(String tel, String type, String day) throws Exception {
        // An array holds the flag so the listener can set it; no error listener is passed.
        final boolean[] done = {false};
        new UpdateBirthdayInfoRequest("2", tel, type, day, new Response.Listener<ResponseEntity<UpdateBirthdayInfoRequest.Result>>() {
            @Override public void onResponse(ResponseEntity<UpdateBirthdayInfoRequest.Result> r) { done[0] = true; }
        }, null).postRequest();
        // Waits for the server's answer, so the birthday is stored before the test goes on.
        Backend.idleUntil(() -> done[0]);
    }

    @Test
    public void eightOClockAlarmNamesTheBirthdaysWithinThreeDays() throws Exception {
        // Spaced and +86-prefixed numbers; contact() looks them up later by their plain 11-digit
        // form.
        AddressBook.install("张三", "138 0000 0001", "李四", "+8613800000002");
        loadPhoneBook(2);
        // Only the first birthday, two days away, falls within three days; the second is five days
        // away.
        birth.setBirthInfo(contact("13800000001"), ContactBirthInfoEntity.SOLAR, bornDaysAway(2), true);
        birth.setBirthInfo(contact("13800000002"), ContactBirthInfoEntity.SOLAR, bornDaysAway(5), true);

        // the service the application started at launch arms the alarm
        Intent started;
        // The application starts more than one service at launch, so the loop skips ahead to the
        // alarm service's intent.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BirthAlarmStartService.class.getName()));
        // Runs the service's onStartCommand, which must schedule the alarm read below.
        Robolectric.buildService(BirthAlarmStartService.class, started).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is the next 08:00, so it is at most one day away.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        // The flag is cleared before the alarm fires, and the notification is checked in that
        // state.
        BaseActivity.isAppRunning = false;
        alarm.operation.send();
        // Idling the main looper delivers the broadcast the PendingIntent sends.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification: two days falls within the three-day window and five days does
        // not.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("张三", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The sound is an android.resource URI built from a resource id; the next line checks that
        // id's entry name.
        assertEquals("android.resource://com.iflytek.musicsearching/" + 0x7f050001, n.sound.toString());
        assertEquals("birth_alarm_sound", app.getResources().getResourceEntryName(0x7f050001));
        // the receiver armed the next reminder
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // a tap starts the app on the birthday list
        Screens.start(shadowOf(n.contentIntent).getSavedIntent());
        // The screen started from the tap goes on to open the birthday list.
        assertEquals("com.iflytek.item.action.BirthList", shadowOf(app).getNextStartedActivity().getAction());
    }
}
