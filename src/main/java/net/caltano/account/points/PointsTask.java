package net.caltano.account.points;

import com.selledex.text.json.JsonProperty;

/**
 * The points task of an account reply; its timeout becomes the store's request timeout.
 */
public class PointsTask {
    /**
     * 60 * 1000 = 60000, kept until a reply carries "timeout".
     */
    public int timeout = 60 * 1000;

    @JsonProperty("timeout")
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
