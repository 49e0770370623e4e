/*
 * Stores channel records for the current app through a singleton over a ChannelInfo DAO. Each
 * operation pairs a short method that forwards null as the EntityManager with a full method that
 * checks its input and then hands the call, with the EntityManager, to the DAO. Lookups are keyed
 * by AppState.getLastPackage(), so they yield null while no package is set.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ChannelInfoDao;
import com.qihoo.jiagu.db.dao.impl.ChannelInfoDaoImpl;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ChannelRepository extends BaseRepository<ChannelInfoDao> {
    /**
     * Package-private, so callers go through getInstance; the DAO made here serves every call on
     * this instance.
     */
    ChannelRepository() {
        this.dao = new ChannelInfoDaoImpl();
    }

    public static ChannelRepository getInstance() {
        return ChannelRepositoryHolder.INSTANCE.get();
    }

    public void deleteChannelsDefault(List<String> nameList) {
        deleteChannels(null, nameList);
    }

    public void deleteChannels(EntityManager entityManager, List<String> codeList) {
        // If ListUtils.allNull holds for the list, a warning is logged and the DAO is never
        // called; note this method takes the EntityManager first, while serChannelList takes it
        // last.
        if (ListUtils.allNull(codeList)) {
            Log.warn(Signer.decode(""));
            return;
        }
        dao.removeByIds(codeList, entityManager);
    }

    public int serChannelListDefault(List<ChannelInfo> list) {
        return serChannelList(list, null);
    }

    public int serChannelList(List<ChannelInfo> list, EntityManager entityManager) {
        // Returns 0 without a DAO call, the same count a save storing nothing would give;
        // otherwise the DAO's own count is passed back.
        if (ListUtils.allNull(list)) {
            return 0;
        }
        return dao.saveAll(list, entityManager);
    }

    public boolean updateChannel(ChannelInfo channel) {
        return updateChannelInfo(channel, null);
    }

    public boolean updateChannelInfo(ChannelInfo channel, EntityManager entityManager) {
        if (channel == null) {
            return false;
        }

        // 设置默认的 inFilename（如果为空）
        if (StringUtils2.allEmpty(channel.getInFilename())) {
            channel.setInFilename("");
        }

        // The channel is changed before saving, so callers see the filled-in inFilename even when
        // the save fails; any count other than exactly 1 gives false.
        boolean insertSuccess = dao.saveOne(channel, entityManager) == 1;

        return insertSuccess;
    }

    public void removeChannelDefault(ChannelInfo channel) {
        removeChannelInfo(null, channel);
    }

    public void removeChannelInfo(EntityManager em, ChannelInfo channel) {
        if (channel == null) {
            Log.error(CrashReport.decode(""));
            return;
        }
        dao.remove(channel, em);
    }

    public List<ChannelInfo> listChannels() {
        return listChannelsByApp(null);
    }

    public List<ChannelInfo> listChannelsByApp(EntityManager entityManager) {
        // Returns null rather than an empty list when no package is set; this method queries by
        // name and listAllChannels by code, both with the same package value.
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.listByName(AppState.getLastPackage(), entityManager);
    }

    public List<ChannelInfo> listAllChannels(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.listByCode(AppState.getLastPackage(), entityManager);
    }

    public List<ChannelInfo> listAllChannelsDefault() {
        return listAllChannels(null);
    }
}
