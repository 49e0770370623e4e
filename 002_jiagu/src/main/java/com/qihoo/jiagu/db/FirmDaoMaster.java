/*
 * Defines the jiagu.db database at schema version 21. On construction it creates nine tables and
 * registers their DAO classes, then opens FirmDaoSession objects on the resulting daoConfigMap.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDaoMaster;
import com.qihoo.jiagu.dao.AbstractDaoSession;
import com.qihoo.jiagu.dao.IdentityScopeType;

import java.sql.Statement;

/**
 * Creates the tables of the firm DB and opens sessions on it.
 */
public class FirmDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 21;
    public static final String DATABASE_NAME = "jiagu.db";

    /**
     * Creates underlying database table using DAOs.
     *
     * @param db          The database.
     * @param ifNotExists If the table already exists, this flag indicates to not create tables.
     */
    public void createAllTables(Statement db, boolean ifNotExists) {
        // Each createTable prints and swallows its own errors, so one failed table does not stop
        // the rest.
        SignInfoDao.createTable(db, ifNotExists);
        LoginDao.createTable(db, ifNotExists);
        ConfigDao.createTable(db, ifNotExists);
        ApkInfoDao.createTable(db, ifNotExists);
        UploadInfoDao.createTable(db, ifNotExists);
        LogDao.createTable(db, ifNotExists);
        ChannelInfoDao.createTable(db, ifNotExists);
        ChannelApkUploadDao.createTable(db, ifNotExists);
        MulApkDao.createTable(db, ifNotExists);

        // FirmDaoSession looks up each of these nine classes in daoConfigMap and calls clone on
        // the result. Every one must therefore be registered before a session is opened.
        registerDaoClass(SignInfoDao.class);
        registerDaoClass(LoginDao.class);
        registerDaoClass(ConfigDao.class);
        registerDaoClass(ApkInfoDao.class);
        registerDaoClass(UploadInfoDao.class);
        registerDaoClass(LogDao.class);
        registerDaoClass(ChannelInfoDao.class);
        registerDaoClass(ChannelApkUploadDao.class);
        registerDaoClass(MulApkDao.class);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public void dropAllTables(Statement db, boolean ifExists) {
        // As with creation, each drop swallows its own SQL errors, and the remaining drops still
        // run.
        SignInfoDao.dropTable(db, ifExists);
        LoginDao.dropTable(db, ifExists);
        ConfigDao.dropTable(db, ifExists);
        ApkInfoDao.dropTable(db, ifExists);
        UploadInfoDao.dropTable(db, ifExists);
        LogDao.dropTable(db, ifExists);
        ChannelInfoDao.dropTable(db, ifExists);
        ChannelApkUploadDao.dropTable(db, ifExists);
        MulApkDao.dropTable(db, ifExists);
    }

    public FirmDaoMaster() {
        super(DATABASE_NAME, SCHEMA_VERSION);
        // Runs with ifNotExists true, so building a master on a database that already has the
        // tables does not fail.
        createAllTables(this.getDatabase(), true);

    }



    @Override
    public AbstractDaoSession newSession() {
        // Defaults to a session identity scope.
        return new FirmDaoSession(IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return new FirmDaoSession(type, daoConfigMap);
    }





}
