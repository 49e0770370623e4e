/*
 * Wraps LogApkPluginDaoImpl in one shared instance for APK plugin log rows keyed by AppState's
 * last package. Here emptiness of the package and of names is tested with isBlankString(…, true),
 * while allEmpty guards entity and key checks. exists inserts and counts any positive result,
 * while save calls dao.save and needs exactly 1. One-argument overloads pass a null EntityManager.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogApkPluginDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigHarmony;
import com.qihoo.jiagu.db.entity.LogApkPlugin;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogApkPluginDao extends BaseRepository<com.qihoo.jiagu.db.dao.LogApkPluginDao> {
    LogApkPluginDao() {
        dao = new LogApkPluginDaoImpl();
    }

    public static LogApkPluginDao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final LogApkPluginDao instance = new LogApkPluginDao();

        LogApkPluginDao getInstance() {
            return instance;
        }
    }

    public boolean exists(LogApkPlugin entity) {
        return exists(entity, null);
    }

    /**
     * Inserts only an incomplete entity whose tid and last package are not both reported empty.
     * Any positive count returns true.
     */
    public boolean exists(LogApkPlugin entity, EntityManager entityManager) {
        if (entity != null && !entity.isComplete()) {
            if (!StringUtils2.allEmpty(entity.getTid(), AppState.getLastPackage())) {
                return dao.insert(entity, entityManager) > 0;
            }
        }
        return false;
    }

    public boolean save(LogApkPlugin entity) {
        return save(entity, null);
    }

    /**
     * Needs exactly 1 from dao.save. A complete or null entity returns false without a call.
     */
    public boolean save(LogApkPlugin entity, EntityManager entityManager) {
        if (entity != null && !entity.isComplete()) {
            int result = dao.save(entity, entityManager);
            if (result == 1) return true;
        }
        return false;
    }

    /**
     * The package is checked with isBlankString here. If it fails the check, an error is logged
     * and null is returned, not an empty list.
     */
    public List<LogApkPlugin> findAll() {
        if (!StringUtils2.isBlankString(AppState.getLastPackage(), true)) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(ConfigHarmony.xorDecode(""));
        return null;
    }


    // Deletes only when the given name is blank.
    public boolean deleteByName(String name) {
        if (!StringUtils2.isBlankString(name, true)) {
            return false;
        }
        // Calls deleteByIds with a null EntityManager directly, repeating the same blank test as
        // the two-argument overload.
        return deleteByIds(Collections.singletonList(name), null);
    }


    // Deletes only when the given name is blank.
    public boolean deleteByName(String name, EntityManager entityManager) {
        if (!StringUtils2.isBlankString(name, true)) return false;
        return deleteByIds(Collections.singletonList(name), entityManager);
    }

    public boolean deleteByIds(List<String> ids) {
        return deleteByIds(ids, null);
    }

    /**
     * True means removeByIds was called, not that any row matched. It returns false only when
     * allNull flags the ids.
     */
    public boolean deleteByIds(List<String> ids, EntityManager entityManager) {
        if (!ListUtils.allNull(ids)) {
            dao.removeByIds(ids, entityManager);
            return true;
        }
        return false;
    }

    public boolean deleteAll() {
        return deleteAll(null);
    }

    /**
     * Removes all rows for the last package. When the package is blank it returns false and does
     * nothing.
     */
    public boolean deleteAll(EntityManager entityManager) {
        if (!StringUtils2.isBlankString(AppState.getLastPackage(), true)) {
            dao.removeByKey(AppState.getLastPackage(), entityManager);
            return true;
        }
        return false;
    }


    /**
     * Two guards run in turn: allEmpty over key and package, then isBlankString on the key alone.
     * Failing either returns an empty string, never null.
     */
    public String getPluginName(String key) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            if (!StringUtils2.isBlankString(key, true)) {
                return dao.getValue(key);
            } else {
                return "";
            }
        } else return "";
    }
}
