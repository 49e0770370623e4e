package com.app.migration.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.config.ServerUrls;

import org.junit.jupiter.api.Test;

/** Each product's protect-start, status and result-info addresses come from its own ServerUrls entries. */
class ProductTypeTest {

    private static void assertUrls(ProductType type, String start, String status, String info) {
        assertEquals(start, type.getServerUrl(), type + " start");
        assertEquals(status, type.getUrl(), type + " status");
        assertEquals(info, type.getPath(), type + " info");
    }

    @Test
    void everyProductHasItsOwnAddresses() {
        for (ProductType type : new ProductType[]{ProductType.APK, ProductType.AAB, ProductType.APK_PLUGIN}) {
            assertUrls(type, ServerUrls.protectionStartUrl, ServerUrls.protectionStatusUrl, ServerUrls.protectionDownInfoV2Url);
        }
        for (ProductType type : new ProductType[]{ProductType.HARMONY, ProductType.HARMONY_NEXT}) {
            assertUrls(type, ServerUrls.harmonyStartUrl, ServerUrls.harmonyStatusUrl, ServerUrls.harmonyDownloadUrl);
        }
        for (ProductType type : new ProductType[]{ProductType.H5, ProductType.TINY}) {
            assertUrls(type, ServerUrls.h5ProtectUrl, ServerUrls.h5StatusUrl, ServerUrls.h5DownInfoUrl);
        }
        assertUrls(ProductType.IOS, ServerUrls.iosStartUrl, ServerUrls.iosStatusUrl, ServerUrls.iosDownInfoUrl);
        assertUrls(ProductType.ANDROID_SDK, ServerUrls.sdkProtectUrl, ServerUrls.sdkStatusUrl, ServerUrls.sdkDownInfoUrl);
    }
}
