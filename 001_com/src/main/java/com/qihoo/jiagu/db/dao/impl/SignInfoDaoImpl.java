/*
 * Reads, counts, inserts and deletes SignInfo rows through native SQL queries with named
 * parameters on a JPA EntityManager. Each method takes a caller's manager or, when given null,
 * gets its own from the JpaSessionManager singleton and releases it before returning. Reads use
 * createManager and closeWithoutCommit, while writes use beginManager and commitAndClose.
 * Exceptions are caught and sent to Log.exception rather than thrown, so callers see null, 0 or
 * nothing instead of an error. saveWithFlag can encrypt credential fields with AesCipher, seeded
 * from AppState's saved directory, before they are stored.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.SignInfoDao;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.AppState;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class SignInfoDaoImpl implements SignInfoDao {

    /**
     * Passed to createNativeQuery so that result rows are mapped onto SignInfo entities rather
     * than returned as raw column arrays.
     */
    private static final Class<SignInfo> signInfoClass = SignInfo.class;

    private static final String emptyValue = "";


    @Override
    public List<SignInfo> listByKeyAndScore(EntityManager manager, String md5, double score) {
        // Without a caller-supplied manager, a local one is opened and closed here.
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            // Binds md5 and score as named parameters and maps each returned row to SignInfo.
            List resultList = manager.createNativeQuery(String.format(CrashReport.xorDecode(""), "".split("")), signInfoClass).setParameter("",
                    md5).setParameter(DigestUtil.decode(""), score).getResultList();
            boolean allNull = ListUtils.allNull(resultList);
            // An owned manager is released on both the success path and the failure path, so no
            // locally opened manager outlives the call.
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            // A list that ListUtils.allNull flags is turned into null, so callers must check for
            // null before using the result.
            if (!allNull) {
                return resultList;
            }
            return null;
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            // The error is logged and swallowed, so a null result here cannot be told apart from a
            // query with no usable rows.
            Log.exception(e, CrashReport.xorDecode(""));
            return null;
        }
    }


    @Override
    public void remove(EntityManager manager, SignInfo signInfo) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Deletes by both the id and the qid of the entity. A null signInfo fails inside the
            // try block, so that failure is only logged.
            manager.createNativeQuery(String.format(DigestUtil.decode(""), "".split(""))).setParameter(CrashReport.xorDecode(""), signInfo.getId()).setParameter("", signInfo.getQid()).executeUpdate();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            // On failure an owned manager still goes through commitAndClose, the same call as on
            // success, so it is always released.
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, DigestUtil.decode(""));
        }
    }

    
    @Override
    public void removeByIds(EntityManager manager, List<String> ids) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // The ids list is bound as one collection parameter. The package value comes from
            // AppState.getLastPackage at call time, not from the caller.
            manager.createNativeQuery(String.format(CrashReport.xorDecode(""), "".split(""))).setParameter("", AppState.getLastPackage()).setParameter(DigestUtil.decode(""), ids).executeUpdate();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, CrashReport.xorDecode(""));
        }
    }

    
    @Override
    public List<SignInfo> listByKey(EntityManager manager, String md5) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            List resultList = manager.createNativeQuery(String.format(CrashReport.xorDecode(""), "".split("")), signInfoClass).setParameter("", md5).getResultList();
            boolean allNull = ListUtils.allNull(resultList);
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!allNull) {
                return resultList;
            }
            return null;
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, DigestUtil.decode(""));
            return null;
        }
    }

    
    @Override
    public int saveWithFlag(EntityManager manager, SignInfo signInfo, boolean flag) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        Object[] args = new Object[1];
        // 3 & 4 evaluates to 0, so the single slot of args holds SignInfo.emptyString() for the
        // format call.
        args[3 & 4] = SignInfo.emptyString();
        String format = String.format(DigestUtil.decode(""), args);
        Query createNativeQuery;
        int executeUpdate;
        try {
            // With flag true the credential fields are bound exactly as held in signInfo. Both
            // branches bind the same ten parameters in the same order.
            if (flag) {
                createNativeQuery = manager.createNativeQuery(format);
                createNativeQuery.setParameter(CrashReport.xorDecode(""), signInfo.getId())
                        .setParameter(DigestUtil.decode(""), signInfo.getKeyMd5())
                        .setParameter(CrashReport.xorDecode(""), signInfo.getUserName())
                        .setParameter(DigestUtil.decode(""), signInfo.getKeyPath())
                        .setParameter("", signInfo.getKeyPassword())
                        .setParameter(CrashReport.xorDecode(""), signInfo.getAlias())
                        .setParameter(DigestUtil.decode(""), signInfo.getDefaultKey())
                        .setParameter(CrashReport.xorDecode(""), signInfo.getAliasPassword())
                        .setParameter(DigestUtil.decode(""), signInfo.getSignType())
                        .setParameter("", signInfo.getQid());
            } else {
                // Key password, alias and alias password are stored encrypted.
                AesCipher.setKeySeed(AppState.getSavedDir());
                // The key seed is set before any encrypt call, so the stored ciphertext depends on
                // the saved-directory value at the time of the save.
                createNativeQuery = manager.createNativeQuery(format);
                createNativeQuery.setParameter(CrashReport.xorDecode(""), signInfo.getId()).setParameter(DigestUtil.decode(""), signInfo.getKeyMd5()).setParameter(CrashReport.xorDecode(""), signInfo.getUserName()).setParameter(DigestUtil.decode(""), signInfo.getKeyPath()).setParameter("", AesCipher.encrypt(signInfo.getKeyPassword())).setParameter(CrashReport.xorDecode(""), AesCipher.encrypt(signInfo.getAlias())).setParameter(DigestUtil.decode(""), signInfo.getDefaultKey()).setParameter(CrashReport.xorDecode(""), AesCipher.encrypt(signInfo.getAliasPassword())).setParameter(DigestUtil.decode(""), signInfo.getSignType()).setParameter("", signInfo.getQid());
            }
            // The affected row count from executeUpdate becomes the method's return value.
            executeUpdate = createNativeQuery.executeUpdate();
            // The transaction is committed for caller-owned managers as well as local ones, so any
            // pending work the caller put in the same transaction is committed along with it.
            manager.getTransaction().commit();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
                return executeUpdate;
            }
            // After that commit, a caller's manager is handed to beginTransactionIfNeeded before
            // control returns. The failure path does the same.
            JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return executeUpdate;
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, CrashReport.xorDecode(""));
            // 0 tells the caller the save failed, which is the same value an update matching no
            // rows would return.
            return 0;
        }
    }

    
    @Override
    public long countByKey(EntityManager manager, String md5, double score, String status) {
        EntityManager activeManager = manager;
        boolean ownsManager = false;
        if (activeManager == null) {
            ownsManager = true;
            activeManager = JpaSessionManager.getInstance().createManager();
        }
        String format = String.format(DigestUtil.decode(""), "".split(""));
        long count = 0;
        try {
            // The count query maps its single column to Long, and the value in the first row
            // becomes the result.
            List resultList = activeManager.createNativeQuery(format, Long.class).setParameter("", md5).setParameter(CrashReport.xorDecode(""), score).setParameter(DigestUtil.decode(""), status).getResultList();
            // An empty result leaves count at 0, as does any exception, so 0 stands both for no
            // matches and for a failed query.
            if (!ListUtils.isEmptyCollection(resultList)) {
                count = (Long) resultList.get(0);
            }
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(activeManager);
            }
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(activeManager);
            }
            Log.exception(e, CrashReport.xorDecode(""));
        }
        return count;
    }
}
