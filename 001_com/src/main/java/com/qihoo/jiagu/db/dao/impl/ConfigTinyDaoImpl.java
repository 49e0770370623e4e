package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringCodec;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ConfigTinyDaoImpl implements com.qihoo.jiagu.db.dao.ConfigTinyDao {

    private static final Class<ConfigTiny> entityType = ConfigTiny.class;

    private static final String emptyText = "";

    @Override
    public int save(ConfigTiny config, EntityManager manager) {
        // a manager opened here is also closed here
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sql = String.format(StringCodec.decode(""), ConfigTiny.getDefaultValue());
        try {
            int saved = manager
                    .createNativeQuery(sql)
                    .setParameter("", config.getQid())
                    .setParameter(VipGate.decodeString(""), config.getUserName())
                    .setParameter(StringCodec.decode(""), config.getFuncFlag())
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
                Log.exception(e, VipGate.decodeString(""));
            }
            return 0;
        }
    }

    @Override
    public int insert(ConfigTiny config, EntityManager manager) {
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sql = String.format(StringCodec.decode(""), "");
        try {
            int inserted = manager
                    .createNativeQuery(sql)
                    .setParameter(VipGate.decodeString(""), config.getFuncFlag())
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
            Log.exception(e, StringCodec.decode(""));
            return 0;
        }
    }

    @Override
    public ConfigTiny findByName(String qid, EntityManager manager) {
        boolean ownsManager = manager == null;
        if (ownsManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }

        try {
            List<ConfigTiny> list = manager
                    .createNativeQuery(String.format(StringCodec.decode(""), ""), entityType)
                    .setParameter("", qid)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);
            if(ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            return empty ? null : list.get(0);
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, VipGate.decodeString(""));
            return null;
        }
    }

    @Override
    public List<ConfigTiny> listAll() {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List<ConfigTiny> list = manager
                    .createNativeQuery(String.format(StringCodec.decode(""), ""), entityType)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            return empty ? null : list;
        } catch (Exception e){
            Log.exception(e, VipGate.decodeString(""));
            return null;
        }

    }
}
