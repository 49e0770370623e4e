package com.qihoo.jiagu.task2;

import com.qihoo.jiagu.desktop.BrowserLauncher;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Generated;

/**
 * 后台任务
 */
public abstract class BackgroundTask<Params, Progress, Result> implements TaskLifecycle {

    // Params -> execute方法的参数类型
    // Progress -> onProgressUpdate回调的进度类型
    // Result -> doInBackground的返回值类型

    /** 抽象方法在后台干活的  （传递参数，返回结果） */
    protected abstract Result doInBackground(Params... params);

    // 对外的执行方法，使用默认的线程池。
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(serialExecutor, params);
    }

    /** onResultPosted 之后的回调 */
    protected void onPostExecute() { }

    /** 任务未被取消时收到结果的回调 */
    protected void onResultPosted(Result result){
        this.onPostExecute();
    }

    /** 这个不是一次性的动作，可以被触发多次。 */
    protected void onProgressUpdate(Progress... values) { }

    /** 发送Progress，任务未被取消时回调 onProgressUpdate。 */
    protected final void publishProgress(Progress... values){
        if(!this.isCancelled()){
            // 任务还没有被取消
            onProgressUpdate(values);
        }
    }

    // 内部委派执行的线程池
    public static final Executor serialExecutor = new SerialExecutor();

    // 用来记录任务是否已经执行过
    private volatile boolean executed = Boolean.FALSE;

    private final AtomicBoolean cancelled = new AtomicBoolean();

    private final AtomicBoolean invoked = new AtomicBoolean();

    /** 后台执行体 */
    private final WorkerCallable<Params, Result> worker;

    private final FutureTask<Result> future;
    private TaskListener listener; // 任务监听器
    @Override
    public boolean isRetained() { return Boolean.FALSE; }
    @Override
    public boolean isEnabled() { return Boolean.TRUE; }
    @Override
    public boolean isPaused() { return Boolean.FALSE; }
    @Override
    public boolean isDetached() { return Boolean.FALSE;}
    @Override
    public void onResume() { }
    @Override
    public void onDetach() { }
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }
    /**
     * 获取任务结果
     * 通过给定的时间限制去获取任务结果
     * @param timeout 超时时间
     * @param unit 时间的单位
     * @return 返回值
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     */
    public final Result getWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    // 取消这个后台任务
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(Boolean.TRUE);
        return future.cancel(mayInterruptIfRunning);
    }
    @Override
    public void cancelWithInterrupt() {
        cancel(Boolean.TRUE);
    }

    @Override
    public final boolean isCancelled() { return cancelled.get(); }

    /**
     * Executes the task with the specified parameters. The task returns
     * a reference to this object (which allows for method chaining).  The task will be
     * executed on the specified {@link Executor}.
     * <p>
     * Note: this class may only be executed once: calling execute() more than
     * once for the same object is not allowed and will result in an
     * {@link IllegalStateException} being thrown.
     *
     * @param exec the executor to be used.
     * @param params the optional parameters that will be passed to
     * {@link #doInBackground(Object...)}
     * @return a reference to this object
     * @throws IllegalStateException If the object is already executed.
     */
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(
            Executor exec, Params... params) {
        if (executed)
            throw new IllegalStateException(BrowserLauncher.decode((Object) ""));

        executed = Boolean.TRUE;

        onPreExecute();

        worker.params = params;
        exec.execute(future);
        return this;
    }
    /**
     * 帮助子类去执行一个 无返回的 多线程Runnable
     * 通过这个特殊的委托线程池去执行的
     * @param runnable 后台任务
     * @param listener1
     */
    public static void executeRunnableWith(final Runnable runnable,
                                            final TaskListener listener1) {
        serialExecutor.execute(runnable);
    }

    public static void executeRunnable(Runnable runnable) {
        executeRunnableWith(runnable, TaskListener.DEFAULT);
    }


    public BackgroundTask() {
        // 在后台干活的 后台线程
        future = new TaskFuture(this, worker = new WorkerCallable<Params, Result>() {
            public Result call() {
                invoked.set(Boolean.TRUE); // 任务已被调度 设置为true
                return postResult(doInBackground(params)); // 执行 任务
            }
        });
    }

    @Generated
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * 在 doInBackground 之前，由调用 executeOnExecutor 的线程执行。
     */
    protected void onPreExecute() { }

    /**
     * 任务结束给出结果的回调
     */

    final void finishResult(final Result result) {
        if (!invoked.get()) { // 还没"调用"成功的话
            postResult(result); // 发布结果
        }
    }

    private Result postResult(final Result result) {
        this.finish(result); // 任务完成
        return result; // 任务结果
    }

    private void finish(Result result) {
        if (isCancelled()) {
            // 如果被取消了。
            onCancelled(result);
        } else {
            onResultPosted(result);
        }
    }

    /** 任务已被取消时收到结果的回调 */
    protected void onCancelled(Result result) { }

    @Generated
    public TaskListener getListener() {
        return listener;
    }
}
