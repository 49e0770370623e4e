package com.qihoo.jiagu.upload.task;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.AppState;
import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.resource.Messages;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.util.Log;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

class DownloadTaskManager$1 extends Group<SigningResult> {
    final DownloadTaskManager manager;

    @Override
    public synchronized void addAll(String label, ArrayList<SigningResult> signResults) {

        if (manager.hasFollowUp(super.label)) {

            boolean isEnableSign = ClientConfigUtils.isAllEnabled(new String[]{AppState.getSignKey()});
            if (isEnableSign) {

                for (final SigningResult signResult : signResults) {

                    try {
                        String originalApkPath = signResult.getPackageName();
                        String signedApkPath = signResult.getFilePath();
                        String apkName = FilenameUtils.getName(signedApkPath);
                        boolean skipSign = signResult.isDebuggable();

                        Signer signer = new Signer(manager.progress, label, signedApkPath);

                        if (skipSign) {

                            manager.updateStatus(super.label, ApkStatusCodes.SKIP_STARTED, StringDecoder.decode((Object) ""));
                            signer.notifyDefault();
                            manager.updateStatus(super.label, ApkStatusCodes.SKIP_DONE, "");
                            signer.setFull(true);
                            signer.notifyFull();

                        } else {
                            manager.updateStatus(super.label, ApkStatusCodes.PROCESSING,
                                    String.format(Messages.decode(""), apkName, originalApkPath));
                            signer.notifyQuiet();
                        }
                    } catch (Exception e) {
                        Log.errorFormatted(StringDecoder.decode((Object) ""), new Object[]{e.toString()});
                    }
                }
            }

            // 签名完成后, 继续下一轮任务
            manager.notifyTaskFinished();
        }
    }

    public DownloadTaskManager$1(DownloadTaskManager manager, String label, String key) {
        super(label, key);
        this.manager = manager;
    }
}
