/*
 * Gives package-scoped access to SignHarmonyInfo signing records through a delegate DAO. Reads
 * fetch the rows for AppState.getLastPackage(), optionally filtered by a product type's value.
 * They then pass the rows through decodeInit, which detaches each entity and replaces its key
 * password, alias password and alias with AesCipher-decrypted values. Writes go through persist,
 * whose flag is forwarded to dao.saveWithFlag. Existence checks map a product type to an integer
 * code and count matching keys.
 */
package com.qihoo.jiagu.db.dao2;

import com.base.util.text.ParamNames;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;

import java.util.List;

public class SignHarmonyInfoDao extends BaseRepository<com.qihoo.jiagu.db.dao.SignHarmonyInfoDao> {
    public void remove(EntityManager entityManager, SignHarmonyInfo signHarmonyInfo) {
        // A null entity logs an error and returns without calling the delegate.
        if (signHarmonyInfo == null) {
            Log.error(DigestUtil.decode(""));
            return;
        }
        dao.remove(entityManager, signHarmonyInfo);
    }

    public boolean insert(EntityManager entityManager, SignHarmonyInfo signHarmonyInfo) {
        return persist(entityManager, signHarmonyInfo, false);
    }

    public boolean existsLocal(String key) {
        return existsLocal(null, key);
    }

    SignHarmonyInfoDao() {
        dao = new com.qihoo.jiagu.db.dao.impl.SignHarmonyInfoDaoImpl();
    }

    /**
     * Counts records that match the current package, the type code and the key. The result is true
     * only when the count is above zero. Example: STANDARD maps to 2, so the call is
     * countByKey(manager, package, 2, key). Any type without a case maps to -1, no query runs and
     * the result is false.
     */
    private boolean checkByType(EntityManager entityManager, ProductType productType, String key) {
        // maps the product type to the type code stored with the record
        int type;
        switch (productType) {
            case STANDARD:
                type = 2;
                break;
            case ADVANCED:
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        // The count is also skipped when allEmpty is true for the package and key together.
        if (type != -1 && !StringUtils2.allEmpty(AppState.getLastPackage(), key)) {
            if (dao.countByKey(entityManager, AppState.getLastPackage(), type, key) > 0L) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean existsRemote(String key) {
        return existsRemote(null, key);
    }

    public List<SignHarmonyInfo> findAllAdvanced() {
        return findAllAdvanced((EntityManager) null);
    }

    public void deleteAll(List<String> list) {
        deleteAll(null, list);
    }

    public List<SignHarmonyInfo> findAll(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        List<SignHarmonyInfo> list = dao.listByKey(entityManager, AppState.getLastPackage());
        // A null list from the delegate comes back as null, not as an empty list, so callers must
        // check for null.
        if (list == null) {
            return null;
        }
        return decodeInit(entityManager, list);
    }

    public List<SignHarmonyInfo> findAllAdvanced(EntityManager entityManager) {
        return queryByType(entityManager, ProductType.ADVANCED);
    }

    public List<SignHarmonyInfo> findAllDefault() {
        return findAll(null);
    }

    private List<SignHarmonyInfo> queryByType(EntityManager entityManager, ProductType productType) {
        // The type's value becomes the double argument of listByKeyAndScore. Null results are
        // handled as in findAll.
        double value = productType.getValue();
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        List<SignHarmonyInfo> list = dao.listByKeyAndScore(entityManager, AppState.getLastPackage(), value);
        if (list == null) {
            return null;
        }
        return decodeInit(entityManager, list);
    }

    public static SignHarmonyInfoDao getInstance() {
        return SignHarmonyInfoDaoHolder.INSTANCE.get();
    }

    public boolean existsRemote(EntityManager entityManager, String key) {
        // REMOTE goes through the same switch, and whether it gets a type code depends on that
        // switch.
        return checkByType(entityManager, ProductType.REMOTE, key);
    }

    public boolean existsLocal(EntityManager entityManager, String key) {
        return checkByType(entityManager, ProductType.LOCAL, key);
    }

    // Detaches the loaded entities and decrypts their stored credentials.
    private List<SignHarmonyInfo> decodeInit(EntityManager entityManager, List<SignHarmonyInfo> list) {
        // Seeds the cipher from the saved directory before any of the decrypt calls below.
        AesCipher.setKeySeed(AppState.getSavedDir());
        // When the caller gives no manager, one is created here and closed without commit at the
        // end. A caller's own manager is left open.
        boolean ownManager = entityManager == null;
        if (ownManager) {
            entityManager = JpaSessionManager.getInstance().createManager();
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SignHarmonyInfo signHarmonyInfo = list.get(i);
            // Detaching first stops this manager from tracking the entity. The decrypted values
            // set next are then not synchronized back to the database.
            entityManager.detach(signHarmonyInfo);
            signHarmonyInfo.setKeyPassword(AesCipher.decrypt(signHarmonyInfo.getKeyPassword()));
            signHarmonyInfo.setAliasPassword(AesCipher.decrypt(signHarmonyInfo.getAliasPassword()));
            signHarmonyInfo.setAlias(AesCipher.decrypt(signHarmonyInfo.getAlias()));
            list.set(i, signHarmonyInfo);
        }
        if (ownManager) {
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
        }
        // Returns the same list object, changed in place.
        return list;
    }

    public boolean update(EntityManager entityManager, SignHarmonyInfo signHarmonyInfo) {
        return persist(entityManager, signHarmonyInfo, true);
    }

    public boolean updateDefault(SignHarmonyInfo signHarmonyInfo) {
        return persist(null, signHarmonyInfo, true);
    }

    public boolean insertDefault(SignHarmonyInfo signHarmonyInfo) {
        return insert(null, signHarmonyInfo);
    }

    public List<SignHarmonyInfo> findAllStandard(EntityManager entityManager) {
        return queryByType(entityManager, ProductType.STANDARD);
    }

    public void removeDefault(SignHarmonyInfo signHarmonyInfo) {
        remove(null, signHarmonyInfo);
    }

    /**
     * Returns false for null. Otherwise it succeeds only when saveWithFlag returns exactly 1.
     * insert passes false for the flag and both update methods pass true.
     */
    public boolean persist(EntityManager entityManager, SignHarmonyInfo signHarmonyInfo, boolean update) {
        if (signHarmonyInfo == null) {
            return false;
        }
        if (dao.saveWithFlag(entityManager, signHarmonyInfo, update) == 1) {
            return true;
        }
        return false;
    }

    public void deleteAll(EntityManager entityManager, List<String> list) {
        // When ListUtils.allNull is true for the list, this logs a warning and deletes nothing.
        if (ListUtils.allNull(list)) {
            Log.warn(ParamNames.decode(""));
            return;
        }
        dao.removeByIds(entityManager, list);
    }

    public List<SignHarmonyInfo> findAllStandard() {
        return findAllStandard((EntityManager) null);
    }
}
