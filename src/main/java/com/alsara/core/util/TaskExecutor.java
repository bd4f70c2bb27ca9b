package com.alsara.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple task executor,use the 5 threads pool,you should uniform all task into this executor
 * 
 */
public final class TaskExecutor {

    private final ExecutorService executor = new ThreadPoolExecutor(5, 50, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(
            "logger thread"));

    /**
     * Make sure only holder can create it
     * 
     */
    TaskExecutor() {

        super();

    }

    /**
     * getInstance
     * 
     * @return TaskExecutor
     */
    public static TaskExecutor getInstance() {

        return ExecutorHolder.instance;

    }

    /**
     * ad task into executor
     * 
     * @param command task
     */
    public final void execute(Runnable command) {

        executor.execute(command);

    }

    public final void dispatch(Runnable command) {

        execute(command);

    }

}
