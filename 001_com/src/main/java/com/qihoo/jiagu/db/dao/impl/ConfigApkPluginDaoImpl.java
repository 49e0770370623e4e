package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ConfigApkPluginDao;
import com.qihoo.jiagu.db.entity.ConfigApkPlugin;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.LanguageUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class ConfigApkPluginDaoImpl implements ConfigApkPluginDao {
    private static final Class<ConfigApkPlugin> CONFIG_APK_PLUGIN_CLASS = ConfigApkPlugin.class;
    private static final String EMPTY = "";

    @Override
    public ConfigApkPlugin findByName(String qid, EntityManager em) {
        boolean fromSelf = em == null;
        JpaSessionManager jpaSessionManager = JpaSessionManager.getInstance();
        if (fromSelf) {
            em = jpaSessionManager.createManager();
        }

        try {
            String sql = UserRegistrationInfo.xorDecode(EMPTY);
            Query query = em
                    .createNativeQuery(String.format(sql, EMPTY),
                            CONFIG_APK_PLUGIN_CLASS)
                    .setParameter(EMPTY, qid);
            List<ConfigApkPlugin> configCs = query.getResultList();
            boolean empty = ListUtils.allNull(configCs);
            if (fromSelf) {
                jpaSessionManager.closeWithoutCommit(em);
            }

            return empty
                    ? null
                    : configCs.get(0);
        }
        catch (Exception e) {
            if (fromSelf) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, LanguageUtil.xorDecode(""));
            return null;
        }
    }

    @Override
    public List<ConfigApkPlugin> listAll() {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();

            Query query = em.createNativeQuery(String.format(UserRegistrationInfo.xorDecode(""), EMPTY),
                    CONFIG_APK_PLUGIN_CLASS);
            List<ConfigApkPlugin> apkPlugins = query.getResultList();
            boolean empty = ListUtils.allNull(apkPlugins);

            JpaSessionManager.getInstance().closeWithoutCommit(em);
            return empty
                    ? null
                    : apkPlugins;
        }
        catch (Exception e) {
            Log.exception(e, LanguageUtil.xorDecode(""));
            return null;
        }
    }

    @Override
    public int insert(ConfigApkPlugin pluginCg, EntityManager em) {
        boolean fromSelf = em == null;

        JpaSessionManager jpaSessionManager = JpaSessionManager.getInstance();
        if (fromSelf) {
            em = jpaSessionManager.beginManager();
        }

        String sql = String.format(UserRegistrationInfo.xorDecode(""), EMPTY);

        try {
            Query query = em.createNativeQuery(sql)
                    .setParameter(LanguageUtil.xorDecode(EMPTY), pluginCg.getFuncFlag())
                    .setParameter(EMPTY, pluginCg.getQid());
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

            Log.exception(e, UserRegistrationInfo.xorDecode(""));
            return 0;
        }
    }

    @Override
    public int save(ConfigApkPlugin pluginCg, EntityManager em) {
        boolean fromSelf = em == null;
        if (fromSelf) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        String sql = String.format(UserRegistrationInfo.xorDecode(""), ConfigApkPlugin.getPluginTag());

        try {
            Query query = em.createNativeQuery(sql).setParameter(EMPTY, pluginCg.getQid())
                    .setParameter(LanguageUtil.xorDecode(EMPTY), pluginCg.getUserName())
                    .setParameter(UserRegistrationInfo.xorDecode(EMPTY), pluginCg.getFuncFlag())
                    .setParameter(EMPTY, pluginCg.getPn());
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
                Log.exception(e, LanguageUtil.xorDecode(EMPTY));
                return 0;
            }
        }
    }

}
