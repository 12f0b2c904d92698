/*
 * Base for the game activity: before subclasses set their content, it removes the title bar,
 * applies the orientation named by the H5GAME_ORIENTATION metadata entry, makes the window
 * fullscreen and keeps the screen on.
 */
package com.fendatro.wanzih5yyb.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.fendatro.sdk.utils.FromMateDataUtils;
import com.fendatro.wanzih5yyb.utils.OrientationUtil;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, which subclasses do only
        // after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOrientation();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置方向
     */
    private void setOrientation() {
        String orientation = (String) FromMateDataUtils.getObjectFromMateData(BaseActivity.this, "H5GAME_ORIENTATION");
        OrientationUtil orientationUtil = new OrientationUtil();
        orientationUtil.setOrientation(this, orientation);
    }
}
