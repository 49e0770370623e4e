/*
 * Maps Config entities, which hold integer flags and a last user name, to the config table keyed
 * by an integer id. createTable and dropTable run fixed SQL, and the base class uses readEntity,
 * readKey, bindValues and getKey to move rows. Unlike the channel DAOs, the key type is Integer.
 * The key comes from the entity, not from the insert.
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

/**
 * DAO for table "config".
 */
public class ConfigDao extends AbstractDao<Config, Integer> {

    public static final String TABLENAME = "config";

    /**
     * Properties of entity Config.
     */
    public static class Properties {
        /**
         * Ordinals are the read offsets, and each bind parameter is the ordinal plus one. id,
         * password and autologin are Integer properties.
         */
        public final static Property id = new Property(0, Integer.class, "id", false, "id");
        public final static Property password = new Property(1, Integer.class, "password", false, "SavePassword");
        public final static Property autologin = new Property(2, Integer.class, "autologin", false, "AutoLogin");
        public final static Property userName = new Property(3, String.class, "userName", false, "LastUser");
    }

    public ConfigDao(DaoConfig config) {
        super(config);
    }

    public ConfigDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * if param ifNotExists had the value true, the sql will have "IF NOT EXISTS " constraint
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Statement db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LastUser refers to userName in loginInfo. The statement runs through executeUpdate, and
        // any SQLException is only printed.
        String sqlstring = "CREATE TABLE " + constraint + "[" + TABLENAME + "] ( " +//
                "[id] INTEGER PRIMARY KEY , " + // 1: id
                "[SavePassword] INTEGER, " + // 2: password
                "[autologin] INTEGER, " + // 3: autologin
                "[LastUser] TEXT  REFERENCES [loginInfo] (userName))"; // 4: username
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        try {
            db.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected Config readEntity(ResultSet cursor, int offset) {
        // Stays null, and null is returned, if any read throws. JDBC columns are 1-based, so
        // offset must be at least 1 for offset + 0 to name the id column.
        Config con = null;
        try {
            // getInt gives 0 for an SQL NULL, so an unset flag or id reads back as 0.
            con = new Config( //
                    cursor.getInt(offset + 0), // id
                    cursor.getInt(offset + 1), // password
                    cursor.getInt(offset + 2), // autologin
                    cursor.getString(offset + 3) // user
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

    @Override
    protected Integer readKey(ResultSet cursor, int offset) {
        // key is null only when getInt throws. A NULL id column reads as 0.
        Integer key = null;
        try {
            key = cursor.getInt(offset + 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    protected void readEntity(ResultSet cursor, Config entity, int offset) {
        // Copies only the columns at offset + 1 to offset + 3, so the entity's id is left as it
        // was. A failure part way is printed and leaves earlier fields changed.
        try {
            entity.setSavePassword(cursor.getInt(offset + 1));
            entity.setAutoLogin(cursor.getInt(offset + 2));
            entity.setUserName(cursor.getString(offset + 3));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores rowId and returns null, since the key is the Integer id already set on the entity.
     */
    @Override
    protected Integer updateKeyAfterInsert(Config entity, long rowId) {
        // Unsupported
        return null;
    }

    @Override
    protected void bindValues(SqlStatement stmt, Config entity) {
        // Null fields are skipped after clearing, so their parameters stay unbound. Parameters 1
        // to 4 follow the column order id, SavePassword, autologin, LastUser.
        stmt.clearBindings();

        Integer id = entity.getId();
        if (null != id) {
            stmt.bindLong(1, id);
        }

        Integer savePassword = entity.getSavePassword();
        if (null != savePassword) {
            stmt.bindLong(2, savePassword);
        }

        Integer autoLogin = entity.getAutoLogin();
        if (null != autoLogin) {
            stmt.bindLong(3, autoLogin);
        }

        String name = entity.getUserName();
        if (null != name) {
            stmt.bindString(4, name);
        }
    }

    @Override
    protected Integer getKey(Config entity) {
        // A null entity gives a null key.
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
