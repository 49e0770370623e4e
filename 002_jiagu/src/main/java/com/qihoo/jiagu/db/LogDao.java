/*
 * Maps Log entities to rows of the logInfo table and back for the generic DAO base class. The
 * static createTable and dropTable build DDL and run it on a caller-supplied Statement, printing
 * and swallowing any SQLException. Reading walks the five columns in the same order as the
 * Properties ordinals, either into a new Log or into an existing one. bindValues fills the same
 * five positions starting at 1. The key is the integer ID, which the database assigns on insert
 * and updateKeyAfterInsert copies back into the entity.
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

public class LogDao extends AbstractDao<Log, Long> {
	
	public static final String TABLENAME = "logInfo";
	
	/**
	 * The ordinal of each Property is the zero-based column position that the readers add to
	 * offset; plus one, it is the parameter index bindValues uses.
	 */
	public static class Properties{
		public final static Property Id= new Property(0, Integer.class, "id", true, "ID");
		public final static Property tId = new Property(1, String.class, "tID",false, "TID");
		public final static Property date = new Property(2, String.class, "date",false, "Date");
		public final static Property content = new Property(3, String.class, "content", false, "Content");
        public final static Property level = new Property(4, Integer.class, "level", false, "Level");
    }
	
	public LogDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }
	public LogDao(DaoConfig config) {
        super(config);
    }
	
	/** Creates the underlying database table. */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TID must name a row in apkInfo. The trailing reserve column has no Property and is never
        // read or bound here.
        String sqlstring="CREATE TABLE "+constraint+"["+TABLENAME+"] ( "+
                "[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
                "[TID] TEXT NOT NULL REFERENCES [apkInfo] (TID), "+
                "[Date] TEXT,"+
                "[Content] TEXT,"+
                "[Level] INTEGER,"+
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
	protected Log readEntity(ResultSet cursor, int offset) {
		try {
			// getInt yields 0 for a SQL NULL, so a row with no Level comes back with level 0
			// rather than null.
			Log info = new Log(		
					cursor.getInt(offset + 0), // Id
					cursor.getString(offset + 1), // tid
                    cursor.getString(offset + 2), // date
                    cursor.getString(offset + 3), // content
                    cursor.getInt(offset + 4) // level
			);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	@Override
	protected Long readKey(ResultSet cursor, int offset) {
		try {
			return cursor.getLong(offset + 0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void readEntity(ResultSet cursor, Log entity, int offset) {	
		try {
			entity.setId(cursor.getInt(offset + 0));
			entity.setTID(cursor.getString(offset + 1));
	        entity.setDate(cursor.getString(offset + 2));
	        entity.setContent(cursor.getString(offset + 3));
	        entity.setLevel(cursor.getInt(offset + 4));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	protected void bindValues(SqlStatement stmt, Log entity) {
		 // Clearing first keeps a value bound for a previous entity from staying on a parameter
		 // whose field is null on this one.
		 stmt.clearBindings();
		 Integer id = entity.getId();
		 if(id!=null){
			 stmt.bindLong(1, id);
		 }
		 String tid = entity.getTID();
		 if(tid!=null){
			 stmt.bindString(2, tid);
		 }
		 String date = entity.getDate();
		 if(date!=null){
			 stmt.bindString(3, date);
		 }
		 String content = entity.getContent();
		 if(content!=null){
			 stmt.bindString(4, content);
		 }
		 Integer level = entity.getLevel();
		 if(level!=null){
			 stmt.bindLong(5, level);
		 }
	}

	@Override
	protected Long getKey(Log entity) {
		if (entity != null) {
			return (long)entity.getId();
        } else {
            return null;
        }
	}

	@Override
	protected boolean isEntityUpdateable() {
        return true;
    }

	@Override
	protected Long updateKeyAfterInsert(Log entity, long rowId) {
		// Example: an insert that gets row id 7 leaves the entity with id 7.
		entity.setId((int)rowId);
        return null;
    }
}
