/*
 * Stand-in for the ViewTooltip library (com.github.florent37:viewtooltip), which is not served from
 * Maven Central. ViewTooltip.on(activity, view) starts a tooltip for the view; corner sets its
 * corner radius in pixels, position the side of the view it shows on, text its text and color its
 * colour; show() shows the text in a small popup beside the view, kept on screen. A tap outside
 * closes it.
 */
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewTooltip {
    /** The side of the view that the tooltip shows on. */
    public enum Position {
        LEFT, TOP
    }

    private final Activity activity;
    private final View anchor;
    private int cornerRadius;
    private Position side = Position.TOP;
    private String text = "";
    private int color = Color.DKGRAY;

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    public ViewTooltip corner(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ViewTooltip position(Position side) {
        this.side = side;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public void show() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(cornerRadius);

        TextView content = new TextView(activity);
        content.setText(text);
        content.setTextColor(Color.WHITE);
        content.setPadding(24, 16, 24, 16);
        content.setBackground(background);

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth * 3 / 4, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x;
        int y;
        if (side == Position.LEFT) {
            x = location[0] - width;
            y = location[1] + (anchor.getHeight() - height) / 2;
        } else {
            x = location[0] + (anchor.getWidth() - width) / 2;
            y = location[1] - height;
        }
        x = Math.max(0, Math.min(x, screenWidth - width));
        y = Math.max(0, y);

        PopupWindow popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
