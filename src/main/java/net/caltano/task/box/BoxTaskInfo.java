/*
 * Holds one box task's display fields, filled through @JsonProperty setters whose JSON keys differ
 * from the field names. It passes 3 to the TaskBase constructor.
 */
package net.caltano.task.box;

import android.support.annotation.Keep;

import com.selledex.text.json.JsonProperty;
import net.caltano.task.TaskBase;

public class BoxTaskInfo extends TaskBase {

    @Keep
    public BoxTaskInfo() {
        super(3);
    }

    String label;
    String desc;
    String tips;
    private String scrollTips;
    String waitingLabel;
    long remainingTime;

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The countdown is added as milliseconds to the current time, giving an absolute deadline. For
     * example, 60000 received at time T gives remainingTime = T + 60000.
     */
    @JsonProperty("remaining")
    public void setRemainingTime(long countdown) {
        this.remainingTime = System.currentTimeMillis() + countdown;
    }

    @JsonProperty("tips_scroll")
    public void setScrollTips(String scrollTips) {
        this.scrollTips = scrollTips;
    }

    @JsonProperty("tips")
    public void setTips(String tips) {
        this.tips = tips;
    }

    @JsonProperty("label_waiting")
    public void setWaitingLabel(String waitingLabel) {
        this.waitingLabel = waitingLabel;
    }
}
