/*
 * Maps Login entities to and from the loginInfo table, whose text primary key is the user name.
 * createTable and dropTable issue DDL on a given Statement and only print a failed SQLException.
 * Both readEntity forms take seven columns in Properties ordinal order from offset: one builds a
 * new Login and the other overwrites an existing instance. bindValues writes the same fields to
 * parameters 1 to 7. Because the key comes from the entity itself, insert row ids are not fed
 * back.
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

public class LoginDao extends AbstractDao<Login, String>{

	public static final String TABLENAME = "loginInfo";
	
	/**
	 * Column names here match the entity field names one for one. Each ordinal is both the read
	 * position relative to offset and one less than the bind index.
	 */
	public static class Properties{
		public final static Property userName= new Property(0, String.class, "userName", true, "userName");
		public final static Property password = new Property(1, String.class, "password",false, "password");
		public final static Property token = new Property(2, String.class, "token",false, "token");
		public final static Property auth = new Property(3, String.class, "auth", false, "auth");
		public final static Property signFlag = new Property(4, Integer.class, "signFlag", false, "signFlag");
		public final static Property pkgFlag = new Property(5, Integer.class, "pkgFlag", false, "pkgFlag");
		public final static Property outputPath = new Property(6, String.class, "outputPath", false, "outputPath");
    }
	
	public LoginDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }
	
	public LoginDao(DaoConfig config) {
        super(config);
    }
	
	/** Creates the underlying database table. */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The user name is the primary key, so a second row with the same name is rejected by the
        // table constraint rather than added.
        String sqlstring="CREATE TABLE "+constraint+"["+TABLENAME+"] ( "+
                "[userName] TEXT NOT NULL PRIMARY KEY, "+
                "[password] TEXT,"+
                "[token] TEXT,"+
                "[auth] TEXT,"+
                "[signFlag] INTEGER,"+
                "[pkgFlag] INTEGER,"+
                "[outputPath] TEXT"+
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
	protected Login readEntity(ResultSet cursor, int offset) {
		try {
			// A NULL signFlag or pkgFlag reads back as 0 because getInt returns 0 for SQL NULL.
			// Any exception makes this return null instead of a partial Login.
			Login info = new Login(
					cursor.getString(offset + 0), // name
					cursor.getString(offset + 1), // password
                    cursor.getString(offset + 2), // token
                    cursor.getString(offset + 3), // auth
                    cursor.getInt(offset + 4), // signFlag
                    cursor.getInt(offset + 5), // pkgFlag
                    cursor.getString(offset+6) // outputPath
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
	protected void readEntity(ResultSet cursor, Login entity, int offset) {		
 
		// Fields are set in column order. If a getter throws partway, earlier fields are already
		// overwritten and later ones keep their old values, since the exception is only printed.
		try {
	        entity.setUserName(cursor.getString(offset + 0));
	        entity.setPassword(cursor.getString(offset + 1));
	        entity.setToken(cursor.getString(offset + 2));
	        entity.setAuth(cursor.getString(offset + 3));
	        entity.setSignFlag(cursor.getInt(offset + 4));
	        entity.setPkgFlag(cursor.getInt(offset + 5));
	        entity.setOutputPath(cursor.getString(offset + 6));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindValues(SqlStatement stmt, Login entity) {		
		 // Clearing first means a null field leaves its parameter cleared rather than holding the
		 // previous entity's value.
		 stmt.clearBindings();
		 String name = entity.getUserName();
		 if(name!=null){
			 stmt.bindString(1, name);
		 }
		 
		 String password = entity.getPassword();
		 if(password!=null){			 
			 stmt.bindString(2, password);
		 }
		 
		 String token = entity.getToken();
		 if(token!=null){
			 stmt.bindString(3,token);
		 }
		 
		 String auth = entity.getAuth();
		 if(auth!=null){			 
			 stmt.bindString(4,auth);
		 }
		 
		 Integer signFlag = entity.getSignFlag();
		 if(signFlag!=null){
			 stmt.bindLong(5,signFlag);
		 }
		 
		 Integer pkgFlag = entity.getPkgFlag();
		 if(pkgFlag!=null){
			 stmt.bindLong(6,pkgFlag);
		 }
		 
		 String outputPath = entity.getOutputPath();
		 if(outputPath!=null){
			 stmt.bindString(7,outputPath);
		 }			
		
	}

	@Override
	protected String getKey(Login entity) {
		if (entity != null) {
			// The user name serves directly as the key, matching the String key type and the
			// primary key column.
			return entity.getUserName();
        } else {
            return null;
        }
	}

	@Override
	protected boolean isEntityUpdateable() {
        return true;
    }

	@Override
	protected String updateKeyAfterInsert(Login entity, long rowId) {
		//由于userName为主键，所以rowid无用,直接返回null
        return null;
    }
	
}
