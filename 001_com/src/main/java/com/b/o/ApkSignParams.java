package com.b.o;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What an APK signing run needs: the files and the key to sign with.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ApkSignParams {
    private String id;
    private String inputPath;
    private String outputPath;
    private String keystorePath;
    private String keystorePassword;
    private String keyAlias;
    private String keyPassword;
}
