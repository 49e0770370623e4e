package com.qihoo.jiagu.task2;

import java.util.concurrent.Callable;

/** 后台执行体，保存执行参数 */
abstract class WorkerCallable<Params, Result> implements Callable<Result> {
    Params[] params; // 传给 doInBackground 的参数
}
