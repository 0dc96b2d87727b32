/*
 * Asks the ticket API for categories with no game id set and checks how the refusal reaches the
 * caller. onSuccess must receive an exception with code 261401 wrapping one with code 403. The
 * application's last broadcast must ask the container to show its error dialog with code 4003. A
 * CompletableFuture carries the async callback's result, and onFailure completes it exceptionally,
 * so get throws instead of waiting out the 20 seconds.
 */
package com.syvitia.crm.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.callback.CategoryListCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {

    @Test
    public void refusedGameGivesItsErrorCodeAndTheContainersErrorBroadcast() throws Exception {
        StubServer.start();
        // A null game id with a new, time-based session gives the refused case and keeps its
        // server state apart from other tests.
        TestCrm.player(null, "session-" + System.nanoTime());
        CompletableFuture<IGGException> result = new CompletableFuture<>();

        ModelRegistry.getInstance().getTicketApi().getCategories(-1, null, new CategoryListCallback() {
            @Override
            public void onSuccess(IGGException exception, ArrayList<Category> categories) {
                result.complete(exception);
            }

            @Override
            public void onFailure(IGGException exception, Exception error) {
                result.completeExceptionally(error);
            }
        });

        IGGException exception = result.get(20, TimeUnit.SECONDS);
        assertEquals("261401", exception.getCode());
        assertEquals("403", exception.getUnderlyingException().getCode());
        // The last broadcast is the one checked, as it is the one sent after the refusal.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(IGGContainerActivity.ACTION_SHOW_ERROR_DIALOG, broadcast.getAction());
        assertEquals(4003, broadcast.getIntExtra(IGGContainerActivity.EXTRA_ERROR_CODE, 0));
    }
}
