/*
 * Caches a row view for CommonAdapter by storing itself as that view's tag. get returns the tagged
 * holder for a recycled view or inflates a new one. The setters look up their view by id on each
 * call and return the holder, so calls can be chained.
 */
package com.fendatro.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of a CommonAdapter, kept as the row view's tag so a recycled row is not inflated again.
 */
public class ViewHolder {
    private final View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        // get reads this tag back later, so a view reused here must keep this tag.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; the parent is still
            // passed so the layout's own size parameters apply.
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A recycled view must have come from this class, or the cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The view with that id must be a TextView in this row, or the cast fails.
     */
    public ViewHolder setText(int viewId, String text) {
        ((TextView) mConvertView.findViewById(viewId)).setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        ((TextView) mConvertView.findViewById(viewId)).setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) mConvertView.findViewById(viewId)).setImageResource(resId);
        return this;
    }
}
