package com.qihoo.jiagu.download.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Whether a download goes on after an error code. */
class DownloadPolicyTest {

    @Test
    void fatalErrorStopsTheDownloadAndARecoverableOneGoesOn() {
        BaseDownloadPolicy policy = new BaseDownloadPolicy() {
            @Override
            protected boolean isRecoverable(int code) {
                return code == 1;
            }

            @Override
            protected boolean isFatal(int code) {
                return code == 2;
            }
        };
        assertTrue(policy.canContinue(1));
        assertFalse(policy.canContinue(2));
        assertFalse(policy.canContinue(3));
        assertEquals(1, policy.resolveResult(2));
    }
}
