package com.aretha.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the slide menu library (not served): its children are the content and the menus,
 * told apart by their layout_role attribute ("content", "primaryMenu", "secondaryMenu"). A menu
 * shows over the content while it is open.
 */
public class SlideMenu extends FrameLayout {

    public static class LayoutParams extends FrameLayout.LayoutParams {
        String role = "content";

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layout_role".equals(attrs.getAttributeName(i))) {
                    role = attrs.getAttributeValue(i);
                }
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private int slideDirection;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close(false);
    }

    private void show(String role) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String childRole = ((LayoutParams) child.getLayoutParams()).role;
            if ("content".equals(childRole)) {
                continue; // the content keeps the visibility that its own screen gives it
            }
            child.setVisibility(childRole.equals(role) ? VISIBLE : GONE);
            if (childRole.equals(role)) {
                child.bringToFront();
            }
        }
    }

    public void open(boolean isSlideLeft, boolean isAnimated) {
        show(isSlideLeft ? "secondaryMenu" : "primaryMenu");
    }

    public void close(boolean isAnimated) {
        show("content");
    }

    public void setSlideDirection(int direction) {
        slideDirection = direction;
    }
}
