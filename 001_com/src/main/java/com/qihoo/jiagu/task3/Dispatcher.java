/*
 * Runs signing jobs so that exceptions thrown by the job itself are caught. Each method returns
 * the job's own result or, on an exception, logs it and builds a failed result that carries the
 * job's two paths, the exception text and false.
 */
package com.qihoo.jiagu.task3;

import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.signing.HarmonySigner;
import com.qihoo.jiagu.task.signing.SigningJob;
import com.qihoo.jiagu.signing.SigningRequest;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.util.Log;

import lombok.NoArgsConstructor;

/**
 * 任务执行器
 */
@NoArgsConstructor
public class Dispatcher {

    /**
     * 执行签名任务
     */
    public SigningRequest executeSignTask(SigningJob signingJob) {
        try {
            return signingJob.execute();
        } catch (Exception exception) {
            Log.exception(exception, MulApkLoader.unscramble(""));
            return new SigningRequest(signingJob.getFilePath(), signingJob.getOutputPath(), "" + exception.toString(),
                              false);
        }
    }

    /**
     * 执行鸿蒙任务
     */
    public SigningResult executeHarmonyTask(HarmonySigner harmonyTask) {
        try {
            return harmonyTask.sign();
        } catch (Exception exception) {
            Log.exception(exception, ConfigAndroidSdk.decodeString(""));
            // The failed result reuses the job's input path and work directory, so the caller can
            // still tell which job failed.
            return new SigningResult(
                    harmonyTask.getInputPath(),
                    harmonyTask.getWorkDir(),
                    "" + exception.toString(),
                    false
            );
        }
    }
}
