/*
 * Reduces the certificates found in a signature file to one fingerprint string and records it on
 * Harmony task entities. computeHash parses the certificates, keeps the distinct non-blank hashes
 * and joins a SHA-256 hex digest of each. applyHarmonySign calls it once and writes the same
 * result to whichever of its two tasks is non-null.
 */
package com.qihoo.jiagu.cert;

import com.common.core.CertParser;
import com.ixlanix.core.verify.CertificateInfo;
import com.melrovo.core.codesign.fsverity.HashTree;
import com.qihoo.jiagu.config.SignType;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

public class HarmonySign {

    /**
     * 计算签名证书列表中每一个证书SHA256哈希拼接值
     */
    public static String computeHash(String signatureFullPath) {
        List<CertificateInfo> certs = CertParser.parseCertificates(new String[]{"verify-app", HashTree.unscramble(""), signatureFullPath});
        Set<String> hashSet = new HashSet<>();
        // The set drops duplicate and blank hashes, so two certificates with the same hash add
        // only one 64-character digest.
        if (!ListUtils.allNull(certs)) {
            for (CertificateInfo cert : certs) {
                String hash = cert.getHash();
                if (!StringUtils2.isBlankString(hash, true)) {
                    hashSet.add(hash);
                }
            }
        }
        if (!ListUtils.allNull(hashSet.stream().toList())) {
            StringBuilder sb = new StringBuilder();
            // Iteration follows HashSet order, not certificate order: two distinct hashes give a
            // 128-character string whose halves may come in either order.
            for (String hash : hashSet) {
                sb.append(DigestUtils.sha256Hex(hash));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 更新签名信息到记录
     */
    public static void applyHarmonySign(String signatureFullPath, TaskHarmony task, TaskHarmonyNext taskWithActivity) {
        String certHash = computeHash(signatureFullPath);
        if (task != null) {
            if (!StringUtils2.isBlank(certHash)) {
                task.setSignMd5(certHash);
                task.setSignType(SignType.DETECTED);
            } else {
                task.setSignType(SignType.UNDETECTED);
            }
        }
        if (taskWithActivity != null) {
            if (!StringUtils2.isBlank(certHash)) {
                taskWithActivity.setSignMd5(certHash);
                taskWithActivity.setSignType(SignType.DETECTED);
            } else {
                taskWithActivity.setSignType(SignType.UNDETECTED);
            }
        }
    }
}
