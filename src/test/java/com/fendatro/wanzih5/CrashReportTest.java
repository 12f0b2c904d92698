/*
 * Drives the crash path end to end against the stub server. crash() throws an uncaught exception
 * on a fresh thread, and the installed CrashHandler writes crash_log.ini and crashhardwaremsg.ini
 * and posts the crash to the CrashRoutes stub; the files disappear once a post is accepted. The
 * ProcessKeptAlive shadow records the handler's killProcess while ending only the crashed thread,
 * so the test can still inspect CrashRoutes.REPORTS and AdRoutes.ERRORS afterwards. The second
 * test sets CrashRoutes.signKey to a different value to force refusal, then restores it and
 * re-inits the SDK so the left-over files are sent. The third test feeds raw answers straight into
 * AbstractCrashCallback.onAfter.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.fendatro.SDK;
import com.fendatro.sdk.model.CrashReportBean;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.utils.crash.AbstractCrashCallback;
import com.fendatro.sdk.utils.crash.CrashHandler;
import com.fendatro.wanzih5.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.AdRoutes;
import stubserver.CrashRoutes;

/** Crash report: the application's CrashHandler stores a crash, posts it, and posts a left-over one at SDK init. */
@Config(shadows = CrashReportTest.ProcessKeptAlive.class)
public class CrashReportTest extends AppTestBase {

