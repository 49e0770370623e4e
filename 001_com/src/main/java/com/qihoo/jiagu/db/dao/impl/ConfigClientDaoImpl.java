/*
 * Reads and writes ConfigClient rows with native SQL on JPA EntityManagers taken from the
 * JpaSessionManager singleton. Write methods that accept an EntityManager reuse a caller's
 * manager, or open their own when given null and finish it with commitAndClose. They commit the
 * current transaction themselves, then give a caller's manager a new one through
 * beginTransactionIfNeeded so the caller can keep working on it. Read methods open a manager with
 * createManager only when needed and close only that one with closeWithoutCommit. Exceptions
 * raised while running a statement are logged and reported as 0, null or EMPTY (saveDetached can
 * also give 1) instead of propagating.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.db.dao.ConfigClientDao;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * Holds no instance state; everything a call needs comes from its arguments and the
 * JpaSessionManager singleton.
 */
public class ConfigClientDaoImpl implements ConfigClientDao {

    /**
     * Result class passed to createNativeQuery so that rows are mapped to ConfigClient entities in
     * listAll and findByName.
     */
    private static final Class<ConfigClient> CLZ = ConfigClient.class;

    /**
     * Format argument for templates that need no extra text, and the fallback result of
     * findValueByKey and findTextByKey.
     */
    private static final String EMPTY = "";

    /**
     * Binds all eight ConfigClient fields, from qid to loginConfig, as named parameters and
     * returns executeUpdate's row count; 0 is returned both after a logged failure and when the
     * statement touched no rows, so callers cannot tell the two apart.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int upsert(ConfigClient config, EntityManager em) {
        // a manager opened here is also closed here
        final boolean _close = em == null;
        // A caller-supplied manager must already have an active transaction, because
        // getTransaction().commit() is called on it after the update.
        if ( _close) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = StringDecoder.decode("");

        // ConfigClient.decodedText() is substituted into the template's format specifiers before
        // the statement is built; this happens outside the try, so it is not covered by the
        // handler below.
        sql = String.format(sql,
                ConfigClient.decodedText());
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter("", config.getQid())
                    .setParameter(TaskAndroidSdk.decode(""), config.getUserName())
                    .setParameter(StringDecoder.decode(""), config.getPassword())
                    .setParameter(TaskAndroidSdk.decode(""), config.getFuncFlag())
                    .setParameter(StringDecoder.decode(""), config.getVerFlag())
                    .setParameter(TaskAndroidSdk.decode(""), config.getBasicConfig())
                    .setParameter(StringDecoder.decode(""), config.getAccessConfig())
                    .setParameter(TaskAndroidSdk.decode(""), config.getLoginConfig())
                    .executeUpdate();
            // This commits the caller's whole transaction, including any work the caller did on it
            // before this call, not just this update.
            em.getTransaction().commit();
            // For a manager opened here, commitAndClose ends it; for a caller's manager, a new
            // transaction is opened so later writes on it still have one to commit.
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            // Cleanup mirrors the success path, so ownership of the manager is handled the same
            // way whether or not the statement failed.
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, StringDecoder.decode(""));
        }
        // Reached only after a logged exception.
        return 0;
    }

    /**
     * Binds only funcFlag and qid from the client and ignores its other fields; transaction
     * handling and the 0-on-failure result match upsert.
     */
    @Override
    public int insert(ConfigClient client, EntityManager em) {
        final boolean _close = em == null;
        if ( _close) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = TaskAndroidSdk.decode("");

        // EMPTY fills the template's format specifiers; a literal percent sign in the template has
        // to be written as %% to survive String.format.
        sql = String.format(sql, EMPTY);

        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter(StringDecoder.decode(""), client.getFuncFlag())
                    .setParameter("", client.getQid())
                    .executeUpdate();
            em.getTransaction().commit();

            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            return ret;
        } catch (Exception e) {
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return 0;
    }

