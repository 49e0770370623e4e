/*
 * Maps ChannelApkUpload entities to the channelCache table, whose columns are named by number, "1"
 * to "14". createTable and dropTable build the schema from fixed SQL, and the base class moves
 * single rows through readEntity, readKey, bindValues and getKey. The name and key fields are
 * stored encrypted. bindValues encrypts them and both readEntity methods decrypt them, each first
 * setting the static AESUtils key from UserInfo.getPassword(). Primary keys are the text ids the
 * entities already hold, not values produced by the insert.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.AbstractDaoSession;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;
import com.qihoo.jiagu.util.AESUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ChannelApkUploadDao extends AbstractDao<ChannelApkUpload, String> {

    public static final String TABLENAME = "channelCache";

    public ChannelApkUploadDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public ChannelApkUploadDao(DaoConfig config) {
        super(config);
    }

    /**
     * Properties of entity ChannelApkUpload.
     */
    public static class Properties {
        /**
         * Each column name is the ordinal plus one as text. For example, ordinal 7 (status) is
         * column "8", read at offset + 7 and bound at parameter 8. Only Id is marked as the
         * primary key.
         */
        public static final Property Id = new Property(0, String.class, "id", true, "1");
        public static final Property date = new Property(1, String.class, "date", false, "2");
        public static final Property name = new Property(2, String.class, "name", false, "3");

        public static final Property apkId = new Property(3, String.class, "apkId", false, "4");
        public static final Property channelKey = new Property(4, String.class, "channelKey", false, "5");
        public static final Property channelName = new Property(5, String.class, "channelName", false, "6");
        public static final Property channelValue = new Property(6, String.class, "channelValue", false, "7");
        public static final Property status = new Property(7, Integer.class, "status", false, "8");
        public static final Property curSize = new Property(8, Integer.class, "curSize", false, "9");
        public static final Property url = new Property(9, String.class, "url", false, "10");
        public static final Property key = new Property(10, String.class, "key", false, "11");
        public static final Property fileMD5 = new Property(11, String.class, "fileMD5", false, "12");
        public static final Property signMD5 = new Property(12, String.class, "signMD5", false, "13");

    }

    /**
     * if param ifNotExists had the value true, the sql will have "IF NOT EXISTS " constraint
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Names are bracket-quoted because numeric names such as 1 are not plain identifiers.
        // Column [4] holds a text reference to TID in apkInfo.
        String sqlstring = "CREATE TABLE " + constraint + "[" + TABLENAME + "] ( " +//
                "[1] TEXT NOT NULL PRIMARY KEY," + // 1: id
                "[2] TEXT," + // 2: date
                "[3] TEXT," + // 3: name
                "[4] TEXT REFERENCES [apkInfo] (TID), " + // 4: apkInfo key's id[Foreign key]
                "[5] TEXT," + // 5: channelKey
                "[6] TEXT," + // 6: channelName
                "[7] TEXT," + // 7: channelValue
                "[8] INTEGER," + // 8: status
                "[9] INTEGER," + // 9: curSize
                "[10] TEXT," + // 10: url
                "[11] TEXT," + // 11: key
                "[12] TEXT," + // 12: fileMD5
                "[13] TEXT," + // 13: signMD5
                "[14] TEXT)"; // 14: unused

        // An SQLException, such as creating an existing table with ifNotExists false, is only
        // printed to standard error. The caller cannot tell whether the table now exists.
        try {
            db.executeUpdate(sqlstring);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param db
     * @param ifExists if param ifExists had the value true, the sql will have "IF EXISTS" constraint
     */
    public static void dropTable(Statement db, boolean ifExists) {
        // Here the table name is single-quoted, unlike the brackets in createTable. Errors are
        // printed and swallowed in the same way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        try {
            db.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ChannelApkUpload readEntity(ResultSet cursor, int offset) {
        // Stays null, and null is returned, when any column read or decryption throws. JDBC
        // columns are 1-based, so offset must be at least 1 for offset + 0 to reach the first
        // column.
        ChannelApkUpload channelApkUpload = null;
        try {
            // The key must be set before the decrypt calls below. It comes from the same
            // UserInfo.getPassword() that bindValues uses. Being a static call, it also sets the
            // key for any later AESUtils use.
            AESUtils.setKey(UserInfo.getPassword());
            // getInt returns 0 for an SQL NULL, so a row whose status or curSize was never bound
            // reads back as 0, not null.
            channelApkUpload = new ChannelApkUpload( //
                    cursor.getString(offset + 0), // id
                    cursor.getString(offset + 1), // date
                    AESUtils.AESDecrypt(cursor.getString(offset + 2)), // name
                    cursor.getString(offset + 3), // apkId key's id
                    cursor.getString(offset + 4), //channelKey
                    cursor.getString(offset + 5), //channelName
                    cursor.getString(offset + 6), //channelValue
                    cursor.getInt(offset + 7), //status
                    cursor.getInt(offset + 8), //curSize
                    cursor.getString(offset + 9), //url
                    AESUtils.AESDecrypt(cursor.getString(offset + 10)), // key
                    cursor.getString(offset + 11), //fileMD5
                    cursor.getString(offset + 12) //signMD5
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelApkUpload;
    }

    @Override
    protected String readKey(ResultSet cursor, int offset) {
        try {
            // The key is the id text in the first column read at offset. After a printed
            // SQLException, null is returned.
            return cursor.getString(offset + 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void readEntity(ResultSet cursor, ChannelApkUpload entity, int offset) {
        try {
            // Unlike the ChannelInfoDao version, errors here are printed, not rethrown. Fields set
            // before the failing column keep their new values, the rest keep their old ones, and
            // the caller gets no signal.
            AESUtils.setKey(UserInfo.getPassword());
            entity.setId(cursor.getString(offset + 0));
            entity.setDate(cursor.getString(offset + 1));
            entity.setName(AESUtils.AESDecrypt(cursor.getString(offset + 2)));

            entity.setApkId(cursor.getString(offset + 3));
            entity.setChannelKey(cursor.getString(offset + 4));
            entity.setChannelName(cursor.getString(offset + 5));
            entity.setChannelValue(cursor.getString(offset + 6));
            entity.setStatus(cursor.getInt(offset + 7));
            entity.setCurSize(cursor.getInt(offset + 8));
            entity.setUrl(cursor.getString(offset + 9));

            entity.setKey(AESUtils.AESDecrypt(cursor.getString(offset + 10)));
            entity.setFileMD5(cursor.getString(offset + 11));
            entity.setSignMD5(cursor.getString(offset + 12));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores rowId and returns null, because the key is the caller-set text id that getKey
     * returns.
     */
    @Override
    protected String updateKeyAfterInsert(ChannelApkUpload entity, long rowId) {
        // Unsupported
        return null;
    }

    @Override
    protected void bindValues(SqlStatement stmt, ChannelApkUpload entity) {
        // Bindings are cleared first, and each null field below is then skipped. Its parameter
        // stays unbound rather than keeping a value from an earlier entity.
        stmt.clearBindings();
        // Sets the key before encrypting name and key, from the same source the readEntity methods
        // use, so the stored text can be decrypted there.
        AESUtils.setKey(UserInfo.getPassword());

        String id = entity.getId();
        if (null != id) {
            stmt.bindString(1, id);
        }

        String date = entity.getDate();
        if (null != date) {
            stmt.bindString(2, date);
        }

        // The null check runs on the encrypted result. Whether a null name gets bound therefore
        // depends on what AESEncrypt returns for null.
        String name = AESUtils.AESEncrypt(entity.getName());
        if (null != name) {
            stmt.bindString(3, name);
        }

        String apkid = entity.getApkId();
        if (null != apkid) {
            stmt.bindString(4, apkid);
        }
        String channelkey = entity.getChannelKey();
        if (null != channelkey) {
            stmt.bindString(5, channelkey);
        }
        String channelname = entity.getChannelName();
        if (null != channelname) {
            stmt.bindString(6, channelname);
        }

        String channelvalue = entity.getChannelValue();
        if (null != channelvalue) {
            stmt.bindString(7, channelvalue);
        }
        // Integer fields are widened to long by bindLong. Parameter numbers 1 to 13 match columns
        // [1] to [13], and column [14] is never bound.
        Integer status = entity.getStatus();
        if (null != status) {
            stmt.bindLong(8, status);
        }
        Integer cursize = entity.getCurSize();
        if (null != cursize) {
            stmt.bindLong(9, cursize);
        }
        String url = entity.getUrl();
        if (null != url) {
            stmt.bindString(10, url);
        }
        String getKey = AESUtils.AESEncrypt(entity.getKey());
        if (null != getKey) {
            stmt.bindString(11, getKey);
        }
        String filemd5 = entity.getFileMD5();
        if (null != filemd5) {
            stmt.bindString(12, filemd5);
        }
        String signmd5 = entity.getSignMD5();
        if (null != signmd5) {
            stmt.bindString(13, signmd5);
        }
    }

    @Override
    protected String getKey(ChannelApkUpload entity) {
        // A null entity gives a null key instead of an exception.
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



}
