/*
 * Wraps a LogHarmonyDao in one shared instance for HarmonyNext log rows keyed by AppState's last
 * package. Entities are written only when validate() returns false. The overloads cross over:
 * exists(entity) reaches the insert path in save(entity, null), and save(entity) reaches dao.save
 * in exists(entity, null). Listing, deletes and name lookup stop with null, false or "" when the
 * package or key is missing.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogHarmonyDao;
import com.qihoo.jiagu.db.entity.LogHarmonyNext;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogHarmonyNextDao extends BaseRepository<com.qihoo.jiagu.db.dao.LogHarmonyNextDao> {
    LogHarmonyNextDao() {
        dao = new LogHarmonyDao();
    }

    public static LogHarmonyNextDao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final LogHarmonyNextDao instance = new LogHarmonyNextDao();

        LogHarmonyNextDao getInstance() {
            return instance;
        }
    }

    /**
     * Goes to save(entity, null), so this one-argument exists inserts and accepts any positive
     * count.
     */
    public boolean exists(LogHarmonyNext entity) {
        return save(entity, null);
    }

    public boolean exists(LogHarmonyNext entity, EntityManager entityManager) {
        // Skips null entities and any entity whose validate() returns true. Only an exact result
        // of 1 from dao.save gives true.
        if (entity != null && !entity.validate()) {
            if (dao.save(entity, entityManager) == 1) return true;
        }
        return false;
    }

    /**
     * Goes to exists(entity, null), so this one-argument save uses dao.save with the exact-1 rule.
     */
    public boolean save(LogHarmonyNext entity) {
        return exists(entity, null);
    }

    /**
     * Inserts only when allEmpty does not report both tid and last package as empty.
     */
    public boolean save(LogHarmonyNext entity, EntityManager entityManager) {
        if (entity != null && !entity.validate()) {
            if (!StringUtils2.allEmpty(entity.getTid(), AppState.getLastPackage())) {
                return dao.insert(entity, entityManager) > 0;
            }
        }
        return false;
    }

    /**
     * With no last package, an error is logged and null is returned.
     */
    public List<LogHarmonyNext> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(HttpResponseHolder.decodeString(""));
        return null;
    }

    public boolean deleteByName(String name) {
        return deleteByName(name, null);
    }

    /**
     * Sends a non-empty name to deleteByIds as a one-element list.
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
     * The result is true once removeByIds has run, and false when allNull flags the ids.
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
     * The else branch returns false before the final return, so true is reached only after
     * removeByKey has run.
     */
    public boolean deleteAll(EntityManager entityManager) {
        if (!StringUtils2.allEmpty(AppState.getLastPackage()))
            dao.removeByKey(AppState.getLastPackage(), entityManager);
        else return false;
        return true;
    }

    /**
     * The key must pass both allEmpty (together with the package) and isBlankString. Otherwise the
     * result is "".
     */
    public String getNextName(String key) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            if (!StringUtils2.isBlankString(key, true)) {
                return dao.getValue(key);
            } else {
                return "";
            }
        }
        return "";
    }
}
