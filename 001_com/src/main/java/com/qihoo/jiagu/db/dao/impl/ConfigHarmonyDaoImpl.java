package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.ConfigHarmony;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.TextDecoder;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ConfigHarmonyDaoImpl implements com.qihoo.jiagu.db.dao.ConfigHarmonyDao {

    private static final Class<ConfigHarmony> entityType = ConfigHarmony.class;

    private static final String emptyText = "";

    @Override
    public int save(ConfigHarmony config, EntityManager manager) {
        // a manager opened here is also closed here
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sql = String.format(MulApk.decode(""), ConfigHarmony.getRegistrationInfo());
        try {
            int saved = manager
                    .createNativeQuery(sql)
                    .setParameter("", config.getQid())
                    .setParameter(TextDecoder.decode(""), config.getUserName())
                    .setParameter(MulApk.decode(""), config.getFuncFlag())
                    .setParameter("", config.getPn())
                    .executeUpdate();
            manager.getTransaction().commit();
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return saved;
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            if(DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else {
                Log.exception(e, TextDecoder.decode(""));
            }
            return 0;
        }
    }

    @Override
    public int insert(ConfigHarmony config, EntityManager manager) {
        boolean ownsManager = manager == null;
        JpaSessionManager sessionManager = JpaSessionManager.getInstance();
        if(ownsManager) {
            manager = sessionManager.beginManager();
        }
        String sql = String.format(MulApk.decode(""), "");
        try {
            int inserted = manager
                    .createNativeQuery(sql)
                    .setParameter(TextDecoder.decode(""), config.getFuncFlag())
                    .setParameter("", config.getQid())
                    .executeUpdate();
            manager.getTransaction().commit();
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return inserted;
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, MulApk.decode(""));
            return 0;
        }
    }

    @Override
    public ConfigHarmony findByName(String qid, EntityManager manager) {
        boolean ownsManager = manager == null;
        JpaSessionManager sessionManager = JpaSessionManager.getInstance();
        if (ownsManager) {
            manager = sessionManager.createManager();
        }

        try {
            List<ConfigHarmony> list = manager
                    .createNativeQuery(String.format(MulApk.decode(""), ""), entityType)
                    .setParameter("", qid)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);
            if(ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            return empty ? null : list.get(0);
        } catch (Exception e) {
            Log.exception(e, TextDecoder.decode(""));
            return null;
        }
    }

    @Override
    public List<ConfigHarmony> listAll() {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List<ConfigHarmony> list = manager
                    .createNativeQuery(String.format(MulApk.decode(""), ""), entityType)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            return empty ? null : list;
        } catch (Exception e){
            Log.exception(e, TextDecoder.decode(""));
            return null;
        }
    }
}
