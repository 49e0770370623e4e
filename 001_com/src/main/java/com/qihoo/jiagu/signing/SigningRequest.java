/*
 * Signing input that adds a retry count to the shared SigningBase fields.
 */
package com.qihoo.jiagu.signing;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SigningRequest extends SigningBase {
    private int retryCount;

    public SigningRequest(String packageName, String filePath, String outputPath, boolean debuggable) {
        super(packageName, filePath, outputPath, debuggable);
        // The four-argument form sets retryCount to 1; the five-argument form takes any count,
        // including zero or negative values.
        this.retryCount = 1;
    }

    public SigningRequest(String packageName, String filePath, String outputPath, int retryCount, boolean debuggable) {
        super(packageName, filePath, outputPath, debuggable);
        this.retryCount = retryCount;
    }
}
