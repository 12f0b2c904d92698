/*
 * Keeps one floating button on screen as a PopupWindow over an Activity's content view; tapping it
 * at full size opens the user-center dialog. The single shared instance is made on demand, and
 * startFloatView must run first because it inflates the layout, attaches the FloatViewOntouch
 * listener and shows the window. A Timer ticking every 100 ms swaps in a smaller drawable after 30
 * ticks and, when the button sits on the right, slides it partly off screen. FloatViewOntouch
 * reports back through numbered Handler messages that restart or cancel this countdown and track
 * whether the menu is open.
 */
package com.fendatro.sdk.floatView;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.fendatro.SDK;
import com.fendatro.sdk.dialog.UserCenterDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮按钮控制类
 *
 */

public class FloatView extends PopupWindow {

    private Activity mContext;
    private View mFloatLayout;
    private View mParentView;
    private static FloatView mInstance;
    private ImageButton mFloatView;
    private int mCnt;
    private boolean mIsPopMenuShow;
    private boolean mIsFloatViewSmall;
    private boolean isRedPoint;
    private Timer mTimer;
    /**
     * Serves both as a Handler message code meaning the button sits on the left and as the value
     * mPosition is reset to.
     */
    private final int POSITIONLEFT = 10026;
    private int mPosition = POSITIONLEFT;
    private boolean mIsFirLogin = true;//第一次计时不通知触摸处理类
    private Timer ResumeTimer;
    private boolean isPopInRight = false;
    private String fendatroFloatNormal = "fendatro_toolbar_normalbtn";
    private String fendatroFloatSmall = "fendatro_toolbar_normalbtn_left";


    /**
     * Receives codes sent by FloatViewOntouch, which is given this handler in initView. After any
     * case, an open menu cancels the countdown, so a 10022 arriving while the menu is shown starts
     * the timer and stops it again at once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10002: //隐藏悬浮窗布局

                    mFloatLayout.setVisibility(View.GONE);
                    break;
                case 10017: //Pop消失

                    // The countdown restarts only if the button is still full size; a small button
                    // stays small until message 10021.
                    if (!mIsFloatViewSmall) {
                        startTimer();
                    }
                    mFloatLayout.setVisibility(View.VISIBLE);
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10020: //小悬浮窗显示
                    mIsPopMenuShow = true;
                    FloatViewOntouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    break;
                case 10021:   //悬浮窗恢复正常大小
                    // Only the drawable is fetched here; setting it and moving the window happen
                    // on the main thread. When the button is on the right, x becomes screen width
                    // minus content width, so the restored button sits flush against the right
                    // edge.
                    Drawable drawable = mContext.getResources().getDrawable(RUtils.addRInfo("drawable", fendatroFloatNormal));

                    SDK.getInstance().runOnMainThread(mContext, new Runnable() {


                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mFloatView.setBackground(drawable);
                            }
                            if (isPopInRight) {
                                update((int) RUtils.getScreenWidth(mContext) - getContentView().getWidth(), FloatViewOntouch.getInstance().inScreenY, -1, -1);
                            }

                        }
                    });
                    mIsFloatViewSmall = false;
                    FloatViewOntouch.getInstance().setIsFloatSmall(false);
                    startTimer();
                    break;
                case 10022: //悬浮窗在右边
                    isPopInRight = true;
                    startTimer();
                    break;

                case 10023:
                    cancelTimer();
                    break;
                case 10024:
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case 10025: //小悬浮窗消失 显示浮标
                    mIsPopMenuShow = false;
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    startTimer();
                    break;
                case POSITIONLEFT://悬浮窗在左边
                    isPopInRight = false;
                    startTimer();
                    break;
            }
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }
    };

    public void setRedPoint(boolean isRedPoint) {
    }

    /**
     * Created lazily without locking, so it should only be called from one thread; the instance
     * and its fields outlive any one Activity.
     */
    public static FloatView getInstance() {
        if (null == mInstance) {
            mInstance = new FloatView();
        }
        return mInstance;
    }

