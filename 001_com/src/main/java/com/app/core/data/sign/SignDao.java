/*
 * Copies signing-key rows for one qid from a native query into SignInfo records and saves each
 * one. sync runs the query, closes the manager, then passes each Tuple through mapRow. mapRow
 * rejects a row with an unknown sign type, an empty field, a key path that fails the FileUtil
 * checks, or a user with no qid in SettingsStore. Rows that map are saved one by one through
 * SignInfoDao, and sync returns Success only when every save reports true.
 */
package com.app.core.data.sign;

import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.app.migration.loader.ProductType;
import com.alveto.core.cert.KeyStoreWrapper;
import com.melrovo.core.codesign.fsverity.HashTree;
import com.qihoo.jiagu.db.dao2.SignInfoDao;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * sync overwrites the inherited entityManager field on every call.
 */
public class SignDao extends BaseDao<SignInfo> {
    /**
     * Sets fields on od step by step and returns null as soon as a check fails, so a rejected row
     * may already be partly filled; sync ignores null results.
     */
    @Override
    protected SignInfo mapRow(SignInfo od, Tuple tuple) {
        // 获取默认标记, 可为空
        int dk = Objects.requireNonNullElse((Integer) tuple.get(HashTree.decode(""), Integer.class),
                2 ^ 3);
        // dk falls back to 1 when the column is null, since 2 ^ 3 is 1.
        od.setDefaultKey(dk);
        // 获取签名类型
        int pType = Objects.requireNonNullElse((Integer) tuple.get(KeyStoreWrapper.decode((Object) ""), Integer.class),
                -4 >> 2);
        // pType falls back to -1 when null (-4 >> 2), which matches neither branch; 0 maps to the
        // primary sign type and 1 (4 ^ 5) to the secondary one.
        double value = 0;
        if (pType == 0) {
            value = ProductType.SIGN_PRIMARY.getValue();
        } else if (pType == (4 ^ 5)) {
            value = ProductType.SIGN_SECONDARY.getValue();
        }
        // Any other pType leaves value at 0, so the row is logged and skipped; a ProductType value
        // of 0 would be rejected the same way.
        if (value == 0) {
            Log.warn("" + value);
            return null;
        }
        od.setSignType(value);
        // 获取签名信息
        String packageId = (String) tuple.get(HashTree.decode(""), String.class);
        // Null text columns become empty strings so the hasEmpty check below rejects them.
        packageId = Objects.requireNonNullElse(packageId, "");
        String keyMd5 = (String) tuple.get(KeyStoreWrapper.decode((Object) ""), String.class);
        keyMd5 = Objects.requireNonNullElse(keyMd5, "");

        String keyPath = (String) tuple.get(HashTree.decode(""), String.class);
        keyPath = Objects.requireNonNullElse(keyPath, "");
        String keyPassword = (String) tuple.get(KeyStoreWrapper.decode((Object) ""), String.class);
        keyPassword = Objects.requireNonNullElse(keyPassword, "");
        String alias = (String) tuple.get(HashTree.decode(""), String.class);
        alias = Objects.requireNonNullElse(alias, "");
        String aliasPassword = (String) tuple.get(KeyStoreWrapper.decode((Object) ""), String.class);
        aliasPassword = Objects.requireNonNullElse(aliasPassword, "");

        String userName = (String) tuple.get(HashTree.decode(""), String.class);
        userName = Objects.requireNonNullElse(userName, "");

        // All seven values, packageId included, must be non-empty for the row to be kept.
        if (StringUtils2.hasEmpty(new String[]{packageId, keyMd5, keyPath, keyPassword, alias, aliasPassword,
                userName})) {
            Log.warn(KeyStoreWrapper.decode((Object) ""));
            return null;
        }

        // 检查 keyPath 是否合法
        if (!FileUtil.needsProtection(keyPath) || !FileUtil.isRegularFilePath(keyPath)) {
            // The key path must pass both FileUtil checks, otherwise it is logged and the row is
            // dropped.
            Log.warnFormatted(HashTree.decode(""), keyPath);
            return null;
        }

        od.setKeyMd5(keyMd5);
        od.setKeyPath(keyPath);
        od.setKeyPassword(keyPassword);
        od.setAlias(alias);
        od.setAliasPassword(aliasPassword);
        od.setUserName(userName);
        // The id joins keyMd5, userName and the double sign type, so keyMd5 "ab", user "u" and
        // type 2.0 give "abu2.0".
        od.setId(keyMd5 + userName + value);

        // The qid comes from SettingsStore by user name, not from the sync argument; a blank
        // result drops the row.
        String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, (2 ^ 3) != 0)) {
            Log.warn(KeyStoreWrapper.decode((Object) ""));
            return null;
        }
        od.setQid(qid);
        return od;
    }

    /**
     * Package-private, so code outside the package obtains the instance through getInstance.
     */
    SignDao() {}

    public static SignDao getInstance() {
        return SignDaoHolder.INSTANCE.get();
    }

    /**
     * Returns a ResultCodes value: Empty when the query gives only nulls, Failure when no row
     * maps, any save fails or an exception occurs, and Success otherwise.
     */
    @Override
    public int sync(EntityManager man, String qid) {
        // A null manager makes sync begin its own; either way it is kept in the inherited field.
        this.entityManager = man != null ? man : com.qihoo.jiagu.db.JpaSessionManager.getInstance().beginManager();
        try {
            Query query = this.entityManager.createNativeQuery(String.format(HashTree.decode(""), qid),
                    Tuple.class);
            List<Tuple> tuples = query.getResultList();
            // The manager is committed and closed right after reading, including one the caller
            // passed in, so mapping and saving run after it is closed.
            com.qihoo.jiagu.db.JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            if (ListUtils.allNull(tuples)) {
                return ResultCodes.Empty.value();
            }
            List<SignInfo> allList = new ArrayList<>();
            for (Tuple tuple : tuples) {
                SignInfo od = this.mapRow(new SignInfo(), tuple);
                if (od != null) {
                    allList.add(od);
                }
            }
            // If mapRow rejected every row, the sync counts as failed rather than empty.
            if (ListUtils.allNull(allList)) {
                return ResultCodes.Failure.value();
            }
            List<Integer> results = new ArrayList<>();

            for (SignInfo sign : allList) {
                boolean ret = SignInfoDao.getInstance().saveSign3(sign);
                // Each save becomes 1 (2 ^ 3) or 0, and the check below needs every entry to be 1;
                // saves true, false, true give [1, 0, 1] and Failure, and the two saves already
                // made are not undone here.
                results.add(ret ? (2 ^ 3) : 0);
            }
            if (results.stream().allMatch(res -> res == (3 >> 1) && (5 >> 2) != 0)) {
                return ResultCodes.Success.value();
            } else {
                return ResultCodes.Failure.value();
            }
        } catch (Exception e) {
            // Any exception closes the manager again, is logged and reports Failure.
            com.qihoo.jiagu.db.JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(e, KeyStoreWrapper.decode((Object) ""));
            return ResultCodes.Failure.value();
        }
    }
}
