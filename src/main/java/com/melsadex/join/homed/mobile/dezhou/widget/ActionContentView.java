/*
 * Lays out a side menu and a content pane next to each other in one view group and switches
 * between them by scrolling. The constructor reads the menu layout, the content layout and a right
 * padding from XML attributes, and wraps each layout in its own LinearLayout. The menu is sized to
 * the screen width minus that padding. onLayout places the menu at x 0 with the content directly
 * to its right, and on the first pass scrolls so that only the content shows. openMenu, closeMenu
 * and toggle use isOpen so that a repeated call does nothing. The two animations scroll between
 * the menu width and 0 while scaling and fading both panes.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.nineoldandroids.view.ViewHelper;

public class ActionContentView extends ViewGroup {
    private static final String TAG = ActionContentView.class.getSimpleName();
    private LinearLayout mMenu;
    private LinearLayout mContent;
    /**
     * Set as soon as an animation starts rather than when it ends, so getStatus reports the target
     * state during the 500 ms animation.
     */
    private boolean isOpen = false;
    /**
     * True until the first layout, which scrolls to the content once; later layouts keep the
     * current scroll position.
     */
    private boolean once = true;

    /**
     * Screen size is copied from Config when the view is constructed, so later changes to Config
     * are not seen.
     */
    private int mScreenWidth = Config.screenWidth;
    private int mScreenHeight = Config.screenHeight;

    /**
     * Width of the menu and the scroll distance between the two states; for example, a 1080 px
     * screen with 150 px of padding gives 930.
     */
    private int mMenuWidth;

    private int mMenuRightPadding;

    public ActionContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ActionContentView);

        // The padding defaults to 50 dp converted to pixels; for example, 150 px at a density of
        // 3.
        mMenuRightPadding = typedArray.getDimensionPixelSize(
                R.styleable.ActionContentView_menuRightPadding,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

        // A value of 0 means the attribute is absent, and the matching pane then stays an empty
        // LinearLayout.
        int actionsId = typedArray.getResourceId(R.styleable.ActionContentView_actionsLayout, 0);
        int contentId = typedArray.getResourceId(R.styleable.ActionContentView_contentLayout, 0);

        typedArray.recycle();

        Log.d(TAG, "actions layout id: " + actionsId);
        Log.d(TAG, "content layout id: " + contentId);
        Log.d(TAG, "mMenuRightPadding: " + mMenuRightPadding);

        mMenuWidth = mScreenWidth - mMenuRightPadding;

        LayoutInflater inflater = LayoutInflater.from(context);

        mMenu = new LinearLayout(context);
        if (actionsId != 0){
            View v = inflater.inflate(actionsId, null);
            // The inflated menu is sized to the menu width by the screen height minus 60 px; the
            // content at the matching step below gets the full screen width instead.
            mMenu.addView(v, mMenuWidth, mScreenHeight - 60);
        }

        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContent = new LinearLayout(context);
        if (contentId != 0){
            View v = inflater.inflate(contentId, null);
            mContent.addView(v, mScreenWidth, mScreenHeight - 60);
        }

        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    public ActionContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionContentView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        final int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            final View view = getChildAt(i);
            if (view == mContent){
                view.measure(mScreenWidth, mScreenHeight);
            }else {
                view.measure(mMenuWidth, mScreenHeight);
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childrenCount = getChildCount();

        for (int i = 0; i < childrenCount; i++) {
            View v = getChildAt(i);
            if (v == mContent){
                // The content spans from the menu width to the menu width plus the screen width;
                // for example, 930 to 2010 on a 1080 px screen.
                v.layout(mMenuWidth, 0, mScreenWidth + mMenuWidth, mScreenHeight);
            }else {
                v.layout(0, 0, mMenuWidth, mScreenHeight);
            }
        }

        // A scroll x equal to the menu width is the closed state and 0 is the open state; both
        // animations move between these two values.
        if (once){
            scrollTo(mMenuWidth, 0);//默认滑动到内容区
            once = false;
        }
    }

    public void openMenu(){
        // Does nothing when already open, so repeated calls do not restart the animation.
        if (isOpen == false){
            openAnimation();
            isOpen = true;
        }
    }

    public void closeMenu(){
        if (isOpen == true){
            closeAnimation();
            isOpen = false;
        }
    }

    public void toggle(){
        if (isOpen){
            closeMenu();
        }else {
            openMenu();
        }
    }

    public boolean getStatus(){
        return isOpen;
    }

    public void openAnimation(){
        // Scrolls from the menu width to 0 over 500 ms; each frame derives scale as scrollX
        // divided by the menu width, which is 1 when closed and 0 when open.
        ValueAnimator animator = ValueAnimator.ofInt(mMenuWidth, 0).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // 得到的值从mMenuWidth--->0
                int mScrollX = (Integer) valueAnimator.getAnimatedValue();
                float scale = mScrollX * 1.0f / mMenuWidth; // 1.0 -> 0.0
                // As scale goes from 1 to 0, the menu grows from 0.7 to 1.0 and the content
                // shrinks from 1.0 to 0.8. For example, at scale 0.5 the menu is 0.85, the content
                // is 0.9 and the menu alpha is 0.8.
                float leftScale = 1 - 0.3f * scale;
                float rightScale = 0.8f + scale * 0.2f;

                ViewHelper.setScaleX(mMenu, leftScale);
                ViewHelper.setScaleY(mMenu, leftScale);
                ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                // The menu's screen x works out to -0.3 × scale × menu width, so the menu travels
                // 30% of the distance the content does.
                ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);

                // With the pivot at the content's left edge and vertical middle, the content
                // shrinks toward its left side.
                ViewHelper.setPivotX(mContent, 0);
                ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);

                // The scroll is what reveals the menu; the view properties only add the scaling
                // and fading.
                ActionContentView.this.scrollTo(mScrollX, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    public void closeAnimation(){
        // Mirrors openAnimation with the scroll running from 0 to the menu width, so the same
        // formulas end with the content at full scale and the menu at 0.7 scale.
        ValueAnimator animator = ValueAnimator.ofInt(0, mMenuWidth).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // 得到的值从0--->mMenuWidth
                int mScrollX = (Integer) valueAnimator.getAnimatedValue();
                float scale = mScrollX * 1.0f / mMenuWidth; // 0.0 -> 1.0
                float leftScale = 1 - 0.3f * scale;
                float rightScale = 0.8f + scale * 0.2f;

                ViewHelper.setScaleX(mMenu, leftScale);
                ViewHelper.setScaleY(mMenu, leftScale);
                ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale)); // 1.0 -> 0.6
                ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);

                ViewHelper.setPivotX(mContent, 0);
                ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);
                ViewHelper.setScaleX(mContent, rightScale); // 0.8 - 1.0
                ViewHelper.setScaleY(mContent, rightScale);

                ActionContentView.this.scrollTo(mScrollX, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }
}