    /** killProcess is recorded, then ends the crashed thread so that System.exit is never reached. */
    @Implements(Process.class)
    public static class ProcessKeptAlive extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // The ShadowProcess call is what later makes ShadowProcess.wasKilled(Process.myPid())
            // true in the first test.
            ShadowProcess.killProcess(pid);
            throw new ThreadEnd();
        }
    }

    /**
     * An Error subclass needs no throws clause on killProcess, and a catch of Exception would not
     * stop it on its way out of the handler.
     */
    static class ThreadEnd extends Error {
    }

    /** An uncaught exception in a thread of the game's, with a cause; returns when the handler is done. */
    private static void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom", new IllegalArgumentException("root"));
        }, "game-worker");
        thread.start();
        // join returns once the thread has died, which happens only after the handler reaches
        // killProcess, so the handler's synchronous work is done when crash() returns.
        thread.join();
    }

    private static File file(String name) {
        // Both crash files sit in the application's files directory, so an existence check here
        // tells whether the handler has removed them.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void uncaughtExceptionIsReportedFilesGoAndTheProcessEnds() throws Exception {
        MainActivity main = loggedInMain();
        // The login must have made the SDK's singleton handler the process-wide default; otherwise
        // crash() would reach the test runner's handler instead.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        crash();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The files go away asynchronously after a successful post, so polling for their absence
        // is the signal that reporting has finished.
        waitFor("report", () -> !file("crash_log.ini").exists() && !file("crashhardwaremsg.ini").exists());
        assertEquals(1, CrashRoutes.REPORTS.size());
        Map<String, String> report = CrashRoutes.REPORTS.get(0);
        assertEquals("true", report.get("accepted"));
        assertEquals("java.lang.IllegalStateException", report.get("exceptionname"));
        assertEquals("game-worker", report.get("thread"));
        // The stack comes from the lambda in crash(), whose frames lie inside CrashReportTest,
        // while content holds the full trace including the cause chain.
        assertTrue(report.get("stack").contains("CrashReportTest"));
        assertTrue(report.get("content").contains("Caused by: java.lang.IllegalArgumentException: root"));
        assertEquals(main.getPackageName(), report.get("packagename"));
        Context app = RuntimeEnvironment.getApplication();
        // The handler also stores the logged-in user's id and name through SPUtils under ERRORUID
        // and ERRORUNAME.
        assertEquals(SDK.getInstance().getUser().getUserID(), SPUtils.get(app, "ERRORUID", ""));
        assertEquals(SDK.getInstance().getUser().getUsername(), SPUtils.get(app, "ERRORUNAME", ""));
    }

    @Test
    public void refusedReportIsRetriedOnceKeptAndPostedAtTheNextInit() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Any key other than the stub's own makes every crash post fail the stub's signature
        // check.
        CrashRoutes.signKey = "another key";
        crash();
        // Each refused post adds one entry to AdRoutes.ERRORS, so two entries mean the first
        // attempt and exactly one retry have both finished.
        waitFor("error reports", () -> AdRoutes.ERRORS.size() == 2);
        assertEquals("one retry", 2, CrashRoutes.REPORTS.size());
        String occurtime = CrashRoutes.REPORTS.get(0).get("occurtime");
        for (int i = 0; i < 2; i++) {
            assertEquals("false", CrashRoutes.REPORTS.get(i).get("accepted"));
            // The retry resends the same stored crash, so occurtime matches across both attempts.
            assertEquals(occurtime, CrashRoutes.REPORTS.get(i).get("occurtime"));
            Map<String, String> error = AdRoutes.ERRORS.get(i);
            assertEquals(BaseService.BUGLY, error.get("url"));
            assertTrue(error.get("content").contains("签名错误"));
        }
        // After the refusals both files remain: crash_log.ini holds the trace text with the cause
        // on its own line, and crashhardwaremsg.ini holds JSON that includes threadName.
        String log = new String(Files.readAllBytes(file("crash_log.ini").toPath()), "UTF-8");
        assertTrue(log.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("\njava.lang.IllegalArgumentException: root"));
        String msg = new String(Files.readAllBytes(file("crashhardwaremsg.ini").toPath()), "UTF-8");
        assertTrue(msg.contains("\"threadName\":\"game-worker\""));

        CrashRoutes.signKey = "YOUR_SIGN_KEY";
        // Restoring the key and resetting the SDK make the next MainActivity setup run SDK init
        // again, which is when left-over files are posted.
        resetSdk();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("files gone", () -> !file("crash_log.ini").exists() && !file("crashhardwaremsg.ini").exists());
        assertEquals(3, CrashRoutes.REPORTS.size());
        assertEquals("true", CrashRoutes.REPORTS.get(2).get("accepted"));
        // The third report is the stored crash, not a new one, because its occurtime equals that
        // of the first attempt.
        assertEquals(occurtime, CrashRoutes.REPORTS.get(2).get("occurtime"));
    }

    @Test
    public void answersWithoutRetOrUnreadableAreErrorsAndReported() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> got = new ArrayList<>();
        AbstractCrashCallback<CrashReportBean> callback = new AbstractCrashCallback<CrashReportBean>(CrashReportBean.class) {
            @Override
            protected void onNext(CrashReportBean result) {
                got.add("next");
            }

            @Override
            protected void onError(int ret, String msg) {
                got.add(ret + " " + msg);
            }
        };
        // Each call stands for one server answer: null, JSON without ret, a ret that is not a
        // number, and a ret of 1 with a sessionid.
        callback.onAfter(null);
        callback.onAfter("{\"msg\":\"busy\"}");
        callback.onAfter("{\"ret\":\"x\"}");
        callback.onAfter("{\"ret\":1,\"sessionid\":\"s9\"}");
        // The expected mapping is: null gives 10011, a missing ret gives 10010 and an unreadable
        // ret gives 10000, each with the raw text as msg, while ret 1 reaches onNext.
        assertEquals(Arrays.asList("10011 null", "10010 {\"msg\":\"busy\"}", "10000 {\"ret\":\"x\"}", "next"), got);
        // A successful answer also copies its sessionid into BaseInfo.tempPhpsessid.
        assertEquals("s9", BaseInfo.tempPhpsessid);
        waitFor("error reports", () -> AdRoutes.ERRORS.size() == 3);
        HashSet<String> contents = new HashSet<>();
        for (Map<String, String> error : AdRoutes.ERRORS) contents.add(error.get("content"));
        // Each error report's content is the raw answer followed by the code, so null with 10011
        // gives null10011. A set is compared because the three posts may arrive in any order.
        assertEquals(new HashSet<>(Arrays.asList("null10011", "{\"msg\":\"busy\"}10010", "{\"ret\":\"x\"}10000")), contents);
    }
}
