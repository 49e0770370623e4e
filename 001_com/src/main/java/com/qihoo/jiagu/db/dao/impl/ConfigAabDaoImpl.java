package com.qihoo.jiagu.db.dao.impl;

import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class ConfigAabDaoImpl implements com.qihoo.jiagu.db.dao.ConfigAabDao {
    private static final Class<ConfigAab> configClass = ConfigAab.class;
    private static final String EMPTY_STRING = "";

    @Override
    public ConfigAab findByName(String name, EntityManager manager) {
        boolean localManager = (manager == null);
        JpaSessionManager sessionManager = JpaSessionManager.getInstance();
        if (localManager) {
            manager = sessionManager.createManager();
        }
        String sql = String.format(TextDecoder.decodeString(""), "");
        Query query = manager.createNativeQuery(sql, configClass);
        query.setParameter("", name);
        List resultList = query.getResultList();
        if (localManager) {
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
        }
        if (!ListUtils.allNull(resultList)) {
            return (ConfigAab) resultList.get(0);
        }
        return null;
    }

    @Override
    public int save(ConfigAab config, EntityManager manager) {
        boolean localManager = (manager == null);
        if (localManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sql = String.format(AsdkNameInfo.decodeString(""), ConfigAab.getAabTag());
        try {
            Query query = manager.createNativeQuery(sql);
            query.setParameter("", config.getQid())
                    .setParameter(TextDecoder.decodeString(""), config.getUserName())
                    .setParameter(AsdkNameInfo.decodeString(""), config.getFuncFlag())
                    .setParameter("", config.getPn());
            int i = query.executeUpdate();
            manager.getTransaction().commit();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return i;
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, TextDecoder.decodeString(""));
        }
        return 0;
    }

    @Override
    public List<ConfigAab> listAll() {
        EntityManager manager = JpaSessionManager.getInstance().createManager();
        String sql = String.format(AsdkNameInfo.decodeString(""), "");
        Query query = manager.createNativeQuery(sql, configClass);
        List resultList = query.getResultList();
        JpaSessionManager.getInstance().closeWithoutCommit(manager);
        if (!ListUtils.allNull(resultList)) {
            return resultList;
        }
        return null;
    }

    @Override
    public int insert(ConfigAab config, EntityManager manager) {
        boolean localManager = (manager == null);
        JpaSessionManager sessionManager = JpaSessionManager.getInstance();
        if (localManager) {
            manager = sessionManager.beginManager();
        }
        String sql = String.format(AsdkNameInfo.decodeString(""), "");
        try {
            Query query = manager.createNativeQuery(sql);
            query.setParameter(TextDecoder.decodeString(""), config.getFuncFlag())
                    .setParameter("", config.getQid());
            int i = query.executeUpdate();
            manager.getTransaction().commit();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return i;
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, AsdkNameInfo.decodeString(""));
        }
        return 0;
    }
}
