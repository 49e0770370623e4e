/*
 * Maps ChannelInfo entities to the channelInfo table, which holds a channel key, name and value
 * per text ChannelID and links each row to a user through the Lname column. createTable and
 * dropTable run fixed SQL and swallow SQL errors. The base class calls readEntity, readKey,
 * bindValues and getKey to move one row between a result set and an entity. Values are stored as
 * given, with no encryption.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.dao.AbstractDao;
import com.qihoo.jiagu.dao.DaoConfig;
import com.qihoo.jiagu.dao.Property;
import com.qihoo.jiagu.dao.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ChannelInfoDao extends AbstractDao<ChannelInfo, String> {

    public static final String TABLENAME = "channelInfo";

    /**
     * Properties of entity ChannelInfo.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the read offsets, and the bind parameter is the ordinal plus one.
         * Lname is the column behind the userName field.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ChannelID");
        public final static Property channelKey = new Property(1, String.class, "channelKey", false, "ChannelKey");
        public final static Property channelName = new Property(2, String.class, "channelName", false, "ChannelName");
        public final static Property channelValue = new Property(3, String.class, "channelValue", false, "channelValue");
        public final static Property Lname = new Property(4, String.class, "userName", false, "Lname");
        public final static Property curkey = new Property(5, Integer.class, "curkey", false, "curkey");
    }

    public ChannelInfoDao(DaoConfig config) {
        super(config);
    }

    public ChannelInfoDao(DaoConfig config, FirmDaoSession firmDaoSession) {
        super(config, firmDaoSession);
    }

    /**
     * if param ifNotExists had the value true, the sql will have "IF NOT EXISTS " constraint
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Lname refers to userName in loginInfo. The reserve column is created, but no method here
        // binds or reads it.
        String sqlstring = "CREATE TABLE " + constraint + "[" + TABLENAME + "] ( " +//
                "[ChannelID] TEXT NOT NULL PRIMARY KEY, " + // 1: id
                "[ChannelKey] TEXT, " + // 2: channelKey
                "[ChannelName] TEXT, " + // 3: channelName
                "[ChannelValue] TEXT, " + // 4: channelValue
                "[Lname] TEXT REFERENCES [loginInfo] (userName), " + // 5: userName
                "[curkey] INTEGER," + //6: curkey
                "[reserve] TEXT)"; //7: reserve
        // SQL errors are printed to standard error and not thrown, so a failed create shows only
        // there.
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
        // The table name is single-quoted here, unlike the brackets in createTable. Errors are
        // printed to standard error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        try {
            db.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ChannelInfo readEntity(ResultSet cursor, int offset) {
        // Stays null, and null is returned, if any read throws, whereas the readEntity that fills
        // an existing entity rethrows. Offsets are JDBC 1-based column indexes, so offset must be
        // at least 1.
        ChannelInfo channelInfo = null;
        try {
            // curkey comes from getInt, so an SQL NULL reads as 0, not null.
            channelInfo = new ChannelInfo( //
                    cursor.getString(offset + 0), // id
                    cursor.getString(offset + 1), // channelKey
                    cursor.getString(offset + 2), // channelName
                    cursor.getString(offset + 3), // channelValue
                    cursor.getString(offset + 4), // userName
                    cursor.getInt(offset + 5)// curkey
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelInfo;
    }

    @Override
    protected String readKey(ResultSet cursor, int offset) {
        try {
            // The key is the ChannelID text. Null is returned after an SQLException is printed.
            return cursor.getString(offset + 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void readEntity(ResultSet cursor, ChannelInfo entity, int offset) {
        // Any exception is rethrown to the caller. Fields set before it keep their new values, and
        // the rest keep their old ones.
        try {
            entity.setId(cursor.getString(offset + 0));
            entity.setChannelKey(cursor.getString(offset + 1));
            entity.setChannelName(cursor.getString(offset + 2));
            entity.setChannelValue(cursor.getString(offset + 3));
            entity.setUserName(cursor.getString(offset + 4));
            entity.setCurkey(cursor.getInt(offset + 5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Ignores rowId and returns null, since the key is the text ChannelID already set on the
     * entity.
     */
    @Override
    protected String updateKeyAfterInsert(ChannelInfo entity, long rowId) {
        // Unsupported
        return null;
    }

    @Override
    protected void bindValues(SqlStatement stmt, ChannelInfo entity) {
        // After clearing, each null field is skipped and its parameter left unbound. Parameters 1
        // to 6 follow the column order. reserve, the seventh column, is never bound.
        stmt.clearBindings();

        String id = entity.getId();
        if (null != id) {
            stmt.bindString(1, id);
        }

        String channelkey = entity.getChannelKey();
        if (null != channelkey) {
            stmt.bindString(2, channelkey);
        }

        String channelname = entity.getChannelName();
        if (null != channelname) {
            stmt.bindString(3, channelname);
        }

        String channelValue = entity.getChannelValue();
        if (null != channelValue) {
            stmt.bindString(4, channelValue);
        }

        String name = entity.getUserName();
        if (null != name) {
            stmt.bindString(5, name);
        }

        Integer curKey = entity.getCurkey();
        if (null != curKey) {
            // curkey is widened from Integer to long for binding.
            stmt.bindLong(6, curKey);
        }

    }

    @Override
    protected String getKey(ChannelInfo entity) {
        // A null entity yields a null key.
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
