package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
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
        String[] text = new String[1];
        within(10000, () -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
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
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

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
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Follows the page's link that shows this text, as a WebView does: the code's client may take the address over.
     * False when the page has no such link.
     */
    public static boolean follow(WebView view, String text) throws IOException {
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page(view));
        if (!link.find()) {
            return false;
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, link.group(1))) {
            view.loadUrl(link.group(1));
        }
        return true;
    }

    /**
     * The shown view of this type in the tree, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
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
     * The shown text view that shows this text in the tree, or null.
     */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
}
