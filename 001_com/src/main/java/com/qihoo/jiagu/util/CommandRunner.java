package com.qihoo.jiagu.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

public class CommandRunner {

    public static CommandResult run(String... command) {
        return runPython("", command);
    }

    public static CommandResult runPython(String workDir, String... command) {
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (!StringUtils2.isBlank(workDir)) {
                builder.directory(new File(workDir));
            }
            builder.redirectErrorStream(true);
            Process process = builder.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            int exitCode = process.waitFor();
            return new CommandResult(exitCode, out.toString(Charset.defaultCharset()));
        } catch (Exception e) {
            Log.exception(e, "");
            return null;
        }
    }
}
