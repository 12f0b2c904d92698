/*
 * Receives YSDK's user, wakeup, pay and crash-data callbacks and passes them on to the Tsdk
 * instance and the SDK layer. Successful logins go to Tsdk.ysdkLoginCallBack, successful recharges
 * to Tsdk.payFinishCallBack, and failures, cancels and forced logouts become SDK.onResult calls.
 */
package com.fendatro.third;

import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.fendatro.SDK;

public class YSDKCallback implements UserListener, BuglyListener, PayListener {

	private final String TAG = "fendatro";

	public YSDKCallback() {
		Log.i(TAG, "YSDKCallback");
	}

	@Override
	public void OnRelationNotify(UserRelationRet ret) {

	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.i(TAG, "OnWakeupNotify ret : " + ret.flag);
		// Flags 0 and 3302 are ignored; 3301 and any unlisted flag log out of YSDK without telling
		// the game.
		switch (ret.flag) {
			case 0:
				break;
			case 3301:
				YSDKApi.logout();
				break;
			case 3302:
				break;
			case 3303:
				// Only when switching user fails is the game told of a logout, after logging out
				// of YSDK.
				if (!YSDKApi.switchUser(true)) {
					YSDKApi.logout();
					SDK.getInstance().onResult(8, "logout success");
				}
				break;

			default:
				YSDKApi.logout();
				break;
		}
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		if (null == ret) {
			Log.e(TAG, "ret: is null");
			return;
		}
		Log.e(TAG, "login notify:" + ret.flag);
		// Stored before the switch, so even a failed login replaces the record that Tsdk.login
		// checks next.
		Tsdk.getInstance().setmRet(ret);
		switch (ret.flag) {
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 2001:
			case 2002:
			case 2003:
			case 2004:
			case 3100:
			case 3101:
				Log.e(TAG, "应用宝登录失败flag==" + ret.flag);
				// 1004: QQ not installed
				if (1004 == ret.flag) {
					Toast.makeText(SDK.getInstance().getActivity(), "尚未安装QQ", Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				Log.e(TAG, "login succ, platform : " + ret.platform);
				// 登陆成功
				Tsdk.getInstance().ysdkLoginCallBack(ret);

				break;
			default:
				break;
		}
	}

	@Override
	public void OnPayNotify(PayRet ret) {
		if (null == ret) {
			Log.e(TAG, "ret is null");
			return;
		}
		// ret 0 means payState decides the result; otherwise flag 4001 counts as a cancel and any
		// other flag as a failure.
		if (0 == ret.ret) {
			switch (ret.payState) {
				case 0:// 支付成功
					Log.e(TAG, "pay success. now to req charge to u8server");
					Tsdk.getInstance().payFinishCallBack();
					break;
				case 2:// 支付失败
					SDK.getInstance().onResult(11, "pay failed:");
					break;
				case -1:
					SDK.getInstance().onResult(11, "pay fail");
					break;
				case 1:// 取消支付
					SDK.getInstance().onResult(33, "pay cancel");
					break;

				default:
					break;
			}
		} else if (4001 == ret.flag) {
			SDK.getInstance().onResult(33, "pay cancel");
		} else {
			SDK.getInstance().onResult(11, "pay fail");
		}
	}

	/**
	 * Returning null attaches no extra data to crash reports.
	 */
	@Override
	public byte[] OnCrashExtDataNotify() {
		return null;
	}

	@Override
	public String OnCrashExtMessageNotify() {
		return null;
	}

}