    /**
     * 初始化悬浮按钮
     */
    public void startFloatView(Activity context) {
        mContext = context;
        initView();
        startTimer();
    }

    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "fendatro_service_floatwindow"), null, false);
        mFloatView = (ImageButton) mFloatLayout.findViewById(RUtils.addRInfo("id", "img_floatwindows"));

        final Drawable drawable = mContext.getResources().getDrawable(RUtils.addRInfo("drawable", fendatroFloatNormal));
        SDK.getInstance().runOnMainThread(mContext, new Runnable() {


            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mFloatView.setBackground(drawable);
                }
            }
        });

        // First child of the decor view; showPop anchors the window to it and does nothing while
        // it is null.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);
        // Gives the touch listener this handler and this window so it can send message codes and
        // call update.
        FloatViewOntouch.getInstance().setTwFloatViewOntouch(mContext, mHandler, this);
        mFloatView.setOnTouchListener(FloatViewOntouch.getInstance());
        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is small, so the dialog only opens at full
                // size.
                if (!mIsFloatViewSmall) {
                    UserCenterDialog dialog = new UserCenterDialog();
                    dialog.show(mContext.getFragmentManager(), "userCenterDialog");
                }
            }
        });

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);


        showPop();
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each restart cancels the old one and creates
     * a new one with the count reset to zero. Only the very first call skips telling
     * FloatViewOntouch that a countdown started.
     */
    private void startTimer() {
        FloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (!mIsFirLogin) {
            FloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread. At 100 ms per tick, tick 28 (about 2.8 s) marks
                // the button small in the touch listener, and tick 30 (about 3.0 s) posts the
                // drawable change to the UI thread and stops the timer.
                mCnt++;
                if (mCnt == 28) {
                    FloatViewOntouch.getInstance().setIsFloatSmall(true);
                }
                if (mCnt >= 30) {
                    mFloatView.post(new Runnable() {

                        @Override
                        public void run() {
                            mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", fendatroFloatSmall));
                            if (isPopInRight) {

                                //靠右时收缩后只露出部分按钮
                                getContentView().measure(0, 0);
                                // Example: screen 1080 px wide and content 162 px wide gives 162 *
                                // 80 / 162 = 80, so x = 1000 and only 80 px of the button stay
                                // visible. The multiplication comes before the division, so less
                                // precision is lost.
                                update((int) RUtils.getScreenWidth(mContext) - getContentView().getWidth() * 80 / 162, FloatViewOntouch.getInstance().inScreenY, -1, -1);
                            }
                        }
                    });
                    cancelTimer();
                }
            }
        }, 0, 100);

    }

    /**
     * The field is not cleared after cancelling, and Timer.cancel may be called more than once, so
     * repeated calls are harmless.
     */
    private void cancelTimer() {
        if (mTimer != null)
            mTimer.cancel();
        mCnt = 0;
    }

    /**
     * Does nothing if startFloatView never ran, since mContext is only set there.
     */
    public void onDestroyFloatView() {
        if (mContext != null) {
            if (isShowing()) {
                dismiss();
            }
            mPosition = POSITIONLEFT;
            FloatViewOntouch.getInstance().setIsPopShow(false);
            FloatViewOntouch.getInstance().onDestory();
            cancelTimer();
        }
    }

    public void showPop() {
        Log.i("showPop");
        // Skipped if the window is already showing. Below Android N only LEFT gravity is used;
        // from N on, TOP | LEFT places x = 0, y = 0 at the top-left corner.
        if (mParentView != null && !isShowing()) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                showAtLocation(mParentView, Gravity.LEFT, 0, 0);
            } else {
                showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
            }


            // The window is still shown, but the button inside it stays hidden while the global
            // flag is false.
            if (!BaseInfo.isShowFloatView) {
                mFloatView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Makes the button visible, then after a one-shot delay of 100 ms asks FloatViewOntouch, on
     * the UI thread, to reposition it.
     */
    public void resumePop() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
            ResumeTimer = new Timer();
            // The local copy lets the task cancel its own timer even if a later resumePop call has
            // already replaced ResumeTimer.
            final Timer timer = ResumeTimer;
            ResumeTimer.schedule(new TimerTask() {


                @Override
                public void run() {
                    mFloatView.post(new Runnable() {


                        @Override
                        public void run() {
                            FloatViewOntouch.getInstance().floatViewToGo();
                        }
                    });
                    timer.cancel();

                }
            }, 100);
        }

    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE used by hideFloatView.
     */
    public void ondismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示悬浮按钮
     */
    public void showFloatView() {
        if (mFloatView != null)
            mFloatView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hideFloatView() {
        if (mFloatView != null)
            mFloatView.setVisibility(View.GONE);
    }






}
