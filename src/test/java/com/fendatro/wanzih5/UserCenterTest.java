/*
 * Logs in through the QQ button and then works the float button's window: a tap opens the user
 * centre dialog, whose four rows (account, service contact, gift packs, unlogin) are clicked
 * through; drags move the window and snap it to an edge, and idle time shrinks it until touched
 * again. Other tests check that a refused unlogin leaves the session as it was, and that the
 * notice list, hosted in a plain activity, shows read and unread titles in two colours and keeps
 * what was read. Every touch, row click and pause idles the main looper afterwards so work the app
 * posted runs before the next assertion. The float window, its touch handler and the default
 * EventBus are static singletons, reset before each test.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.sdk.activity.CommonWebActivity;
import com.fendatro.sdk.dialog.fragment.NoticeListFragment;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.floatView.FloatViewOntouch;
import com.fendatro.sdk.model.NoticeBean;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.wanzih5.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** The float button, the user centre and the notice list. */
public class UserCenterTest extends AppTestBase {

    @Before
    public void resetCentre() throws Exception {
        // setStatic is given null for each singleton, so each test builds its float window and
        // touch handler anew and gets an EventBus without subscribers left from an earlier test's
        // activities.
        setStatic(FloatView.class, "mInstance", null);
        setStatic(FloatViewOntouch.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void floatButtonOpensTheCentreAndEachRowWorks() throws Exception {
        MainActivity main = login();
        StubServer.User user = server.usersByOpenId.values().iterator().next();
        DialogFragment centre = openCentre(main);
        assertEquals(user.username, text(centre.getView(), R.id.fendatro_user_center_account));
        ListView rows = centre.getView().findViewById(R.id.fendatro_user_center_lv);
        // Row positions used below: 0 account, 1 service contact, 2 gift packs, 3 unlogin (注销).
        assertEquals("注销", rows.getAdapter().getItem(3));
        // The float button is hidden while the centre is open.
        assertEquals(View.INVISIBLE, button().getVisibility());

        row(centre, 1);
        // The contact text is filled in from the server, so it is polled rather than read at once.
        waitFor("service contact", () -> text(fragment(main, "contactCustomerServicesDialog").getView(),
                R.id.fendatro_service_contact).contains("800012345"));
        row(centre, 2);
        ListView gifts = fragment(main, "giftBagDialog").getView().findViewById(R.id.fendatro_gift_lv);
        // The server's two gift packs; each row shows a name and 礼包码： followed by an
        // eight-character code.
        waitFor("gift packs", () -> gifts.getCount() == 2);
        View gift = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("新手礼包", text(gift, R.id.fendatro_gift_name));
        assertTrue(text(gift, R.id.fendatro_gift_code).matches("礼包码：\\w{8}"));

        // The current token is kept so a new session after the unlogin can be told apart from this
        // one.
        String session = user.token;
        row(centre, 3);
        waitFor("centre closed", () -> fragment(main, "userCenterDialog") == null);
        // The stored default is true, so this passes only if the unlogin wrote false for
        // auto-login.
        assertFalse((Boolean) SPUtils.get(main, "isautologin", true));
        assertTrue(server.requests.toString().contains("do=unlogin"));
        // The float window showing again with a token different from the saved one proves a new
        // login was made after the unlogin.
        waitFor("game again from the YSDK record", () -> FloatView.getInstance().isShowing()
                && user.token != null && !user.token.equals(session));

        centre = openCentre(main);
        row(centre, 0);
        Fragment account = fragment(main, "accountDialog");
        assertEquals(user.username, text(account.getView(), R.id.fendatro_account_name));
        // Switching account logs out: the login dialog returns, the SDK has no user, and the
        // centre and float window are closed.
        account.getView().findViewById(R.id.fendatro_account_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("logged out: login again", fragment(main, "logindialog"));
        assertNull(SDK.getInstance().getUser());
        assertNull(fragment(main, "userCenterDialog"));
        assertFalse(FloatView.getInstance().isShowing());
        // After 300 ms of real time and an idle, the button is still invisible.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, button().getVisibility());
    }

    @Test
    public void dragSnapsToTheEdgeAndTheButtonShrinksAfter3sUntilTouched() throws Exception {
        MainActivity main = login();
        View b = button();
        int screen = (int) RUtils.getScreenWidth(main), w = FloatView.getInstance().getContentView().getWidth();
        assertTrue(w > 0);
        // Down at (10, 10) and a move to (200, 210) put the window at x 200 - 10 = 190: it follows
        // the finger less the offset of the first touch.
        touch(b, MotionEvent.ACTION_DOWN, 10, 10);
        touch(b, MotionEvent.ACTION_MOVE, 200, 210);
        assertEquals(190, popX());
        touch(b, MotionEvent.ACTION_UP, 200, 210);
        // On release x snaps to the right edge, screen - w, while y stays 210 - 10 = 200.
        assertEquals(screen - w, popX());
        assertEquals(200, popY());

        // The finger stays down for 3.3 s and the button keeps its normal background, so a touch
        // in progress holds off the shrink.
        touch(b, MotionEvent.ACTION_DOWN, 200, 210);
        pause(3300);
        assertEquals(R.drawable.fendatro_toolbar_normalbtn, shadowOf(b.getBackground()).getCreatedFromResId());
        // Moving by (-40, -100) from the down point and releasing leaves x on the edge and y at
        // 200 - 100 = 100.
        touch(b, MotionEvent.ACTION_MOVE, 160, 110);
        touch(b, MotionEvent.ACTION_UP, 160, 110);
        assertEquals(screen - w, popX());
        assertEquals(100, FloatViewOntouch.getInstance().inScreenY);

        // Untouched for 3.3 s, the button switches to its edge drawable and the window slides out
        // so that only 80/162 of its width stays on screen; with w of 162, x is screen - 80.
        pause(3300);
        assertEquals(R.drawable.fendatro_toolbar_normalbtn_left, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(screen - w * 80 / 162, popX());
        // A tap on the shrunk button restores the full drawable and the edge position without
        // opening the centre.
        touch(b, MotionEvent.ACTION_DOWN, screen - 5, 110);
        touch(b, MotionEvent.ACTION_UP, screen - 5, 110);
        assertEquals(R.drawable.fendatro_toolbar_normalbtn, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(screen - w, popX());
        assertNull("restoring is no click", fragment(main, "userCenterDialog"));
        // Destroying the game activity closes the float window.
        game.destroy();
        assertFalse(FloatView.getInstance().isShowing());
    }

    @Test
    public void refusedUnloginKeepsTheCentreAndTheGame() throws Exception {
        MainActivity main = login();
        DialogFragment centre = openCentre(main);
        // With the server's token changed, the unlogin request is refused.
        server.usersByOpenId.values().iterator().next().token = "ended";
        row(centre, 3);
        waitFor("toast", () -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the centre stays open, the user and auto-login are kept, and the game
        // page is still loaded.
        assertTrue(centre.getDialog().isShowing());
        assertNotNull(SDK.getInstance().getUser());
        assertTrue((Boolean) SPUtils.get(main, "isautologin", true));
        assertTrue(loadedUrl(main).startsWith("https://h5.game-portal.example/"));
    }

    @Test
    public void hostedNoticeListShowsReadStateOpensANoticeAndReportsItRead() throws Exception {
        MainActivity main = login();
        DialogFragment centre = openCentre(main);
        // The notice list is hosted in a bare activity and fed by posting the server's notices on
        // the default EventBus, as the centre would.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeListFragment notices = new NoticeListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, notices).commitNow();
        ListView list = notices.getView().findViewById(R.id.listView);
        EventBus.getDefault().post(noticesOf("0"));
        assertEquals(2, list.getCount());
        // Two notices; the first is drawn in the unread colour.
        assertEquals(0xffff9a17, color(list, 0));

        // Clicking a notice starts CommonWebActivity with the notice URL as its url extra;
        // starting that activity shows its WebView loaded that URL.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals("https://gateway.example/notice.php?id=1", web.getStringExtra("url"));
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(web.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        View red = centre.getView().findViewById(R.id.fendatro_iv_red_dot);
        // Reading one notice makes the centre's red dot visible, as one notice is still unread.
        waitFor("red point: one left unread", () -> red.getVisibility() == View.VISIBLE);
        // The clicked row turns to the read colour at once, without fetching the list again.
        assertEquals("read at once", 0xff616161, color(list, 0));

        // Detaching and attaching rebuilds the fragment's view, so the list is looked up again and
        // refilled from a new post.
        host.getFragmentManager().beginTransaction().detach(notices).commitNow();
        host.getFragmentManager().beginTransaction().attach(notices).commitNow();
        list = notices.getView().findViewById(R.id.listView);
        EventBus.getDefault().post(noticesOf("0"));
        // The read state survived the rebuild: the first row is read, the second still unread.
        assertEquals(0xff616161, color(list, 0));
        assertEquals(0xffff9a17, color(list, 1));
    }

    /**
     * Kept from login so a test can destroy the game activity and check the float window closes.
     */
    private ActivityController<MainActivity> game;

    private MainActivity login() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        chooseLogin(main, "fendatro_imgbtn_qq");
        // The float window showing marks that the login finished and the game page is up.
        waitFor("game url", () -> FloatView.getInstance().isShowing());
        return main;
    }

    private DialogFragment openCentre(MainActivity main) {
        // A down and an up at the same point count as a click on the float button and open the
        // centre.
        touch(button(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button(), MotionEvent.ACTION_UP, 5, 5);
        return (DialogFragment) fragment(main, "userCenterDialog");
    }

    private static View button() {
        return FloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows);
    }

    private static void touch(View v, int action, float x, float y) {
        // Both event times are 0; the idle after dispatch runs whatever the touch posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long ms) throws InterruptedException {
        // Real time passes first, then the main looper is idled, so work posted during the wait
        // runs before the next check.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WindowManager.LayoutParams popParams() {
        // The window's position is read from the layout params of the float content's root view.
        return (WindowManager.LayoutParams) FloatView.getInstance().getContentView().getRootView().getLayoutParams();
    }

    private static int popX() {
        return popParams().x;
    }

    private static int popY() {
        return popParams().y;
    }

    private static void row(DialogFragment centre, int position) {
        ListView rows = centre.getView().findViewById(R.id.fendatro_user_center_lv);
        // The row is built from the adapter and clicked with its position as both position and id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(ListView list, int position) {
        // A new row view is built each time, so the colour reflects the adapter's current read
        // state.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fendatro_tv_title))
                .getCurrentTextColor();
    }

    /** Plays the caller: asks the server for the notices of a type, as the user centre does. */
    private static NoticeBean noticesOf(String type) {
        // One-element array so the anonymous callback can hand back its result; executeSync fills
        // it before the return, and any error fails the test.
        NoticeBean[] bean = new NoticeBean[1];
        HttpUtils.getInstance().postBASE_URL().addDo("get_gg").addParams("type", type).build()
                .executeSync(new Callback<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean result) {
                        bean[0] = result;
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        return bean[0];
    }
}
