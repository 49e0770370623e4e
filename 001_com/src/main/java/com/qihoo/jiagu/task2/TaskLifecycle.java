package com.qihoo.jiagu.task2;

/**
 * 后台任务的生命周期
 */
public interface TaskLifecycle {
    boolean isRetained();

    boolean isEnabled();

    boolean isPaused();

    boolean isDetached();

    void onResume();

    void onDetach();

    void cancelWithInterrupt();

    boolean isCancelled();
}
