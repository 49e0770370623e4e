/*
 * Hands out EntityManagers from an EntityManagerFactory copied from DatabaseBootstrap, so refresh
 * or reconnect must run before createManager or beginManager; until then the factory field is
 * null. refresh initializes the pool only if needed, reconnect closes an existing factory and pool
 * and rebuilds them, and shutdown closes both. Managers follow a begin, work, close pattern:
 * beginManager opens one with an active transaction, and commitAndClose or closeWithoutCommit ends
 * it, both going through closeManager.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.ui.info2.FillFlowLayout;
import com.qihoo.jiagu.util.Log;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;

import lombok.Getter;

/**
 * Holds the shared EntityManagerFactory and manages entity manager lifecycles.
 */
public class JpaSessionManager {
    @Getter
    private EntityManagerFactory entityManagerFactory;

    JpaSessionManager() {
    }

    /**
     * The committed flag means no commit is wanted. When it is false, an active transaction is
     * committed before closing; when it is true, the manager closes without committing. Null or
     * already closed managers are ignored, and errors are logged rather than thrown.
     */
    private void closeManager(EntityManager entityManager, boolean committed) {
        if (entityManager == null || !entityManager.isOpen())
            return;
        try {
            if (!committed) {
                EntityTransaction transaction = entityManager.getTransaction();
                if (transaction.isActive()) {
                    transaction.commit();
                }
            }
            entityManager.close();
        } catch (Exception e) {
            Log.errorFormatted(CrashReport.xorDecode(""), e.toString());
        }
    }

    public static JpaSessionManager getInstance() {
        return JpaSessionManagerHolder.INSTANCE.get();
    }

    /**
     * Returns whether a pool exists afterwards. Because initDataSource leaves a live pool alone,
     * repeated calls keep the same factory.
     */
    public boolean refresh() {
        Log.info(FillFlowLayout.unscramble(""));
        try {
            DatabaseBootstrap.getInstance().initDataSource();
            this.entityManagerFactory = DatabaseBootstrap.getInstance().getEntityManagerFactory();
            return DatabaseBootstrap.getInstance().getDataSource() != null;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return false;
        }
    }

    public EntityManager beginManager() {
        EntityManager result = createManager();
        // The caller must end the returned manager with commitAndClose or closeWithoutCommit.
        result.getTransaction().begin();
        return result;
    }

    public boolean reconnect() {
        Log.info(FillFlowLayout.unscramble(""));
        try {
            DatabaseBootstrap bootstrap = DatabaseBootstrap.getInstance();
            HikariDataSource dataSource = bootstrap.getDataSource();
            HikariConfig config = bootstrap.getConfig();
            // The old factory and pool are closed first because initDataSource only builds a new
            // pool when the current one is null or closed.
            if (dataSource != null) {
                entityManagerFactory.close();
                dataSource.close();
                // A fresh config from initConfig replaces the old one, so build-time values such
                // as the login-dependent pool size are recomputed.
                if (config != null) {
                    bootstrap.initConfig();
                    config = bootstrap.getConfig();
                }
            }
            // With no previous pool, the existing config, possibly null, is set back unchanged,
            // and initDataSource builds a default one if it is null.
            bootstrap.setConfig(config);
            bootstrap.initDataSource();
            this.entityManagerFactory = bootstrap.getEntityManagerFactory();
            return bootstrap.getDataSource() != null;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return false;
        }
    }

    /**
     * Safe to call whether or not a transaction is already active; null or closed managers are
     * left untouched.
     */
    public void beginTransactionIfNeeded(EntityManager entityManager) {
        if (entityManager == null || !entityManager.isOpen())
            return;
        EntityTransaction transaction = entityManager.getTransaction();
        if (!transaction.isActive()) {
            transaction.begin();
        }
    }

    public void commitAndClose(EntityManager entityManager) {
        closeManager(entityManager, false);
    }

    public void closeWithoutCommit(EntityManager entityManager) {
        closeManager(entityManager, true);
    }

    public boolean isManagerClosed(EntityManager a) {
        return a == null || !a.isOpen();
    }

    /**
     * Always returns true. Any failure while closing is swallowed, including a null factory or
     * pool when refresh never ran.
     */
    public boolean shutdown() {
        Log.info(CrashReport.xorDecode(""));
        try {
            this.entityManagerFactory.close();
            DatabaseBootstrap.getInstance().getDataSource().close();
        } catch (Exception ignored) {
        }
        return true;
    }

    public EntityManager createManager() {
        return entityManagerFactory.createEntityManager();
    }

    /**
     * This helper and the three that follow return their argument cast to String, unchanged; a
     * non-String argument throws ClassCastException.
     */
    public static String decode(Object s) { return (String) s; }

    public static String decodeString(Object s) { return (String) s; }

    public static String decodeText(Object s) { return (String) s; }

    public static String unscramble(Object s) { return (String) s; }

}