    /**
     * Same flow as insert, but binds basicConfig and qid.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int save(ConfigClient client, EntityManager em) {
        final boolean _close = em == null;
        if ( _close) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = StringDecoder.decode("");

        sql = String.format(sql, EMPTY);
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter(TaskAndroidSdk.decode(""), client.getBasicConfig())
                    .setParameter("", client.getQid())
                    .executeUpdate();
            em.getTransaction().commit();
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, StringDecoder.decode(""));
        }
        return 0;
    }

    /**
     * Takes no EntityManager, so it always runs on a manager of its own; it returns null rather
     * than an empty list when nothing usable comes back or the query fails.
     */
    @Override
    public List<ConfigClient> listAll() {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = StringDecoder.decode("");

            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, CLZ);
            List<ConfigClient> list = query.getResultList();
            boolean flag = ListUtils.allNull(list);
            // The manager is closed before the list is returned, so callers hold ConfigClient
            // objects with no manager open behind them.
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // When ListUtils.allNull flags the list, control falls through to the final return
            // null.
            if (!flag) {
                return list;
            }
        } catch (Exception e) {
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return null;
    }

    /**
     * Binds loginConfig and qid; transaction handling and the return convention are the same as in
     * upsert.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int update(ConfigClient client, EntityManager em) {
        final boolean _close = em == null;
        if ( _close ) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        String sql = TaskAndroidSdk.decode("");

        sql = String.format(sql, EMPTY);
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter(StringDecoder.decode(""), client.getLoginConfig())
                    .setParameter("", client.getQid())
                    .executeUpdate();
            em.getTransaction().commit();
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return 0;
    }

    /**
     * Maps the single result column to String and returns only the first row. No usable row or a
     * failure yields EMPTY, which callers cannot tell apart from a stored empty string.
     */
    @Override
    public String findValueByKey(String key, EntityManager em) {
        final boolean _close = em == null;
        JpaSessionManager sm = JpaSessionManager.getInstance();
        if (_close) {
            em = sm.createManager();
        }
        try {
            String sql = StringDecoder.decode("");

            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, String.class);
            query.setParameter("", key);
            List<String> list = query.getResultList();
            boolean flag = ListUtils.allNull(list);
            // Only a manager opened here is closed; a caller's manager stays open and untouched.
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!flag) {
                return list.get(0);
            }
        } catch (Exception e) {
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return EMPTY;
    }

    /**
     * Same lookup steps as findValueByKey, but rows are mapped to ConfigClient and null is
     * returned when nothing usable is found.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ConfigClient findByName(String name, EntityManager em) {
        final boolean _close = (em == null);
        if (_close) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = StringDecoder.decode("");

            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, CLZ);
            query.setParameter("", name);
            List<ConfigClient> list = query.getResultList();
            boolean flag = ListUtils.allNull(list);
            if ( _close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!flag) {
                return list.get(0);
            }
        } catch (Exception e) {
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return null;
    }

    /**
     * Same steps as findValueByKey with its own decoded statement; returns the first String result
     * or EMPTY.
     */
    @Override
    public String findTextByKey(String key, EntityManager em) {
        final boolean _close = (em == null);
        if (_close) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = StringDecoder.decode("");

            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, String.class);
            query.setParameter("", key);
            List<String> list = query.getResultList();
            boolean flag = ListUtils.allNull(list);
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!flag) {
                return list.get(0);
            }
        } catch (Exception e) {
            if ( _close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return EMPTY;
    }

    /**
     * Binds the same eight fields as upsert, but always opens its own manager and leaves the
     * commit to commitAndClose, without calling getTransaction().commit() first.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int saveDetached(ConfigClient config) {
        EntityManager em = JpaSessionManager.getInstance().beginManager();
        String sql = StringDecoder.decode("");

        sql = String.format(sql, ConfigClient.decodedText());
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter("", config.getQid())
                    .setParameter(TaskAndroidSdk.decode(""), config.getUserName())
                    .setParameter(StringDecoder.decode(""), config.getPassword())
                    .setParameter(TaskAndroidSdk.decode(""), config.getFuncFlag())
                    .setParameter(StringDecoder.decode(""), config.getVerFlag())
                    .setParameter(TaskAndroidSdk.decode(""), config.getBasicConfig())
                    .setParameter(StringDecoder.decode(""), config.getAccessConfig())
                    .setParameter(TaskAndroidSdk.decode(""), config.getLoginConfig())
                    .executeUpdate();
            JpaSessionManager.getInstance().commitAndClose(em);
            return ret;
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(em);
            // failures recognised by DbUtil are only logged as a warning and reported as 1
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, StringDecoder.decode(""));
        }
        // 0 here means a failure DbUtil did not recognise, while the 1 from the branch above looks
        // the same as a real one-row result.
        return 0;
    }

    /**
     * Despite the name, it runs executeUpdate and returns the number of affected rows; its only
     * bound value is the fixed 431000, not anything from the caller.
     */
    @Override
    public int count(EntityManager em) {
        final boolean _close = (em == null);
        if (_close) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = TaskAndroidSdk.decode("");

        sql = String.format(sql, EMPTY);

        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter(StringDecoder.decode(""), 431000)
                    .executeUpdate();
            // As in the other writers, this also commits whatever the caller's transaction already
            // held.
            em.getTransaction().commit();

            if (_close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            if (_close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, TaskAndroidSdk.decode(""));
        }
        return 0;
    }
}
