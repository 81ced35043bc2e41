/*
 * Lets the content view be dragged rightward from the left edge using ViewDragHelper. On capture,
 * the nearest earlier fragment with a view is made visible beneath it. While dragging, slideOffset
 * is left divided by (width + shadow width). drawChild paints an edge shadow and dims the exposed
 * area, and both fade as the offset grows. On release the view settles back to 0 or past the right
 * edge. Once slideOffset exceeds 1, the owning SwipeBackFragment is popped with animations
 * suppressed.
 */
package net.caltano.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 *侧滑返回
 */

final public class SwipeBackLayout extends FrameLayout {
    private Rect tempRect = new Rect();
    /**
     * A release with no horizontal velocity closes the page only when slideOffset is above 0.4.
     */
    private float edgeThreshold = 0.4f; // x% of screen

    public SwipeBackLayout(Context context) {
        super(context, null, 0);
        // Field initializers run before this body, so dragHelper already exists. Only drags
        // starting at the left edge can be captured.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT); // left edge
    }

    private ViewDragHelper dragHelper = ViewDragHelper.create(this, new DragCallback());

    private float shadowOffset;
    private float slideOffset;

    @Override
    final public void computeScroll() {
        // Example: slideOffset 0.25 gives shadowOffset 0.75. Frames keep being posted until the
        // helper finishes settling.
        shadowOffset = 1.f - slideOffset;
        if (shadowOffset >= 0 && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    final protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawContent = child == contentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The shadow and dimming are drawn only for the content view, only while a drag or settle
        // is in progress, and only while shadowOffset is positive.
        if (drawContent && shadowOffset > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            Rect childRect = this.tempRect;
            child.getHitRect(childRect);
            // The shadow occupies a strip of its intrinsic width just left of the child's current
            // left edge.
            shadowDrawable.setBounds(childRect.left - shadowDrawable.getIntrinsicWidth(),
                    childRect.top, childRect.left, childRect.bottom);
            shadowDrawable.setAlpha((int) (0xff * shadowOffset));
            shadowDrawable.draw(canvas);
            // dim the page content
            int baseAlpha = (0x99000000 & 0xff000000) >>> 24;
            int alpha = (int) (baseAlpha * shadowOffset);
            int color = alpha << 24;
            // Clipping to the strip left of the child dims only the exposed area, not the page
            // being dragged.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(color);
        }
        return ret;
    }

    @Override
    final public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    final public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consumes the touch so the drag helper sees the whole gesture.
        return true;
    }

    final class DragCallback extends ViewDragHelper.Callback {
        @Override
        final public boolean tryCaptureView(View child, int pointerId) {
            boolean edge = dragHelper.isPointerDown(pointerId) &&
                    dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (edge) {
                // On first capture, the fragment list is scanned backward from this fragment's
                // index. The nearest fragment with a view is made visible and cached. Later
                // captures just re-show the cached view.
                if (previousFragment == null) {
                    if (fragment != null) {
                        List<Fragment> fragments = fragment.getFragmentManager().getFragments();
                        if (fragments != null && fragments.size() > 1) {
                            int idx = fragments.indexOf(fragment);
                            for (int i = idx - 1; i >= 0; i--) {
                                Fragment f = fragments.get(i);
                                if (f != null && f.getView() != null) {
                                    f.getView().setVisibility(View.VISIBLE);
                                    previousFragment = (BaseFragment) f;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    View view = previousFragment.getView();
                    if (view != null && view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
            return edge;
        }

        @Override
        final public int getViewHorizontalDragRange(View view) {
            // A nonzero range enables horizontal dragging, but only once a fragment has been
            // attached.
            return (fragment != null) ? 1 : 0;
        }

        @Override
        final public int clampViewPositionHorizontal(View view, int left, int dx) {
            // Keeps left between 0 and the view width. For a 1080 px view, -20 becomes 0 and 1200
            // becomes 1080.
            return Math.min(view.getWidth(), Math.max(left, 0));
        }

        @Override
        final public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        final public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(view, left, top, dx, dy);
            // Dragging is clamped to the width, so slideOffset stays below 1. Only the off-screen
            // settle can pass 1. For example, with a width of 1080 and a shadow of 30, a target of
            // 1120 gives 1120 / 1110 ≈ 1.009.
            float pos = (float) left / (getWidth() + shadowDrawable.getIntrinsicWidth());
            slideOffset = Math.abs(pos);
            invalidate();
            if (slideOffset > 1.f && fragment != null) {
                // pop stack without animation
                if (previousFragment instanceof SwipeBackFragment) {
                    ((SwipeBackFragment) previousFragment).suppressAnimation = true;
                }
                // Both fragments' onCreateAnimation return the no-op animation during this pop,
                // and the flags are cleared right after.
                fragment.suppressAnimation = true;
                fragment.popBackStackQuietly();
                fragment.suppressAnimation = false;
                if (previousFragment instanceof SwipeBackFragment) {
                    ((SwipeBackFragment) previousFragment).suppressAnimation = false;
                }

            }
        }

        @Override
        final public void onViewReleased(View view, float xvel, float yvel) {
            final int childWidth = view.getWidth();
            int left = 0;
            // && binds tighter than ||, so a rightward fling always closes. A still release closes
            // only past edgeThreshold, and anything else settles back to 0.
            if (xvel > 0 || xvel == 0 && slideOffset > edgeThreshold) {
                left = childWidth + shadowDrawable.getIntrinsicWidth() + 10;
            }
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

    }

    SwipeBackFragment fragment;
    BaseFragment previousFragment;
    View contentView;
    private Drawable shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
}
