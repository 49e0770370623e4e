/*
 * Stores, lists, counts and deletes signing-key records through native SQL run on a JPA
 * EntityManager. Every method takes an optional caller-owned manager. When it is null, the method
 * opens its own and closes it before returning: writes open it with beginManager and release it
 * with commitAndClose, and reads use createManager and closeWithoutCommit. A manager the caller
 * supplies is never closed here. Exceptions raised inside each try block are logged and turned
 * into a neutral result (no action, 0, null or a zero count) instead of being thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.SignHarmonyInfoDao;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;

import java.util.List;

public class SignHarmonyInfoDaoImpl implements SignHarmonyInfoDao {


    /**
     * Passed to createNativeQuery so that result rows are mapped straight onto SignHarmonyInfo
     * objects.
     */
    private static final Class<SignHarmonyInfo> signHarmonyInfoClass = SignHarmonyInfo.class;
    private static final String EMPTY = "";


    @Override
    public void remove(EntityManager em, SignHarmonyInfo signHarmonyInfo) {
        // Without a caller-supplied manager, open and close our own one.
        boolean aloneEm = em == null;
        if (aloneEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Only the record's id and qid are read and bound to the statement; all other fields
            // of the argument are ignored.
            em.createNativeQuery(String.format(StringDecoder.decode(""), ""))
                    .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getId())
                    .setParameter("", signHarmonyInfo.getQid())
                    .executeUpdate();
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            // On failure a self-opened manager still goes through commitAndClose so it is not left
            // open. A caller's manager is left as it is.
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, StringDecoder.decode(""));
        }
    }

    @Override
    public int saveWithFlag(final EntityManager em, final SignHarmonyInfo signHarmonyInfo, final boolean keepPassword) {
        boolean aloneEm = em == null;
        EntityManager em2 = em;
        if (aloneEm) {
            em2 = JpaSessionManager.getInstance().beginManager();
        }
        // The statement text is built once before the branch so that both paths run the same SQL
        // and differ only in the values they bind.
        String sql = String.format(StringDecoder.decode(""), SignHarmonyInfo.emptyString());
        try {
            int rst;
            // With keepPassword false, the key password, alias and alias password pass through
            // AesCipher.encrypt. With it true, those three are written exactly as they sit on the
            // object. The other ten bound values are the same in both branches.
            if (!keepPassword) {
                // Sensitive fields are encrypted before they are stored.
                AesCipher.setKeySeed(AppState.getSavedDir());
                // The cipher is seeded from AppState.getSavedDir() before the three encrypt calls,
                // so every encrypted value in this branch uses that seed.
                rst = em2.createNativeQuery(sql)
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getId())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getKeyMd5())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getUserName())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getKeyPath())
                        .setParameter("", AesCipher.encrypt(signHarmonyInfo.getKeyPassword()))
                        .setParameter(AccountPhoneBoundInfo.decode(""), AesCipher.encrypt(signHarmonyInfo.getAlias()))
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getDefaultKey())
                        .setParameter(AccountPhoneBoundInfo.decode(""), AesCipher.encrypt(signHarmonyInfo.getAliasPassword()))
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getProfilePath())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getCertPath())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getSignType())
                        .setParameter("", signHarmonyInfo.getQid())
                        .executeUpdate();
            } else {
                rst = em2.createNativeQuery(sql)
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getId())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getKeyMd5())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getUserName())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getKeyPath())
                        .setParameter("", signHarmonyInfo.getKeyPassword())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getAlias())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getDefaultKey())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getAliasPassword())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getProfilePath())
                        .setParameter(AccountPhoneBoundInfo.decode(""), signHarmonyInfo.getCertPath())
                        .setParameter(StringDecoder.decode(""), signHarmonyInfo.getSignType())
                        .setParameter("", signHarmonyInfo.getQid())
                        .executeUpdate();
            }
            // The commit runs on the current transaction of either manager, whether self-opened or
            // supplied by the caller, before the manager-specific cleanup below.
            em2.getTransaction().commit();
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em2);
            } else {
                // A caller-supplied manager gets a transaction again if needed after the commit,
                // so the caller can keep writing with it.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em2);
            }
            // This is the affected-row count from executeUpdate.
            return rst;
        } catch (Exception e) {
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em2);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em2);
            }
            Log.exception(e, AccountPhoneBoundInfo.decode(""));
            // A failure returns 0, the same value as an update that touched no rows, so callers
            // cannot tell the two apart from the result.
            return 0;
        }
    }

    @Override
    public List<SignHarmonyInfo> listByKey(EntityManager em, String key) {
        boolean aloneEm = em == null;
        EntityManager em2 = em;
        if (aloneEm) {
            // Reads open their manager with createManager rather than beginManager and never
            // commit.
            em2 = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = String.format(AccountPhoneBoundInfo.decode(""), "");
            List<SignHarmonyInfo> rst = em2.createNativeQuery(sql, signHarmonyInfoClass)
                    .setParameter("", key)
                    .getResultList();
            // Emptiness is checked before a self-opened manager is closed. The result is then
            // decided from this flag alone.
            boolean empty = ListUtils.isEmptyList(rst);
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em2);
            }
            // An empty result is reported as null.
            if (!empty) {
                return rst;
            }
            return null;
        } catch (Exception e) {
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em2);
            }
            Log.exception(e, StringDecoder.decode(""));
            return null;
        }
    }

    @Override
    public List<SignHarmonyInfo> listByKeyAndScore(EntityManager em, String key, double score) {
        boolean aloneEm = em == null;
        EntityManager em2 = em;
        if (aloneEm) {
            em2 = JpaSessionManager.getInstance().createManager();
        }
        try {
            // The query follows the same pattern as listByKey but binds the score as a second
            // parameter. An empty or failed query likewise yields null.
            String sql = String.format(AccountPhoneBoundInfo.decode(""), "");
            List<SignHarmonyInfo> rst = em2.createNativeQuery(sql, signHarmonyInfoClass)
                    .setParameter("", key)
                    .setParameter(StringDecoder.decode(""), score)
                    .getResultList();
            boolean empty = ListUtils.isEmptyList(rst);
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em2);
            }
            if (!empty) {
                return rst;
            }
            return null;
        } catch (Exception e) {
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em2);
            }
            Log.exception(e, AccountPhoneBoundInfo.decode(""));
            return null;
        }
    }

    @Override
    public long countByKey(EntityManager em, String key, double score, String sign_type) {
        boolean aloneEm = em == null;
        if (aloneEm) {
            em = JpaSessionManager.getInstance().createManager();
        }
        String sql = String.format(StringDecoder.decode(""), "");
        // The count starts at 0 and stays 0 when the query returns no rows or throws, so 0 covers
        // "none found" and "error" alike.
        long count = 0L;
        try {
            List<Long> rst = em.createNativeQuery(sql, Long.class)
                    .setParameter("", key)
                    .setParameter(AccountPhoneBoundInfo.decode(""), score)
                    .setParameter(StringDecoder.decode(""), sign_type)
                    .getResultList();
            if (!ListUtils.isEmptyCollection(rst)) {
                // Only the first row is read. For example, a result of [7] gives a count of 7.
                count = rst.get(0);
            }
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
        } catch (Exception e) {
            if (aloneEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, AccountPhoneBoundInfo.decode(""));
        }
        return count;
    }

    @Override
    public void removeByIds(EntityManager em, List<String> ids) {
        boolean aloneEm = em == null;
        if (aloneEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // The whole ids list is bound as a single parameter together with
            // AppState.getLastPackage(), so the outcome also depends on that global value and not
            // only on the ids.
            em.createNativeQuery(String.format(AccountPhoneBoundInfo.decode(""), ""))
                    .setParameter("", AppState.getLastPackage())
                    .setParameter(StringDecoder.decode(""), ids)
                    .executeUpdate();
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            // As in remove, a self-opened manager is committed and closed even after a failure
            // before the exception is logged.
            if (aloneEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, AccountPhoneBoundInfo.decode(""));
        }
    }
}
