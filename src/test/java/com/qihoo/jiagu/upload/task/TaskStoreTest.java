package com.qihoo.jiagu.upload.task;

import static com.qihoo.jiagu.db.dao2.RecordingDao.recorded;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.dao2.BaseRepository;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.dao2.LogApkPluginDao;
import com.qihoo.jiagu.db.dao2.LogH5Dao;
import com.qihoo.jiagu.db.dao2.TaskAndroidSdkRepository;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.db.entity.TaskRecord;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.download.base.TaskLogger;

import jakarta.persistence.EntityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The task store as the task lists and TaskLogger use it: which statement each step runs. */
class TaskStoreTest {

    /** Runs the chain's save step, as TaskChain.add does. */
    private static List<String> save(Class<?> chain, BaseRepository<?> store, TaskRecord task) throws Exception {
        return recorded(store, () -> {
            Constructor<?> create = chain.getDeclaredConstructor();
            create.setAccessible(true);
            Method step = chain.getDeclaredMethod("save", task.getClass());
            step.setAccessible(true);
            return step.invoke(create.newInstance(), task);
        });
    }

    /** Logs a failure of the product's task through TaskLogger, as the transfer listeners do. */
    private static List<String> logFailure(ProductType product, BaseRepository<?> tasks, BaseRepository<?> logs) throws Exception {
        EntityManager manager = (EntityManager) Proxy.newProxyInstance(EntityManager.class.getClassLoader(),
                new Class<?>[]{EntityManager.class}, (proxy, method, args) -> null);
        return recorded(tasks, () -> recorded(logs, () -> {
            new TaskLogger().logWithManager("t1", product, ApkStatusCodes.FAILED, manager);
            return null;
        }));
    }

    private static <T extends TaskRecord> T task(T task) throws Exception {
        task.getClass().getMethod("setTaskId", String.class).invoke(task, "t1");
        task.getClass().getMethod("setQid", String.class).invoke(task, "q1");
        return task;
    }

    @Test
    void addedTaskOfEachProductIsStoredWhole() throws Exception {
        // each DAO's own name for the statement that binds every column of the task
        assertEquals(List.of("insert"), save(com.qihoo.jiagu.upload.manager.ApkTaskManager.class,
                ApkTaskService.getInstance(), task(new TaskApk())));
        assertEquals(List.of("insert"), save(ApkTaskManager.class, TaskApkPluginDao.getInstance(), task(new TaskApkPlugin())));
        assertEquals(List.of("insert"), save(IosTaskManager.class, TaskIosDao.getInstance(), task(new TaskIos())));
        assertEquals(List.of("update"), save(TaskManager.class, TaskH5Dao.getInstance(), task(new TaskH5())));
        assertEquals(List.of("insert"), save(TinyTaskHandler.class, TaskTinyDao.getInstance(), task(new TaskTiny())));
        assertEquals(List.of("purge"), save(SdkTaskHandler.class, TaskAndroidSdkRepository.getInstance(), task(new TaskAndroidSdk())));
        assertEquals(List.of("insert"), save(ApkTaskHandler.class, HarmonyTaskService.getInstance(), task(new TaskHarmony())));
    }

    @Test
    void failedTaskGetsItsStatusSetByTheStatusStatement() throws Exception {
        // the DAOs' own names for the statement that sets a task's status by its id
        assertEquals(List.of("insert"), logFailure(ProductType.H5, TaskH5Dao.getInstance(), LogH5Dao.getInstance()));
        assertEquals(List.of("merge"), logFailure(ProductType.APK_PLUGIN, TaskApkPluginDao.getInstance(), LogApkPluginDao.getInstance()));
    }
}
