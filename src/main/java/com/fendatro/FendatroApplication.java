package com.fendatro;

import android.app.Application;

import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.crash.CrashHandler;

/**
 * The SDK's application: it is known to the SDK before any activity starts.
 */
public class FendatroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BaseInfo.gContext = this;
        SDK.getInstance().setApplication(this);
        CrashHandler.getInstance().init(this);
    }
}
