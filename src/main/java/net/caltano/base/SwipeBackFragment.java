/*
 * Wraps a fragment's content in a SwipeBackLayout so that dragging from the left edge closes it. A
 * back press and a completed swipe both end in popBackStackQuietly. The layout is built in
 * onCreate and filled in onCreateView, so onCreate must run first. The hidden state is saved and
 * restored across recreation. suppressAnimation lets the layout pop the fragment with a no-op
 * animation instead of the usual transition.
 */
package net.caltano.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.caltano.common.EventLogger;
import net.caltano.util.ScreenUtils;

/**
 * 可滑动关闭
 */
public class SwipeBackFragment extends BaseFragment {
    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, so the activity's own back handling never runs while
        // this fragment is on top.
        return popBackStackQuietly();
    }

    public boolean popBackStackQuietly() {
        // The inherited active flag is cleared before the pop, even if the pop then fails.
        this.active = false;
        try {
            ScreenUtils.hideKeyboard(getActivity().getCurrentFocus());
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            EventLogger.logError(ex);
        }
        // Returns true even when the pop threw and was only logged.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        return attachToSwipeLayout(contentView);
    }

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // A clickable root keeps touches from falling through to the fragment below, which the
            // swipe layout may make visible.
            getView().setClickable(true);
        }
    }

    @Override
    final public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SWIPE_BACK_STATE_HIDDEN", isHidden());
    }

    @Override
    final public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is hidden, the fragment the swipe layout revealed underneath is
        // hidden again.
        if (hidden && swipeLayout != null && swipeLayout.previousFragment != null) {
            if (swipeLayout.previousFragment.getView() != null) {
                swipeLayout.previousFragment.getView().setVisibility(View.GONE);
            }
        }
    }

    boolean suppressAnimation = false;

    @Override
    final public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With suppressAnimation set, returns the no_anim animation loaded in onCreate.
        // SwipeBackLayout uses this when a swipe completes.
        Animation anim = openAnimation;
        if (!suppressAnimation) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    private SwipeBackLayout swipeLayout;

    private Animation openAnimation;

    @Override
    final public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Re-applies the hidden flag that onSaveInstanceState stored under
            // SWIPE_BACK_STATE_HIDDEN.
            boolean isHidden = bundle.getBoolean("SWIPE_BACK_STATE_HIDDEN");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
        openAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.no_anim);
        swipeLayout = new SwipeBackLayout(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(lp);
        swipeLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Must run after onCreate(Bundle), which creates swipeLayout; the content becomes the layout's only
     * draggable child.
     */
    public final View attachToSwipeLayout(View contentView) {
        swipeLayout.addView(contentView);
        // These back-references let the layout pop this fragment and draw the shadow only beside
        // this content view.
        swipeLayout.fragment = this;
        swipeLayout.contentView = contentView;
        return swipeLayout;
    }
}
