// Stands in for the device: runs the app from its launcher entry under Robolectric against the stand-in backend.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * The README's start command: {@code mvn -q -B test -Dtest=StartApp}. Starts the stand-in backend on
 * 127.0.0.1:8090 (where res/raw/application points the app), launches the manifest's LAUNCHER
 * activity, lets the splash pass, follows the activity it starts, and prints each home tab's texts;
 * where Robolectric's native graphics runs on this machine it also writes target/start-*.png.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Native graphics where Robolectric has its native runtime for this machine (android-all or
     * nativeruntime-dist-compat), else legacy graphics and no pictures; -Drobolectric.graphicsMode overrides.
     */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE;

        static {
            if (System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode", nativeRuntimeShipped() ? "NATIVE" : "LEGACY");
            }
            NATIVE = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        static boolean nativeRuntimeShipped() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
            os = os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : os.contains("win") ? "windows" : os;
            arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
            String ext = os.equals("windows") ? ".dll" : os.equals("mac") ? ".dylib" : ".so";
            String dir = "native/" + os + "/" + arch + "/";
            ClassLoader loader = StartApp.class.getClassLoader();
            return loader.getResource(dir + "libandroid_runtime" + ext) != null
                    || loader.getResource(dir + (os.equals("windows") ? "" : "lib") + "robolectric-nativeruntime" + ext) != null;
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("[start] graphics: " + (Runner.NATIVE ? "native, pictures go to target/"
                : "legacy, no pictures"));
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("[start] launcher: " + launch.getComponent().flattenToShortString());
            ActivityController<Activity> splash = launch(launch);
            startServices();
            settle(Duration.ofMillis(500));
            png(splash.get().getWindow().getDecorView(), new File("target/start-splash.png"));
            settle(Duration.ofMillis(2000));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) throw new AssertionError("the splash started nothing");
            // On a device, starting the next activity pauses and stops the splash even when it
            // does not finish; here a splash that is not finishing is left resumed beside the home
            // activity.
            if (splash.get().isFinishing()) splash.pause().stop().destroy();
            ActivityController<Activity> home = launch(next);
            Activity activity = home.get();
            startServices();
            settleScreen(activity);

            View guide = activity.findViewById(com.iflytek.musicsearching.R.id.splash_pager);
            if (guide != null && guide.isShown()) {
                System.out.println("[start] first-run guide pager shown; Back closes it");
                activity.onBackPressed();
                settle(Duration.ofMillis(500));
            }
            List<RadioButton> tabs = new ArrayList<RadioButton>();
            collect(activity.getWindow().getDecorView(), RadioButton.class, tabs);
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).isChecked()) tabs.add(0, tabs.remove(i));   // the tab the home screen opens on first
            }
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).performClick();
                settleScreen(activity);
                System.out.println("[start] tab " + tabs.get(i).getText() + (i == 0 ? " (opens on start):" : ":"));
                for (String t : texts(activity.getWindow().getDecorView())) System.out.println("    " + t);
                png(activity.getWindow().getDecorView(), new File("target/start-tab" + (i + 1) + ".png"));
            }
        } finally {
            server.stop();
        }
    }

    /** The host's part of startActivity: resolve the intent through the package manager and start that activity. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no activity answers " + intent);
        System.out.println("[start] " + intent + " -> " + info.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // Unlike startActivity on a device, this ignores the intent's launch flags and task rules
        // and always builds and resumes a new instance of the resolved class.
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** The host's part of startService: create each service the app asked for and hand it its intent. */
    @SuppressWarnings("unchecked")
    private static void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("[start] service " + intent.getComponent().getClassName());
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Unlike Android, which keeps one running instance per service and gives each start a
            // new startId, every queued intent here builds a fresh service, runs onCreate again
            // and passes startId 1 with flags 0.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper for the given app time, letting answers from the backend's threads in. */
    private static void settle(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        Duration step = Duration.ofMillis(50);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(step.toMillis());
        }
    }

    /** Runs until no loading panel shows and the texts stay the same for a second (at most 30 s). */
    private static void settleScreen(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        List<String> last = null;
        for (int same = 0, round = 0; same < 4 && round < 120; round++) {
            settle(Duration.ofMillis(250));
            View loading = root.findViewById(com.iflytek.musicsearching.R.id.loading_state_layout);
            List<String> now = texts(root);
            same = now.equals(last) && (loading == null || !loading.isShown()) ? same + 1 : 0;
            last = now;
        }
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        List<String> out = new ArrayList<String>();
        for (TextView v : views) {
            String t = String.valueOf(v.getText()).trim();
            if (v.isShown() && hasArea(v) && !t.isEmpty() && !(v instanceof RadioButton)) out.add(t);
        }
        return out;
    }

    /** False for a view inside a parent of no size (e.g. a pull-to-refresh label not pulled out). */
    private static boolean hasArea(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getWidth() == 0 || ((View) p).getHeight() == 0) return false;
        }
        return true;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, into);
        }
    }

    private static void png(View root, File file) {
        if (!Runner.NATIVE) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("[start] wrote " + file);
        } catch (Throwable e) {
            System.out.println("[start] no picture (" + e + ")");
        }
    }
}
