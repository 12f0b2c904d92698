/*
 * Handles touches on the floating button inside a PopupWindow and reports to a Handler with
 * message codes. One shared instance holds the popup's position (mX, inScreenY) and the flags its
 * host sets: shown, small and timer. setTwFloatViewOntouch must run before any touch, because
 * onTouch uses the handler, the popup and the activity. A down event decides whether the touch
 * restores the small button or cancels a running countdown. A move drags the button once past the
 * touch slop, and an up event either snaps it to an edge or counts as a click. onDestory resets
 * the position and flags but keeps the handler and popup.
 */
package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.fendatro.sdk.utils.RUtils;

/**
 * The float button's touches: a drag moves the popup and, on release, snaps it to the nearer edge
 * (10026 left, 10022 right); a touch while small restores it (10021); a touch during a countdown
 * that FloatView reported cancels it (10023); a tap without a move is the button's click.
 */
public class FloatViewOntouch implements View.OnTouchListener {
    private static FloatViewOntouch mInstance;
    private Activity mContext;
    private Handler mHandler;
    private PopupWindow mPop;
    private boolean mIsPopShow;
    private boolean mIsFloatSmall;
    private boolean mIsStartTimer;
    private boolean mIsRight;
    private boolean mIsDrag;
    private boolean mIsRestore;
    /**
     * Raw screen coordinates of the down event, from which every move is measured.
     */
    private float mDownX, mDownY;
    /**
     * mStartX and mStartY hold the popup's position at the down event, and mX is its current x.
     */
    private int mStartX, mStartY, mX;
    public int inScreenY;

    public static FloatViewOntouch getInstance() {
        if (mInstance == null) mInstance = new FloatViewOntouch();
        return mInstance;
    }

    public void setTwFloatViewOntouch(Activity context, Handler handler, PopupWindow pop) {
        mContext = context;
        mHandler = handler;
        mPop = pop;
    }

    public void setIsPopShow(boolean isPopShow) {
        mIsPopShow = isPopShow;
    }

    public void setIsFloatSmall(boolean isFloatSmall) {
        mIsFloatSmall = isFloatSmall;
    }

    public void isStartTimer(boolean isStartTimer) {
        mIsStartTimer = isStartTimer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mX;
                mStartY = inScreenY;
                mIsDrag = false;
                // Kept for the whole gesture, so a touch that restores the small button never
                // drags or clicks.
                mIsRestore = mIsFloatSmall;
                if (mIsRestore) {
                    mHandler.sendEmptyMessage(10021);
                } else if (mIsStartTimer) {
                    mIsStartTimer = false;
                    // The flag is cleared here, so later touches do not cancel again until the
                    // host sets it.
                    mHandler.sendEmptyMessage(10023);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mDownX);
                int dy = (int) (event.getRawY() - mDownY);
                // For example, with a slop of 16 px a 10 px move is ignored and a 20 px move
                // starts the drag. Once dragging, every move follows the finger, even below the
                // slop.
                int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                if (!mIsRestore && (mIsDrag || Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    mIsDrag = true;
                    mX = mStartX + dx;
                    inScreenY = mStartY + dy;
                    mPop.update(mX, inScreenY, -1, -1);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDrag) {
                    int width = mPop.getContentView().getWidth();
                    // The side is chosen by the button's centre. On a 1080 px screen with a 100 px
                    // button, mX 500 gives a centre of 550, which is above 540, so the button goes
                    // right.
                    mIsRight = mX + width / 2 > RUtils.getScreenWidth(mContext) / 2;
                    floatViewToGo();
                } else if (!mIsRestore && !mIsPopShow) {
                    // Only a tap with no drag, no restore and no open popup reaches the button's
                    // click listener.
                    v.performClick();
                }
                break;
        }
        // Every event is consumed, so the view's own click handling runs only through
        // performClick.
        return true;
    }

    /** Puts the button back on its edge at inScreenY and restarts the countdown there. */
    public void floatViewToGo() {
        // While the button is small, the host is told to restore it and no snapping happens.
        if (mIsFloatSmall) {
            mHandler.sendEmptyMessage(10021);
            return;
        }
        // The right-edge x is the screen width minus the button width, for example 1080 - 100 =
        // 980. The left edge is 0.
        mX = mIsRight ? (int) RUtils.getScreenWidth(mContext) - mPop.getContentView().getWidth() : 0;
        mPop.update(mX, inScreenY, -1, -1);
        mHandler.sendEmptyMessage(mIsRight ? 10022 : 10026);
    }

    public void onDestory() {
        mIsFloatSmall = false;
        mIsStartTimer = false;
        mIsRight = false;
        mIsDrag = false;
        mX = 0;
        inScreenY = 0;
    }
}
