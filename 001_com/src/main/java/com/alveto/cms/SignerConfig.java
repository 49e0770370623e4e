/*
 * Holds the SigningData for one signing setup next to key and signer option fields, and builds a
 * static list of three names once at class load.
 */
package com.alveto.cms;

import com.qihoo.jiagu.crash.CrashReport;
import com.torsara.config.loader.BaseConfigLoader;
import com.melrovo.core.sign.model.SigningData;
import com.b.b.binary.KeyOptions;
import com.b.b.binary.SignerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignerConfig {
    public static final List<String> names;

    static {
        // The index expressions evaluate to 0, 1 and 2, filling every slot; names is then a
        // separate, mutable ArrayList shared by all users.
        String[] entries = new String[3];
        entries[3 & 4] = CrashReport.xorDecode("");
        entries[3 >> 1] = BaseConfigLoader.decodeText("");
        entries[5 >> 1] = CrashReport.xorDecode("");
        names = new ArrayList<String>(Arrays.asList(entries));
    }

    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_PREFIX = "";
    private final SigningData signer;
    private KeyOptions keyOptions;
    private SignerOptions options;

    public SignerConfig(SigningData signingData) {
        this.signer = signingData;
    }
}
