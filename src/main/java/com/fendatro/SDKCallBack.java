package com.fendatro;

import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;

/**
 * The game's side of the SDK: each result reaches it on the main thread.
 */
public interface SDKCallBack {
    void onInitResult(int result);

    void onLoginResult(SDKUser sdkUser);

    void onLogoutResult(int result);

    void onPayResult(int payResult);

    void onExitResult(boolean isShowChannelQuiet);

    void onExtension(ExtensionBean extensionBean);
}
