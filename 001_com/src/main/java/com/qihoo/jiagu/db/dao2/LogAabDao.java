/*
 * Wraps a LogAab dao with guards keyed on AppState.getLastPackage(), so package-wide reads and
 * removals stop early when StringUtils2.allEmpty flags the last package. Deletes by a single tid
 * funnel through the list-based deleteByTids, and saves and updates reject null or complete
 * records first. Each public method also has an overload without an EntityManager that passes null
 * through to the dao.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogAabDaoImpl;
import com.qihoo.jiagu.db.entity.LogAab;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.PreferenceHelper;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

/**
 * Singleton facade over the inherited dao field, which the constructor fills with a LogAabDaoImpl.
 */
public class LogAabDao extends BaseRepository<com.qihoo.jiagu.db.dao.LogAabDao> {
    public static LogAabDao getInstance() {
        return LogAabDaoHolder.INSTANCE.get();
    }

    /**
     * Lists every record stored under the last package; on the guard path it logs an error and
     * returns null rather than an empty list, so callers must null-check.
     */
    public List<LogAab> findCurrent() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(PreferenceHelper.decodeString((Object) ""));
        return null;
    }

    public boolean deleteByTid(String str) {
        return deleteByTid(str, (EntityManager) null);
    }

    public boolean deleteByTids(List<String> list, EntityManager entityManager) {
        if (ListUtils.allNull(list)) {
            return false;
        }
        // Returns true once removeByIds is called, whatever number of rows it actually matched.
        dao.removeByIds(list, entityManager);
        return true;
    }

    public boolean removeCurrent() {
        return removeCurrent((EntityManager) null);
    }

    public String queryValue(String str) {
        // Yields an empty string instead of calling the dao when either allEmpty check flags the
        // key.
        return (StringUtils2.allEmpty(str, AppState.getLastPackage()) || StringUtils2.allEmpty(str)) ? "" : dao.getValue(str);
    }

    public boolean deleteByTids(List<String> list) {
        return deleteByTids(list, (EntityManager) null);
    }

    /**
     * Package-private, so outside code obtains the shared instance through getInstance.
     */
    LogAabDao() {
        dao = new LogAabDaoImpl();
    }

    public boolean removeCurrent(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return false;
        }
        dao.removeByKey(AppState.getLastPackage(), entityManager);
        return true;
    }

    public boolean updateLog(LogAab logAab) {
        return updateLog(logAab, (EntityManager) null);
    }

    public boolean updateLog(LogAab logAab, EntityManager entityManager) {
        // A record whose isComplete() is true is refused here; success means the dao's insert
        // reported a count above zero.
        if (logAab == null || logAab.isComplete() || StringUtils2.allEmpty(logAab.getTid(), AppState.getLastPackage())) {
            return false;
        }
        return dao.insert(logAab, entityManager) > 0;
    }

    public boolean saveLog(LogAab logAab) {
        return saveLog(logAab, (EntityManager) null);
    }

    public boolean deleteByTid(String str, EntityManager entityManager) {
        // The && short-circuit keeps a flagged tid from reaching the dao, and the result is then
        // false.
        return !StringUtils2.allEmpty(str) && deleteByTids(Collections.singletonList(str), entityManager);
    }

    public boolean saveLog(LogAab logAab, EntityManager entityManager) {
        if (logAab == null || logAab.isComplete()) {
            return false;
        }
        // Save must report exactly one row; zero or several both yield false.
        return dao.save(logAab, entityManager) == 1;
    }
}
