/*
 * Reads APK rows from a named table, maps each row to a MulApk and adds each result through
 * MulApkDao. fillApk rejects a row when id, apkId, name or submitDate is empty, when name is not a
 * regular file path, or when no encryption key or SettingsStore group code is found for its apkId.
 * Rejected rows are skipped. For the key lookup, fillApk opens a new manager for each row and
 * stores it in the same entityManager field that queryApkStatus uses. unscramble XORs a string
 * character by character, working from the end.
 */
package com.app.migration.loader;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.dao2.MulApkDao;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MulApkLoader {

    /**
     * 获取MulApkLoader的实例对象
     *
     * @return 返回获得的MulApkLoader的实例对象
     */
    public static MulApkLoader getInstance() {
        return MulApkLoaderHolder.INSTANCE.get();
    }

    /**
     * Shared by queryApkStatus and fillApk; each fillApk call replaces it with a new manager.
     */
    private EntityManager entityManager;

    MulApkLoader() {
    }

    /**
     * 从数据库加载APK记录
     *
     * @param entityManager 数据库操作的EntityManager对象
     * @param tableName     APK表名
     * @return 返回加载结果状态码
     */
    public int queryApkStatus(EntityManager entityManager, String tableName) {
        // The caller's manager is used if given; otherwise a new one is created.
        this.entityManager = entityManager != null ?
                entityManager : JpaSessionManager.getInstance().createManager();
        try {
            // The table name is formatted into the query text, not bound as a parameter.
            String sql = String.format(JpaSessionManager.decodeString(""), tableName);
            List<Tuple> normals = this.entityManager.createNativeQuery(sql, Tuple.class)
                    .getResultList();
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            if (ListUtils.isEmpty(normals)) {
                // No rows gives EMPTY rather than FAILURE.
                return ResultCodes.EMPTY.getCode();
            }

            List<MulApk> apks = new ArrayList<>();
            for (Tuple normal : normals) {
                MulApk apk = fillApk(new MulApk(), normal);
                if (apk != null) {
                    apks.add(apk);
                }
            }

            if (!ListUtils.isEmpty(apks)) {
                List<Integer> status = new ArrayList<>();
                for (MulApk apk : apks) {
                    // Each addApk call is independent; the result is SUCCESS only if every call
                    // returns true.
                    status.add(MulApkDao.getInstance().addApk(apk) ? 1 : 0);
                }
                return status.stream().allMatch(x -> x == 1) ?
                        ResultCodes.SUCCESS.getCode() : ResultCodes.FAILURE.getCode();
            }

            // Reached when every row was rejected by fillApk.
            return ResultCodes.FAILURE.getCode();
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.error(e, ConfigAab.decodeString(""));
            return ResultCodes.FAILURE.getCode();
        }
    }

    /**
     * 从tuple中填充MulApk.
     * 这里tuple是从数据库中查询得到的, 依次需要填充到MulApk中.
     *
     * @param apk   MulApk对象
     * @param tuple Tuple对象
     * @return 返回填充后的MulApk对象
     */
    private MulApk fillApk(MulApk apk, Tuple tuple) {
        // A null status column falls back to ApkStatusCodes.DEFAULT.
        apk.setStatus(Objects.requireNonNullElse(tuple.get(JpaSessionManager.decodeString(""), Integer.class), ApkStatusCodes.DEFAULT.getCode()));

        String apkId = Objects.requireNonNullElse(tuple.get(ConfigAab.decodeString(""), String.class), "");
        String id = Objects.requireNonNullElse(tuple.get(JpaSessionManager.decodeString(""), String.class), "");
        String channelId = Objects.requireNonNullElse(tuple.get(ConfigAab.decodeString(""), String.class), "");
        String name = Objects.requireNonNullElse(tuple.get(JpaSessionManager.decodeString(""), String.class), "");
        String submitDate = Objects.requireNonNullElse(tuple.get(ConfigAab.decodeString(""), String.class), "");

        // channelId is not part of this check, so it may be stored empty.
        if (StringUtils2.isAnyEmpty(new String[]{id, apkId, name, submitDate})) {
            Log.warn(JpaSessionManager.decodeString(""));
            return null;
        }

        if (!FileUtil.isRegularFilePath(name)) {
            Log.warn(ConfigAab.decodeString(""));
            return null;
        }

        apk.setApkId(apkId);
        apk.setId(id);
        apk.setName(name);
        apk.setSubmitDate(submitDate);
        apk.setChannelID(channelId);

        String encryptKey = null;
        this.entityManager = JpaSessionManager.getInstance().createManager();
        try {
            String sql = JpaSessionManager.decodeString("");
            // The apkId is bound as a named parameter, and getSingleResult throws when no row
            // matches.
            encryptKey = (String) this.entityManager.createNativeQuery(sql, String.class)
                    .setParameter(ConfigAab.decodeString(""), apkId)
                    .getSingleResult();
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
        } catch (Exception e) {
            // A failed lookup leaves encryptKey null, which the check below rejects.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.error(e, JpaSessionManager.decodeString(""));
        }

        if (StringUtils2.isEmpty(encryptKey, true)) {
            Log.warn(ConfigAab.decodeString(""));
            return null;
        }

        // The group code is only checked for presence and is never stored on the apk.
        String groupCode = SettingsStore.lookupValue(encryptKey);
        if (StringUtils2.isEmpty(groupCode, true)) {
            Log.warn(JpaSessionManager.decodeString(""));
            return null;
        }

        return apk;
    }

    /**
     * 还原混淆的字符串：从末尾开始，交替与两个密钥做异或
     */
    public static String unscramble(Object encryptedText) {
        // The keys alternate from the end of the string: the last character is XORed with 42, the
        // one before it with 12, and so on; for a length-3 string, indexes 2 and 0 use 42 and
        // index 1 uses 12.
        int bizKey = 12;
        int offset = 42;

        // A non-String argument fails with ClassCastException, and null fails at text.length().
        String text = (String) encryptedText;
        char[] chars = new char[text.length()];

        int cursor = text.length() - 1;
        while (cursor >= 0) {
            // The post-decrement moves the cursor one step left after each read, and the check
            // below stops an odd-length string after its final character.
            chars[cursor] = (char) (text.charAt(cursor--) ^ offset);
            if (cursor < 0) {
                break;
            }
            chars[cursor] = (char) (text.charAt(cursor--) ^ bizKey);
        }

        return new String(chars);
    }

    public static String decode(String s) {
        return s;
    }
}
