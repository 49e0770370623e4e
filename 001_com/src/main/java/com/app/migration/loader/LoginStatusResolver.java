/*
 * Finds out which schema version a database holds by listing its tables and then reading a version
 * flag from whichever known table is present. The table list stays in tableNames for later readers
 * through the generated getter. The two table checks run in order. The first only separates
 * supported from unsupported flags using SettingsStore.versionCodes. The second splits supported
 * flags into 420000, below 431000 and current. Most exits commit and close the manager and shut
 * down JpaSessionManager, but SUPPORTED_VERSION only closes the manager.
 */
package com.app.migration.loader;

import com.alveto.cms.JarVerifier;
import com.melrovo.core.sign.model.SigningData;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;

import java.util.List;

import lombok.Getter;

public class LoginStatusResolver {

    /**
     * Holds the table names from the latest resolveStatus call and stays null until a call finds
     * at least one table.
     */
    @Getter
    private List<String> tableNames;

    /**
     * 获取LoginStatusResolver的实例
     *
     * @return 返回LoginStatusResolver的实例
     */
    public static LoginStatusResolver getInstance() {
        return LoginStatusResolverHolder.INSTANCE.get();
    }

    LoginStatusResolver() {
    }

    private EntityManager entityManager;

    /**
     * 根据数据库中已有的表及其版本标识解析状态。
     * 版本标识不受支持时返回ResultCodes.UNSUPPORTED_VERSION码；
     * 版本标识为420000时返回ResultCodes.VERSION_420000码；
     * 版本标识小于431000时返回ResultCodes.OUTDATED_VERSION码；
     * 否则返回ResultCodes.CURRENT_VERSION码。
     *
     * @return 根据表及版本标识返回相应的ResultCodes码，若出现异常则返回ResultCodes.NOT_FOUND码
     */
    public ResultCodes resolveStatus() {
        // Each call opens a new manager and replaces the field.
        entityManager = JpaSessionManager.getInstance().createManager();
        try {
            String sql = SigningData.decodeString("");
            List<String> results = entityManager.createNativeQuery(sql, String.class).getResultList();
            if (ListUtils.isEmpty(results)) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
                JpaSessionManager.getInstance().shutdown();
                return ResultCodes.NOT_FOUND;
            }
            tableNames = results;

            if (tableNames.contains(JarVerifier.decodeString(""))) {
                Log.warn(SigningData.decodeString(""));
                sql = JarVerifier.decodeString("");
                List<Integer> version = entityManager.createNativeQuery(sql, Integer.class).getResultList();
                if (ListUtils.isEmpty(version)) {
                    // An empty version result returns EMPTY straight from here, before the close
                    // and shutdown calls below.
                    return ResultCodes.EMPTY;
                }
                int flag = 0;
                // Only the first returned row is compared against the supported codes.
                int verFlag = version.get(0);
                if (SettingsStore.versionCodes.contains(verFlag)) {
                    flag = 1;
                }
                JpaSessionManager.getInstance().commitAndClose(entityManager);
                if (flag == 1) {
                    // Only this path returns without calling shutdown.
                    return ResultCodes.SUPPORTED_VERSION;
                }
                JpaSessionManager.getInstance().shutdown();
                return ResultCodes.UNSUPPORTED_VERSION;
            }

            if (tableNames.contains("")) {
                Log.info(SigningData.decodeString(""));
                sql = JarVerifier.decodeString("");
                // getSingleResult throws when there are zero or several rows, which leads to the
                // catch and NOT_FOUND.
                Integer verFlag = (Integer) entityManager.createNativeQuery(sql, Integer.class).getSingleResult();
                JpaSessionManager.getInstance().commitAndClose(entityManager);
                JpaSessionManager.getInstance().shutdown();

                int flag = 0;
                if (verFlag != null && SettingsStore.versionCodes.contains(verFlag)) {
                    flag = 1;
                }
                // Only a flag in versionCodes gets here; 420000 is tested first even though it is
                // also below 431000, so 420000 gives VERSION_420000, 425000 gives OUTDATED_VERSION
                // and 431000 gives CURRENT_VERSION.
                if (flag == 1) {
                    if (verFlag == 420000) {
                        return ResultCodes.VERSION_420000;
                    }
                    if (verFlag < 431000) {
                        return ResultCodes.OUTDATED_VERSION;
                    }
                    return ResultCodes.CURRENT_VERSION;
                }
                return ResultCodes.UNSUPPORTED_VERSION;
            }

            // Tables exist but neither known table is among them.
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            JpaSessionManager.getInstance().shutdown();
            return ResultCodes.NOT_FOUND;
        } catch (Exception e) {
            Log.error(e, SigningData.decodeString(""));
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            JpaSessionManager.getInstance().shutdown();
            return ResultCodes.NOT_FOUND;
        }
    }

}
