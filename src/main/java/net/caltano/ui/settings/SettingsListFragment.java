/*
 * Shows the settings items of one category in a RecyclerView. rebuildItems copies the repository's
 * list for the category and filters it. An item is hidden by its hideKey preference, or by its
 * target app not being installed. Dividers that would end the list or stand next to another
 * divider are then dropped. onResume resyncs checkable items against stored preferences. The
 * adapter is created in onCreateView, before rebuildItems first runs. loadCategory can swap the
 * category later.
 */
package net.caltano.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.store.PrefsStore;
import net.caltano.news.AppResources;
import net.caltano.settings.SettingsItem;
import net.caltano.settings.SettingsItemList;
import net.caltano.settings.SettingsRepository;
import net.caltano.base.BaseFragment;
import net.caltano.util.PackageChecker;

public class SettingsListFragment extends BaseFragment implements
        SettingsItem.SettingsItemFilter {

    protected SettingsItemList items;
    public SettingsAdapter adapter;

    private SettingsItemList sourceItems;

    private String category;

    public SettingsListFragment() {
        // The parent's onCreateView inflates the layout named by layoutId, so it is set here
        // before any view is created.
        this.layoutId = AppResources.layout.fragment_news_list;
    }

    /**
     * Expects the adapter to exist, because the new list is always handed to it and the adapter is
     * told to redraw. With no source list, the result is an empty list.
     */
    private void rebuildItems() {
        this.items = new SettingsItemList(this);
        if (this.sourceItems != null) {
            FragmentActivity activity = getActivity();
            for (int i = 0; i < sourceItems.size(); i++) {
                boolean show = true;
                SettingsItem item = sourceItems.get(i);
                // Items with a preference key in hideKey are shown only while that stored value
                // equals -1.
                if (!TextUtils.isEmpty(item.hideKey)) {
                    // A missing hideKey leaves the item visible. Any value other than -1 hides it.
                    show = PrefsStore.getInt(activity, item.hideKey) == -1;
                }
                if (show) {
                    String pkg = item.target;
                    // plain package names are shown only when that app is installed
                    if (!TextUtils.isEmpty(pkg) && (!pkg.startsWith("gy") && !pkg.startsWith("http"))) {
                        show = PackageChecker.isInstalled(activity, pkg);
                    }
                }
                if (show) {
                    items.addItem(item);
                }
            }
            // drop dividers that end the list or are followed by another divider
            for (int i = 0; i < items.size(); i++) {
                SettingsItem item = items.get(i);
                if (!item.isDivider()) {
                    continue;
                }
                if (i == items.size() - 1 || items.get(i + 1).isDivider()) {
                    // The item is removed from both the ordered list and the id map so the two
                    // stay in step.
                    this.items.list.remove(item);
                    this.items.itemsById.remove(item.id);
                    // The next item has moved into slot i.
                    i--;
                }
            }
        }
        this.adapter.items = this.items;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Context context = view.getContext();
        // category is still null here unless loadCategory ran before the view was created.
        this.sourceItems = SettingsRepository.getInstance(context).getList(category);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new SettingsAdapter();
        rebuildItems();
        recyclerView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public final boolean accept(SettingsItem item) {
        return true;
    }

    /**
     * Before attachment, only the category is stored, and onCreateView later builds from it. After
     * attachment, the list is reloaded and rebuilt immediately.
     */
    public final void loadCategory(String category) {
        this.category = category;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.sourceItems = SettingsRepository.getInstance(activity).getList(this.category);
            rebuildItems();
        }
    }

    /**
     * On resume, checkable items are resynced from stored preferences (selected when the value
     * under checkKey equals -1). The adapter is notified only if at least one item changed.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // items is null until the view has been created, so there is nothing to resync before
        // that.
        if (items != null) {
            boolean changed = false;
            FragmentActivity activity = getActivity();
            for (int i = 0; i < items.size(); i++) {
                SettingsItem item = items.get(i);
                String key = item.checkKey;
                if (!TextUtils.isEmpty(key) && item.isCheckable()) {
                    boolean selected = PrefsStore.getInt(activity, key) == -1;

                    if (selected != item.selected) {
                        item.setSelected(selected);
                        changed = true;
                    }
                }
            }

            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the filtered list, or null before the view has been created.
     */
    public final SettingsItemList getItems() {
        return items;
    }
}
