package com.selledex.ui;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that opens links and takes actions and messages.
 */
public abstract class BaseActivity extends FragmentActivity {
    public interface ActionListener {
        void onAction(String action);
    }

    protected abstract void handleUri(Uri data);

    /**
     * Takes the listener that actions are sent to, not an action string.
     */
    protected abstract void onAction(ActionListener action);

    protected abstract void onMessage(String data);
}
