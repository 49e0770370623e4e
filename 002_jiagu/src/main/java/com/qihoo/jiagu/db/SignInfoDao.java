/*
 * Maps SignInfo entities to the SignInfo table, keyed by a text id. Password1, Alias and Password2
 * are encrypted with AES on write and decrypted on read. Every read or bind first calls
 * AESUtils.setKey with UserInfo.getPassword(), so the key held by AESUtils is shared state, and
 * stored values decrypt only under the same user password they were written with. createTable and
 * dropTable run DDL on a caller's Statement and print any SQLException. Columns follow Properties
 * ordinals, and bindValues binds them to parameters 1 to 8.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;
import com.qihoo.jiagu.util.AESUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SignInfoDao extends AbstractDao<SignInfo, String> {

	public static final String TABLENAME = "SignInfo";

	/**
	 * Two property names differ from their columns: KeystoreMD5 is stored as KeyMD5 and userName
	 * as Lname.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id",
				true, "id");
		public final static Property KeystoreMD5 = new Property(1,
				String.class, "KeystoreMD5", false, "KeyMD5");
		public final static Property Lname = new Property(2, String.class,
				"userName", false, "Lname");
		public final static Property KeyPath = new Property(3, String.class,
				"KeyPath", false, "KeyPath");
		public final static Property Password1 = new Property(4, String.class,
				"Password1", false, "Password1");
		public final static Property Alias = new Property(5, String.class,
				"Alias", false, "Alias");
		public final static Property Curkey = new Property(6, Integer.class,
				"Curkey", false, "Curkey");
		public final static Property Password2 = new Property(7, String.class,
				"Password2", false, "Password2");
	}

	public SignInfoDao(DaoConfig config) {
		super(config);
	}

	public SignInfoDao(DaoConfig config, FirmDaoSession firmDaoSession) {
		super(config, firmDaoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Statement db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Lname must name a user in loginInfo. reserve is not mapped and is left untouched by this
		// class.
		String sqlstring = "CREATE TABLE " + constraint + "[" + TABLENAME
				+ "] ( " + "[id] TEXT NOT NULL PRIMARY KEY,"
				+ "[KeyMD5] TEXT," + "[Lname] TEXT REFERENCES [loginInfo] (userName),"
				+ "[KeyPath] TEXT," + "[Password1] TEXT," + "[Alias] TEXT,"
				+ "[Curkey] INTEGER," + "[Password2] TEXT,"
				+ "[reserve] TEXT" + ")";
		try {
			db.executeUpdate(sqlstring);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(Statement db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
				+ TABLENAME + "'";
		try {
			db.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SignInfo readEntity(ResultSet cursor, int offset) {
		// The key is set before the try so it is in place for all three decryptions. The md5
		// arrives as the second constructor argument, matching SignInfo's constructor order.
		AESUtils.setKey(UserInfo.getPassword());
		try {
			SignInfo info = new SignInfo(cursor.getString(offset + 0),
					cursor.getString(offset + 1), cursor.getString(offset + 2),
					cursor.getString(offset + 3),
					AESUtils.AESDecrypt(cursor.getString(offset + 4)),
					AESUtils.AESDecrypt(cursor.getString(offset + 5)),
					cursor.getInt(offset + 6),
					AESUtils.AESDecrypt(cursor.getString(offset + 7)));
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
	protected void readEntity(ResultSet cursor, SignInfo entity, int offset) {
		try {
			// Unlike the other readers, a failure here is rethrown as a RuntimeException instead
			// of being printed, so a decryption error reaches the caller.
			AESUtils.setKey(UserInfo.getPassword());
			String id = cursor.getString(offset + 0);
			String md5 = cursor.getString(offset + 1);
			String name = cursor.getString(offset + 2);
			String keyPath = cursor.getString(offset + 3);
			String password1 = AESUtils.AESDecrypt(cursor.getString(offset + 4));
			String alias = AESUtils.AESDecrypt(cursor.getString(offset + 5));
			// A NULL Curkey reads as 0 because getInt returns 0 for SQL NULL.
			int curkey = cursor.getInt(offset + 6);
			String password2 = AESUtils.AESDecrypt(cursor.getString(offset + 7));
			entity.setId(id);
			entity.setKeystoreMD5(md5);
			entity.setUserName(name);
			entity.setKeyPath(keyPath);
			entity.setPassword1(password1);
			entity.setAlias(alias);
			entity.setCurkey(curkey);
			entity.setPassword2(password2);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void bindValues(SqlStatement stmt, SignInfo entity) {
		stmt.clearBindings();
		// The key is set before any encryption below. Each encrypted value is null-checked after
		// AESEncrypt, so only a non-null ciphertext is bound.
		AESUtils.setKey(UserInfo.getPassword());
		String id = entity.getId();
		if (id != null) {
			stmt.bindString(1, id);
		}
		String md5 = entity.getKeystoreMD5();
		if (md5 != null) {
			stmt.bindString(2, md5);
		}
		String name = entity.getUserName();
		if (name != null) {
			stmt.bindString(3, name);
		}
		String keyPath = entity.getKeyPath();
		if (keyPath != null) {
			stmt.bindString(4, keyPath);
		}
		// Example: an entity whose Password1 is set gets its ciphertext in parameter 5, while
		// keyPath at parameter 4 is bound as plain text.
		String password1 = AESUtils.AESEncrypt(entity.getPassword1());
		if (password1 != null) {
			stmt.bindString(5, password1);
		}
		String alias = AESUtils.AESEncrypt(entity.getAlias());
		if (alias != null) {
			stmt.bindString(6, alias);
		}
		Integer curkey = entity.getCurkey();
		if (curkey != null) {
			stmt.bindLong(7, curkey);
		}
		String password2 = AESUtils.AESEncrypt(entity.getPassword2());
		if (password2 != null) {
			stmt.bindString(8, password2);
		}
	}

	@Override
	protected String getKey(SignInfo entity) {
		if (entity != null) {
			// The id string is returned as is; no conversion is needed since it is also the
			// primary key column.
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
	protected String updateKeyAfterInsert(SignInfo entity, long rowId) {
		// 由于id为主键，所以rowid无用,直接返回null
		return null;
	}
}
