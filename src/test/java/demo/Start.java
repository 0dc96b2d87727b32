package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemProperties;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The program's start under Robolectric (the host): starts the stub server, launches demo.MainActivity, prints the texts of the visible
 * views and writes target/start.png. -Dstart.clicks=A,B clicks the views showing those texts in turn (or follows the
 * links of the stub server's page in a shown WebView), following the screens they open, giving a finished screen's
 * result back to the one that opened it, allowing the permissions a screen asks for, and printing the toasts and the
 * dialog shown; "label=words" types the words into the field that shows or follows that hint or label. The device's
 * gallery holds one picture. Run by the README's start command, not by the test suite. -Dstart.wait=N lets N more
 * seconds pass after each click (the main looper runs in step with the clock).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // the device's DNS server: dnsmasq on this machine, answering from stubs/hosts (README)
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        // the device's gallery (one picture), battery and network
        Steps.picture();
        Steps.device();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "start");
        // Without the property there is nothing to click, and splitting "" gives one empty entry,
        // which is skipped.
        String clicks = System.getProperty("start.clicks", "");
        int step = 0;
        Deque<Activity> openers = new ArrayDeque<>();
        Deque<Intent> opened = new ArrayDeque<>();
        for (String text : clicks.split(",")) {
            // Skips the empty entries left by ",," or a trailing comma.
            if (text.isEmpty()) {
                continue;
            }
            View root = screen(activity);
            // Text with '=' whose left side names no field is clicked as a whole.
            int typed = text.indexOf('=');
            EditText field = typed < 0 ? null : Steps.field(root, text.substring(0, typed).trim());
            if (field != null) { // "label=words" types the words into the field showing (or following) that hint or label
                field.setText(text.substring(typed + 1));
                show(activity, "step" + (++step));
                continue;
            }
            View view = Steps.find(root, text.trim());
            // A WebView is only looked up when no view shows the text.
            WebView web = view == null ? Steps.find(root, WebView.class) : null;
            // Taken before the click so the wait below can tell when something changed.
            String before = state(activity);
            if (view != null && view.getParent() instanceof Spinner) {
                view = (View) view.getParent(); // a spinner's shown choice opens its choices
            }
            // The climb stops at an AdapterView so a row is clicked through performItemClick
            // below.
            while (view != null && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent(); // a tap on a text goes to the clickable view around it
            }
            if (view != null && view.getParent() instanceof AdapterView) { // a list's row
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
            } else if (view != null) {
                view.performClick();
            } else if (web == null || !Steps.follow(web, text.trim())) {
                throw new AssertionError("no view or link shows \"" + text + "\"");
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // The last request stays returned after it is answered; remembering it keeps the same
            // request from being granted twice.
            if (asked != null && asked != allowed) { // the user allows what the screen asks for
                allowed = asked;
                shadowOf(activity).grantPermissions(asked.requestedPermissions);
                // An all-zero array means every permission granted, since PERMISSION_GRANTED is 0.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            final Activity current = activity;
            // Waits up to 10 seconds for the click to take effect.
            Steps.within(10000, () -> !state(current).equals(before));
            // start.wait is in seconds; each 100 ms of sleep also moves the main looper's clock
            // 100 ms.
            for (long waited = 0; waited < Long.getLong("start.wait", 0) * 1000; waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A started intent without a component is the permission request handled above.
            while (started != null && started.getComponent() == null) { // the permission request, answered above
                started = shadowOf(activity).getNextStartedActivity();
            }
            if (started != null) {
                // The two stacks stay paired so a finished screen's result goes back with the
                // intent that opened it.
                openers.push(activity);
                opened.push(started);
                activity = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                        .setup().get();
            } else if (activity.isFinishing() && !openers.isEmpty()) {
                Activity finished = activity;
                activity = openers.pop();
                shadowOf(activity).receiveResult(opened.pop(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            show(activity, "step" + (++step));
        }
    }

    /**
     * What a click may change: a toast, a screen opened or finished, a dialog, a web page.
     */
    private static String state(Activity activity) {
        // Any of these values changing counts as the click having taken effect.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = Steps.find(screen(activity), WebView.class);
        return ShadowToast.shownToastCount() + " " + shadowOf(activity).peekNextStartedActivity() + " "
                + activity.isFinishing() + " " + dialog + " " + (dialog != null && dialog.isShowing()) + " "
                + (web == null ? null : shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The shown dialog's views, else the activity's.
     */
    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen(activity);
        System.out.println("== " + activity.getClass().getName() + (root != activity.getWindow().getDecorView() ? " + dialog" : "") + " (" + name + ")");
        print(root);
        // toasts is the count already printed, so only a new toast is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The root must be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    /**
     * Static, so the count and the last allowed request carry over between steps.
     */
    private static int toasts;
    private static ShadowActivity.PermissionsRequest allowed;

    private static void print(View view) throws Exception {
        // A hidden view's subtree is skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "] "
                    + Steps.page((WebView) view).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println("[web page] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
