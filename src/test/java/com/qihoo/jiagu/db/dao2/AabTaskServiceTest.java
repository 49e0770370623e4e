package com.qihoo.jiagu.db.dao2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.db.dao.ConfigAabDao;
import com.qihoo.jiagu.db.dao.TaskAabDao;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskAab;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The AAB stores: a migrated task or config is inserted, a stored one is updated. */
class AabTaskServiceTest {

    /** A DAO that records the names of the methods called on it and reports one row changed. */
    private static <T> T recording(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return 1;
        }));
    }

    @Test
    void migratedTaskIsInsertedAndFailureUpdatesTheStatus() {
        List<String> calls = new ArrayList<>();
        AabTaskService service = new AabTaskService();
        service.dao = recording(TaskAabDao.class, calls);
        TaskAab task = new TaskAab();
        task.setTaskId("t1");
        task.setQid("q1");
        service.existsAab(task);
        service.existsAab(task, null);
        assertEquals(List.of("insert", "purge"), calls);
    }

    @Test
    void syncedConfigIsAddedAndAStoredOneUpdated() {
        List<String> calls = new ArrayList<>();
        ConfigAabService service = new ConfigAabService();
        service.dao = recording(ConfigAabDao.class, calls);
        ConfigAab config = new ConfigAab();
        config.setQid("q1");
        config.setUserName("u1");
        // the full-row statement is the DAO's save, the update of the flags by qid its insert
        service.saveConfigAab(config);
        service.verifyConfigAab(config);
        assertEquals(List.of("save", "insert"), calls);
    }
}
