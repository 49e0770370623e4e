/*
 * Writes and reads LogHarmony rows through native SQL queries run on a JPA EntityManager obtained
 * from JpaSessionManager. The write methods take an optional manager: when it is null they open
 * their own and close it themselves, otherwise they run inside the caller's manager and leave it
 * open. The two read methods create their own manager and close it without committing. Exceptions
 * caught in every method are logged and turned into a plain return value (0, 1 or null) or
 * nothing, rather than thrown to the caller.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.ixlanix.core.verify.CertificateInfo;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogHarmonyDao;
import com.qihoo.jiagu.db.entity.LogHarmony;
import com.qihoo.jiagu.http.common.HeaderKeys;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;

import java.util.List;

public class LogHarmonyRepositoryImpl implements LogHarmonyDao {

    /**
     * Result type handed to the native query in listByKey, so each row comes back mapped to a
     * LogHarmony object.
     */
    private static final Class<LogHarmony> entityClass = LogHarmony.class;
    private static final String EMPTY = "";

    @Override
    public int save(LogHarmony model, EntityManager entityManager) {
        // without a caller-supplied manager, open one and close it when done
        boolean needClose = (entityManager == null);
        if (needClose) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // The row count from executeUpdate becomes save's return value; the query text is
            // formatted with LogHarmony.getDefaultValue(), and the content is bound with a newline
            // appended.
            int result = entityManager.createNativeQuery(String.format(HeaderKeys.decode(""), LogHarmony.getDefaultValue()))
                    .setParameter(CertificateInfo.decodeString((Object) EMPTY), model.getTid())
                    .setParameter(HeaderKeys.decode(EMPTY), model.getContent() + "\n")
                    .setParameter(EMPTY, model.getQid())
                    .executeUpdate();

            // Commits on the manager itself, whether it was opened here or supplied by the caller.
            entityManager.getTransaction().commit();

            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                // The commit above ended the caller's transaction, so the caller's manager goes
                // back through beginTransactionIfNeeded before the caller uses it again.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }

            return result;
        } catch (Exception e) {

            // Runs the same cleanup as the success path, so a caller-supplied manager ends up in
            // the same state whether or not the update failed.
            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }

            // a recognised database error is only logged as a warning and reported as 1
            if (DbUtil.hasSpecialCause(e)) {
                final String cause = ExceptionMessages.summarize(e);
                Log.warn(cause);
                return 1;
            }
            // Any other failure is logged and falls through to return 0, the same value as an
            // update that matched no rows.
            Log.exception(e, CertificateInfo.decodeString((Object) EMPTY));
        }
        return 0;
    }

    @Override
    public void removeByKey(String qid, EntityManager em) {
        // Same ownership rule as save, but there is no explicit commit: only a manager opened here
        // is committed, and a caller's manager is left for the caller to commit.
        boolean needClose = (em == null);

        if (needClose) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            em.createNativeQuery(String.format(HeaderKeys.decode(""), EMPTY))
                    .setParameter(EMPTY, qid)
                    .executeUpdate();

            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }

        } catch (Exception e) {
            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, CertificateInfo.decodeString((Object) EMPTY));
        }
    }

    @Override
    public String getValue(String key) {
        EntityManager em = null;

        try {
            // A read-only lookup, so it uses createManager rather than beginManager, and below it
            // closes without committing.
            em = JpaSessionManager.getInstance().createManager();
            List list = em.createNativeQuery(String.format(CertificateInfo.decodeString((Object) EMPTY), EMPTY), String.class)
                    .setParameter(HeaderKeys.decode(EMPTY), key)
                    .getResultList();

            JpaSessionManager.getInstance().closeWithoutCommit(em);

            // If ListUtils.allNull reports the list as all null, the method falls through and
            // returns null, the same as after an exception.
            if (!ListUtils.allNull(list)) {
                // The cast holds because the query was created with String.class as its result
                // type; rows after the first are ignored.
                return (String) list.get(0);
            }
        } catch (Exception e) {

            Log.exception(e, CertificateInfo.decodeString((Object) EMPTY));
        }
        return null;
    }

    @Override
    public List<LogHarmony> listByKey(String appName) {
        EntityManager em = null;

        try {
            em = JpaSessionManager.getInstance().createManager();
            List<LogHarmony> list = em.createNativeQuery(String.format(CertificateInfo.decodeString((Object) EMPTY), EMPTY), entityClass)
                    .setParameter(EMPTY, appName)
                    .getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // Callers get null rather than an empty list when nothing usable is found, so they
            // must check for null.
            if (!ListUtils.allNull(list)) {
                return list;
            }
        } catch (Exception e) {

            Log.exception(e, HeaderKeys.decode(""));
        }
        return null;
    }

    @Override
    public int insert(LogHarmony model, EntityManager entityManager) {
        boolean needClose = (entityManager == null);
        if (needClose) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Unlike save, the content with its trailing newline goes into the query text through
            // String.format, and only the tid is bound as a parameter.
            int result = entityManager.createNativeQuery(String.format(HeaderKeys.decode(""), EMPTY, model.getContent() + "\n"))
                    .setParameter(CertificateInfo.decodeString((Object) EMPTY), model.getTid())
                    .executeUpdate();

            entityManager.getTransaction().commit();

            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }

            return result;
        } catch (Exception e) {

            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(e, HeaderKeys.decode(""));
        }
        return 0;
    }

    @Override
    public void removeByIds(List<String> ids, EntityManager em) {
        boolean needClose = (em == null);

        if (needClose) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            // The whole id list is bound as a single parameter value.
            em.createNativeQuery(String.format(CertificateInfo.decodeString((Object) EMPTY), EMPTY))
                    .setParameter(HeaderKeys.decode(EMPTY), ids)
                    .executeUpdate();

            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }

        } catch (Exception e) {
            if (needClose) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            // Failures are only logged; because the method returns nothing, the caller gets no
            // sign that the delete failed.
            Log.exception(e, CertificateInfo.decodeString((Object) EMPTY));
        }
    }
}
