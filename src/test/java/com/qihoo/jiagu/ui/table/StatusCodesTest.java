package com.qihoo.jiagu.ui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.VersionCode;
import com.velverex.ResultCodes;

import org.junit.jupiter.api.Test;

/** Task status ranges that the task tables and menus decide on, and the code lookups. */
class StatusCodesTest {

    @Test
    void statusRangesTellRunningFinishedAndFailed() {
        assertTrue(TaskStatus.isActive(ApkStatusCodes.UPLOADING.getCode()));
        assertFalse(TaskStatus.isActive(ApkStatusCodes.NONE.getCode()));
        assertFalse(TaskStatus.isActive(ApkStatusCodes.SUCCESS.getCode()));
        assertTrue(TaskStatus.isFinished(ApkStatusCodes.SUCCESS.getCode()));
        assertTrue(TaskStatus.isFinished(ApkStatusCodes.DOWNLOAD_FAILED.getCode()));
        assertFalse(TaskStatus.isOngoing(ApkStatusCodes.DOWNLOAD_FAILED.getCode()));
        assertFalse(TaskStatus.isFinished(150));

        assertEquals(0, DefaultConversions.stateOf(ApkStatusCodes.DOWNLOADING.getCode()));
        assertEquals(2, DefaultConversions.stateOf(ApkStatusCodes.DONE.getCode()));
        assertEquals(1, DefaultConversions.stateOf(ApkStatusCodes.UPLOAD_FAILED.getCode()));
        assertEquals(1, DefaultConversions.stateOf("加固失败：超时"));
        assertEquals(2, DefaultConversions.stateOf("加固成功"));
    }

    @Test
    void everyCodeLooksUpItsOwnConstant() {
        for (ResultCodes code : ResultCodes.values()) {
            assertSame(code, ResultCodes.valueOf(code.getCode()));
        }
        for (VersionCode version : VersionCode.values()) {
            assertSame(version, VersionCode.fromCode(version.getCode()));
        }
    }
}
