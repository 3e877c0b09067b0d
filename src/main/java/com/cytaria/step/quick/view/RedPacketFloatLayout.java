/*
 * Floats this layout across its parent along slanted straight legs, bouncing off the parent's
 * edges while it stays visible. Making it VISIBLE runs beginShow, which waits for a first layout
 * if the parent's bounds are not cached yet, then startFloating runs a ValueAnimator over X while
 * updatePosition derives Y from the tilt angle. Each time a leg ends, the end listener starts the
 * next one unless stopped is set, and started keeps a second show from beginning while one is
 * active.
 */
package com.cytaria.step.quick.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Random;

public class RedPacketFloatLayout extends FrameLayout {
    public boolean started;
    public boolean stopped;
    public Random random = new Random();
    /**
     * Angle from the vertical: Y shifts by the X distance divided by tan(tiltAngle).
     */
    public int tiltAngle = 60; //倾斜角度
    public int startX;
    public int endX;
    public int baseY;
    /**
     * Milliseconds for a leg that spans the full width parentBounds.right - width.
     */
    public long duration = 5000;

    public boolean atBottom;
    /**
     * When true the leg heads toward parentBounds.left.
     */
    public boolean movingRight;
    /**
     * Parent's visible area, read once; an empty rect means it has not been measured yet.
     */
    public Rect parentBounds = new Rect();
    public ValueAnimator animator;

    public RedPacketFloatLayout(Context context) {
        this(context, null);
    }

    public RedPacketFloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPacketFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RedPacketFloatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * 动画状态切换
     */
    public void setStatu(boolean show) {
        cacheParentBounds();
        if (show) {
            randomizePosition();
        }
        // The nested beginShow returns at once because started is already set, so this only clears
        // stopped before the leg begins.
        setVisibility(VISIBLE);
        startFloating();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopAnimation();
        } else {
            stopped = false;
            beginShow(true);
        }
    }

    public final void cacheParentBounds() {
        if (parentBounds.isEmpty()) {
            ((ViewGroup) this.getParent()).getLocalVisibleRect(parentBounds);
        }
    }

    /**
     * Runs each frame: X comes from the animator, and Y is baseY shifted by the X distance covered
     * divided by tan(tiltAngle). With movingRight that distance is pathRange - x, which equals
     * startX - x when parentBounds.left is 0. Example at 45 degrees (tan 1): 100 px across moves Y
     * 100 px down, or up when atBottom; at 60 degrees it moves about 58 px.
     */
    public void updatePosition(int pathRange, ValueAnimator valueAnimator) {
        int x = (int) valueAnimator.getAnimatedValue();
        this.setX(x);
        //计算x变换中的圆弧
        int arrowMarks = movingRight ? pathRange - x : x - this.startX;
        //Y始终在变换，因为没移动一点view的Y都要匹配动态的坐标
        int y = (int) (atBottom ? this.baseY - (arrowMarks / Math.tan(Math.toRadians(tiltAngle)))
                : this.baseY + (arrowMarks / Math.tan(Math.toRadians(tiltAngle))));
        this.setY(y);

        //上下碰撞检测
        if (!atBottom && y >= parentBounds.bottom - this.getHeight()) {
            // cancel fires the end listener, which starts a new leg from this point with baseY
            // reset, so the path now climbs.
            atBottom = true;
            animator.cancel();
        }
        if (atBottom && y <= 0) {
            atBottom = false;
            animator.cancel();
        }
    }

    /**
     * stopped is set before cancel so the resulting onAnimationEnd clears started instead of
     * starting another leg.
     */
    public final void stopAnimation() {
        stopped = true;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Direction flips only on an exact edge: at X 0 the leg heads right, and at right - width it
     * heads toward left; anywhere else the previous direction is kept.
     */
    public final void computeTargets() {
        int width = this.getWidth();
        float currentX = this.getX();
        if (currentX == 0) {
            movingRight = false;
        }
        if (currentX == parentBounds.right - width) {
            movingRight = true;
        }
        this.startX = (int) currentX;
        this.endX = movingRight ? parentBounds.left : parentBounds.right - width;
    }

    /**
     * Random.nextInt needs a positive bound, so an axis the view already fills is left unchanged.
     * Example: right 1080 and width 200 give X from left to left + 879.
     */
    public void randomizePosition() {
        int width = getWidth();
        int height = getHeight();
        int xRange = parentBounds.right - width;//view能移动的宽度 = 父的宽度 - view本身宽度
        int yRange = parentBounds.bottom - height;//view能移动的高度 = 父的高度 - view本身高度

        if (xRange > 0) {
            this.setX(parentBounds.left + random.nextInt(xRange));
        }
        if (yRange > 0) {
            this.setY(parentBounds.top + random.nextInt(yRange));
        }
    }

    public final void startFloating() {
        // If there is no room to move along either axis, no animation is started, and started is
        // cleared so that a later show tries again.
        if (parentBounds.width() <= getWidth() || parentBounds.height() <= getHeight()) {
            started = false;
            return;
        }

        // Listeners come off before cancel so the old end listener cannot start a nested leg from
        // inside this call.
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
        baseY = (int) this.getY();
        // nextInt(40) gives 0 to 39, so the angle falls between 30 and 69 degrees.
        tiltAngle = random.nextInt(40) + 30;//限制倾斜角度在30到70度之间
        computeTargets();

        animator = ValueAnimator.ofInt(startX, endX);
        int pathRange = Math.abs(startX - endX);
        // Keeps horizontal speed constant: with a span of 880 px and pathRange 440, the duration
        // is 440 / 880 × 5000 = 2500 ms.
        long animatorDuration = (long) Math.abs(pathRange / ((float) parentBounds.right - getWidth()) * duration);
        animator.setDuration(animatorDuration);
        animator.addUpdateListener(new AnimationUpdateListener(this, pathRange));
        animator.addListener(new AnimationEndListener(this));
        animator.start();
    }

    /**
     * With animate true the view goes INVISIBLE, which cancels any running leg, and gets a random
     * start before it reappears.
     */
    public final void beginShow(boolean animate) {
        if (!started) {
            started = true;
            stopped = false;
            if (animate) {
                setVisibility(INVISIBLE);
            }
            if (parentBounds.isEmpty()) {
                getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this,animate));
            } else  {
                setStatu(animate);
            }
        }
    }

    /**
     * 当动画监听结束，在此处理循环动画或重新开始动画
     */
    public class AnimationEndListener extends AnimatorListenerAdapter {
        public RedPacketFloatLayout mView;

        public AnimationEndListener(RedPacketFloatLayout view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // This also runs after cancel, so both arrivals at a side and bounces off the top or
            // bottom come through here.
            if (mView.stopped) {
                mView.started = false;
            } else {
                mView.startFloating();
            }
        }
    }

    /**
     * 动画变化监听类
     */
    public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public RedPacketFloatLayout mView;
        public int pathRange;

        public AnimationUpdateListener(RedPacketFloatLayout view, int pathRange) {
            this.mView = view;
            this.pathRange = pathRange;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            mView.updatePosition(pathRange, valueAnimator);
        }
    }

    public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public RedPacketFloatLayout layout;
        public boolean animate;

        public LayoutReadyListener(RedPacketFloatLayout layout, boolean animate) {
            super();
            this.layout = layout;
            this.animate = animate;
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so it runs only once, after the view and its parent have sizes.
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            layout.setStatu(animate);
        }

    }
}
