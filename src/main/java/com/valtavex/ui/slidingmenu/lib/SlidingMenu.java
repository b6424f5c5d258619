package com.valtavex.ui.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: the behind container holds the menu, the above container the
 * content. showMenu slides the content aside, leaving the behind offset of it on screen with the
 * shadow at its edge; showContent brings it back. No dragging, no animation.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left of the content. */
    public static final int LEFT = 0;

    /** The menu may be dragged open from the content's margin (kept only: no dragging here). */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final View mShadow;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private int mBehindOffset;
    private int mAboveOffset;
    private float mFadeDegree;
    private float mBehindScrollScale;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShadow = new View(context);
        mShadow.setVisibility(View.GONE);
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    /** Puts the view in the above container, in place of any earlier content. */
    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    /** Puts the view in the behind container, in place of any earlier menu. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int dimenResId) {
        mShadowWidth = getResources().getDimensionPixelSize(dimenResId);
        mShadow.getLayoutParams().width = mShadowWidth;
        mShadow.requestLayout();
    }

    public void setShadowDrawable(int drawableResId) {
        mShadow.setBackgroundResource(drawableResId);
    }

    /** The width of content left on screen while the menu shows; the menu takes the rest. */
    public void setBehindOffsetRes(int dimenResId) {
        mBehindOffset = getResources().getDimensionPixelSize(dimenResId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        mBehind.requestLayout();
    }

    public void setAboveOffset(int offset) {
        mAboveOffset = offset;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        int offset = getWidth() - mBehindOffset;
        mBehind.setVisibility(View.VISIBLE);
        mAbove.setTranslationX(offset);
        mShadow.setTranslationX(offset - mShadowWidth);
        mShadow.setVisibility(View.VISIBLE);
        mMenuShowing = true;
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    public void showContent() {
        mAbove.setTranslationX(0);
        mShadow.setVisibility(View.GONE);
        mBehind.setVisibility(View.GONE);
        mMenuShowing = false;
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }
}
