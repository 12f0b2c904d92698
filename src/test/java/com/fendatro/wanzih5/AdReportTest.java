/*
 * Runs MainActivity under Robolectric against a local server and checks the ad actions the SDK
 * records in GDTAction.ACTIONS and the confirmations the server keeps in AdRoutes.CONFIRMED, keyed
 * by event and user or order. Tests wait on the server's gdt/pay request count, then drain the
 * main looper. resetSdk between starts acts as a new process while preferences and server data
 * remain.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.wanzih5.activity.MainActivity;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.List;

import stubserver.AdRoutes;

/** Ad reports: GDT actions, each checked with and confirmed to the ad-notify server. */
public class AdReportTest extends AppTestBase {
    /**
     * The list the SDK appends to; resetSdk clears it, so each start is checked from an empty
     * list.
     */
    private static final List<String> ACTIONS = GDTAction.ACTIONS;

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity firstLogin() throws Exception {
        MainActivity main = start();
        chooseLogin(main, "fendatro_imgbtn_qq");
        // Waits until the server has confirmed the register event for this user.
        waitFor("register confirmed", () -> AdRoutes.CONFIRMED.containsKey("register:" + username()));
        return main;
    }

    private static String username() {
        return SDK.getInstance().getUser() == null ? "" : SDK.getInstance().getUser().getUsername();
    }

    /** Waits until the server has answered n checks and their answers have been handled. */
    private void checked(int n) throws Exception {
        // n is the total of gdt/pay requests across the whole test, not the number since the last
        // call.
        waitFor("checks", () -> server.requests.stream().filter(r -> r.contains("gdt/pay")).count() >= n);
        // Gives the worker threads time to post their answers before the looper is drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAndFirstLoginReportActivationAndRegister() throws Exception {
        MainActivity main = firstLogin();
        assertEquals("START_APP {\"audience_type\":0}", ACTIONS.get(0));
        assertTrue(AdRoutes.CONFIRMED.containsKey("activate_app:"));
        assertTrue(RUtils.getStringKeyForBoolValue(main, "NOT_FIRST_START_APP"));
        // Two checks: one for the start and one for the register.
        checked(2);
        assertEquals(List.of("START_APP {\"audience_type\":0}", "REGISTER"), ACTIONS);
    }

    @Test
    public void laterStartsSendNoRegisterAgainAndRetentionOnceOnALaterDay() throws Exception {
        firstLogin();
        checked(2);
        resetSdk();
        start();
        // The count is cumulative, so this waits for two more checks after the first run's two.
        checked(4);
        assertEquals(List.of("START_APP"), ACTIONS);
        assertFalse(AdRoutes.CONFIRMED.containsKey("retain:" + username()));

        // Moving the register date back one day makes this start a later-day start, which reports
        // retention with length_of_stay 1.
        AdRoutes.CONFIRMED.put("register:" + username(), LocalDate.now().minusDays(1));
        resetSdk();
        start();
        waitFor("retain confirmed", () -> AdRoutes.CONFIRMED.containsKey("retain:" + username()));
        assertEquals(List.of("START_APP", "START_APP {\"length_of_stay\":1}"), ACTIONS);

        resetSdk();
        start();
        checked(8);
        assertEquals("retention is reported once", List.of("START_APP"), ACTIONS);
    }

    @Test
    public void orderAndPaymentEventsUseTheServersMoneyElseTheLocalPrice() throws Exception {
        MainActivity main = firstLogin();
        YSDKApi.setRechargePaid(true);
        // A price of 6.5 is expected to appear as value 650, the price in hundredths.
        new WebJs(main, null).pay("{\"productId\":\"p6\",\"productName\":\"钻石\",\"price\":6.5}");
        rechargedCoinsReachTheServer();
        waitFor("pay report", () -> count("PURCHASE") == 2 && count("ADD_TO_CART") == 2);
        checked(8);
        String orderId = ConnectSDK.getInstance().getPayParams().getOrderID();
        assertEquals("apply once per order", 1, count("APPLY"));
        // COMPLETE_ORDER appears twice, but only one of them carries the order id and the value
        // 650.
        assertEquals("complete_order is checked without the order", 2, count("COMPLETE_ORDER"));
        assertTrue(has("PURCHASE", orderId, 650) && has("COMPLETE_ORDER", orderId, 650));
        for (String action : new String[]{"apply", "purchase", "add_to_cart", "compelete_order"}) {
            assertTrue(action, AdRoutes.CONFIRMED.containsKey(action + ":" + orderId));
        }

        ACTIONS.clear();
        // The server knows this order, so its report uses the server's money, 650, and not the
        // local price of 1.
        LogReportUtils.getDefault().onGetOrderReport(params(orderId, 1));
        // The server does not know this order, so the report falls back to the local price: 2
        // becomes 200.
        LogReportUtils.getDefault().onGetOrderReport(params("OD-elsewhere", 2));
        checked(14);
        assertEquals(7, ACTIONS.size());
        assertTrue(has("PURCHASE", orderId, 650));
        assertTrue(has("PURCHASE", "OD-elsewhere", 200) && has("COMPLETE_ORDER", "OD-elsewhere", 200));
    }

    private static boolean has(String type, String orderId, int value) {
        return ACTIONS.stream().anyMatch(a -> a.startsWith(type + " {\"orderID\":\"" + orderId + "\"")
                && a.endsWith("\"value\":" + value + "}"));
    }

    private static PayParams params(String orderId, int price) {
        PayParams params = (PayParams) JsonUtils.fromJson("{\"productName\":\"钻石\",\"price\":" + price + "}", PayParams.class);
        params.setOrderID(orderId);
        return params;
    }

    private static long count(String type) {
        return ACTIONS.stream().filter(a -> a.startsWith(type + " ")).count();
    }

    @Test
    public void aFailedCheckSendsNothing() throws Exception {
        MainActivity main = start();
        // Before any login, the server rejects the check for an unknown user, so no register or
        // retain action follows.
        LogReportUtils.getDefault().onRegisterSuccReport(main, "nobody");
        LogReportUtils.getDefault().onRetainReport(main);
        checked(2);
        assertEquals(List.of("START_APP {\"audience_type\":0}"), ACTIONS);
        assertEquals(1, AdRoutes.CONFIRMED.size());
    }
}
