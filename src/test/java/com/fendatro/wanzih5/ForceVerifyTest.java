/*
 * Exercises the forceVerify entry of the page's h5And JavaScript interface. forceVerify() calls it
 * directly with the callback name onVerify, the named dialog fragment appears, and the helpers
 * type into and click its views, which they find by resource name. The outcome is read back as the
 * last JavaScript the WebView evaluated, of the form onVerify(type, ok, data), together with the
 * VerifyRoutes stub state and whether the fragment is still attached. Phone and real-name flows
 * are covered for success, a wrong code and closing, along with the clear icon of CustomEditText.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.sdk.widget.CustomEditText;
import com.fendatro.wanzih5.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.VerifyRoutes;

/** The page's forceVerify, the two dialogs, and the answer to the page's callback. */
public class ForceVerifyTest extends AppTestBase {
    private static final String PHONE = "13800138000";

    @Test
    public void phoneIsBoundWithTheTextedCodeAndThePageHearsTrue() throws Exception {
        MainActivity main = loggedInMain();
        View dialog = forceVerify(main, "phone", "bindingPhoneDialog");
        sendCode(dialog);
        // The stub records each code it texts, keyed by phone, so the test types exactly the code
        // the server expects.
        type(dialog, "fendatro_et_code", VerifyRoutes.SENT_CODES.get(PHONE));
        click(dialog, "fendatro_btn_confirm");
        waitFor("page callback", () -> pageCall(main) != null);
        assertEquals("onVerify(\"phone\",true,null)", pageCall(main));
        // The binding is stored on the stub under the logged-in user's id.
        assertEquals(PHONE, VerifyRoutes.PHONES.get(SDK.getInstance().getUser().getUserID()));
        assertNull(fragment(main, "bindingPhoneDialog"));
    }

    @Test
    public void realNameAnswersTheAgeFromTheIdNumber() throws Exception {
        MainActivity main = loggedInMain();
        View dialog = forceVerify(main, "realname", "authenticationDialog");
        type(dialog, "fendatro_et_realname", "张三");
        // The birth date is exactly 18 years before today, so the expected answer is age 18 with
        // adult 1.
        type(dialog, "fendatro_et_idcard", id(LocalDate.now().minusYears(18)));
        click(dialog, "fendatro_btn_confirm");
        waitFor("page callback", () -> pageCall(main) != null);
        assertEquals("onVerify(\"realname\",true,{\"realname\":\"张三\",\"age\":18,\"adult\":1})", pageCall(main));
        assertNull(fragment(main, "authenticationDialog"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheDialogStays() throws Exception {
        MainActivity main = loggedInMain();
        View dialog = forceVerify(main, "phone", "bindingPhoneDialog");
        sendCode(dialog);
        String code = VerifyRoutes.SENT_CODES.get(PHONE);
        // Whichever of the two fixed codes differs from the sent one is typed, so the code is
        // always wrong.
        type(dialog, "fendatro_et_code", code.equals("000000") ? "111111" : "000000");
        assertRefused(main, dialog, "bindingPhoneDialog", "验证码错误");
    }

    @Test
    public void closingEitherDialogAnswersFalse() throws Exception {
        // Closing needs no login, so the activity is set up without loggedInMain.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] dialogs = {{"phone", "bindingPhoneDialog"}, {"realname", "authenticationDialog"}};
        for (String[] d : dialogs) {
            click(forceVerify(main, d[0], d[1]), "fendatro_btn_close");
            // For each dialog in turn on the same activity, closing answers false with null data
            // and removes the fragment.
            assertEquals("onVerify(\"" + d[0] + "\",false,null)", pageCall(main));
            assertNull(fragment(main, d[1]));
        }
    }

    @Test
    public void clearIconShowsWhileFocusedWithTextAndATapClears() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialog = forceVerify(main, "realname", "authenticationDialog");
        CustomEditText field = view(dialog, "fendatro_et_idcard");
        field.setText("110105");
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the clear icon sits;
        // it stays absent until the field has focus.
        assertNull("not focused", field.getCompoundDrawables()[2]);
        assertTrue(field.requestFocus());
        assertNotNull(field.getCompoundDrawables()[2]);
        // Laying the field out 400 wide fixes its right edge, so x is the icon's horizontal
        // centre: 400 minus the right padding minus half the icon width.
        field.layout(0, 0, 400, 100);
        int x = 400 - field.getPaddingRight() - field.getCompoundDrawables()[2].getBounds().width() / 2;
        // A tap at x 200 lands in the text area and must not clear the field; the later tap at x
        // clears it, and with the text empty the icon is hidden again.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 50, 0));
        assertEquals("110105", field.getText().toString());
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }

    /** Plays the page: h5And.forceVerify(type, "onVerify"); answers the dialog's view. */
    private static View forceVerify(Activity main, String type, String tag) throws Exception {
        // The interface registered under h5And is taken from the WebView shadow and called the way
        // the page would call it.
        WebJs js = (WebJs) shadowOf(webView(main)).getJavascriptInterface("h5And");
        js.forceVerify(type, "onVerify");
        return fragment(main, tag).getView();
    }

    private static void sendCode(View dialog) throws Exception {
        type(dialog, "fendatro_et_phone", PHONE);
        click(dialog, "fendatro_btn_send_code");
        // Sending is asynchronous, and this toast text is the signal that the stub has sent and
        // stored the code.
        waitFor("sms", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertRefused(Activity main, View dialog, String tag, String msg) throws Exception {
        // Resetting first ensures that the toast awaited below comes from this confirm.
        ShadowToast.reset();
        click(dialog, "fendatro_btn_confirm");
        waitFor("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(main, tag));
        // A refused confirm keeps the dialog and evaluates no JavaScript on the page.
        assertNull(pageCall(main));
    }

    /** An ID number with a right check code. */
    private static String id(LocalDate birth) {
        // Builds 17 digits from the prefix 110105, the birth date as yyyyMMdd and the suffix 123;
        // each digit is then multiplied by its weight and the products are summed.
        String body = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        // The sum modulo 11 indexes 10X98765432, so a remainder of 0 gives 1, 2 gives X and 10
        // gives 2.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static <T extends View> T view(View root, String name) {
        // Ids are resolved by name at run time in the app's package, so views from the SDK's
        // layouts are found without compile-time R fields.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    private static void click(View root, String name) {
        view(root, name).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pageCall(Activity main) {
        try {
            // This returns null until the page has been called back; the catch turns checked
            // exceptions from webView into an AssertionError so the method can be used inside
            // waitFor lambdas.
            return shadowOf(webView(main)).getLastEvaluatedJavascript();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
