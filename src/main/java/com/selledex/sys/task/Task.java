package com.selledex.sys.task;

/**
 * Unit of work for TaskManager: compute is called on every poll until the callback returns true.
 */
public abstract class Task {

    /**
     * Set to 2 and never read.
     */
    private int priority = 2;
    TaskCallback callback;

    public Task(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * the task's compute logic.
     *
     * @return the value passed to the callback.
     */
    public abstract int compute();

    public interface TaskCallback {
        /**
         * Return true to stop polling this task.
         */
        boolean onResult(int what);
    }
}
