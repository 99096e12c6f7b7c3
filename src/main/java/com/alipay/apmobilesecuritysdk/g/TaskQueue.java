/*
 * Keeps one shared queue of Runnables and, when no worker is recorded, starts a thread running a
 * TaskQueueWorker built with this queue. That worker and resetWorker reach the tasks list and the
 * workerThread field directly.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class TaskQueue {
    private static TaskQueue instance = new TaskQueue();
    Thread workerThread = null;
    LinkedList<Runnable> tasks = new LinkedList<>();

    public static TaskQueue getInstance() {
        return instance;
    }

    // Clears the worker thread so the next queued task starts a new one
    static Thread resetWorker(TaskQueue queue) {
        queue.workerThread = null;
        return null;
    }

    public final synchronized void execute(Runnable runnable) {
        this.tasks.add(runnable);
        // A new thread starts only while the field is null, so tasks added while a worker is
        // recorded wait in the list.
        if (this.workerThread == null) {
            this.workerThread = new Thread(new TaskQueueWorker(this));
            this.workerThread.start();
        }
    }
}
