/*
 * Runs the MV flows end to end under Robolectric: browsing templates and playing their demo
 * videos, making an MV from two photos taken through the gallery and the camera, listing, playing
 * and deleting the user's works, and the VIP billing gate. Two direct checks on MakeMVActivity and
 * MakeMVController follow. Every screen is opened through an ActivityController recorded in the
 * static opened list, and closeScreens tears them down after each test. Playback depends on
 * ShadowMediaPlayer info being registered for each URL before its play button is clicked. The
 * server's stored MVs and uploads are read by reflection on backend.server's private fields,
 * holding the api object's lock.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.MakeMVClipFragment;
import com.iflytek.musicsearching.app.fragment.MakeMVPreviewFragment;
import com.iflytek.musicsearching.app.widget.VipFeeDialog;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.MVTemplateComponet;
import com.iflytek.musicsearching.componet.MakeMVController;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** MV jobs against the stand-in backend: template list, making an MV, my works, VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class MvTest {
    /**
     * This number is the login identity and the key under which the server keeps the paid flag.
     */
    private static final String TEL = "13800000001";

    @Rule
    public Backend backend = new Backend();

    /** Screens a test opened, closed again afterwards (the player and other singletons outlive a test). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Teardown runs in reverse order, so screens opened later are destroyed before the ones
        // that started them, each going pause, stop, destroy as the lifecycle requires.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        opened.clear();
    }

    @Test
    public void templatesAreListedAndTheirDemoPlaysInTheList() throws Exception {
        ListView rows = templateList(home());
        // The list holds two templates. Position 0 is the header, so getItemAtPosition(1) is the
        // first template, while row() adds the header count itself.
        assertEquals(2, items(rows));
        MVTemplate first = (MVTemplate) rows.getItemAtPosition(1);
        assertEquals("生日派对", first.name);
        View row = row(rows, 0);
        assertEquals("生日派对", ((TextView) row.findViewById(R.id.mv_title)).getText().toString());
        assertEquals("2人版", ((TextView) row.findViewById(R.id.mv_number_tag)).getText().toString());
        // making one asks a logged-out user to log in first
        row.findViewById(R.id.mv_send_btn).performClick();
        assertEquals("com.iflytek.item.action.LoginAction",
                shadowOf((Activity) rows.getContext()).getNextStartedActivityForResult().intent.getAction());

        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared. Here that is an 8000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.videourl), new ShadowMediaPlayer.MediaInfo(8000, 0));
        row.findViewById(R.id.play_btn).performClick();
        // on mobile data the row asks first
        assertEquals(View.VISIBLE, row.findViewById(R.id.phone_network_tip_layout).getVisibility());
        row.findViewById(R.id.continue_btn).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return MvPlayerCenter.gloablInstance().isPlaying(); }
        });
        assertEquals(MvPlayingState.PLAYING, first.getMvPlayState().getCurrentState());
        // The row is fetched again, so the check sees the view as rebound after playback began.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.player_seek_layout).getVisibility());
    }

    @Test
    public void mvMadeFromTwoPhotosReachesTheServerWithItsClippedFaces() throws Exception {
        backend.logIn(TEL);
        ListView rows = templateList(home());
        MVTemplate two = (MVTemplate) rows.getItemAtPosition(1);
        // A two-person template means two photo slots to fill and two faces to upload.
        assertEquals("2", two.personnum);
        row(rows, 0).findViewById(R.id.mv_send_btn).performClick();
        // Screens.launch resolves the activity for the intent and builds it, the way the system
        // would.
        final MakeMVActivity make = (MakeMVActivity) open(shadowOf((Activity) rows.getContext()).getNextStartedActivity());
        final MakeMVPreviewFragment preview = (MakeMVPreviewFragment) make.getSupportFragmentManager().findFragmentById(R.id.container);
        Backend.idleUntil(new Callable<Boolean>() {
            // Photos are chosen only after the template package exists at mvTmplatePath.
            @Override public Boolean call() { return new File(make.getMmController().getMVTemplate().mvTmplatePath).exists(); }
        });

        // slot 1 from the gallery, slot 2 from the camera
        File photo1 = photo(new File(make.getCacheDir(), "one.jpg"));
        // Slots are indexed from 0; the picture-source dialog is the latest dialog shown.
        preview.OnSelectPhotoClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(make).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult delivers onActivityResult as if the gallery had returned a file Uri.
        shadowOf(make).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo1)));
        clipAndSave(make);

        // The provider is registered under the MediaStore authority before the camera step,
        // because the file Uri the camera intent carries is resolved through it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        preview.OnSelectPhotoClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(make).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names its output file. The test writes the photo there and returns
        // null data, since a camera given EXTRA_OUTPUT returns none.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(out.getPath()));   // the camera writes where it was asked to
        shadowOf(make).receiveResult(shot.intent, Activity.RESULT_OK, null);
        clipAndSave(make);

        // Confirm uploads the MV; the screen finishes when done and starts the works screen.
        make.findViewById(R.id.mv_preview_confirm).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return make.isFinishing(); }
        });
        Intent works = shadowOf(make).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.MyMvWorkFromMake", works.getAction());

        // one face per slot, each a PNG cut to the face mask's size
        Bitmap mask = BitmapFactory.decodeResource(make.getResources(), R.drawable.clipmask_00);
        int faces = 0;
        for (Map.Entry<String, byte[]> e : uploads().entrySet()) {
            // Only uploads named with the mvface prefix are faces; other stored entries are
            // ignored.
            if (!e.getKey().startsWith("mvface")) continue;
            faces++;
            // Bytes 1 to 3 of a PNG signature are the ASCII letters PNG. ISO-8859-1 maps each byte
            // to one character, so the slice reads as that word.
            assertEquals("PNG", new String(e.getValue(), 1, 3, "ISO-8859-1"));
            Bitmap face = BitmapFactory.decodeByteArray(e.getValue(), 0, e.getValue().length);
            assertEquals(mask.getWidth(), face.getWidth());
            assertEquals(mask.getHeight(), face.getHeight());
        }
        assertEquals(2, faces);
    }

    @Test
    public void myWorksListPlayAndDeleteTheMadeMv() throws Exception {
        backend.logIn(TEL);
        backend.editSeed(seed -> seed.addProperty("mvMakeSeconds", 0));   // the server has the MV ready at once
        // The MV is uploaded directly through MakeMVController before any screen opens, so the
        // works list has one entry to show.
        madeMv();
        // the template's demo plays in the template list
        ListView templates = templateList(home());
        // A template demo is left playing, so the work's play starts while the shared
        // MvPlayerCenter already has a task.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((MVTemplate) templates.getItemAtPosition(1)).videourl),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        row(templates, 0).findViewById(R.id.play_btn).performClick();
        row(templates, 0).findViewById(R.id.continue_btn).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return MvPlayerCenter.gloablInstance().isPlaying(); }
        });
        Activity home = home();
        ((RadioGroup) home.findViewById(R.id.homepage_tabs)).check(R.id.homepage_tab_my);
        // Idling the main looper lets the my tab's content attach before my_to_mv is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my_to_mv).performClick();
        final Activity works = open(shadowOf(home).getNextStartedActivity());
        ListView rows = loadedList(works);
        // The made MV is the only work listed.
        assertEquals(1, items(rows));
        assertEquals("生日派对", ((TextView) row(rows, 0).findViewById(R.id.mv_title)).getText().toString());

        // the work plays in its place (on mobile data after the row's question)
        final MVInfo work = (MVInfo) rows.getItemAtPosition(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        row(rows, 0).findViewById(R.id.play_btn).performClick();
        row(rows, 0).findViewById(R.id.continue_btn).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return work.getMvPlayState().getCurrentState() == MvPlayingState.PLAYING; }
        });
        // isInPlayTask shows that the shared player now holds the work's URL rather than the
        // demo's.
        assertTrue(MvPlayerCenter.gloablInstance().isInPlayTask(work.url));

        works.findViewById(R.id.btn_right).performClick();
        // The delete button is clicked only after btn_right on the works screen.
        row(rows, 0).findViewById(R.id.delete_item_btn).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return works.findViewById(R.id.item_empty_layout).getVisibility() == View.VISIBLE; }
        });
        assertEquals(0, items(rows));
        // Zero MVs on the server shows that the deletion reached it, not only the list.
        assertEquals(0, mvsOnServer());
    }

    @Test
    public void paidTemplateStaysClosedWhileTheServerSaysUnpaid() throws Exception {
        // a server that bills: its run config switches billing on (and so does the saved config, in
        // case the run config was read before)
        backend.editRunConfig(run -> run.addProperty("needbilling", true));
        CommonConfig.saveConfig("fee_switch", "true");
        try {
            backend.logIn(TEL);
            ListView rows = templateList(home());
            final Activity list = (Activity) rows.getContext();
            View paid = row(rows, 1);
            // Position 2 is the second template because of the header, which is the same item
            // row(rows, 1) shows. A feestatus of 1 goes with the VIP flag being visible.
            assertEquals("1", ((MVTemplate) rows.getItemAtPosition(2)).feestatus);
            assertEquals(View.VISIBLE, paid.findViewById(R.id.mv_vip_flag).getVisibility());

            paid.findViewById(R.id.mv_send_btn).performClick();
            // The gate is answered asynchronously, so the test waits until a VipFeeDialog is the
            // latest dialog, and no screen has been started by then.
            Backend.idleUntil(new Callable<Boolean>() {
                @Override public Boolean call() { return ShadowDialog.getLatestDialog() instanceof VipFeeDialog; }
            });
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(list).getNextStartedActivity());

            // The server now reports this number as paid, and the same click goes through to the
            // maker.
            backend.server.setPaid(TEL, true);
            ShadowDialog.getLatestDialog().dismiss();
            paid.findViewById(R.id.mv_send_btn).performClick();
            Backend.idleUntil(new Callable<Boolean>() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below still returns it.
                @Override public Boolean call() { return shadowOf(list).peekNextStartedActivity() != null; }
            });
            assertEquals("com.iflytek.item.action.MakeMV", shadowOf(list).getNextStartedActivity().getAction());
        } finally {
            // The saved config outlives the test, so billing is switched back off even when an
            // assertion fails.
            CommonConfig.saveConfig("fee_switch", "false");
        }
    }

    @Test
    public void makerWithoutTemplateClosesWithoutBuildingItsScreen() {
        // Without a template extra the maker finishes during setup and never adds its fragment.
        MakeMVActivity make = Robolectric.buildActivity(MakeMVActivity.class, new Intent("com.iflytek.item.action.MakeMV")).setup().get();
        assertTrue(make.isFinishing());
        assertNull(make.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void uploadWithNoClippedFileFailsWithItsReason() {
        MVTemplate t = new MVTemplate();
        // The one avatar has no clipped path. The failure is asserted without waiting, so the
        // listener must be called before startMakeMV returns.
        t.avatars.add(new MVTemplate.Avatar());
        final String[] failure = new String[1];
        new MakeMVController(t).startMakeMV(new MakeMVController.UploadMVListener() {
            @Override public void onUploading(long total, long current) { }
            @Override public void onSuccess(MVInfo mvInfo) { }
            @Override public void onStart() { }
            @Override public void onFailure(String err) { failure[0] = err; }
        }, 3);
        assertEquals("没有裁剪文件", failure[0]);
    }

    /** An MV of the two-person template on the server, uploaded through the app's MakeMVController with one clipped face. */
    private void madeMv() throws Exception {
        final List<MVTemplate> templates = new ArrayList<>();
        final MVTemplateComponet c = new MVTemplateComponet();
        c.setLoadListener(new IEntitiesManager.IEntitiesLoadListener() {
            // The listener copies every loaded template into the list, which the wait below polls.
            @Override public void onLoad(int code, String msg) { c.collectAllEntities(templates); }
        });
        c.reload();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return !templates.isEmpty(); }
        });
        MVTemplate t = templates.get(0);
        // The first avatar is given the photo as its clipped file directly, skipping the clip
        // screen.
        t.avatars.get(0).pathAfterClip = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg")).getPath();
        final AtomicBoolean made = new AtomicBoolean();
        new MakeMVController(t).startMakeMV(new MakeMVController.UploadMVListener() {
            @Override public void onUploading(long total, long current) { }
            @Override public void onSuccess(MVInfo mvInfo) { made.set(true); }
            @Override public void onStart() { }
            // Throwing here makes any upload failure fail the test with the server's reason.
            @Override public void onFailure(String err) { throw new AssertionError(err); }
        }, 1);
        Backend.idleUntil(new Callable<Boolean>() { @Override public Boolean call() { return made.get(); } });
    }

    /** How many MVs the server keeps (test-side look into the stand-in). */
    private int mvsOnServer() throws Exception {
        // The mvs list is read while holding the api object's lock, as uploads() does.
        Object api = field(backend.server, "api");
        synchronized (api) {
            return ((List<?>) field(api, "mvs")).size();
        }
    }

    /** The media scanner the platform asks when a camera intent carries a file Uri: it knows the file by its path. */
    public static class MediaScanner extends ContentProvider {
        /**
         * call answers with a file Uri for the path passed in arg, under EXTRA_STREAM; every other
         * operation returns an empty result.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The home feed's new-MV entry, then the template list once it is loaded. */
    private static ListView templateList(Activity home) throws Exception {
        // The new-MV entry on home opens the template list screen.
        home.findViewById(R.id.home_page_new_mv).performClick();
        return loadedList(open(shadowOf(home).getNextStartedActivity()));
    }

    /** The list of a template or works screen once its first page is in. */
    private static ListView loadedList(final Activity screen) throws Exception {
        Backend.idleUntil(new Callable<Boolean>() {
            // The loading view turning GONE marks the first page as loaded.
            @Override public Boolean call() { return screen.findViewById(R.id.loading).getVisibility() == View.GONE; }
        });
        return ((PullToRefreshListView) screen.findViewById(R.id.video_list_view)).getRefreshableView();
    }

    /** Rows of a pull-to-refresh list, without its header and footer. */
    private static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view showing item i (the header is list position 0), laid out tall enough for every row. */
    private static View row(ListView list, int i) {
        // An exact 480 by 4000 measure and layout gives every row a child view. The child index is
        // i plus the header count minus the first visible position: i=1 with one header and first
        // visible 0 is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The home screen as the launcher path opens it. */
    private static Activity home() {
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class, new Intent("com.iflytek.item.action.HomeActivityAction"));
        opened.add(c);
        Activity home = c.setup().get();
        // Idling the main looper runs whatever the activity posted during creation.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Starts the activity the manifest gives the intent to, as the system would. */
    private static Activity open(Intent intent) throws Exception {
        ActivityController<Activity> c = Screens.launch(intent);
        opened.add(c);
        return c.get();
    }

    /** The clip screen the photo opened: save it as placed. */
    private static void clipAndSave(MakeMVActivity make) {
        // The first idle lets the clip fragment transaction commit before it is checked; the
        // second runs what saving posts.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = make.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(top), top instanceof MakeMVClipFragment);
        make.findViewById(R.id.mv_clip_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo file made by the test, standing in for the camera's or the gallery's. */
    private static File photo(File f) throws Exception {
        // A solid-colour 640 by 480 bitmap is written as a quality-90 JPEG, enough to decode and
        // clip.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream os = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        return f;
    }

    /** What the server stored from uploads, by name (test-side look into the stand-in). */
    @SuppressWarnings("unchecked")
    private Map<String, byte[]> uploads() throws Exception {
        Object api = field(backend.server, "api");
        Map<String, Object> stored = (Map<String, Object>) field(api, "uploads");
        // A TreeMap orders the entries by name, and the data bytes are copied out while holding
        // the api object's lock.
        Map<String, byte[]> out = new TreeMap<>();
        synchronized (api) {
            for (Map.Entry<String, Object> e : stored.entrySet()) out.put(e.getKey(), (byte[]) field(e.getValue(), "data"));
        }
        return out;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's exact class, not inherited
        // ones; setAccessible lets private fields be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
