package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ConfigH5Dao;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.app.data.sync.info.InfoLoader;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class ConfigH5DaoImpl implements ConfigH5Dao {
    private static final String EMPTY = "";
    private static final Class<ConfigH5> CONFIG_H5_CLASS = ConfigH5.class;

    @Override
    public int insert(ConfigH5 h5, EntityManager em) {
        boolean fromSelf = em == null;

        JpaSessionManager jpaSessionManager = JpaSessionManager.getInstance();
        if (fromSelf) {
            em = jpaSessionManager.beginManager();
        }

        String sql = String.format(TaskResult.decode((Object) ""), EMPTY);

        try {
            Query query = em.createNativeQuery(sql)
                    .setParameter(InfoLoader.unscramble(EMPTY), h5.getFuncFlag())
                    .setParameter(EMPTY, h5.getQid());
            int count = query.executeUpdate();
            em.getTransaction().commit();

            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            return count;
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, TaskResult.decode((Object) ""));
            return 0;
        }
    }

    @Override
    public int save(ConfigH5 h5, EntityManager em) {
        boolean fromSelf = em == null;

        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        String sql = String.format(TaskResult.decode((Object) ""), ConfigH5.decodedText());

        try {
            Query query = em.createNativeQuery(sql).setParameter(EMPTY, h5.getQid())
                    .setParameter(InfoLoader.unscramble(EMPTY), h5.getUserName())
                    .setParameter(TaskResult.decode((Object) ""), h5.getFuncFlag())
                    .setParameter(EMPTY, h5.getPn());
            int count = query.executeUpdate();
            em.getTransaction().commit();

            if (fromSelf) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            return count;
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
                Log.exception(e, InfoLoader.unscramble(EMPTY));
                return 0;
            }
        }
    }

    @Override
    public ConfigH5 findByName(String qid, EntityManager em) {
        boolean fromSelf = em == null;
        JpaSessionManager jpaSessionManager = JpaSessionManager.getInstance();
        if (fromSelf) {
            em = jpaSessionManager.createManager();
        }
        String sql = InfoLoader.unscramble(EMPTY);
        Query query = em
                .createNativeQuery(String.format(sql, EMPTY),
                        CONFIG_H5_CLASS)
                .setParameter(EMPTY, qid);
        List<ConfigH5> configCs = query.getResultList();
        boolean empty = ListUtils.allNull(configCs);
        if (fromSelf) {
            jpaSessionManager.closeWithoutCommit(em);
        }

        return empty
                ? null
                : configCs.get(0);
    }

    @Override
    public List<ConfigH5> listAll() {
        EntityManager em = JpaSessionManager.getInstance().createManager();

        Query query = em.createNativeQuery(String.format(TaskResult.decode((Object) ""), EMPTY),
                CONFIG_H5_CLASS);
        List<ConfigH5> h5s = query.getResultList();
        boolean empty = ListUtils.allNull(h5s);

        JpaSessionManager.getInstance().closeWithoutCommit(em);
        return empty
                ? null
                : h5s;
    }
}
