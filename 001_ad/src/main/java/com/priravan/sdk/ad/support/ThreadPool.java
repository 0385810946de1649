/*
 * One static cached pool serves all background work: an idle thread is reused if there is one,
 * otherwise a new thread starts, so no task ever waits in a queue.
 */
package com.priravan.sdk.ad.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：网络请求、上报和图片加载都在这里执行
 */
public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
