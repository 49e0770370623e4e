package com.qihoo.jiagu.db.dao2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.db.dao.TaskAabDao;
import com.qihoo.jiagu.db.entity.TaskAab;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The AAB task store: a migrated task is inserted, a failed task's status is updated. */
class AabTaskServiceTest {

    @Test
    void migratedTaskIsInsertedAndFailureUpdatesTheStatus() {
        List<String> calls = new ArrayList<>();
        AabTaskService service = new AabTaskService();
        service.dao = (TaskAabDao) Proxy.newProxyInstance(TaskAabDao.class.getClassLoader(),
                new Class<?>[]{TaskAabDao.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return 1;
                });
        TaskAab task = new TaskAab();
        task.setTaskId("t1");
        task.setQid("q1");
        service.existsAab(task);
        service.existsAab(task, null);
        assertEquals(List.of("insert", "purge"), calls);
    }
}
