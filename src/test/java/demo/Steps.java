package demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the start and the tests: waiting for the SDK's calls, which answer on the main thread, and the pages of
 * the stub server in a WebView (Robolectric's WebView records what it is asked to load but loads nothing).
 */
public final class Steps {
    private Steps() {
    }

    /**
     * The text of the latest toast that starts with prefix, waiting up to 10 s for one (other parts of the start, such
     * as the store's preparation, show toasts of their own meanwhile); null if none came.
     */
    public static String toast(String prefix) {
        // A one-element array, because the lambda can only capture effectively final locals.
        String[] text = new String[1];
        within(10000, () -> {
            // Every shown toast is scanned and later matches overwrite earlier ones, so the result
            // is the last match in the list.
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // The text is read from the shadow's "text" field by reflection, and
                // ReflectionHelpers throws if Robolectric names it otherwise.
                String shown = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                if (shown != null && shown.startsWith(prefix)) {
                    text[0] = shown;
                }
            }
            return text[0] != null;
        });
        return text[0];
    }

    /**
     * Runs the main thread until done holds, for up to ms milliseconds; whether it holds.
     */
    public static boolean within(long ms, BooleanSupplier done) {
        // The deadline is wall-clock time, not the paused Looper's clock.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Queued main-thread work runs before each check, so done is tested at least once even
            // when ms is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Checked after done, so an answer that lands at the deadline still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // This pause lets other threads, such as HTTP calls to the stub server, post their
                // answers before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like within, but fails the test when done is still false after 15 s.
     */
    public static void await(BooleanSupplier done) {
        if (!within(15000, done)) {
            throw new AssertionError("no answer in 15 s");
        }
    }

    /**
     * The page the WebView was last asked to load, fetched with the headers the code gave.
     */
    public static String page(WebView view) throws IOException {
        ShadowWebView web = shadowOf(view);
        // Precondition: the WebView has been asked to load a URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        // Status 400 and above is read from the error stream, so error pages still come back as
        // text.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Follows the page's link that shows this text, as a WebView does: the code's client may take the address over.
     * False when the page has no such link.
     */
    public static boolean follow(WebView view, String text) throws IOException {
        // Only an anchor written exactly as <a href="...">text</a> matches, with no other
        // attributes or spaces. The text is quoted, so regex characters in it count literally, and
        // the first such link wins.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page(view));
        if (!link.find()) {
            return false;
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        // As in a WebView, a client that returns true keeps the address, so nothing is loaded
        // here.
        if (client == null || !client.shouldOverrideUrlLoading(view, link.group(1))) {
            view.loadUrl(link.group(1));
        }
        return true;
    }

    /**
     * The shown view of this type in the tree, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // A pre-order, depth-first search that returns the first match. isShown also needs every
        // ancestor visible, so nothing under a hidden group matches.
        if (view.isShown() && type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shown text view that shows this text in the tree (or the shown view that this text describes), or null.
     */
    public static View find(View view, String text) {
        // contentEquals is used because getText gives a CharSequence, which may be a Spanned
        // rather than a String.
        if (view.isShown() && (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row of a list that shows this text in the tree, once one does.
     */
    public static void tapRow(View screen, String text) {
        // The lambda keeps no result, so the view is looked up again once it is shown.
        await(() -> find(screen, text) != null);
        View row = find(screen, text);
        // The text must lie inside a row of an AdapterView. Past the decor view the parent is no
        // longer a View, and the cast fails.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The row id passed is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * The first shown field at or after the view that shows this hint or label in the tree, or null.
     */
    public static EditText field(View view, String label) {
        // found[0] holds the view with the label and found[1] the field. The array carries both
        // through the recursion.
        View[] found = new View[2];
        field(view, label, found);
        return (EditText) found[1];
    }

    private static void field(View view, String label, View[] found) {
        // Once a field is found the rest of the tree is skipped, and hidden views are never taken.
        if (found[1] != null || !view.isShown()) {
            return;
        }
        // EditText is a TextView, so a field whose hint matches is its own label and is returned
        // by the next check.
        if (view instanceof TextView && (label.contentEquals(((TextView) view).getText())
                || label.equals(String.valueOf(((TextView) view).getHint())))) {
            found[0] = view;
        }
        if (found[0] != null && view instanceof EditText) {
            found[1] = view;
        }
        // Children are visited after their parent, so "after" means later in pre-order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            field(((ViewGroup) view).getChildAt(i), label, found);
        }
    }

    /**
     * A picture (a JPEG) put in the device's media store, where the photo selector finds it.
     */
    public static void picture() throws IOException {
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // A 64×48 picture of a single colour, stored as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The device's battery and network (Wi-Fi): Robolectric has no battery state and its network has no type name,
     * which every device has.
     */
    public static void device() {
        // Sticky, so receivers registered later still get it: level 80 of scale 100 is 80%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() reads this field, and "WIFI" is the name Android gives TYPE_WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }
}
