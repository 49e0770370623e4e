/*
 * Reads and writes MulApk rows scoped to AppState.getLastPackage(), passing that package alongside
 * the caller's key to each dao lookup, count, page and delete. Status filtering uses
 * ApkStatusCodes: findByStatus passes ACTIVE to findByLimit, findByIdentifier passes ACTIVE and
 * RESERVED to findByIds, and findActiveApk drops a pair match whose status is not ACTIVE. Guards
 * return null, 0 or false, or skip a delete silently, before the dao is touched. Each overload
 * without an EntityManager forwards null.
 */
package com.qihoo.jiagu.db.dao2;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.MulApkDaoImpl;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class MulApkDao extends BaseRepository<com.qihoo.jiagu.db.dao.MulApkDao> {
    public List<MulApk> findByIdentifier(String str) {
        return findByIdentifier(str, null);
    }

    public List<MulApk> findCurrent() {
        return findCurrent((EntityManager) null);
    }

    public void deleteByTids(List<String> list) {
        deleteByTids(list, null);
    }

    public List<MulApk> findByStatus(String str) {
        return findByStatus(str, null);
    }

    public MulApk findActive(String str) {
        return findActiveApk(str, null);
    }

    MulApkDao() {
        dao = new MulApkDaoImpl();
    }

    public List<MulApk> findByStatus(String str, EntityManager entityManager) {
        if (StringUtils2.allEmpty(str, AppState.getLastPackage())) {
            return null;
        }
        // The ACTIVE code is passed as the third argument, so findByLimit receives the key, the
        // last package and the ACTIVE code.
        return dao.findByLimit(str, AppState.getLastPackage(), ApkStatusCodes.ACTIVE.getCode(), entityManager);
    }

    public List<MulApk> findInRange(String str, int i, int i2) {
        return findInRange(str, i, i2, null);
    }

    public static MulApkDao getInstance() {
        return MulApkDaoHolder.INSTANCE.get();
    }

    public boolean addApk(MulApk mulApk, EntityManager entityManager) {
        if (mulApk == null) {
            return false;
        }
        // Unlike saveApk, addApk uses the dao's save and checks only for null, not the id and qid
        // fields.
        return dao.save(mulApk, entityManager) == 1;
    }

    public void deleteByTids(List<String> list, EntityManager entityManager) {
        // The delete is skipped when the list is flagged by ListUtils.allNull or the package is
        // flagged; the method is void, so callers get no signal either way.
        if (!ListUtils.allNull(list) && !StringUtils2.allEmpty(AppState.getLastPackage())) {
            dao.removeByIds(list, AppState.getLastPackage(), entityManager);
        }
    }

    public boolean saveApk(MulApk mulApk, EntityManager entityManager) {
        // Requires the id and qid to pass the allEmpty check and the insert to report exactly one
        // row; any failed step yields false.
        if (mulApk != null && !StringUtils2.allEmpty(mulApk.getId(), mulApk.getQid()) && dao.insert(mulApk, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public List<MulApk> findByIdentifier(String str, EntityManager entityManager) {
        if (StringUtils2.allEmpty(str, AppState.getLastPackage())) {
            return null;
        }
        // List.of builds a two-element list of the ACTIVE and RESERVED codes, so rows in either
        // status match the identifier.
        return dao.findByIds(List.of(Integer.valueOf(ApkStatusCodes.ACTIVE.getCode()), Integer.valueOf(ApkStatusCodes.RESERVED.getCode())), str, AppState.getLastPackage(), entityManager);
    }

    public boolean saveApk(MulApk mulApk) {
        return saveApk(mulApk, null);
    }

    public boolean addApk(MulApk mulApk) {
        return addApk(mulApk, null);
    }

    public int countByTid(String str, EntityManager entityManager) {
        if (StringUtils2.allEmpty(str, AppState.getLastPackage())) {
            return 0;
        }
        // A flagged key or package yields 0 without querying, the same result as a real count of
        // zero.
        return dao.countByKeys(str, AppState.getLastPackage(), entityManager);
    }

    public int countByTid(String str) {
        return countByTid(str, null);
    }

    public List<MulApk> findCurrent(EntityManager entityManager) {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage(), entityManager);
        }
        // Logs an error and returns null when the last package is flagged.
        Log.error(TaskIos.decodeXor(""));
        return null;
    }

    public MulApk findActiveApk(String str, EntityManager entityManager) {
        if (StringUtils2.allEmpty(str, AppState.getLastPackage())) {
            return null;
        }
        MulApk findByPair = dao.findByPair(str, AppState.getLastPackage(), entityManager);
        if (findByPair == null) {
            return null;
        }
        // Example: a matched row in RESERVED status returns null here, although findByIdentifier
        // would include that same row.
        if (findByPair.getStatus().intValue() != ApkStatusCodes.ACTIVE.getCode()) {
            findByPair = null;
        }
        return findByPair;
    }

    public List<MulApk> findInRange(String str, int i, int i2, EntityManager entityManager) {
        // Bounds are only checked for order: findInRange(key, 5, 2) returns null, while equal
        // bounds such as (3, 3) are passed on to findPage.
        if (i > i2 || StringUtils2.allEmpty(str, AppState.getLastPackage())) {
            return null;
        }
        return dao.findPage(str, AppState.getLastPackage(), i, i2, entityManager);
    }
}
