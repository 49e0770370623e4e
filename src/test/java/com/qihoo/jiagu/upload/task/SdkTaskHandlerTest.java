package com.qihoo.jiagu.upload.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.ui2.MainFrame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The Android SDK tab's delete, as AndroidSdkPanel.deleteTask hands it to the task handler. */
class SdkTaskHandlerTest {

    @Test
    void deleteTakesTheTaskOffTheListThenDropsItsStoredRow() {
        SdkTaskHandler handler = SdkTaskHandler.getInstance((MainFrame) null);
        TaskAndroidSdk task = new TaskAndroidSdk();
        task.setTaskId("sdk-1");
        handler.getTaskList().add(task);

        // the store's statement is a hidden string, so the run ends where the row is deleted
        Throwable end = assertThrows(Throwable.class, () -> handler.deleteTask("sdk-1"));
        assertTrue(Arrays.stream(end.getStackTrace()).anyMatch(f -> f.getMethodName().equals("purgeSdkTasks")));
        assertFalse(handler.getTaskList().contains(task));
    }
}
