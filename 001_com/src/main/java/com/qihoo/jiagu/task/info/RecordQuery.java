/*
 * Runs four independent checks on a task's file, each returning a ResultHolder with a success flag
 * and a message. The public query methods only delegate to private workers. One worker looks for a
 * non-blank field two levels deep in a JSON entry. Another only tests that a stream opens. A third
 * runs an external command, and the fourth parses a manifest and requires both a label and a round
 * icon. The workers share no state; each sets the flag only on its own success path and otherwise
 * leaves a reason or the exception text in result.
 */
package com.qihoo.jiagu.task.info;

import com.base.manifest.ManifestParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.strings.cipher.ResourceStrings;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.CommandResult;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.ToolPaths;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;

public class RecordQuery {

    public static ResultHolder queryJsonRecord(String taskId) {
        return fetchJsonRecord(taskId);
    }

    public static ResultHolder queryFileRecord(String taskId) {
        return checkRemoteFile(taskId);
    }

    public static ResultHolder queryAppRecord(String taskId) {
        return scanWithCommand(taskId);
    }

    public static ResultHolder queryPackageRecord(String taskId) {
        return readPackageStream(taskId);
    }

    /**
     * Opens a named entry as a stream, walks two JSON levels and succeeds when the innermost field
     * has non-blank text.
     */
    private static ResultHolder fetchJsonRecord(String taskId) {
        ResultHolder holder = new ResultHolder();
        try {
            InputStream inputStream = HttpClient.openFile(taskId, ResourceStrings.unscramble(""), TaskFiller.decode(""));
            // A null stream leaves the holder at its defaults: flag false and an empty result.
            if (inputStream != null) {
                // If the outer key is missing, the first get returns null and the second call
                // throws. The catch below then stores the exception text as the result.
                JsonNode profileNode = new JsonMapper().readTree(inputStream)
                        .get(ResourceStrings.unscramble(""))
                        .get(TaskFiller.decode(""));
                if (profileNode != null) {
                    if (!StringUtils2.isBlank(profileNode.get(ResourceStrings.unscramble("")).asText(""))) {
                        holder.setFlag(true);
                    } else {
                        holder.setResult(TaskFiller.decode(""));
                    }
                } else {
                    holder.setResult(ResourceStrings.unscramble(""));
                }
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
            holder.setResult(ex.toString());
        }
        // Runs after the try on every path, so the working directory is removed whether parsing
        // succeeded, failed or threw.
        FileUtil.deleteDirectoryPath(TaskFiller.decode(""));
        return holder;
    }

    /**
     * Success means only that the stream could be opened; nothing is read, and the stream is
     * closed straight away.
     */
    private static ResultHolder checkRemoteFile(String filePath) {
        ResultHolder holder = new ResultHolder();
        try {
            InputStream inputStream = HttpClient.openStream(filePath, ResourceStrings.unscramble(""), true, true);
            if (inputStream != null) {
                holder.setFlag(true);
                inputStream.close();
            } else {
                holder.setResult(TaskFiller.decode(""));
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
            holder.setResult("" + ex.toString());
        }
        return holder;
    }

    private static ResultHolder scanWithCommand(String filePath) {
        ResultHolder holder = new ResultHolder();
        StringBuilder logBuilder = new StringBuilder();
        try {
            // Seven arguments in order: the Java executable, an option, the bundletool path, three
            // further decoded arguments, and finally the file under test.
            String[] commandArgs = new String[7];
            commandArgs[0] = ToolPaths.getJavaPath();
            commandArgs[1] = ResourceStrings.unscramble("");
            commandArgs[2] = ToolPaths.getBundletoolPath();
            commandArgs[3] = TaskFiller.decode("");
            commandArgs[4] = ResourceStrings.unscramble("");
            commandArgs[5] = TaskFiller.decode("");
            commandArgs[6] = filePath;
            CommandResult cmdResult = CommandRunner.runPython("", commandArgs);
            // Success needs a non-null result and exit code 0; the command output then becomes the
            // message.
            if (cmdResult != null && cmdResult.getExitCode() == 0) {
                holder.setFlag(true);
                holder.setResult(cmdResult.getOutput());
            } else {
                // A null command result leaves the builder empty, so the message is empty too.
                if (cmdResult != null) {
                    logBuilder.append(cmdResult.getOutput());
                }
                holder.setResult(logBuilder.toString());
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
            holder.setResult(ex.toString());
        }
        return holder;
    }

    /**
     * Parses a manifest from the stream and checks the label first, then the round icon. Each
     * failed check returns early with flag false and the partial log as the message.
     */
    private static ResultHolder readPackageStream(String filePath) {
        ResultHolder holder = new ResultHolder();
        StringBuilder logBuilder = new StringBuilder();
        try {
            InputStream inputStream = HttpClient.openStream(filePath, "", false, false);
            if (inputStream != null) {
                ManifestParser packageObj = new ManifestParser();
                packageObj.rewriteStream(inputStream);

                // String.valueOf turns a null label into the text "null" instead of throwing, and
                // the blank check then sees that string.
                String label = String.valueOf(packageObj.getLabel());
                if (!StringUtils2.isBlankString(label, true)) {
                    logBuilder.append(ResourceStrings.unscramble("")).append(label).append(TaskFiller.decode(""));
                } else {
                    logBuilder.append(TaskFiller.decode(""));
                    holder.setResult(logBuilder.toString());
                    return holder;
                }
                String icon = String.valueOf(packageObj.getRoundIcon());
                if (!StringUtils2.isBlankString(icon, true)) {
                    logBuilder.append(TaskFiller.decode("")).append(icon).append(ResourceStrings.unscramble(""));
                } else {
                    logBuilder.append(ResourceStrings.unscramble(""));
                    holder.setResult(logBuilder.toString());
                    return holder;
                }
                holder.setFlag(true);
                holder.setResult(logBuilder.toString());
            } else {
                logBuilder.append(TaskFiller.decode(""));
                holder.setResult(logBuilder.toString());
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
            holder.setResult(ex.toString());
        }
        return holder;
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decode(Object param1) {
        String encoded = (String) param1;
        char[] chars = new char[encoded.length()];
        // Worked out, keyTwo is (6<<4) ^ ((3<<2) ^ 1) = 96 ^ 13 = 109, and keyOne is ((3>>1)<<3) ^
        // 4 = 8 ^ 4 = 12.
        int keyTwo = (-(-3) ^ -(-5)) << -(-4) ^ (-(-3) << (5 >> 1) ^ 3 >> 1);
        int keyOne = 3 >> 1 << -(-3) ^ -(-4);
        // The start index is length - 1, since 2 ^ 3 = 1. Characters are written into a new array,
        // so the input string is untouched.
        int pos = encoded.length() - (2 ^ 3);
        while (pos >= 0) {
            chars[pos] = (char) (encoded.charAt(pos--) ^ keyOne);
            if (pos < 0) break;
            chars[pos] = (char) (encoded.charAt(pos--) ^ keyTwo);
        }
        return new String(chars);
    }

    // Outcome of a query: a success flag and a message.
    public static class ResultHolder {
        @Getter
        @Setter
        private boolean flag = ((3 >> 2) != 0);
        @Getter
        @Setter
        private String result = "";
    }

    /**
     * Returns the argument cast to String; anything else throws ClassCastException.
     */
    public static String readPackageStream(Object s) {
        return (String) s;
    }
}
