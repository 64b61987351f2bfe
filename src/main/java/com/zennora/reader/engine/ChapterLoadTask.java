package com.zennora.reader.engine;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A load step that can see the FutureTask running it, so it can tell whether it was cancelled.
 */
public abstract class ChapterLoadTask<T> implements Callable<T> {
    private FutureTask<T> task;

    public void setTask(FutureTask<T> task) {
        this.task = task;
    }

    public FutureTask<T> getTask() {
        return task;
    }
}
