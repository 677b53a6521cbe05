/*
 * Stand-in for the phone, used by the start (stubs/start) and by the tests: it launches the app's
 * MAIN/LAUNCHER activity under Robolectric with the stand-in server and a sample content folder,
 * plays the device's part (starts what the app asks to start, returns to the previous screen,
 * delivers the connectivity broadcast, answers permission prompts, has a store app for market://
 * addresses), prints the screen and new notifications after each step and reads touch and key
 * commands from standard input.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.learn.toppr.VideoApplication;
import com.learn.toppr.k.AuthStore;
import com.learn.toppr.v2.VideoDatabase;
import com.segment.analytics.Analytics;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Device {
    private static final String CARD = "video-lessons-card";
    private static final AtomicInteger running = new AtomicInteger();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = install();
    private final List<Notification> notified = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private int toasts;

    public Device() throws Exception {
        // AsyncTask and Rx work is counted, so that settle() can wait for it as a person waits.
        ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "async-task");
            thread.setDaemon(true);
            return thread;
        });
        ShadowPausedAsyncTask.overrideExecutor(command -> pool.execute(counted(command)));
        RxJavaPlugins.setScheduleHandler(Device::counted);
        // A store app is registered for market: links so the app can resolve a handler for them.
        // step() only prints such an intent, unlike Android, which would open the store.
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        IntentFilter storeLinks = new IntentFilter(Intent.ACTION_VIEW);
        storeLinks.addCategory(Intent.CATEGORY_DEFAULT);
        storeLinks.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, storeLinks);
    }

    /**
     * Installs the app as Android does: the manifest's normal permissions (INTERNET,
     * ACCESS_NETWORK_STATE) are granted before the app starts, storage is asked at run time. Test
     * classes that use it are lazy (LazyApplication), so that the app starts only here. Robolectric
     * creates the app anew for each test but keeps static fields: the singletons of the app and of
     * the analytics library are cleared first, as a new process would have them.
     */
    public static Application install() {
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        ((List<?>) ReflectionHelpers.getStaticField(Analytics.class, "INSTANCES")).clear();
        ReflectionHelpers.setStaticField(AuthStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(),
                "com.learn.toppr.k.SharedPrefsHelper"), "instance", null);
        if (VideoDatabase.getInstance() != null) {
            VideoDatabase.getInstance().close();
            VideoDatabase.setInstance(null);
        }
        ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                "grantPermissions", ClassParameter.from(String[].class,
                        new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}));
        return RuntimeEnvironment.getApplication();
    }

    private static Runnable counted(Runnable work) {
        running.incrementAndGet();
        return () -> {
            try {
                work.run();
            } finally {
                running.decrementAndGet();
            }
        };
    }

    /** Runs the main looper until no AsyncTask, Rx or Volley work is left and nothing is posted. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 3 && i < 1500; i++) {
            main.idle();
            quiet = running.get() <= 0 && pendingRequests() == 0 && main.isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static int pendingRequests() {
        final int[] count = {0};
        if (VideoApplication.requestQueue != null) {
            VideoApplication.requestQueue.cancelAll(request -> ++count[0] < 0);
        }
        return count[0];
    }

    /** Takes out the cards that earlier runs left. */
    public static void removeCards() throws IOException {
        File[] oldCards = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith(CARD));
        for (File oldCard : oldCards) {
            try (Stream<Path> files = Files.walk(oldCard.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Copies a sample content folder to a fresh card whose root holds it as Toppr. The card is a
     * folder in the temporary folder, where the app's content-folder search looks; cards left by
     * earlier runs are taken out first.
     */
    public static File insertCard(File content) throws IOException {
        removeCards();
        Path card = Files.createTempDirectory(CARD);
        ShadowEnvironment.setExternalStorageDirectory(card.resolve("emulated"));
        Path target = card.resolve("Toppr");
        try (Stream<Path> files = Files.walk(content.toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, target.resolve(content.toPath().relativize(path).toString()));
            }
        }
        // A card of 4 GB with 1 GB free (blocks of ShadowStatFs.BLOCK_SIZE, 4 KB).
        ShadowStatFs.registerStats(target.toFile(), 1 << 20, 1 << 18, 1 << 18);
        return target.toFile();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public Activity launch() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
        return current();
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        // Each start sends the connectivity broadcast to the app's registered receivers, whether
        // or not the network changed. Android sends it only when connectivity changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return current();
    }

    /** Waits, then starts what the app asked for and closes what it finished, until nothing is left. */
    public void step() throws Exception {
        for (boolean changed = true; changed; ) {
            settle();
            changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    start(next);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    System.out.println("  [leaves the app] " + next.getAction() + " " + next.getData());
                }
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends IntentService> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(IntentService.class);
                // The service handles the intent at once on this thread, unlike Android, where an
                // IntentService works on a thread of its own after the start call returns.
                Robolectric.buildIntentService(type, next).create().handleIntent().destroy();
                changed = true;
            }
            ActivityController<? extends Activity> top = stack.peek();
            boolean topFinished = top != null && top.get().isFinishing();
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> controller = it.next();
                if (controller.get().isFinishing()) {
                    // Only the top one is still running; those below were stopped when it started.
                    (controller == top ? controller.pause().stop() : controller).destroy();
                    it.remove();
                    changed = true;
                }
            }
            if (topFinished && !stack.isEmpty()) {
                stack.peek().restart().resume();
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
        return found != null ? found : find(current().getWindow().getDecorView(), id);
    }

    /** The first view with that id that is on screen. */
    private static View find(View root, int id) {
        Deque<View> views = new ArrayDeque<>(Arrays.asList(root));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (!onScreen(view)) {
                continue;
            }
            if (view.getId() == id) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Shown, and not a page of a pager other than its current one, which the pager keeps aside. */
    private static boolean onScreen(View view) {
        return view.isShown() && !(view.getParent() instanceof ViewPager
                && (int) ReflectionHelpers.getField(view.getLayoutParams(), "position")
                != ((ViewPager) view.getParent()).getCurrentItem());
    }

    public void tap(String id) {
        // performClick calls the click listener without a touch, so it also clicks a disabled
        // view, which a real touch would not.
        find(id).performClick();
    }

    public void item(String listId, int position) {
        View list = find(listId);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView),
                    position, adapterView.getAdapter().getItemId(position));
        } else if (list instanceof TabLayout) {
            ((TabLayout) list).getTabAt(position).select();
        } else {
            RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.scrollToPosition(position);
            settle();
            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    public void answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer, unlike Android's prompt, which
        // lets the user answer each group separately.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Android ends the pending request before it answers, so the app may ask again.
        ReflectionHelpers.setField(current(), "mHasCurrentPermissionsRequest", false);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void command(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "tap": tap(words[1]); break;
            // The text is set in one go: text watchers fire as for a paste, but no key events are
            // sent as a keyboard would send them.
            case "type": ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
            case "item": item(words[1], Integer.parseInt(words[2])); break;
            case "menu": shadowOf(current()).clickMenuItem(
                    app.getResources().getIdentifier(words[1], "id", app.getPackageName())); break;
            // onBackPressed is called directly, skipping the dispatchKeyEvent and onKeyDown path
            // that Android's back key goes through first.
            case "back": current().onBackPressed(); break;
            case "allow": answerPermission(true); break;
            case "deny": answerPermission(false); break;
            case "launch": launch(); break;
            default: System.out.println("  unknown command: " + line); return;
        }
        step();
    }

    public void print() {
        Activity activity = current();
        System.out.println("== " + (activity == null ? "(the app has closed)" : activity.getClass().getSimpleName()));
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                System.out.println("  [permission prompt] " + String.join(", ", request.requestedPermissions) + ": allow or deny");
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (!notified.contains(notification)) {
                notified.add(notification);
                System.out.println("  [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void print(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (view.getId() > 0xffffff) {
            System.out.println(indent + app.getResources().getResourceEntryName(view.getId())
                    + (text.isEmpty() ? "" : ": " + text));
        } else if (!text.isEmpty()) {
            System.out.println(indent + "\"" + text + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * The start: stubs/start passes the content folder's name (maps or folders) as -Dcontent, or
     * none for a phone without a card.
     */
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.start();
        String content = System.getProperty("content", "maps");
        if (content.equals("none")) {
            removeCards();
        } else {
            insertCard(new File("stubs/content/" + content + "/Toppr"));
        }
        launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            command(line);
            print();
        }
        server.stop();
    }
}
