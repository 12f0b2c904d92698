/*
 * Sends a JSON order through the page's pay call after a login, then judges the outcome by the
 * onPayResult lines the game screen logs under the tag "fendatro", along with the orders, balances
 * and requests the server recorded. Each test sets up one path before paying: no balance with the
 * recharge left unpaid, a recharge answered as paid, a balance large enough to pay outright, a
 * callback sent under another channel id, an order without a price, and an app key that expires
 * mid-payment.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.wanzih5.activity.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The page's pay call to the game's onPayResult, against the unpaid billing stand-in. */
public class PayTest extends AppTestBase {
    /**
     * A complete order priced 6; orderWithoutPriceIsRefused sends the same product without price,
     * server or role.
     */
    private static final String ORDER = "{\"productId\":\"p60\",\"productName\":\"60钻石\",\"price\":6,"
            + "\"serverId\":\"s1\",\"roleId\":\"r1\"}";

    /** What the game screen logged of its onPayResult. */
    private static List<String> payResults() {
        // Keeps only the exact messages pay success, pay fail and pay cancel, in log order, so
        // other lines under the tag are ignored and a second result would show as a second entry.
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fendatro")) {
            if (item.msg.matches("pay (success|fail|cancel)")) results.add(item.msg);
        }
        return results;
    }

    private StubServer.Order onlyOrder() {
        // Fails unless the payment left exactly one order on the server, then returns that one.
        assertEquals(1, server.orders.size());
        return server.orders.values().iterator().next();
    }

    /** Waits on the server's side alone: the app's answers wait on the main looper. */
    private static void waitWithoutIdle(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline, polled every 5 ms; the final check turns a timeout into a failed
        // assertion naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(5);
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Test
    public void payWithoutBalanceIsRechargedAndTheUnpaidAnswerFails() throws Exception {
        MainActivity main = loggedInMain();
        page(main).pay(ORDER);
        waitFor("pay result", () -> !payResults().isEmpty());
        // Comparing the whole list proves there was exactly one result and that it was a failure.
        assertEquals("[pay fail]", payResults().toString());
        // The order was made with ORDER's price of 6 but stays unpaid because YSDKApi answered the
        // recharge unpaid.
        assertFalse(onlyOrder().paid);
        assertEquals(6.0, onlyOrder().price, 0);
        assertTrue(server.requests.toString().contains("/api/ysdk/query.php"));
    }

    @Test
    public void paidRechargeIsConfirmedByTheCallback() throws Exception {
        MainActivity main = loggedInMain();
        // Makes YSDKApi answer the recharge with payState 0 instead of 2.
        YSDKApi.setRechargePaid(true);
        page(main).pay(ORDER);
        rechargedCoinsReachTheServer();
        waitFor("pay result", () -> !payResults().isEmpty());
        assertEquals("[pay success]", payResults().toString());
        assertTrue(onlyOrder().paid);
    }

    @Test
    public void enoughBalancePaysWithoutRecharge() throws Exception {
        MainActivity main = loggedInMain();
        // With 100 on the account the order is paid from the balance: 100 - 40 = 60 taken, ten
        // units per price unit, with no recharge.
        server.balances.put(openId(), 100);
        page(main).pay(ORDER);
        waitFor("pay result", () -> !payResults().isEmpty());
        assertEquals("[pay success]", payResults().toString());
        assertEquals(40, (int) server.balances.get(openId()));
    }

    @Test
    public void refusedCallbackFailsThePayment() throws Exception {
        MainActivity main = loggedInMain();
        YSDKApi.setRechargePaid(true);
        // The callback now carries a channel id other than the server's, so the order is not
        // confirmed even though the recharge was reported paid.
        BaseInfo.gChannelId = "another-channel";
        page(main).pay(ORDER);
        rechargedCoinsReachTheServer();
        waitFor("pay result", () -> !payResults().isEmpty());
        assertEquals("[pay fail]", payResults().toString());
        assertFalse(onlyOrder().paid);
        // Puts the server's channel id back so later tests in the same process are not refused
        // too.
        BaseInfo.gChannelId = StubServer.CHANNEL_ID;
    }

    @Test
    public void orderWithoutPriceIsRefused() throws Exception {
        MainActivity main = loggedInMain();
        // Without a price the app fails the pay and never creates an order on the server.
        page(main).pay("{\"productId\":\"p60\",\"productName\":\"60钻石\"}");
        waitFor("pay result", () -> !payResults().isEmpty());
        assertEquals("[pay fail]", payResults().toString());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void expiredTokenWhilePayingOffersALoginAgain() throws Exception {
        MainActivity main = loggedInMain();
        page(main).pay(ORDER);
        // Waits only until the order exists, leaving the app's handling of the answer queued, so
        // the changed key is in place for the requests that follow.
        waitWithoutIdle("order", () -> !server.orders.isEmpty());
        BaseInfo.gAppKey = "expired";
        waitFor("token dialog", () -> fragment(main, "onAuthResult") != null);
        // Restored once the dialog shows, so the login it offers uses the right key.
        BaseInfo.gAppKey = StubServer.APP_KEY;
        DialogFragment dialog = (DialogFragment) fragment(main, "onAuthResult");
        assertEquals("token失效提示", ((TextView) dialog.getView().findViewById(
                main.getResources().getIdentifier("fendatro_common_title", "id", main.getPackageName()))).getText());
        // Clicks the dialog's right-hand button, found by resource name like the title above.
        dialog.getView().findViewById(main.getResources()
                .getIdentifier("fendatro_common_right", "id", main.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends the web view to about:blank and the game gets no pay result at all.
        assertEquals("about:blank", urlOf(main));
        assertTrue(payResults().isEmpty());
    }
}
