/*
 * Builds one DAO for each of nine entity types and ties them to this session. The constructor
 * clones each DaoConfig from the master's map and gives the clone an identity scope of the
 * requested type. It then builds the DAO on that clone and registers it under its entity class.
 * clear empties all nine scopes. Because configs are cloned, each session's DAOs work on configs
 * of their own rather than on the master's.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.AbstractDaoSession;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.IdentityScopeType;

import java.util.Map;

/**
 * Session holding all DAOs of the firm DB.
 */
public class FirmDaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, and the matching DAO below is built on it.
     */
    private final DaoConfig signInfoConfig;
    private final DaoConfig loginConfig;
    private final DaoConfig configConfig;
    private final DaoConfig apkInfoConfig;
    private final DaoConfig uploadInfoConfig;
    private final DaoConfig logConfig;
    private final DaoConfig channelConfig;
    private final DaoConfig channelApkConfig;
    private final DaoConfig mulApkConfig;


    private final SignInfoDao signInfoDao;
    private final LoginDao loginDao;
    private final ConfigDao configDao;
    private final ApkInfoDao apkInfoDao;
    private final UploadInfoDao uploadInfoDao;
    private final LogDao logDao;
    private final ChannelInfoDao channelDao;
    private final ChannelApkUploadDao channelApkDao;
    private final MulApkDao mulApkDao;

    public FirmDaoSession(IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {

        // A class missing from daoConfigMap makes get return null and clone throw
        // NullPointerException. FirmDaoMaster must have registered all nine DAO classes first.
        loginConfig = daoConfigMap.get(LoginDao.class).clone();
        loginConfig.initIdentityScope(type);

        configConfig = daoConfigMap.get(ConfigDao.class).clone();
        configConfig.initIdentityScope(type);

        signInfoConfig = daoConfigMap.get(SignInfoDao.class).clone();
        signInfoConfig.initIdentityScope(type);

        apkInfoConfig = daoConfigMap.get(ApkInfoDao.class).clone();
        apkInfoConfig.initIdentityScope(type);

        uploadInfoConfig = daoConfigMap.get(UploadInfoDao.class).clone();
        uploadInfoConfig.initIdentityScope(type);

        logConfig = daoConfigMap.get(LogDao.class).clone();
        logConfig.initIdentityScope(type);

        channelConfig = daoConfigMap.get(ChannelInfoDao.class).clone();
        channelConfig.initIdentityScope(type);

        channelApkConfig = daoConfigMap.get(ChannelApkUploadDao.class).clone();
        channelApkConfig.initIdentityScope(type);

        mulApkConfig = daoConfigMap.get(MulApkDao.class).clone();
        mulApkConfig.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, since each constructor
        // takes its config. Passing this ties each DAO to this session.
        loginDao = new LoginDao(loginConfig, this);
        configDao = new ConfigDao(configConfig, this);
        signInfoDao = new SignInfoDao(signInfoConfig, this);
        apkInfoDao = new ApkInfoDao(apkInfoConfig, this);
        uploadInfoDao = new UploadInfoDao(uploadInfoConfig, this);
        logDao = new LogDao(logConfig, this);
        channelDao = new ChannelInfoDao(channelConfig, this);
        channelApkDao = new ChannelApkUploadDao(channelApkConfig, this);
        mulApkDao = new MulApkDao(mulApkConfig, this);
        // Registers each DAO under its entity class, for example ChannelInfo to channelDao.
        registerDao(Login.class, loginDao);
        registerDao(Config.class, configDao);
        registerDao(SignInfo.class, signInfoDao);
        registerDao(ApkInfo.class, apkInfoDao);
        registerDao(UploadInfo.class, uploadInfoDao);
        registerDao(Log.class, logDao);
        registerDao(ChannelInfo.class, channelDao);
        registerDao(ChannelApkUpload.class, channelApkDao);
        registerDao(MulApk.class, mulApkDao);
    }

    /**
     * Empties the identity scope held by each of the nine configs. The database itself is not
     * touched.
     */
    public void clear() {
        signInfoConfig.getIdentityScope().clear();
        loginConfig.getIdentityScope().clear();
        configConfig.getIdentityScope().clear();
        apkInfoConfig.getIdentityScope().clear();
        uploadInfoConfig.getIdentityScope().clear();
        logConfig.getIdentityScope().clear();
        channelConfig.getIdentityScope().clear();
        channelApkConfig.getIdentityScope().clear();
        mulApkConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the DAOs built in the constructor. Each field is final, so every call
     * returns the same instance.
     */
    public SignInfoDao getSignInfoDao() {
        return signInfoDao;
    }

    public LoginDao getLoginDao() {
        return loginDao;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    public ApkInfoDao getApkInfoDao() {
        return apkInfoDao;
    }

    public UploadInfoDao getUploadInfoDao() {
        return uploadInfoDao;
    }

    public LogDao getLogDao() {
        return logDao;

    }

    public ChannelInfoDao getChannelDao() {
        return channelDao;
    }

    public ChannelApkUploadDao getChannelApkDao() {
        return channelApkDao;
    }

    public MulApkDao getMulApkDao() {
        return mulApkDao;
    }
}
