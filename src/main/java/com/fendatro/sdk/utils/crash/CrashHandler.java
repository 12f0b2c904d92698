/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it writes the stack
 * trace and a JSON snapshot of device state to two local files, then starts an upload, waits four
 * seconds and kills the process. reportCrash reads both files back, builds a signed parameter map
 * and posts it through commit on a CrashThreadPool thread. Only a successful response deletes the
 * files, so a crash whose upload did not finish stays on disk for a later reportCrash call. init
 * must run before any crash, because it sets the context and starts the OnLineThread whose online
 * time goes into the snapshot.
 */
package com.fendatro.sdk.utils.crash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fendatro.SDK;
import com.fendatro.sdk.Okhttp.HttpActionParams;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.CrashMsgBean;
import com.fendatro.sdk.model.CrashReportBean;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.FileIODriver;
import com.fendatro.sdk.utils.FileIOUtils;
import com.fendatro.sdk.utils.HardWareUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.utils.OnLineThread;
import com.fendatro.sdk.utils.SPUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    public static final String TAG = "CrashHandler";

    private Map<String, String> infos = new HashMap<>();
    // 用来格式化日期,作为日志文件名的一部分
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //  CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    /**
     * Started in init. cellectHardWareMsg reads its online time, so init must have run before a
     * crash is handled.
     */
    private OnLineThread onLineThread;

    private CrashHandler() {}

    //获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        onLineThread = new OnLineThread("onlineThread");
        onLineThread.start();
        // The previous default handler is kept so that a throwable this class declines can be
        // passed on to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false only for a null throwable. In that case the saved handler
        // gets it if there is one; otherwise the else branch still runs.
        if (!handleException(t,e) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(t, e);
        } else {
            // A budget of 2 means one upload plus at most one retry. The 4-second sleep gives the
            // pool thread time to post before the process is killed; if it does not finish, the
            // files stay for a later report.
            reportCrash(mContext, 2, reportCallback);
            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(4));
            } catch (Exception er) {
                er.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    IReportCallback reportCallback = new IReportCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int repeatTime) {
            // Each failure spends one unit. Starting at 2, the first failure retries with 1 and
            // the second reaches 0 and stops. Starting at 1 never retries. Each retry rereads both
            // files.
            int mRepeatTime = repeatTime - 1;
            if (mRepeatTime == 0) {
                return;
            }
            CrashHandler.this.reportCrash(mContext, mRepeatTime, CrashHandler.this.reportCallback);
        }
    };

    /**
     * The request runs on a CrashThreadPool thread so the caller is not blocked. executeSync
     * blocks only that worker until AbstractCrashCallback routes the response to onError or
     * onNext.
     */
    private void commit(final Map<String, String> maptosign, final Context context, final int repeatTime, final IReportCallback iReportCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpUtils.getInstance().post()
                        .url(BaseService.BUGLY)
                        .addMapParams(maptosign)
                        .connectType(HttpActionParams.shortConnectClient)
                        .build().executeSync(new AbstractCrashCallback<CrashReportBean>(CrashReportBean.class) {

                    @Override
                    protected void onError(int ret, String msg) {

                        Log.i("BK日志上报失败，ret is " + ret +" , msg is " + msg);
                        if (iReportCallback != null) {
                            iReportCallback.onError(repeatTime);
                        }
                    }
                    @Override
                    protected void onNext(CrashReportBean result) {
                        Log.i("BK日志上报成功");
                        // Deleting both files only after a confirmed success is what lets a failed
                        // report be sent again later.
                        FileIODriver hardWareMsgDriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
                        FileIODriver crashLogDriver = new FileIODriver.Builder().setFileName("crash_log.ini").build();
                        FileIOUtils.getInstance().delete(context, hardWareMsgDriver);
                        FileIOUtils.getInstance().delete(context, crashLogDriver);
                        if (iReportCallback != null) {
                            iReportCallback.onSuccess();
                        }
                    }
                });
            }
        };
        CrashThreadPool.getCrashThreadPool().execute(runnable);
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Thread thread, Throwable ex) {
        // A null throwable is declined, leaving uncaughtException to decide what happens next.
        if (ex == null) {
            return false;
        }
        //把异常写入本地文件
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String errorMsg = sw.toString();
        Log.e("uncaughtException errorReport=\n\t" + errorMsg);
        // The crash time and the user id and name go to SPUtils as separate entries, stored as
        // empty strings when no user is logged in.
        SPUtils.put(mContext, "ERRORLOGTIME", "" + System.currentTimeMillis());
        SPUtils.put(mContext, "ERRORUID", SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUserID())?SDK.getInstance().getUser().getUserID():"");
        SPUtils.put(mContext, "ERRORUNAME", SDK.getInstance().getUser() != null && !TextUtils.isEmpty(SDK.getInstance().getUser().getUsername())?SDK.getInstance().getUser().getUsername():"");
        // The trace file is written before the snapshot. reportCrash needs both files, and returns
        // early when the snapshot is missing or unparsable.
        saveCrashInfo2File(ex);
        CrashMsgBean crashMsgBean = new CrashMsgBean();
        cellectHardWareMsg(mContext, crashMsgBean, ex);
        cellectThreadMsg(thread, ex, crashMsgBean);
        saveCrashHardWareMsg(mContext, crashMsgBean);
        return true;
    }

    /**
     * 保存错误信息到文件中
     */
    private void saveCrashInfo2File(Throwable ex) {

        formatter.format(new Date());
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        //分析异常错误
        Throwable cause = ex.getCause();
        // Each cause's trace is appended after the top-level trace, following getCause to the end
        // of the chain.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        //保存错误日志文件
        FileIODriver fileIODriver = new FileIODriver.Builder().setFileContent(result).setFileName("crash_log.ini").build();
        FileIOUtils.getInstance().save(mContext, fileIODriver);
    }

    private void cellectHardWareMsg(Context context, CrashMsgBean crashMsgBean, Throwable ex) {
        crashMsgBean.setMemoryAvailable(HardWareUtils.getMemoryFree(context));
        crashMsgBean.setSdAvailable(HardWareUtils.getSDAvailableSize(context) + "");
        // Storage available is internal space plus SD space, summed before being turned into a
        // string.
        crashMsgBean.setStorageAvailable((HardWareUtils.getInternalAvailableSpace(context) + HardWareUtils.getSDAvailableSize(context)) + "");
        crashMsgBean.setOnlineTime(onLineThread.getOnlineTime() + "");
        crashMsgBean.setApi(HardWareUtils.getAndroidApi() + "");
        crashMsgBean.setCpu(HardWareUtils.getCPU());
        crashMsgBean.setDevice(HardWareUtils.getSystemModel());
        crashMsgBean.setRom(HardWareUtils.getRom());
        String exceptioName = ex.toString();
        // The name is the text before the first colon, e.g. "java.lang.IllegalStateException:
        // boom" gives "java.lang.IllegalStateException". A throwable without a message keeps its
        // whole toString.
        if(ex.toString().contains(":")){
            exceptioName = ex.toString().substring(0, ex.toString().indexOf(":"));
        }
        crashMsgBean.setExceptioNname(exceptioName);
        // Encoded flags: frontback is "2" in the background and "1" in the foreground, root is
        // "1"/"0", and network is "1" on Wi-Fi.
        crashMsgBean.setFrontback(HardWareUtils.isBackground(context)?"2":"1");
        crashMsgBean.setIsRoot(HardWareUtils.isRoot()?"1":"0");
        crashMsgBean.setOccurTime(System.currentTimeMillis() + "");
        crashMsgBean.setNetWorkState(HardWareUtils.isWifiContected(context)?"1":"0");
        crashMsgBean.setSystemVirson(HardWareUtils.getAndroidVersion());
    }

    public void saveCrashHardWareMsg(Context context, CrashMsgBean crashMsgBean) {
        String hardWareCrashMessage = JsonUtils.toJson(crashMsgBean);
        FileIODriver fileIODriver = new FileIODriver.Builder().setFileContent(hardWareCrashMessage).setFileName("crashhardwaremsg.ini").build();
        FileIOUtils.getInstance().save(context, fileIODriver);
    }

    private void cellectThreadMsg(Thread thread, Throwable ex, CrashMsgBean crashMsgBean) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String errorMsg = sw.toString();

        // Index 1 is the line right after the exception's toString line, which is the first "\tat
        // ..." frame when the message fits on one line.
        String[] stackLines = errorMsg.split("\n");
        crashMsgBean.setThreadName(thread.getName());
        crashMsgBean.setStack(stackLines[1]);
    }

    /**
     * A single attempt with no callback, so there is no retry. The files are still deleted on
     * success.
     */
    public void reportCrash(Context context) {
        reportCrash(context, 1, null);
    }

    public void reportCrash(Context context, int repeatTime, IReportCallback iReportCallback) {
        FileIODriver hardWareMsgDriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
        String s = FileIOUtils.getInstance().read(context, hardWareMsgDriver);

        // No snapshot (a missing file or bad JSON) means nothing is sent. An empty trace file
        // likewise sends nothing.
        CrashMsgBean crashMsgBean = (CrashMsgBean) JsonUtils.fromJson(s, CrashMsgBean.class);
        if (crashMsgBean == null) {
            return;
        }
        FileIODriver crashLogDriver = new FileIODriver.Builder().setFileName("crash_log.ini").build();
        String msgLog = FileIOUtils.getInstance().read(context, crashLogDriver);
        Log.e("errorReport : " + msgLog);
        if (!TextUtils.isEmpty(msgLog)) {
            String temp = "";

            // Each occurrence of this marker string is turned into a line break.
            if (msgLog.contains("abcdefg")) {
                temp = msgLog.replace("abcdefg","\n");
            } else {
                temp = msgLog;
            }

            // Each "\tat " becomes "\t \nat " so every frame starts on its own line.
            if (temp.contains("at")) {
                temp = temp.replace("\tat ", "\t \nat ");
            }

            //生成签名需要的参数集合
            Map<String, String> map = generateSignMap(context, crashMsgBean);

            // The signature covers only the generateSignMap fields. sign itself and the entries
            // added after it (exception name, stack, content, thread, platform, memory and
            // storage) are not part of it.
            String sign = getSign(map);

            map.put("sign", sign);
            map.put("exceptionname", crashMsgBean.getExceptioNname());
            map.put("stack", crashMsgBean.getStack());
            map.put("content", temp);
            map.put("thread", crashMsgBean.getThreadName());
            map.put("platform_id", "3");
            map.put("memoryavailable", crashMsgBean.getMemoryAvailable());
            map.put("storageavailable", crashMsgBean.getStorageAvailable());
            map.put("sdavailable", crashMsgBean.getSdAvailable());
            commit(map, context, repeatTime, iReportCallback);
        }
    }

    @NonNull
    private IdentityHashMap<String, String> generateSignMap(Context context, CrashMsgBean crashMsgBean) {
        // IdentityHashMap compares keys by reference. Every key here is a distinct literal, so
        // each put adds its own entry.
        IdentityHashMap<String, String> map = new IdentityHashMap<>();
        map.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
        map.put("oaid", BaseInfo.gOAId);
        map.put("sdkversion", "1.1.5");
        map.put("systemversion", crashMsgBean.getSystemVirson());
        map.put("api", crashMsgBean.getApi());
        map.put("device", crashMsgBean.getDevice());
        map.put("packagename", context.getPackageName());
        map.put("appname", CommonUtils.getAppName(context));
        map.put("occurtime", crashMsgBean.getOccurTime());
        // reporttime is in seconds, while time and occurtime are in milliseconds.
        map.put("reporttime", System.currentTimeMillis() / 1000 + "");
        map.put("onlinetime", "" + crashMsgBean.getOnlineTime());
        map.put("frontback", crashMsgBean.getFrontback());
        map.put("rom", crashMsgBean.getRom());
        map.put("cpu", crashMsgBean.getCpu());
        map.put("networkstate", crashMsgBean.getNetWorkState());
        map.put("isroot", crashMsgBean.getIsRoot());
        map.put("exceptiontype", "1");
        map.put("time", System.currentTimeMillis() + "");
        return map;
    }


    public interface IReportCallback {
        void onSuccess();

        void onError(int repeatTime);
    }
    /**
     * Builds the request signature as an MD5 over the sorted key=value pairs plus a fixed suffix.
     * It returns null if any step throws.
     */
    public static String getSign(Map<String, String> map) {
        String result = null;
        //加密后的字符串
        try {
            // Entries are sorted by key so the signed string does not depend on map iteration
            // order.
            List<Map.Entry<String, String>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, String>>()
            {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2)
                {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuilder sb=new StringBuilder();
            for (Map.Entry<String, String> entry : list) {
                if(entry.getKey()==null && entry.getKey() == "") {
                    continue;
                }
                String key=entry.getKey();
                String val=entry.getValue();
                // Entries with a null or empty value are left out of the signed string.
                if(val != null && !val.isEmpty()) {
                    sb.append(key + "=" + val + "&");
                }
            }
            // Drops the trailing '&'. For example, {b=2, a=1, c=""} gives "a=1&b=2". If no value
            // is kept, the builder is empty, deleteCharAt throws, and the catch returns null.
            sb.deleteCharAt(sb.length() - 1);
            Log.i("sb = "+sb);

            // The suffix is appended after the pairs, and the whole string is hashed with MD5.
            sb.append("YOUR_SIGN_KEY");
            result = MD5.getMD5String(sb.toString());
        } catch (Exception e) {
            return null;
        }
        return result;
    }

}
