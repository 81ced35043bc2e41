/*
 * Holds sign-in task data filled through @JsonProperty setters. It passes 0 to the TaskBase
 * constructor.
 */
package net.caltano.task.sign_in;

import android.support.annotation.Keep;

import java.util.ArrayList;

import com.selledex.text.json.JsonProperty;
import net.caltano.task.TaskBase;

public class SignInTaskInfo extends TaskBase {

    String label;
    int current;
    float points;
    boolean obtained;

    /**
     * expanded has no JSON mapping and starts false, so it only changes when code sets it
     * directly.
     */
    public boolean expanded = false;

    ArrayList<SignInTask> tasks = new ArrayList<>();

    @Keep
    public SignInTaskInfo() {
        super(0);
    }

    @JsonProperty("current")
    public void setCurrent(int current) {
        this.current = current;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    @JsonProperty("obtained")
    public void setObtained(boolean obtained) {
        this.obtained = obtained;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    /**
     * Each "task" value is appended, not assigned. Repeated calls accumulate, and duplicates are
     * kept in arrival order.
     */
    @JsonProperty("task")
    public void setTasks(final SignInTask task) {
        this.tasks.add(task);
    }
}
