package net.caltano.base;

import android.os.Bundle;

import net.caltano.ui.settings.SettingsListFragment;

/**
 * The launcher activity: the settings list in the main frame.
 */
public class MainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SettingsListFragment fragment = new SettingsListFragment();
        fragment.loadCategory("main");
        // Uses replace, not add, so a recreated activity ends up with one settings list in the
        // frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    public void onCallback(ActionHandler.ActionCallback value) {
        // Runs the callback at once, on the caller's thread.
        value.onAction(this);
    }
}
