/*
 * Maps ApkInfo entities to rows of the apkInfo SQLite table, whose primary key is the text column
 * TID. createTable and dropTable issue DDL through a raw Statement; readEntity and readKey turn a
 * ResultSet row into an entity or key, and bindValues fills a prepared statement for writing. The
 * CREATE TABLE column order, the read offsets, the bind indexes and the Properties ordinals follow
 * the same 13-column sequence from TID to subApkCount, so a column added in the middle must shift
 * all four together.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ApkInfoDao extends AbstractDao<ApkInfo, String> {

	public static final String TABLENAME = "apkInfo";

	public ApkInfoDao(DaoConfig config) {
		super(config);
	}

	public ApkInfoDao(DaoConfig config, FirmDaoSession firmDaoSession) {
		super(config, firmDaoSession);
	}

	/**
	 * With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS [apkInfo]; SQL errors
	 * are printed and not rethrown.
	 */
	public static void createTable(Statement db, boolean ifNotExists) {

		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Lname refers to userName in loginInfo; the three reserve columns at the end are neither
		// read nor bound by this class.
		String sqlstring = "CREATE TABLE " + constraint + "["
				+ TABLENAME + "] ( " + "[TID] TEXT NOT NULL PRIMARY KEY, "
				+ "[Lname] TEXT REFERENCES [loginInfo] (userName),"
				+ "[FileName] TEXT," + "[FilePath] TEXT,"
				+ "[FileMD5] TEXT," + "[Version] TEXT,"
				+ "[FileSize] TEXT," + "[Package] TEXT,"
				+ "[Date] TEXT," + "[signMD5] TEXT,"
				+ "[taskSteps] INTEGER," + "[apkinfo] TEXT,"
                + "[subApkCount] INTEGER,"
				+ "[reserve1] TEXT," + "[reserve2] TEXT,"
				+ "[reserve3] TEXT)";
		try {
			db.executeUpdate(sqlstring);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void dropTable(Statement db, boolean ifExists) {

		// Quotes the name with single quotes rather than brackets; with ifExists true a missing
		// table is not an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
				+ TABLENAME + "'";
		try {
			db.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads columns offset through offset + 12 into a new ApkInfo; getInt yields 0 for a SQL NULL,
	 * so a row with no taskSteps comes back with 0, and any exception returns null instead of
	 * propagating.
	 */
	@Override
	protected ApkInfo readEntity(ResultSet cursor, int offset) {

		ApkInfo entity = null;
		try
		{
			entity = new ApkInfo(
					cursor.getString(offset + 0), // id
					cursor.getString(offset + 1), // userName
					cursor.getString(offset + 2), // fileName
					cursor.getString(offset + 3), // filePath
					cursor.getString(offset + 4), // fileMD5
					cursor.getString(offset + 5), // version
					cursor.getString(offset + 6), // fileSize
					cursor.getString(offset + 7), // filePackage
					cursor.getString(offset + 8), // fileDate
					cursor.getString(offset + 9), // signMD5
					cursor.getInt(offset + 10), // taskSteps
					cursor.getString(offset + 11), // apkInfoKey
                    cursor.getInt(offset + 12)    // subApkCount
			);
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}

		return entity;
	}

	/**
	 * The key is the TID column at the offset; an SQL error returns null.
	 */
	@Override
	protected String readKey(ResultSet cursor, int offset) {

		String getKey = null;
		try {
			getKey = cursor.getString(offset + 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return getKey;
	}

	/** @inheritdoc */
	@Override
	protected void readEntity(ResultSet cursor, ApkInfo entity, int offset) {
		// Fills an existing entity in the same column order as the other readEntity, but wraps any
		// failure in a RuntimeException instead of returning null.
		try {
			entity.setId(cursor.getString(offset + 0)); // id
			entity.setUserName(cursor.getString(offset + 1)); // userName
			entity.setFileName(cursor.getString(offset + 2)); // fileName
			entity.setFilePath(cursor.getString(offset + 3)); // filePath
			entity.setFileMD5(cursor.getString(offset + 4)); // fileMD5
			entity.setVersion(cursor.getString(offset + 5)); // version
			entity.setFileSize(cursor.getString(offset + 6)); // fileSize
			entity.setFilePackage(cursor.getString(offset + 7)); // filePackage
			entity.setFileDate(cursor.getString(offset + 8)); // fileDate
			entity.setSignMD5(cursor.getString(offset + 9)); // signMD5
			entity.setTaskSteps(cursor.getInt(offset + 10)); // taskSteps
			entity.setApkInfoKey(cursor.getString(offset + 11)); // apkInfoKey
            entity.setSubApkCount(cursor.getInt(offset + 12));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void bindValues(SqlStatement stmt, ApkInfo entity) {

		// Null fields are skipped rather than bound, so clearing first stops a reused statement
		// from carrying the previous entity's value into those slots.
		stmt.clearBindings();

		String id=entity.getId();
		if (null != id) {
			// Bind indexes are one-based, so read offset n goes to index n + 1: TID is 1 and
			// subApkCount is 13.
			stmt.bindString(1, id);
		}

		String userName=entity.getUserName();
		if (null != userName) {
			stmt.bindString(2, userName);
		}

		String fileName=entity.getFileName();
		if (null != fileName) {
			stmt.bindString(3, fileName);
		}

		String filePath=entity.getFilePath();
		if (null != filePath) {
			stmt.bindString(4, filePath);
		}

		String fileMD5=entity.getFileMD5();
		if (null != fileMD5) {
			stmt.bindString(5, fileMD5);
		}

		String version=entity.getVersion();
		if (null != version) {
			stmt.bindString(6, version);
		}

		String fileSize=entity.getFileSize();
		if (null != fileSize) {
			stmt.bindString(7, fileSize);
		}

		String filePackage=entity.getFilePackage();
		if (null != filePackage) {
			stmt.bindString(8, filePackage);
		}

		String fileDate=entity.getFileDate();
		if (null != fileDate) {
			stmt.bindString(9, fileDate);
		}

		String signMD5=entity.getSignMD5();
		if (null != signMD5) {
			stmt.bindString(10, signMD5);
		}

		Integer taskSteps=entity.getTaskSteps();
		if (null != taskSteps) {
			stmt.bindLong(11, taskSteps);
		}

		String apkInfoKey=entity.getApkInfoKey();
		if (null != apkInfoKey) {
			stmt.bindString(12, apkInfoKey);
		}

        Integer subApkCount = entity.getSubApkCount();
        if (null != subApkCount) {
            stmt.bindLong(13, subApkCount);
        }

	}

	/**
	 * The key is the entity's own id; a null entity gives a null key.
	 */
	@Override
	protected String getKey(ApkInfo entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Ignores rowId and returns null; the key is the text TID the entity carries, not the SQLite
	 * row id.
	 */
	@Override
	protected String updateKeyAfterInsert(ApkInfo entity, long rowId) {
		return null;
	}

	/**
	 * Ordinals 0 to 12 match the read offsets and the CREATE TABLE order, and only Id passes true,
	 * matching TID as the primary key.
	 */
	public static class Properties {

		public final static Property Id = new Property(0, String.class, "id",
				true, "TID");

		public final static Property Lname = new Property(1, String.class,
				"userName", false, "Lname");

		public final static Property FileName = new Property(2, String.class,
				"fileName", false, "FileName");

		public final static Property FilePath = new Property(3, String.class,
				"filePath", false, "FilePath");

		public final static Property MD5 = new Property(4, String.class,
				"fileMD5", false, "FileMD5");

		public final static Property Version = new Property(5, String.class,
				"version", false, "Version");

		public final static Property FileSize = new Property(6, String.class,
				"fileSize", false, "FileSize");

		public final static Property Package = new Property(7, String.class,
				"filePackage", false, "Package");

		public final static Property Date = new Property(8, String.class,
				"fileDate", false, "Date");

		public final static Property signMD5 = new Property(9, String.class,
				"signMD5", false, "signMD5");

		public final static Property taskSteps = new Property(10,
				Integer.class, "taskSteps", false, "taskSteps");

		public final static Property apkInfoKey = new Property(11,
				String.class, "apkinfo", false, "apkinfo");

        public final static Property subApkCount = new Property(12,
                Integer.class, "subApkCount", false, "subApkCount");
	}
}
