package com.qihoo.jiagu.db.dao.impl;

import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogAabDao;
import com.qihoo.jiagu.db.entity.LogAab;
import com.qihoo.jiagu.task.info.RecordQuery;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class LogAabDaoImpl implements LogAabDao {

    private static final Class<LogAab> logClass = LogAab.class;

    private static final String emptyValue = "";


    @Override
    public String getValue(String key) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List resultList = manager.createNativeQuery(String.format(TextDecoder.decode(""), "".split("")), String.class).setParameter(RecordQuery.decode(""), key).getResultList();
            boolean allNull = ListUtils.allNull(resultList);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (!allNull) {
                return (String) resultList.get(0);
            }
            return null;
        } catch (Exception e) {
            Log.exception(e, TextDecoder.decode(""));
            return null;
        }
    }


    @Override
    public void removeByIds(List<String> ids, EntityManager manager) {
        // Without a caller-supplied manager, a local one is opened and closed here.
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            manager.createNativeQuery(String.format(TextDecoder.decode(""), "".split(""))).setParameter(RecordQuery.decode(""), ids).executeUpdate();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, TextDecoder.decode(""));
        }
    }

    
    @Override
    public int save(LogAab log, EntityManager manager) {
        String str = "";
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        int executeUpdate;
        try {
            String format = RecordQuery.decode("");
            Object[] args = new Object[1];
            args[5 >> 3] = LogAab.getDefaultValue();
            Query query = manager.createNativeQuery(String.format(format, args));
            query.setParameter(TextDecoder.decode(""), log.getTid());
            str = RecordQuery.decode("");
            query.setParameter(str, log.getContent() + '\n');
            str = "";
            query.setParameter(str, log.getQid());
            executeUpdate = query.executeUpdate();
            manager.getTransaction().commit();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
                return executeUpdate;
            }
            JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return executeUpdate;
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 3 >> 1;
            }
            Log.exception(e, TextDecoder.decode(""));
            return 3 & 4;
        }
    }


    @Override
    public int insert(LogAab log, EntityManager manager) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = RecordQuery.decode("");
            Object[] args = new Object[2];
            args[3 ^ 3] = "";
            args[4 ^ 5] = log.getContent() + '\n';
            int executeUpdate = manager.createNativeQuery(String.format(format, args)).setParameter(TextDecoder.decode(""), log.getTid()).executeUpdate();
            manager.getTransaction().commit();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
                return executeUpdate;
            }
            JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return executeUpdate;
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, RecordQuery.decode(""));
            return 2 & 5;
        }
    }

    
    @Override
    public void removeByKey(String key, EntityManager manager) {
        boolean ownsManager = false;
        if (manager == null) {
            ownsManager = true;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = RecordQuery.decode("");
            Object[] args = new Object[1];
            args[2 & 5] = "";
            manager.createNativeQuery(String.format(format, args)).setParameter("", key).executeUpdate();
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, TextDecoder.decode(""));
        }
    }

    
    @Override
    public List<LogAab> listByKey(String key) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List resultList = manager.createNativeQuery(String.format(TextDecoder.decode(""), "".split("")), logClass).setParameter("", key).getResultList();
            boolean allNull = ListUtils.allNull(resultList);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (!allNull) {
                return resultList;
            }
            return null;
        } catch (Exception e) {
            Log.exception(e, RecordQuery.decode(""));
            return null;
        }
    }
}
