package com.qihoo.jiagu.download.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.network.parser.account.VipInfoParser;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The licence and plan check before protecting, on plan data as the account parser loads it. */
class VipGateTest {
    private final List<String> refusals = new ArrayList<>();
    private final VipGate gate = new VipGate() {
        @Override
        protected void refuse(Component parent, String message) {
            refusals.add(message);
        }
    };

    @AfterEach
    void reset() {
        AppState.setLoggedIn(false);
        AppState.setVipInfo(new VipInfo());
    }

    @Test
    void passesOnlyALoggedInUserWithThePlan() {
        VipInfoParser parser = VipInfoParser.getInstance();
        parser.parseBody("{\"main\":{\"plan\":{\"type\":2}},\"aab\":{\"plan\":{\"type\":0}}}");
        AppState.setVipInfo(parser.getVipInfo());

        assertFalse(gate.checkLicense(null, ProductType.APK));
        AppState.setLoggedIn(true);
        assertTrue(gate.checkLicense(null, ProductType.APK));
        assertFalse(gate.checkLicense(null, ProductType.AAB));
        assertFalse(gate.checkLicense(null, ProductType.IOS));
        assertEquals(3, refusals.size());
    }

    @Test
    void aabTabDropsPassOnlyWithTheAabPlan() {
        VipInfoParser parser = VipInfoParser.getInstance();
        parser.parseBody("{\"main\":{\"plan\":{\"type\":2}},\"aab\":{\"plan\":{\"type\":0}}}");
        AppState.setVipInfo(parser.getVipInfo());
        assertFalse(gate.verifyPlanAccess(null, ProductType.DEFAULT));

        parser.parseBody("{\"aab\":{\"plan\":{\"type\":2}}}");
        AppState.setVipInfo(parser.getVipInfo());
        assertTrue(gate.verifyPlanAccess(null, ProductType.DEFAULT));
        assertEquals(1, refusals.size());
    }
}
