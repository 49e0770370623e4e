/*
 * Wraps LogH5DaoImpl in one shared instance for H5 log rows keyed by AppState's last package. The
 * one-argument exists goes to saveLog, which uses dao.save and needs exactly 1. The one-argument
 * save goes to updateLog, which uses dao.insert and accepts any positive count. Deletes, listing
 * and name lookup stop with false, null or "" when their key or the package is empty.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogH5DaoImpl;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.http.retry.StringLookup;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogH5Dao extends BaseRepository<com.qihoo.jiagu.db.dao.LogH5Dao> {
    LogH5Dao() {
        dao = new LogH5DaoImpl();
    }

    public static LogH5Dao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final LogH5Dao instance = new LogH5Dao();

        LogH5Dao getInstance() {
            return instance;
        }
    }


    /**
     * Uses saveLog with a null EntityManager, so success means dao.save reported exactly one row.
     */
    public boolean exists(LogH5 logH5) {
        return saveLog(logH5, null);
    }

    public boolean saveLog(LogH5 logH5, EntityManager entityManager) {
        if (logH5 != null && !logH5.isComplete()) {
            if (dao.save(logH5, entityManager) == 1) return true;
        }
        return false;
    }

    public boolean save(LogH5 logH5) {
        return updateLog(logH5, null);
    }

    /**
     * Inserts only when the entity is incomplete and allEmpty does not report both tid and package
     * as empty.
     */
    public boolean updateLog(LogH5 logH5, EntityManager entityManager) {
        if (logH5 != null && !logH5.isComplete()) {
            if (!StringUtils2.allEmpty(logH5.getTid(), AppState.getLastPackage())) {
                return dao.insert(logH5, entityManager) > 0;
            }
        }
        return false;
    }

    /**
     * Logs an error and returns null when no last package is set.
     */
    public List<LogH5> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(StringLookup.lookup(""));
        return null;
    }

    public boolean deleteByName(String name) {
        return deleteByName(name, null);
    }


    /**
     * A non-empty name becomes a one-element id list handed to deleteByIds.
     */
    public boolean deleteByName(String name, EntityManager entityManager) {
        if (!StringUtils2.allEmpty(name) && deleteByIds(Collections.singletonList(name), entityManager)) {
            return true;
        }
        return false;
    }

    public boolean deleteByIds(List<String> ids) {
        return deleteByIds(ids, null);
    }

    /**
     * Returns true once removeByIds is called, whatever it removed, and false when allNull flags
     * the list.
     */
    public boolean deleteByIds(List<String> ids, EntityManager entityManager) {
        if (ListUtils.allNull(ids)) {
            return false;
        }
        dao.removeByIds(ids, entityManager);
        return true;
    }

    public boolean deleteAll() {
        return deleteAll(null);
    }

    /**
     * Clears every row for the last package. With no package, nothing is done and the result is
     * false.
     */
    public boolean deleteAll(EntityManager entityManager) {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            dao.removeByKey(AppState.getLastPackage(), entityManager);
            return true;
        }
        return false;
    }

    /**
     * For example, key "" with a package set passes the outer test but returns "" from the inner
     * one. No lookup is made.
     */
    public String getH5Name(String key) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            if (!StringUtils2.allEmpty(key)) {
                return dao.getValue(key);
            } else {
                return "";
            }
        } else return "";
    }
}
