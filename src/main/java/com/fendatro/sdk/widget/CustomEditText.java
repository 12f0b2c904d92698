/*
 * Input field that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. init picks the icon and registers the view as its own
 * focus and text listener. onFocusChange and onTextChanged then decide visibility through
 * setClearIconVisible, which also tells the optional delete listener every time the icon is
 * hidden. onTouchEvent hit-tests the tap against the icon's area, since a compound drawable gets
 * no click events of its own.
 */
package com.fendatro.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    public interface CustomEditTextDelListener {
        public void DelStr();
    }

    /**
     * Set after construction, so the hide performed in init never reaches it. From then on DelStr
     * fires on every hide, including loss of focus, not only when text is removed.
     */
    private CustomEditTextDelListener mDelListener;

    public void setmDelListener(CustomEditTextDelListener mDelListener) {
        this.mDelListener = mDelListener;
    }

    private Drawable mClearDrawable; // 控件上划X的图标
    private boolean hasFocus;
    private Context context;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 取得图标
        mClearDrawable = getCompoundDrawables()[2];
        // Index 2 is the right drawable. One set in XML takes priority; otherwise fendatro_del is
        // used.
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(RUtils.addRInfo("drawable","fendatro_del"));
        }
        // A drawable given to setCompoundDrawables must already have bounds, and onTouchEvent
        // reads these same bounds to get the icon height.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间，且竖直方向落在图标高度范围内，我们就算点击了图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // 判断触摸点是否在水平范围内
                boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) &&
                        (x < (getWidth() - getPaddingRight()));
                // 获取删除图标的边界，返回一个Rect对象
                Rect rect = mClearDrawable.getBounds();
                // 获取删除图标的高度
                int height = rect.height();
                int y = (int) event.getY();
                // 计算图标底部到控件底部的距离
                int distance = (getHeight() - height) / 2;
                // 判断触摸点是否在竖直范围内(可能会有点误差)
                // 触摸点的纵坐标在distance到（distance+图标自身的高度）之内，则视为点中删除图标
                boolean isInnerHeight = (y > distance && y < (distance + height));

                if (isInnerHeight && isInnerWidth) {
                    // Clearing fires onTextChanged with length 0, which hides the icon and calls
                    // DelStr while the field is focused.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }


    private void setClearIconVisible(boolean visible) {
        if (visible) {
            Log.e("show X");
        } else {
            Log.e("del X");
            if (mDelListener != null) mDelListener.DelStr();
        }
        Drawable right = visible ? mClearDrawable : null; // 根据输入框输入值的长度决定是否显示删除图标
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当CustomEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
