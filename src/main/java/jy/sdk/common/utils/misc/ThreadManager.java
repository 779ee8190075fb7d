/*
 * One process-wide cached thread pool: a task runs on an idle thread if one exists and on a new
 * thread otherwise, so tasks never wait in a queue.
 */
package jy.sdk.common.utils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的工作线程池
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
