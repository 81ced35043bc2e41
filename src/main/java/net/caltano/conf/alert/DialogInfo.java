package net.caltano.conf.alert;

/**
 * A dialog to show: title, message, and a button that follows uri.
 */
public final class DialogInfo {
    public final String title;
    public final String uri;
    public final String button;
    public final boolean cancelable;
    /**
     * Not final: it is set after construction and stays null until setMessage is called.
     */
    public String message;

    public DialogInfo(String title, String uri, String button, boolean cancelable) {
        this.title = title;
        this.uri = uri;
        this.button = button;
        this.cancelable = cancelable;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
