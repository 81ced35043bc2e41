package net.caltano.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings items in order and by id; the filter decides which items are taken.
 */
public final class SettingsItemList {
    public final List<SettingsItem> list = new ArrayList<>();
    public final Map<String, SettingsItem> itemsById = new HashMap<>();
    private final SettingsItem.SettingsItemFilter filter;

    public SettingsItemList(SettingsItem.SettingsItemFilter filter) {
        this.filter = filter;
    }

    public void addItem(SettingsItem item) {
        if (filter == null || filter.accept(item)) {
            list.add(item);
            itemsById.put(item.id, item);
        }
    }

    public SettingsItem get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }
}
