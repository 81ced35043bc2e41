package net.caltano.settings;

/**
 * One row of a settings list: a link (target), a checkable switch or a divider. checkKey is the
 * preference key of a switch, hideKey the key that hides the row once set.
 */
public final class SettingsItem {
    public interface SettingsItemFilter {
        boolean accept(SettingsItem item);
    }

    public String id;
    public String title;
    public String type;
    public String target;
    public String checkKey;
    public String hideKey;
    public boolean selected;

    public boolean isDivider() {
        return "divider".equals(type);
    }

    public boolean isCheckable() {
        return "check".equals(type);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
