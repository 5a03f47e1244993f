package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import servers.StaticFileServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app under Robolectric: starts the activities and services the app
 * asks for (resolved through the manifest), keeps one task of activities with their lifecycles, and
 * runs the main looper while the app's background threads work.
 */
public final class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** Every activity intent the app sent, in order; those for other apps (browser, store, mail) go no further. */
    public final List<Intent> started = new ArrayList<>();

    /**
     * Each test is a new process: the view-model factory the platform keeps for the process (made
     * with the first test's application) is dropped. The image and links servers' stand-in runs.
     */
    public AppDriver() {
        StaticFileServer.startOnce();
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public Activity launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    }

    /** Sends an intent as a user or another app would and returns the activity that shows it. */
    public Activity start(Intent intent) {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        startPending();
        return top();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    /** Runs the app for up to maxMillis of app time, until the condition holds. */
    public boolean runUntil(BooleanSupplier done, long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (SystemClock.uptimeMillis() < end) {
            startPending();
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        startPending();
        return done.getAsBoolean();
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs until an activity of the class is on top (and returns it), or null. */
    public <T extends Activity> T runUntilTop(Class<T> cls, long maxMillis) {
        return runUntil(() -> cls.isInstance(top()), maxMillis) ? cls.cast(top()) : null;
    }

    /** Runs the app until it asks to start an activity; returns that intent without starting it (or null). */
    public Intent runUntilStarted(long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return intent;
    }

    /** Recreates the top activity, as a configuration change does. */
    public Activity recreate() {
        task.get(task.size() - 1).recreate();
        startPending();
        return top();
    }

    /** Taps the shown view with this text (its nearest clickable parent), on the top activity or its dialog. */
    public void clickText(String text) {
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) find(dialog.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) find(top().getWindow().getDecorView(), text, found);
        for (View view : found) {
            while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException("Nothing to tap shows " + text);
    }

    private static void find(View view, String text, List<View> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), text, out);
        }
    }

    /** Starts what the app asked for: services, then activities; finished activities leave the task. */
    public void startPending() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            more = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                runService(intent);
                more = true;
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                show(intent);
                more = true;
            }
            for (int i = task.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = task.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == task.size() - 1;
                    task.remove(i);
                    controller.pause().stop().destroy();
                    if (wasTop && !task.isEmpty()) task.get(task.size() - 1).restart().resume();
                    more = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) return;
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) {
        started.add(intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) return;
        ActivityInfo activityInfo = info.activityInfo;
        intent.setClassName(activityInfo.packageName, activityInfo.name);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) close();
        Activity top = top();
        boolean singleTop = activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (top != null && singleTop && top.getClass().getName().equals(activityInfo.name)) {
            task.get(task.size() - 1).pause().newIntent(intent).resume();
            return;
        }
        ActivityController<? extends Activity> previous = task.isEmpty() ? null : task.get(task.size() - 1);
        if (previous != null) previous.pause();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityInfo.name);
            task.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null) previous.stop();
    }

    /** The user leaves the app: every activity of the task ends, as when the task is removed. */
    public void close() {
        for (int i = task.size() - 1; i >= 0; i--) task.get(i).pause().stop().destroy();
        task.clear();
    }

    /** Starts the app from its launcher and runs it until the main list shows. */
    public ItemsListActivity mainList() {
        launch();
        ItemsListActivity list = runUntilTop(ItemsListActivity.class, 20000);
        assertNotNull("the main list opens", list);
        return list;
    }

    /** The title views of the main list's rows shown, top to bottom; none when another screen is on top. */
    public List<TextView> rowTitles() {
        List<TextView> out = new ArrayList<>();
        if (!(top() instanceof ItemsListActivity)) return out;
        RecyclerView rows = top().findViewById(R.id.item_list);
        for (int i = 0; i < rows.getChildCount(); i++) out.add(rows.getChildAt(i).findViewById(R.id.textTitle));
        return out;
    }

    /** The main list's row shown with this title, or null (also when another screen is on top). */
    public View row(String title) {
        for (TextView view : rowTitles()) {
            if (title.contentEquals(view.getText())) return ((RecyclerView) top().findViewById(R.id.item_list)).findContainingItemView(view);
        }
        return null;
    }

    /** The titles of the main list's rows shown, top to bottom. */
    public List<String> titles() {
        List<String> out = new ArrayList<>();
        for (TextView title : rowTitles()) out.add(title.getText().toString());
        return out;
    }

    /** Opens the top activity's drawer and taps an item. */
    public void drawerItem(String item) {
        find(top().getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START, false);
        run(500);
        clickText(item);
    }

    /** The first view of the class in the tree, depth first. */
    public static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The state a premium purchase leaves, stored before the app starts. */
    public void storePremium() {
        app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.settings", Context.MODE_PRIVATE)
                .edit().putBoolean("disabledADS", true).commit();
    }

    /** The Back key on the top activity. */
    public void back() {
        top().onBackPressed();
        startPending();
    }

    /** The texts a user sees on the top activity (and on a dialog showing over it), in layout order; views off the screen (a closed drawer) are left out. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
