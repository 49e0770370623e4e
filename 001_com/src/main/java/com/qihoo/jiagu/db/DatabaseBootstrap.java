/*
 * Builds the process-wide Hikari connection pool and, on top of it, a Hibernate-backed JPA
 * EntityManagerFactory, both held by the instance that getInstance returns. initDataSource calls
 * initConfig when no config has been set, opens the pool and builds the factory. The database file
 * path is fixed once at class load.
 */
package com.qihoo.jiagu.db;

import com.melrovo.core.codesign.fsverity.FsVerityUtils;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.persistence.EntityManagerFactory;

import java.io.File;
import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

public class DatabaseBootstrap {
    @Getter
    private EntityManagerFactory entityManagerFactory;
    @Getter
    private HikariDataSource dataSource;
    @Setter
    @Getter
    private HikariConfig config;

    private static String dbFilePath;
    DatabaseBootstrap() {
    }
    static {
        dbFilePath = String.format(TaskIos.decodeXor(""), GlobalConfig.APP_DIR);
    }

    public static DatabaseBootstrap getInstance() {
        return DatabaseBootstrapHolder.INSTANCE.get();
    }

    public void initDataSource() {
        // A live pool makes this a no-op, so the existing factory is kept; only a missing or
        // closed pool is rebuilt.
        if (dataSource == null || dataSource.isClosed()) {
            if (config == null) {
                initConfig();
            }
            dataSource = new HikariDataSource(config);

            LocalContainerEntityManagerFactoryBean entityManagerFactory = new LocalContainerEntityManagerFactoryBean();
            HibernateJpaVendorAdapter adapter = new HibernateJpaVendorAdapter();
            entityManagerFactory.setJpaVendorAdapter(adapter);
            entityManagerFactory.setDataSource(dataSource);
            entityManagerFactory.setPackagesToScan(FsVerityUtils.unscramble(""));

            File dbfile = new File(dbFilePath);
            Properties properties = new Properties();
            // A missing or non-regular file, or one that passes DbUtil.hasValidHeader, gets the
            // first property value; an existing file that fails the check gets the second.
            if (!dbfile.exists() || !dbfile.isFile() || DbUtil.hasValidHeader(dbfile.getAbsolutePath()))
                properties.put(TaskIos.decodeXor(""), FsVerityUtils.unscramble(""));
            else
                properties.put(TaskIos.decodeXor(""), FsVerityUtils.unscramble(""));
            entityManagerFactory.setJpaProperties(properties);

            // This builds the factory from the settings above, so it must come after
            // setJpaProperties; getObject then returns the built factory.
            entityManagerFactory.afterPropertiesSet();
            this.entityManagerFactory = entityManagerFactory.getObject();
        }
    }

    public void initConfig() {
        config = new HikariConfig();
        config.setDataSourceClassName(TaskIos.decodeXor(""));
        config.addDataSourceProperty(FsVerityUtils.unscramble(""),"" + dbFilePath);
        // The login state is read when initConfig runs: 10 connections when logged in, 4
        // otherwise.
        config.setMaximumPoolSize(AppState.isLoggedIn() ? 10 : 4);
        config.setAutoCommit(false);
        // Values are in milliseconds: a caller waits up to 300000 ms for a connection, and idle
        // connections beyond the minimum of one are retired after 30000 ms.
        config.setConnectionTimeout(300000);
        config.setMinimumIdle(1);
        config.setIdleTimeout(30000);

        // Keepalive interval for idle connections, in milliseconds
        config.setKeepaliveTime(60000);
    }
}
