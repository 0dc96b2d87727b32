/*
 * Stand-in for the Google Play store (in-app billing) behind IGGPayment: there is no store here. It prepares, knows
 * no store prices, opens no purchase screen, and every purchase answers unpaid. Only a test's own call may set
 * `answer` otherwise (PAID then comes with a made-up purchase token).
 */
package playstore;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    public enum Answer {
        UNPAID, CANCELED, PAID
    }

    public static volatile Answer answer = Answer.UNPAID;

    public interface PurchaseListener {
        void onPurchaseFinished(Answer answer, String token);
    }

    public boolean setup() {
        return true;
    }

    /**
     * Store prices by product id: {price, original price, currency code}.
     */
    public Map<String, String[]> queryPrices(List<String> productIds) {
        return new HashMap<>();
    }

    public void purchase(String productId, String payload, PurchaseListener listener) {
        Answer given = answer;
        listener.onPurchaseFinished(given, given == Answer.PAID ? "stub-" + UUID.randomUUID() : null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
