/*
 * Deletes, looks up and writes AsdkNameInfo rows with native SQL on JPA entity managers from
 * JpaSessionManager. remove and save take an optional EntityManager: when it is null they open one
 * with beginManager and commit and close it themselves, otherwise the caller's manager stays open.
 * listByKey always uses its own manager from createManager. Errors inside the query blocks are
 * logged and come back only as null, 0 or nothing.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.AsdkNameInfoDao;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.app.common.text.ExtraEntry;

import jakarta.persistence.EntityManager;

import java.util.List;

public class AsdkNameInfoDaoImpl implements AsdkNameInfoDao {
    /**
     * Result class passed to createNativeQuery so listByKey gets rows mapped to AsdkNameInfo
     * entities rather than raw arrays.
     */
    private static final Class<AsdkNameInfo> asdkNameInfoClass = AsdkNameInfo.class;
    private static final String emptyString = "";

    @Override
    public void remove(AsdkNameInfo info, EntityManager manager) {
        // a manager opened here is also closed here
        int ownsManager = 1;
        if (manager != null) ownsManager = 0;
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().beginManager();
        try {
            String sqlTemplate = LogIos.decode("");
            Object[] formatArgs = {""};
            manager.createNativeQuery(String.format(sqlTemplate, formatArgs))
                    .setParameter(ExtraEntry.decode(""), info.getId())
                    .setParameter(emptyString, info.getQid())
                    .executeUpdate();
            // A caller-supplied manager is left open and uncommitted, so the delete takes effect
            // only when the caller commits.
            if (ownsManager == 0) return;
            JpaSessionManager.getInstance().commitAndClose(manager);
        } catch (Exception e) {
            // The owned manager is committed and closed even after a failed update, and the
            // exception is logged but not rethrown, so callers get no failure signal.
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            Log.exception(e, LogIos.decode(""));
        }
    }

    @Override
    public List<AsdkNameInfo> listByKey(String key) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            String sqlTemplate = ExtraEntry.decode("");
            Object[] formatArgs = {""};
            final var resultList = manager.createNativeQuery(String.format(sqlTemplate, formatArgs), asdkNameInfoClass).
                    setParameter(emptyString, key).getResultList();
            final List<AsdkNameInfo> infos = resultList;
            final boolean empty = ListUtils.allNull(infos);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            // Null, not an empty list, is returned when ListUtils.allNull reports true for the
            // rows; the catch also returns null, so callers cannot tell a failed query from no
            // match.
            if (empty) return null;
            return infos;
        } catch (Exception e) {
            Log.exception(e, LogIos.decode(""));
            return null;
        }
    }

    @Override
    public int save(AsdkNameInfo info, EntityManager manager) {
        int ownsManager = 0;
        if (manager == null) ownsManager = 1;
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().beginManager();
        // beginManager and this format call, which inserts getChannel(), run before the try, so an
        // exception from them reaches the caller instead of being logged.
        String sqlTemplate = ExtraEntry.decode("");
        Object[] formatArgs = {AsdkNameInfo.getChannel()};
        String sql = String.format(sqlTemplate, formatArgs);
        try {
            int updated = manager.createNativeQuery(sql)
                    .setParameter(LogIos.decode(""), info.getId())
                    .setParameter(emptyString, info.getQid())
                    .setParameter(ExtraEntry.decode(""), info.getSdkName())
                    .setParameter(LogIos.decode(""), info.getSaveDate())
                    .executeUpdate();
            // The transaction is committed here; a caller-supplied manager is then passed to
            // beginTransactionIfNeeded because this commit ended its transaction.
            manager.getTransaction().commit();
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return updated;
        } catch (Exception e) {
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            // When DbUtil.hasSpecialCause matches, only a summary is warned and 1 is returned, as
            // if one row were written; every other failure is logged in full and yields 0.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else {
                Log.exception(e, ExtraEntry.decode(""));
                return 0;
            }
        }
    }
}
