package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogIosDao;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.b.b.binary.BlockHeader;
import com.b.b.x.KeystoreManager;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class LogIosDaoImpl implements LogIosDao {
    private static final Class<LogIos> LOG_IOS_CLASS = LogIos.class;
    private static final String EMPTY = "";

    @Override
    public int save(LogIos logIos, EntityManager em) {
        boolean fromSelf = em == null;
        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            Query query = em.createNativeQuery(String.format(KeystoreManager.decode(EMPTY), LogIos.emptyString()))
                    .setParameter(BlockHeader.decode(EMPTY), logIos.getTid())
                    .setParameter(KeystoreManager.decode(EMPTY), logIos.getContent() + "\n")
                    .setParameter(EMPTY, logIos.getQid());

            int updateCount = query.executeUpdate();
            em.getTransaction().commit();
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return updateCount;
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else {
                Log.exception(e, BlockHeader.decode(EMPTY));
                return 0;
            }
        }
    }

    @Override
    public int insert(LogIos logIos, EntityManager em) {
        boolean fromSelf = em == null;
        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            Query insert = em.createNativeQuery(String.format(KeystoreManager.decode(EMPTY), "", logIos.getContent() + "\n"))
                    .setParameter(BlockHeader.decode(EMPTY), logIos.getTid());
            int updateCount = insert.executeUpdate();
            em.getTransaction().commit();
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return updateCount;
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            Log.exception(e, KeystoreManager.decode(EMPTY));
            return 0;
        }
    }

    @Override
    public void removeByKey(String tid, EntityManager em) {
        boolean fromSelf = em == null;

        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            String sql = String.format(KeystoreManager.decode(EMPTY), "");
            em.createNativeQuery(sql)
                    .setParameter(EMPTY, tid)
                    .executeUpdate();

            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }

            Log.exception(e, BlockHeader.decode(EMPTY));
        }
    }

    @Override
    public List<LogIos> listByKey(String tid) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            List<LogIos> list = em.createNativeQuery(String.format(BlockHeader.decode(EMPTY), ""), LOG_IOS_CLASS)
                    .setParameter(EMPTY, tid)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);

            JpaSessionManager.getInstance().closeWithoutCommit(em);
            return empty ? null : list;
        }
        catch (Exception e) {
            Log.exception(e, KeystoreManager.decode(EMPTY));
            return null;
        }
    }

    @Override
    public void removeByIds(List<String> strings, EntityManager em) {
        boolean fromSelf = em == null;
        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            String sql = String.format(BlockHeader.decode(""), "");
            em.createNativeQuery(sql)
                    .setParameter(KeystoreManager.decode(EMPTY), strings)
                    .executeUpdate();

            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }

            Log.exception(e, BlockHeader.decode(EMPTY));
        }
    }

    @Override
    public String getValue(String barStr) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = String.format(BlockHeader.decode(""), "");

            List<String> list = em
                    .createNativeQuery(sql, String.class)
                    .setParameter(KeystoreManager.decode(EMPTY), barStr)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);

            JpaSessionManager.getInstance().closeWithoutCommit(em);
            return empty ? null : list.get(0);
        }
        catch (Exception e) {
            Log.exception(e, BlockHeader.decode(EMPTY));
            return null;
        }
    }
}
