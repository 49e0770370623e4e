package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.AbstractDaoSession;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DAO for table uploadInfo: the current status of each task, keyed by the task id (TID).
 */
public class UploadInfoDao extends AbstractDao<UploadInfo, String> {

	public static final String TABLENAME = "uploadInfo";

	public static class Properties {
		public final static Property Id = new Property(0, String.class, "id", true, "TID");
		public final static Property date = new Property(1, String.class, "date", false, "Date");
		public final static Property status = new Property(2, Integer.class, "status", false, "Status");
		public final static Property url = new Property(3, String.class, "url", false, "Url");
		public final static Property curSize = new Property(4, Integer.class, "curSize", false, "CurSize");
		public final static Property key = new Property(5, String.class, "key", false, "Key");
	}

	public UploadInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	public UploadInfoDao(DaoConfig config) {
		super(config);
	}

	/** Creates the underlying database table. */
	public static void createTable(Statement db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		String sqlstring = "CREATE TABLE " + constraint + "[" + TABLENAME + "] ( " +
				"[TID] TEXT NOT NULL PRIMARY KEY REFERENCES [apkInfo] (TID), " +
				"[Date] TEXT," +
				"[Status] INTEGER," +
				"[Url] TEXT," +
				"[CurSize] INTEGER," +
				"[Key] TEXT" +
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
	protected UploadInfo readEntity(ResultSet cursor, int offset) {
		try {
			return new UploadInfo(
					cursor.getString(offset + 0), // id
					cursor.getString(offset + 1), // date
					cursor.getInt(offset + 2), // status
					cursor.getString(offset + 3), // url
					cursor.getInt(offset + 4), // curSize
					cursor.getString(offset + 5) // key
			);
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
	protected void readEntity(ResultSet cursor, UploadInfo entity, int offset) {
		try {
			entity.setId(cursor.getString(offset + 0));
			entity.setDate(cursor.getString(offset + 1));
			entity.setStatus(cursor.getInt(offset + 2));
			entity.setUrl(cursor.getString(offset + 3));
			entity.setCurSize(cursor.getInt(offset + 4));
			entity.setKey(cursor.getString(offset + 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindValues(SqlStatement stmt, UploadInfo entity) {
		stmt.clearBindings();
		String id = entity.getId();
		if (id != null) {
			stmt.bindString(1, id);
		}
		String date = entity.getDate();
		if (date != null) {
			stmt.bindString(2, date);
		}
		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(3, status);
		}
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(4, url);
		}
		Integer curSize = entity.getCurSize();
		if (curSize != null) {
			stmt.bindLong(5, curSize);
		}
		String key = entity.getKey();
		if (key != null) {
			stmt.bindString(6, key);
		}
	}

	@Override
	protected String getKey(UploadInfo entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected String updateKeyAfterInsert(UploadInfo entity, long rowId) {
		return null;
	}
}
