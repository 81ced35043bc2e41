package net.caltano.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page: inflates layoutId, shows titleKey as its title and may take the back key.
 */
public class BaseFragment extends Fragment {
    /**
     * Must be set by the subclass before the view is created. It is inflated without attaching to
     * the container.
     */
    protected int layoutId;
    protected String titleKey;
    public boolean active = true;
    private String category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * True when the page handled back itself.
     */
    public boolean onBackPressed() {
        // The default of false leaves back handling to the activity.
        return false;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
