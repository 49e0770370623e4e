package com.qihoo.jiagu.db.dao2;

import static com.qihoo.jiagu.db.dao2.RecordingDao.recorded;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskAab;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The AAB stores: a migrated task or config is inserted, a stored one is updated. */
class AabTaskServiceTest {

    @Test
    void migratedTaskIsInsertedAndFailureUpdatesTheStatus() throws Exception {
        AabTaskService service = new AabTaskService();
        TaskAab task = new TaskAab();
        task.setTaskId("t1");
        task.setQid("q1");
        assertEquals(List.of("insert", "purge"), recorded(service, () -> {
            service.existsAab(task);
            return service.existsAab(task, null);
        }));
    }

    @Test
    void syncedConfigIsAddedAndAStoredOneUpdated() throws Exception {
        ConfigAabService service = new ConfigAabService();
        ConfigAab config = new ConfigAab();
        config.setQid("q1");
        config.setUserName("u1");
        // the full-row statement is the DAO's save, the update of the flags by qid its insert
        assertEquals(List.of("save", "insert"), recorded(service, () -> {
            service.saveConfigAab(config);
            return service.verifyConfigAab(config);
        }));
    }
}
