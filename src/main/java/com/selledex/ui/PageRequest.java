package com.selledex.ui;

import com.oppo.cameracom.android.ctslocker.R;

import net.caltano.base.TitleBarFragment;

/**
 * A page shown over the news list: a title bar and its content area.
 */
public class PageRequest extends TitleBarFragment {
    public PageRequest() {
        // Set in the constructor so that it is in place before the view is inflated.
        layoutId = R.layout.page;
    }
}
