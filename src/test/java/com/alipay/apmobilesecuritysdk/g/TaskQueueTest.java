/*
 * Tests TaskQueue's singleton executor. Three tasks queued before any can run must finish in
 * submission order on a single worker thread. Task b throws, and the tasks after it must still
 * run. A task queued after that worker has ended must also run. One shared latch holds every task
 * until all three are queued, and done and workers are thread-safe because tasks write to them
 * from the worker.
 */
package com.alipay.apmobilesecuritysdk.g;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskQueueTest {
    private final List<String> done = Collections.synchronizedList(new ArrayList<String>());
    private final Set<Thread> workers = ConcurrentHashMap.newKeySet();

    /**
     * Each task waits up to 5 s on wait, records its thread and name, then counts down end; task
     * "b" throws only after counting down, so ended still reaches zero.
     */
    private Runnable task(final String name, final CountDownLatch wait, final CountDownLatch end) {
        return () -> {
            try {
                wait.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            workers.add(Thread.currentThread());
            done.add(name);
            end.countDown();
            if (name.equals("b")) {
                throw new IllegalStateException("a failing task");
            }
        };
    }

    @Test
    public void runsEveryTaskInOrderOnOneWorkerAlsoAfterItEnded() throws Exception {
        TaskQueue queue = TaskQueue.getInstance();
        CountDownLatch go = new CountDownLatch(1), ended = new CountDownLatch(3);
        queue.execute(task("a", go, ended));
        queue.execute(task("b", go, ended));
        queue.execute(task("c", go, ended));
        go.countDown();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c"), done);
        assertEquals(1, workers.size());
        Thread first = workers.iterator().next();
        // Waits up to 5 s for the first worker to end before d is queued; join returns quietly if
        // the thread is still alive.
        first.join(5000);

        CountDownLatch again = new CountDownLatch(1);
        // go is already at zero, so d runs as soon as it is taken from the queue.
        queue.execute(task("d", go, again));
        assertTrue(again.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c", "d"), done);
    }
}
