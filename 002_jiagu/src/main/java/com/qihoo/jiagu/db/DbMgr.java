/*
 * Holds one lazily built FirmDaoMaster and the single session opened from it. Every caller of
 * getInstance shares the same tables and DAOs.
 */
package com.qihoo.jiagu.db;

public final class DbMgr {
    private static DbMgr mInstance;
    FirmDaoMaster daoMaster = new FirmDaoMaster();
    FirmDaoSession daoSession = (FirmDaoSession) daoMaster.newSession();

    DbMgr() {
    }

    public static DbMgr getInstance() {
        if (null == mInstance) {
            mInstance = new DbMgr();
        }
        return mInstance;
    }

    public FirmDaoSession getDaoSession() {
        return daoSession;
    }

    public FirmDaoMaster getDaoMaster() {
        return daoMaster;
    }

}
