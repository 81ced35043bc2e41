package com.selledex.sys.task;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs all scheduled HandlerTasks in one polling thread, pausing intervalMs between rounds.
 */
public final class HandlerTaskScheduler {
    //Global tasks execution interval
    public static int intervalMs = 100;
    private static HandlerTaskScheduler instance = null;
    WorkerThread workerThread = null;
    /**
     * A plain ArrayList shared between the caller threads and the worker; it changes only under
     * the scheduler's lock.
     */
    List<HandlerTask> tasks = new ArrayList<>();

    private HandlerTaskScheduler() {

    }

    public static HandlerTaskScheduler getInstance() {
        if (instance == null) {
            instance = new HandlerTaskScheduler();
        }
        return instance;
    }

    public abstract static class HandlerTask {
        //When result is passed to handler, the message will be sent.
        protected Message message = new Message();
        private Handler handler;

        /**
         * Do the actual job for the task
         *
         * @param message the message which will be passed to Handler, if returning true.
         * @return if the message should be sent to Handler.
         */
        protected abstract boolean process(Message message);

        /**
         * Send the handler's message to target, if target is set.
         */
        final void sendMessage() {
            if (handler != null) {
                // Sends a copy, so this message stays reusable; obj is cleared afterwards so the
                // task does not keep holding the payload.
                handler.sendMessage(Message.obtain(this.message));
                message.obj = null;
            }
        }

        /**
         * put the task into the scheduler for execution.
         */
        public final void schedule(Handler handler) {
            // Each call overwrites the target handler and resets what to 1.
            this.handler = handler;
            //set default what to 1
            message.what = 1;
            HandlerTaskScheduler scheduler = HandlerTaskScheduler.getInstance();
            synchronized (scheduler) {
                // Scheduling the same task twice does not add a second entry.
                if (!scheduler.tasks.contains(this)) {
                    scheduler.tasks.add(this);
                }
                // Starts a worker only when none is running; the worker clears this field itself
                // when it exits.
                if (scheduler.workerThread == null) {
                    scheduler.workerThread = scheduler.new WorkerThread();
                    scheduler.workerThread.start();
                }
            }
        }

        /**
         * Remove the task and quit execution.
         */
        public void cancel() {
            HandlerTaskScheduler scheduler = HandlerTaskScheduler.getInstance();
            synchronized (scheduler) {
                scheduler.tasks.remove(this);
            }
        }
    }

    /**
     * The thread that current tasks will execute in.
     */
    private final class WorkerThread extends Thread {
        public boolean stopped = false;

        @Override
        public void run() {
            // The worker exits as soon as the list is empty, and a later schedule call then starts
            // a new worker; one scheduled while it exits is started below.
            while (!stopped && tasks != null && !tasks.isEmpty()) {
                for (int i = 0; tasks != null && i < tasks.size(); i++) {
                    try {
                        // Read inside try: another thread may have cancelled a task since the size
                        // check.
                        HandlerTask task = tasks.get(i);
                        // A task that returns true is sent once and then removed, so each task
                        // fires at most once per schedule call; the next task moves into slot i.
                        if (task.process(task.message)) {
                            task.sendMessage();
                            task.cancel();
                            i--;
                        }
                    } catch (Exception e) {
                    }
                }
                try {
                    sleep(intervalMs);
                } catch (InterruptedException e) {
                }
            }
            synchronized (HandlerTaskScheduler.this) {
                stopped = true;
                workerThread = null;
                // A task scheduled after the loop found the list empty saw this worker still set.
                if (!tasks.isEmpty()) {
                    workerThread = new WorkerThread();
                    workerThread.start();
                }
            }
        }
    }

}
