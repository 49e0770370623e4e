/*
 * Runs each database task on one shared background thread, so queries run one at a time, and waits
 * at most 15 seconds, returning null on timeout or failure.
 */
package com.qihoo.jiagu.dao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ExecuteDbSql
{
	final static ExecutorService mExecutor = Executors.newSingleThreadExecutor(); //线程池
	
	static public Object executeSql(final FutureTask<Object> futureTask)
	{
		try
		{
			mExecutor.submit(futureTask);
			return futureTask.get(15, TimeUnit.SECONDS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
