package com.iflytek.musicsearching.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.iflytek.musicsearching.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** Screens as the system starts them from intents, and what a test looks for on them. */
public final class Screens {
    private Screens() {
    }

    /** The activity the manifest gives this intent, or null. */
    public static String activityFor(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** Starts the activity the manifest gives this intent, as the system would, and runs what it posted. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch(Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        String name = activityFor(intent);
        assertNotNull("no activity for " + intent, name);
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    public static Activity start(Intent intent) throws Exception {
        return launch(intent).get();
    }

    /** The first view of this type under root (root included) that matches, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) return found;
        }
        return null;
    }

    public static TextView withText(View root, String text) {
        return find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    /** Position (headers included) of the adapter's first item of this type, or -1 (also while there is no adapter). */
    public static int rowOf(ListAdapter adapter, Class<?> type) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) if (type.isInstance(adapter.getItem(i))) return i;
        return -1;
    }

    /** The list under root whose adapter, inside its header/footer wrapper, is of this class. */
    public static ListView listOf(View root, Class<?> adapterClass) {
        return find(root, ListView.class, l -> l.getAdapter() instanceof WrapperListAdapter
                && adapterClass.isInstance(((WrapperListAdapter) l.getAdapter()).getWrappedAdapter()));
    }

    /** The text of the app's last toast (ToastFactory's layout), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null ? null : (TextView) toast.getView().findViewById(R.id.dialog_content);
        return text == null ? null : text.getText().toString();
    }
}
