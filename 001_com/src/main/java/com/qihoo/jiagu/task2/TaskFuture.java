/*
 * Wraps a BackgroundTask's worker in a FutureTask so that, once the future completes or is
 * cancelled, the outcome is handed back to the task through finishResult.
 */
package com.qihoo.jiagu.task2;

import com.qihoo.jiagu.bean.states.SdkProtectState;
import com.qihoo.jiagu.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 后台任务的 FutureTask，完成时把结果交回任务
 */
class TaskFuture extends FutureTask {

    final BackgroundTask task;

    TaskFuture(BackgroundTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        // get() does not block here because done() runs after completion, and finishResult posts
        // only when the worker's call() never ran, so a normal run is not posted twice.
        try {

            // 后台任务干的如何了。会拿到结果
            task.finishResult(get());
        } catch (InterruptedException e) {
            // should never happen since we obtain get() after task completed
            Log.error(e.toString());
        } catch (ExecutionException e) {
            // A failure thrown from doInBackground arrives as an ExecutionException, and its cause
            // is rethrown from done() wrapped in a RuntimeException.
            throw new RuntimeException(SdkProtectState.decodeXor(""), e.getCause());
        } catch (CancellationException e) {
            // A cancelled future has no result, so the task gets null, which reaches onCancelled
            // because cancel sets the cancelled flag before cancelling the future.
            task.finishResult(null);
        }
    }
}
