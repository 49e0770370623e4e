/*
 * Reads, writes and deletes ChannelInfo rows with native SQL on JPA entity managers from
 * JpaSessionManager. Every method takes an optional EntityManager: when it is null the method
 * opens its own (beginManager for writes, createManager for reads) and closes it before returning,
 * otherwise the caller's manager stays open. For a borrowed manager, the two delete methods leave
 * committing to the caller, while saveOne and saveAll commit themselves and then call
 * beginTransactionIfNeeded. Errors inside the query blocks are logged and turned into null, 0 or
 * nothing rather than thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ChannelInfoDao;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class ChannelInfoDaoImpl implements ChannelInfoDao {
    /**
     * Result class passed to createNativeQuery so both list methods get rows mapped to ChannelInfo
     * entities.
     */
    private static final Class<ChannelInfo> channelInfoClass = ChannelInfo.class;

    private static final String emptyString = "";

    @Override
    public void removeByIds(List<String> ids, EntityManager manager) {
        // a manager opened here is also closed here
        int ownsManager = 0;
        if (manager == null) {
            ownsManager = 1;
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sqlTemplate = LogIos.decode("");
            Object[] formatArgs = {""};
            // The delete is scoped by AppState.getLastPackage() as well as by the ids, and the
            // whole id list is bound as one parameter value.
            manager.createNativeQuery(String.format(sqlTemplate, formatArgs))
                    .setParameter(emptyString, AppState.getLastPackage())
                    .setParameter(BrowserLauncher.decode((Object) emptyString), ids)
                    .executeUpdate();
            // A borrowed manager is returned without a commit; the caller decides when the delete
            // becomes permanent.
            if (ownsManager == 0) return;
            JpaSessionManager.getInstance().commitAndClose(manager);
        } catch (Exception e) {
            // An owned manager is still committed and closed after a failure, and the exception is
            // only logged, so the caller cannot tell the delete failed.
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            Log.exception(e, LogIos.decode(""));
        }
    }

    @Override
    public List<ChannelInfo> listByName(String name, EntityManager manager) {
        int ownsManager = 1;
        if (manager != null) ownsManager = 0;
        // Reads use createManager instead of beginManager, and an owned manager is closed without
        // commit on both the normal and the failure path.
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().createManager();
        try {
            String sqlTemplate = BrowserLauncher.decode((Object) emptyString);
            Object[] formatArgs = {""};
            final var resultList = manager.createNativeQuery(String.format(sqlTemplate, formatArgs), channelInfoClass).
                    setParameter(emptyString, name).getResultList();
            final List<ChannelInfo> channels = resultList;
            boolean empty = ListUtils.allNull(channels);
            if (ownsManager != 0) JpaSessionManager.getInstance().closeWithoutCommit(manager);
            // Null, not an empty list, is returned when ListUtils.allNull reports true; the catch
            // also returns null, so no match and a failed query look the same to callers.
            if (empty) return null;
            return channels;
        } catch (Exception e) {
            if (ownsManager != 0) JpaSessionManager.getInstance().closeWithoutCommit(manager);
            Log.exception(e, LogIos.decode(""));
            return null;
        }
    }

    @Override
    public List<ChannelInfo> listByCode(String code, EntityManager manager) {
        int ownsManager = 0;
        if (manager == null) ownsManager = 1;
        // Same flow as listByName with the code bound instead of the name; a borrowed manager is
        // never closed here.
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().createManager();
        try {
            String sqlTemplate = BrowserLauncher.decode((Object) emptyString);
            Object[] formatArgs = {""};
            final var resultList = manager.createNativeQuery(String.format(sqlTemplate, formatArgs), channelInfoClass).
                    setParameter(emptyString, code).getResultList();
            final List<ChannelInfo> channels = resultList;
            boolean empty = ListUtils.allNull(channels);
            if (ownsManager != 0) JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (empty) return null;
            return channels;
        } catch (Exception e) {
            if (ownsManager != 0) JpaSessionManager.getInstance().closeWithoutCommit(manager);
            Log.exception(e, LogIos.decode(""));
            return null;
        }
    }

    @Override
    public int saveOne(final ChannelInfo info, EntityManager manager) {
        int ownsManager = 0;
        if (manager == null) ownsManager = 1;
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().beginManager();
        // The template is filled with getChannelLabel() before the try, so an exception from
        // beginManager or this format call reaches the caller instead of being logged.
        String sqlTemplate = BrowserLauncher.decode((Object) emptyString);
        Object[] formatArgs = {ChannelInfo.getChannelLabel()};
        String sql = String.format(sqlTemplate, formatArgs);
        try {
            // Eight named parameters are bound, one per ChannelInfo field; JPA rejects any name
            // that has no matching placeholder in the formatted SQL.
            int updated = manager.createNativeQuery(sql)
                    .setParameter(LogIos.decode(""), info.getId())
                    .setParameter(BrowserLauncher.decode((Object) emptyString), info.getChannelKey())
                    .setParameter(LogIos.decode(""), info.getChannelName())
                    .setParameter(BrowserLauncher.decode((Object) emptyString), info.getChannelValue())
                    .setParameter(LogIos.decode(""), info.getUserName())
                    .setParameter(BrowserLauncher.decode((Object) emptyString), info.getDefaultKey())
                    .setParameter(emptyString, info.getQid())
                    .setParameter(LogIos.decode(""), info.getInFilename())
                    .executeUpdate();
            // Committing here ends the current transaction, so a borrowed manager is then passed
            // to beginTransactionIfNeeded before the count is returned.
            manager.getTransaction().commit();
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return updated;
        } catch (Exception e) {
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            Log.exception(e, BrowserLauncher.decode((Object) emptyString));
            return 0;
        }
    }

    @Override
    public void remove(ChannelInfo info, EntityManager manager) {
        int ownsManager = 0;
        if (manager == null) ownsManager = 1;
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().beginManager();
        try {
            String sqlTemplate = BrowserLauncher.decode((Object) emptyString);
            Object[] formatArgs = {""};
            manager.createNativeQuery(String.format(sqlTemplate, formatArgs))
                    .setParameter(LogIos.decode(""), info.getId())
                    .setParameter(emptyString, info.getQid())
                    .executeUpdate();
            // A borrowed manager gets no commit here; only an owned one is committed and closed.
            if (ownsManager == 0) return;
            JpaSessionManager.getInstance().commitAndClose(manager);
        } catch (Exception e) {
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            Log.exception(e, BrowserLauncher.decode((Object) emptyString));
        }
    }

    @Override
    public int saveAll(final List<ChannelInfo> channels, EntityManager manager) {
        int ownsManager = 1;
        if (manager != null) ownsManager = 0;
        if (ownsManager != 0) manager = JpaSessionManager.getInstance().beginManager();
        String sqlTemplate = LogIos.decode("");
        Object[] formatArgs = {ChannelInfo.getChannelLabel()};
        // Building the SQL happens outside the try, so a null channels list throws to the caller
        // instead of being logged.
        StringBuilder sqlBuilder = new StringBuilder(String.format(sqlTemplate, formatArgs));
        // one values group per channel; the trailing separator is cut off below
        for (final ChannelInfo channel : channels)
            sqlBuilder.append(BrowserLauncher.decode((Object) emptyString));
        // Dropping one character removes the separator left after the last group; with an empty
        // list no group is appended and the cut falls on the template's own last character.
        final String sql = sqlBuilder.substring(0,
                sqlBuilder.length() - 1);
        try {
            final Query query = manager.createNativeQuery(sql);
            // positional parameters run on across all rows
            int position = 1;
            for (final ChannelInfo info : channels) {
                query.setParameter(position, info.getId());
                position++;
                query.setParameter(position, info.getChannelKey());
                position++;
                query.setParameter(position, info.getChannelName());
                position++;
                query.setParameter(position, info.getChannelValue());
                position++;
                query.setParameter(position, info.getUserName());
                position++;
                query.setParameter(position, info.getDefaultKey());
                position++;
                query.setParameter(position, info.getQid());
                position++;
                query.setParameter(position, info.getInFilename());
                position++;
            }
            // One executeUpdate covers every channel, so the returned count is for the whole
            // batch, not per row.
            final int updated = query.executeUpdate();
            manager.getTransaction().commit();
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            return updated;
        } catch (Exception e) {
            // On failure an owned manager is committed and closed and a borrowed one goes back
            // through beginTransactionIfNeeded, then 0 is returned for the whole batch.
            if (ownsManager != 0) JpaSessionManager.getInstance().commitAndClose(manager);
            else JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            Log.exception(e, LogIos.decode(""));
            return 0;
        }
    }
}
