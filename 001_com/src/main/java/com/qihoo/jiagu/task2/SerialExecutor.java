package com.qihoo.jiagu.task2;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按提交顺序执行任务的线程池，同时最多运行 limit 个任务（默认一个）
 */
public class SerialExecutor implements java.util.concurrent.Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });
    private final int limit;
    private int active;

    public SerialExecutor() {
        this(1);
    }

    public SerialExecutor(int limit) {
        this.limit = Math.max(1, limit);
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        tasks.offer(() -> {
            try {
                runnable.run();
            } finally {
                scheduleNext(true);
            }
        });
        scheduleNext(false);
    }

    private synchronized void scheduleNext(boolean finished) {
        if (finished) {
            active--;
        }
        while (active < limit && !tasks.isEmpty()) {
            active++;
            pool.execute(tasks.poll());
        }
    }
}
