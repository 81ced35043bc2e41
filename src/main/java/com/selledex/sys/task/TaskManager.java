/*
 * Keeps a list of Task objects that a PollThread runs in turns. Each pass calls compute on every
 * task, hands the result to the task's callback and removes the task when the callback returns
 * true, then sleeps. The thread ends once the list is empty and clears workerThread. tasks and
 * workerThread are public, and the class offers no method of its own that adds a task or starts
 * the thread.
 */
package com.selledex.sys.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the registered tasks every 200 milliseconds and removes a task once its
 * callback accepts the computed result.
 */
public final class TaskManager {

    private static TaskManager instance = null;
    public PollThread workerThread = null;
    public List<Task> tasks;

    private TaskManager() {
        tasks = new ArrayList<>();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public final class PollThread extends Thread {
        public boolean stopped = false;

        @Override
        public void run() {
            while (!stopped && tasks != null && !tasks.isEmpty()) {
                for (int i = 0; tasks != null && i < tasks.size(); i++) {
                    Task task = tasks.get(i);
                    try {
                        int what = task.compute();
                        // An exception from compute or the callback leaves the task in the list
                        // for the next pass.
                        if (task.callback.onResult(what)) {
                            // After a removal the following task moves into slot i and the loop
                            // continues at i+1, so that task waits for the next pass.
                            TaskManager.this.tasks.remove(task);
                        }
                    } catch (Exception e) {
                    }
                }
                try {
                    sleep(200);//poll every 200 milliseconds
                } catch (InterruptedException e) {
                }
            }
            stopped = true;
            // Cleared so that a caller can see no poller is running and start a new one.
            workerThread = null;
        }
    }

}
