package com.common.core;

import com.b.b.i.ParamMap;
import com.b.b.y.DefaultFormParser;
import com.ixlanix.core.verify.CertificateInfo;

import java.util.List;

/**
 * Runs a verification command line ("command -name value ...") and returns the signer
 * certificates of the package.
 */
public class CertParser {
    public static List<CertificateInfo> parseCertificates(String[] args) {
        ParamMap params = new ParamMap();
        for (int i = 1; i + 1 < args.length; i += 2) {
            String name = args[i].startsWith("-") ? args[i].substring(1) : args[i];
            params.put(name, args[i + 1]);
        }
        return new DefaultFormParser().parseForm(params);
    }
}
