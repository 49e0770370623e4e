package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.shared.icon.IconUtil;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.util.Log;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

class ApkTaskHandler$1 extends Group<SigningResult> {
    final ApkTaskHandler owner;

    @Override
    public synchronized void addAll(final String name, final ArrayList<SigningResult> list) {
        if (this.owner.hasFollowUp(super.label)) {
            final String[] tokens = new String[1];
            tokens[0] = AppState.getSignKey();
            if (ClientConfigUtils.isAllEnabled(tokens)) {
                for (final SigningResult signingResult : list) {
                    try {
                        final String packageName = signingResult.getPackageName();
                        final String s = signingResult.getFilePath();
                        final String name2 = FilenameUtils.getName(s);
                        final boolean debuggable = signingResult.isDebuggable();
                        final Signer signer = new Signer(this.owner.progress, name, s);
                        if (debuggable) {
                            this.owner.updateStatus(super.label, ApkStatusCodes.DEBUGGABLE_FOUND, JpaSessionManager.decodeString((Object) ""));
                            signer.notifyDefault();
                            this.owner.updateStatus(super.label, ApkStatusCodes.DEBUGGABLE_PROCESSED, "");
                            signer.setFull(true);
                            signer.notifyFull();
                        }
                        else {
                            final String format = String.format(IconUtil.decode(""), name2, packageName);
                            this.owner.updateStatus(super.label, ApkStatusCodes.PARSED, format);
                            signer.notifyQuiet();
                        }
                    }
                    catch (Exception ex) {
                        Log.errorFormatted(JpaSessionManager.decodeString((Object) ""), new Object[] { ex.toString() });
                    }
                }
            }
            this.owner.notifyTaskFinished();
        }
    }

    public ApkTaskHandler$1(final ApkTaskHandler owner, final String s, final String s2) {
        super(s, s2);
        this.owner = owner;
    }
}
