/*
 * Wraps LogAndroidSdkDaoImpl in one shared instance that writes, lists, deletes and looks up
 * Android SDK log rows by AppState's last package. Every one-argument overload forwards a null
 * EntityManager to its two-argument form. Null or complete entities are never written. Deletes and
 * listings that lack a key or package stop early and report this as false, null or an empty
 * string.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogAndroidSdkDaoImpl;
import com.qihoo.jiagu.db.entity.LogAndroidSdk;
import com.qihoo.jiagu.util.Environment;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogAndroidSdkDao extends BaseRepository<com.qihoo.jiagu.db.dao.LogAndroidSdkDao> {
    LogAndroidSdkDao() {
        dao = new LogAndroidSdkDaoImpl();
    }

    public static LogAndroidSdkDao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final LogAndroidSdkDao instance = new LogAndroidSdkDao();

        LogAndroidSdkDao getInstance() {
            return instance;
        }
    }

    /**
     * Runs through updateLog rather than saveLog. It therefore applies the tid/package check and
     * counts any positive dao.save result as success.
     */
    public boolean exists(LogAndroidSdk entity) {
        return updateLog(entity, null);
    }

    /**
     * Needs dao.insert to report exactly one row. A result of 0 or 2 both give false.
     */
    public boolean saveLog(LogAndroidSdk entity, EntityManager entityManager) {
        if (entity != null && !entity.isComplete()) {
            if (dao.insert(entity, entityManager) == 1) return true;
        }
        return false;
    }

    public boolean save(LogAndroidSdk entity) {
        return saveLog(entity, null);
    }

    /**
     * A write goes ahead unless allEmpty reports both the tid and the last package as empty.
     * Success is any count above zero, unlike saveLog's exact-1 rule.
     */
    public boolean updateLog(LogAndroidSdk entity, EntityManager entityManager) {
        if (entity != null && !entity.isComplete()) {
            if (!StringUtils2.allEmpty(entity.getTid(), AppState.getLastPackage())) {
                return dao.save(entity, entityManager) > 0;
            }
        }
        return false;
    }

    public List<LogAndroidSdk> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(Environment.xorDecode(""));
        return null;
    }

    public boolean deleteByName(String name) {
        return deleteByName(name, null);
    }

    public boolean deleteByName(String name, EntityManager entityManager) {
        // Wraps the name in a one-element list so that single deletes reuse deleteByIds and its
        // null check.
        if (!StringUtils2.allEmpty(name) && deleteByIds(Collections.singletonList(name), entityManager)) {
            return true;
        }
        return false;
    }

    public boolean deleteByIds(List<String> ids) {
        return deleteByIds(ids, null);
    }

    /**
     * Returns true as soon as removeByIds has been called, whatever number of rows it removed. It
     * returns false only when ListUtils.allNull flags the list.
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
     * Removes every row keyed by the last package. Without a package, nothing is touched and the
     * result is false.
     */
    public boolean deleteAll(EntityManager entityManager) {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            dao.removeByKey(AppState.getLastPackage(), entityManager);
            return true;
        }
        return false;
    }

    /**
     * The outer test passes when either key or package is set, and the inner test then requires
     * the key. For example, key "" with a package set gives "" without querying.
     */
    public String getSdkName(String key) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            if (!StringUtils2.allEmpty(key)) {
                return dao.getValue(key);
            } else {
                return "";
            }
        } else return "";
    }
}
