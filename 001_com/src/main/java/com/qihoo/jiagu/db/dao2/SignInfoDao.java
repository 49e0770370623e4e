/*
 * Reads and writes SignInfo rows for the last package in AppState. Every read path, whether the
 * plain package list or the PRIMARY or SECONDARY lists filtered by score, ends in
 * decryptSignInfos. That method seeds AesCipher from AppState.getSavedDir(), detaches each entity
 * and replaces its key password, alias password and alias with decrypted values, so the returned
 * objects are no longer managed by that persistence context. When the caller supplies no
 * EntityManager, one is created just for the detach step and closed without commit. Saves take a
 * boolean flag, and status checks map ProductType to the integer code 0 or 1.
 */
package com.qihoo.jiagu.db.dao2;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.impl.SignInfoDaoImpl;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;

import java.util.List;

public class SignInfoDao extends BaseRepository<com.qihoo.jiagu.db.dao.SignInfoDao> {
    private List<SignInfo> findByStatus(EntityManager entityManager, ProductType productType) {
        // The product type's value is the score passed to listByKeyAndScore; PRIMARY and SECONDARY
        // are the only types passed in from this class.
        double value = productType.getValue();
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        // A null list from the dao is returned as null, never as an empty list.
        List listByKeyAndScore = dao.listByKeyAndScore(entityManager, AppState.getLastPackage(), value);
        if (listByKeyAndScore == null) {
            return null;
        }
        return decryptSignInfos(entityManager, listByKeyAndScore);
    }

    public static SignInfoDao getInstance() {
        return SignInfoDaoHolder.INSTANCE.get();
    }

    public void deleteSign(SignInfo signInfo) {
        removeSign(null, signInfo);
    }

    public boolean updateStatus2(String str) {
        return updateStatus2(null, str);
    }

    SignInfoDao() {
        dao = new SignInfoDaoImpl();
    }

    public void removeSign(EntityManager entityManager, SignInfo signInfo) {
        if (signInfo == null) {
            // A null SignInfo is logged and the dao remove is skipped.
            Log.error(DbUtil.xorChars(""));
        } else {
            dao.remove(entityManager, signInfo);
        }
    }

    public List<SignInfo> findCurrent() {
        // Despite the name, findCurrent() returns the PRIMARY-filtered list, findCurrent2() the
        // SECONDARY one, and findCurrent3() the unfiltered package list.
        return findByStatus((EntityManager) null);
    }

    public List<SignInfo> findCurrent2() {
        return findByStatusSecondary(null);
    }

    public boolean saveSign2(EntityManager entityManager, SignInfo signInfo) {
        // saveSign2 and saveSign3 pass the flag as true, while both two-argument and one-argument
        // saveSign overloads pass false.
        return saveSign(entityManager, signInfo, true);
    }

    public List<SignInfo> findCurrent(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        List listByKey = dao.listByKey(entityManager, AppState.getLastPackage());
        if (listByKey == null) {
            return null;
        }
        return decryptSignInfos(entityManager, listByKey);
    }

    public boolean saveSign(EntityManager entityManager, SignInfo signInfo) {
        return saveSign(entityManager, signInfo, false);
    }

    public boolean saveSign(SignInfo signInfo) {
        return saveSign(null, signInfo);
    }

    public List<SignInfo> findByStatus(EntityManager entityManager) {
        return findByStatus(entityManager, ProductType.PRIMARY);
    }

    public void deleteSigns(List<String> list) {
        deleteSigns(null, list);
    }

    public List<SignInfo> findCurrent3() {
        return findCurrent(null);
    }

    public boolean saveSign(EntityManager entityManager, SignInfo signInfo, boolean z) {
        if (signInfo == null) {
            return false;
        }
        // Success means saveWithFlag reported exactly one row.
        return dao.saveWithFlag(entityManager, signInfo, z) == 1;
    }

    public void deleteSigns(EntityManager entityManager, List<String> list) {
        if (ListUtils.allNull(list)) {
            // A list flagged by ListUtils.allNull only logs a warning, and no removal reaches the
            // dao.
            Log.warn(AccountPhoneBoundInfo.decodeString(""));
        } else {
            dao.removeByIds(entityManager, list);
        }
    }

    public boolean saveSign3(SignInfo signInfo) {
        return saveSign(null, signInfo, true);
    }

    public List<SignInfo> findByStatusSecondary(EntityManager entityManager) {
        return findByStatus(entityManager, ProductType.SECONDARY);
    }

    // Detaches the loaded entities and decrypts their stored credentials in place.
    private List<SignInfo> decryptSignInfos(EntityManager entityManager, List<SignInfo> list) {
        // The key seed is set before the loop, so each decrypt call below runs after seeding.
        AesCipher.setKeySeed(AppState.getSavedDir());
        // z records whether the manager was created here; only such a manager is closed at the
        // end, and a caller's manager stays open.
        boolean z = entityManager == null;
        if (z) {
            entityManager = JpaSessionManager.getInstance().createManager();
        }
        for (int i = 0; i < list.size(); i++) {
            SignInfo signInfo = list.get(i);
            // Detaching before the setters keeps the decrypted plaintext from being synchronized
            // back to the database if the caller's manager later flushes or commits.
            entityManager.detach(signInfo);
            signInfo.setKeyPassword(AesCipher.decrypt(signInfo.getKeyPassword()));
            signInfo.setAliasPassword(AesCipher.decrypt(signInfo.getAliasPassword()));
            signInfo.setAlias(AesCipher.decrypt(signInfo.getAlias()));
            list.set(i, signInfo);
        }
        if (z) {
            // The temporary manager is closed through closeWithoutCommit once every entity has
            // been detached and decrypted.
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
        }
        return list;
    }

    public boolean updateStatus(EntityManager entityManager, String str) {
        // This two-argument updateStatus maps to SECONDARY, while updateStatus2 maps to PRIMARY.
        return updateStatus(entityManager, ProductType.SECONDARY, str);
    }

    public boolean updateStatus(String str) {
        return updateStatus((EntityManager) null, str);
    }

    public boolean updateStatus2(EntityManager entityManager, String str) {
        return updateStatus(entityManager, ProductType.PRIMARY, str);
    }

    private boolean updateStatus(EntityManager entityManager, ProductType productType, String str) {
        int i;
        // PRIMARY maps to 0 and SECONDARY to 1; any other type gets -1, which makes the method
        // return false without querying.
        switch (productType) {
            case PRIMARY:
                i = 0;
                break;
            case SECONDARY:
                i = 1;
                break;
            default:
                i = -1;
                break;
        }
        if (i != -1 && !StringUtils2.allEmpty(AppState.getLastPackage(), str)) {
            // Returns whether countByKey finds any match. For example, PRIMARY with key "x" calls
            // countByKey(em, package, 0, "x"), and a count of 1 or more yields true.
            return dao.countByKey(entityManager, AppState.getLastPackage(), i, str) > 0;
        }
        return false;
    }
}
