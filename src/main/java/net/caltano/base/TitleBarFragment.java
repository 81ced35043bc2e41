/*
 * Adds a title bar to a swipe-back fragment. The title comes from titleKey, the back button pops
 * the fragment, and an optional menu button calls the onMenuClick hook once setMenu has configured
 * it.
 */
package net.caltano.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.util.ViewUtils;

public class TitleBarFragment extends SwipeBackFragment implements View.OnClickListener {
    private TextView titleText;
    private TextView menuText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super returns the swipe layout wrapping the content, and findViewById searches its
        // descendants.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View titleBarView = view.findViewById(R.id.title_bar);
        titleText = (TextView) view.findViewById(R.id.text);
        titleBarView.findViewById(R.id.back).setOnClickListener(this);
        ViewUtils.setTextByKey(titleText, titleKey);
        menuText = (TextView) titleBarView.findViewById(R.id.menu);
        return view;
    }

    /**
     * Must be called after onCreateView has set menuText. The menu only responds to clicks after
     * this registers the listener.
     */
    public final void setMenu(int imageResId, String text) {
        menuText.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
        menuText.setText(text);
        menuText.setOnClickListener(this);
    }

    /**
     * Does nothing by default. Subclasses override it to handle the menu button.
     */
    public void onMenuClick() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu) {
            onMenuClick();
        } else if (id == R.id.back) {
            popBackStackQuietly();
        }
    }
}
