package com.qihoo.jiagu.task.signing;

import com.b.o.ApkSignParams;
import com.b.o.ApkSigner;
import com.qihoo.jiagu.signing.SigningRequest;

import lombok.AllArgsConstructor;

/**
 * An APK signing task run by the dispatcher.
 */
@AllArgsConstructor
public class SigningJob {
    private final ApkSignParams params;

    public SigningRequest execute() {
        return ApkSigner.sign(params);
    }

    public String getFilePath() {
        return params.getInputPath();
    }

    public String getOutputPath() {
        return params.getOutputPath();
    }
}
