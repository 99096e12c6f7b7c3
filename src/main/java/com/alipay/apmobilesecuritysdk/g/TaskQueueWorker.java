package com.alipay.apmobilesecuritysdk.g;

// TaskQueue's worker: runs the queued tasks in order until the queue is empty
final class TaskQueueWorker implements Runnable {
    private final TaskQueue queue;

    TaskQueueWorker(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            // Taking a task and clearing the worker happen under execute's lock, so a task added
            // meanwhile is either taken here or starts a new worker.
            synchronized (queue) {
                task = queue.tasks.poll();
                if (task == null) {
                    TaskQueue.resetWorker(queue);
                    return;
                }
            }
            // The task runs outside the lock, so other threads can queue work meanwhile; an
            // exception is printed and the loop goes on to the next task.
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
