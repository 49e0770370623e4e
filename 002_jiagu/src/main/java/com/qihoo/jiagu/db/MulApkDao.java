/*
 * Maps MulApk entities to and from the mulapk table, keyed by a text id carried in the entity.
 * Static createTable and dropTable run DDL on a given Statement, printing any SQLException and
 * carrying on. The two readEntity methods read six columns from offset in Properties ordinal order
 * into a new or existing MulApk. bindValues binds the same six fields to parameters 1 to 6. Since
 * the id comes from the entity, the row id returned after insert is ignored.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.AbstractDaoSession;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MulApkDao extends AbstractDao<MulApk, String>{

public static final String TABLENAME = "mulapk";
	
	/**
	 * Each ordinal is the column position added to offset when reading, and one less than the
	 * parameter index used when binding.
	 */
	public static class Properties{
		public final static Property Id= new Property(0, String.class, "id", true, "id");
		public final static Property date = new Property(1, String.class, "date",false, "date");
		public final static Property apkId = new Property(2, String.class, "apkId",false, "apkId");
		public final static Property channelID = new Property(3, String.class, "channelID",false, "channelID");
		public final static Property status = new Property(4, Integer.class, "status",false, "status");
		public final static Property name = new Property(5, String.class, "name",false, "name");
    }
	
	public MulApkDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }
	public MulApkDao(DaoConfig config) {
        super(config);
    }
	
	/** Creates the underlying database table. */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // apkId references TID in apkInfo, the same column LogDao's TID points at. status is the
        // only INTEGER column, and reserve is not mapped to any Property.
        String sqlstring="CREATE TABLE "+constraint+"["+TABLENAME+"] ( "+
                "[id] TEXT NOT NULL PRIMARY KEY,"+
                "[date] TEXT,"+
                "[apkId] TEXT REFERENCES [apkInfo] (TID), "+
                "[channelID] TEXT,"+
                "[status] INTEGER,"+
                "[name] TEXT,"+
                "[reserve] TEXT"+
                ")";
        try {
			db.executeUpdate(sqlstring);
		} catch (SQLException e) {			
			e.printStackTrace();
		}
    }
	/** Drops the underlying database table. */
    public static void dropTable(Statement db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        try {
			db.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected MulApk readEntity(ResultSet cursor, int offset) {
		try {
			// A NULL status comes back as 0 since getInt returns 0 for SQL NULL. On any exception
			// the stack trace is printed and null is returned.
			MulApk info = new MulApk(
					cursor.getString(offset + 0), // id
					cursor.getString(offset + 1), // date
                    cursor.getString(offset + 2), // apkId
                    cursor.getString(offset + 3), // channelId
                    cursor.getInt(offset + 4), // status
                    cursor.getString(offset + 5) // name
			);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected String readKey(ResultSet cursor, int offset) {
		try {
			return cursor.getString(offset + 0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void readEntity(ResultSet cursor, MulApk entity, int offset) {
	
		try {
			entity.setId(cursor.getString(offset + 0));
	        entity.setDate(cursor.getString(offset + 1));
	        entity.setApkId(cursor.getString(offset + 2));
	        entity.setChannelID(cursor.getString(offset + 3));
	        entity.setStatus(cursor.getInt(offset + 4));
	        entity.setName(cursor.getString(offset + 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	protected void bindValues(SqlStatement stmt, MulApk entity) {
		 // Clearing first stops a value from an earlier bind surviving on a parameter whose field
		 // is now null.
		 stmt.clearBindings();
		 String id = entity.getId();
		 if(id!=null){
			 stmt.bindString(1, id);
		 }
		 String date = entity.getDate();
		 if(date!=null){
			 stmt.bindString(2, date);
		 }
		 String apkid = entity.getApkId();
		 if(apkid!=null){
			 stmt.bindString(3, apkid);
		 }
		 String channelkey = entity.getChannelID();
		 if(channelkey!=null){
			 stmt.bindString(4, channelkey);
		 }
		 Integer status = entity.getStatus();
		 if(status!=null){
			 stmt.bindLong(5, status);
		 }
		 String name = entity.getName();
		 if(name!=null){
			 stmt.bindString(6, name);
		 }
	}

	@Override
	protected String getKey(MulApk entity) {
		if (entity != null) {
			// The key is the id string, the same value bound to parameter 1.
			return entity.getId();
        } else {
            return null;
        }
	}

	@Override
	protected boolean isEntityUpdateable() {
        return true;
    }

	@Override
	protected String updateKeyAfterInsert(MulApk entity, long rowId) {
        // The row id is ignored because the key is the text id already carried by the entity.
        return null;
    }
}
