package com.fendatro.third;

import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.SDKParams;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;

/**
 * The base of a channel: it keeps the state and hands the channel's results to the game.
 */
public abstract class SDKAdapter {
    protected SDKState state = SDKState.StateDefault;
    private boolean invokeLogin = false;

    public abstract void getParams(SDKParams sdkParams);

    public void init() {
        state = SDKState.StateIniting;
    }

    /** The game asked for this login. */
    public void login() {
        invokeLogin = true;
    }

    public boolean isInvokeLogin() {
        return invokeLogin;
    }

    public void pay(PayParams params) {
    }

    public abstract void logout();

    public void exit() {
    }

    public void paySucc() {
        PayParams params = ConnectSDK.getInstance().getPayParams();
        SDK.getInstance().onResult(10, "pay success");
        LogReportUtils.getDefault().onPayReport(params, "ysdk", false);
    }

    public void payFail() {
        SDK.getInstance().onResult(11, "pay fail");
    }

    /** The channel has no exit dialog of its own: the game shows one. */
    public void exitSucc() {
        SDK.getInstance().onExitResult(true);
    }
}
