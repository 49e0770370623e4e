/*
 * Applies the same package-scoped guards as the LogAab facade to LogIos records, all scoped by
 * AppState.getLastPackage(). Reads and removals stop early when StringUtils2.allEmpty flags the
 * last package, single-tid deletes wrap the tid in a list, and writes first check the record with
 * validate(). Overloads without an EntityManager forward null to the dao.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.LogIosDaoImpl;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MultiChannelBuilder;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogIosDao extends BaseRepository<com.qihoo.jiagu.db.dao.LogIosDao> {
    public boolean deleteByTids(List<String> list) {
        return deleteByTids(list, null);
    }

    public String queryValue(String str) {
        // Besides the allEmpty check on the key and package, a key that
        // StringUtils2.isBlankString(str, true) flags also returns an empty string without a dao
        // lookup.
        return (StringUtils2.allEmpty(str, AppState.getLastPackage()) || StringUtils2.isBlankString(str, true)) ? "" : dao.getValue(str);
    }

    public List<LogIos> findCurrent() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        // The guard path logs an error and returns null, not an empty list.
        Log.error(MultiChannelBuilder.decodeString(""));
        return null;
    }

    public static LogIosDao getInstance() {
        return LogIosDaoHolder.INSTANCE.get();
    }

    LogIosDao() {
        dao = new LogIosDaoImpl();
    }

    public boolean deleteByTid(String str) {
        return deleteByTid(str, null);
    }

    public boolean deleteByTids(List<String> list, EntityManager entityManager) {
        if (ListUtils.allNull(list)) {
            return false;
        }
        // True is returned as soon as removeByIds is invoked, regardless of how many rows were
        // removed.
        dao.removeByIds(list, entityManager);
        return true;
    }

    public boolean deleteByTid(String str, EntityManager entityManager) {
        // singletonList turns one tid into the list form deleteByTids expects; a flagged tid
        // short-circuits to false.
        return !StringUtils2.allEmpty(str) && deleteByTids(Collections.singletonList(str), entityManager);
    }

    public boolean removeCurrent() {
        return removeCurrent(null);
    }

    public boolean updateLog(LogIos log) {
        return updateLog(log, null);
    }

    public boolean updateLog(LogIos log, EntityManager entityManager) {
        // A record for which validate() returns true is rejected here, as is one whose tid and the
        // last package are flagged by allEmpty; otherwise any insert count above zero counts as
        // success.
        if (log == null || log.validate() || StringUtils2.allEmpty(log.getTid(), AppState.getLastPackage())) {
            return false;
        }
        return dao.insert(log, entityManager) > 0;
    }

    public boolean removeCurrent(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return false;
        }
        dao.removeByKey(AppState.getLastPackage(), entityManager);
        return true;
    }

    public boolean saveLog(LogIos log, EntityManager entityManager) {
        if (log == null || log.validate()) {
            return false;
        }
        // Only an exact count of one from save is reported as success.
        return dao.save(log, entityManager) == 1;
    }

    public boolean saveLog(LogIos log) {
        return saveLog(log, null);
    }
}
