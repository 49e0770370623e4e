/*
 * Wraps an AsdkNameInfoDaoImpl in one shared instance and sends writes, removals and listing by
 * the current package to it. Each one-argument method passes a null EntityManager to its
 * two-argument form. Listing depends on AppState's last package being set.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.impl.AsdkNameInfoDaoImpl;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.DesCipher;

import jakarta.persistence.EntityManager;

import java.util.List;

public class AsdkNameInfoDao extends BaseRepository<com.qihoo.jiagu.db.dao.AsdkNameInfoDao> {
    AsdkNameInfoDao() {
        dao = new AsdkNameInfoDaoImpl();
    }

    /**
     * Returns the object built when the Holder enum is first initialized. Java runs that
     * initialization once, so every caller gets the same instance.
     */
    public static AsdkNameInfoDao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final AsdkNameInfoDao instance = new AsdkNameInfoDao();

        AsdkNameInfoDao getInstance() {
            return instance;
        }
    }

    public boolean exists(AsdkNameInfo asdkNameInfo) {
        return exists(asdkNameInfo, null);
    }

    /**
     * Writes through dao.save only when the entity is not complete. It returns true only when
     * exactly 1 is reported, so a complete entity always yields false.
     */
    public boolean exists(AsdkNameInfo asdkNameInfo, EntityManager entityManager) {
        if (!asdkNameInfo.isComplete()) {
            int result = dao.save(asdkNameInfo, entityManager);
            if (result == 1) return true;
        }
        return false;
    }

    /**
     * Passes the item to dao.remove unless allEmpty reports qid, sdk name and id as empty.
     */
    public void save(AsdkNameInfo item, EntityManager entityManager) {
        if (!StringUtils2.allEmpty(item.getQid(), item.getSdkName(), item.getId()))
            dao.remove(item, entityManager);
    }

    public void save(AsdkNameInfo item) {
        save(item, null);
    }

    /**
     * A missing last package makes this log an error and return null rather than an empty list, so
     * callers must check for null.
     */
    public List<AsdkNameInfo> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(DesCipher.unscramble(""));
        return null;
    }
}
