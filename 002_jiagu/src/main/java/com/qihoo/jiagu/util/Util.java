/*
 * Static helpers for a desktop tool: detecting and caching the host OS, formatting HTTP dates and
 * file sizes, extracting library files from a zip, probing network access, opening URLs, running
 * child processes, holding a single-instance lock, and deriving a per-machine id and key. Several
 * results are computed once and kept in static fields (os, pcMidString, randomStr, mSvrSocket), so
 * later calls reuse them. getOsKind, getOsArch, browse and startMain all branch on getOSVersion.
 * getRandomStr builds on genDatabaseKey, which hashes getOsMid, and unlock only has something to
 * release after a successful lock.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.TextUtils;

public class Util {
    /**
     * Shared by getHumanReadableSizeMore and capped at two fraction digits by the static block
     * below; it uses the default locale, so the decimal separator and grouping follow the host
     * settings.
     */
    public static NumberFormat mSizeFormat = NumberFormat.getInstance();
    static {
        mSizeFormat.setMaximumFractionDigits(2);
    }

    public static void main(String[] args) throws Exception {
        // Logs the detected OS enum, for example LINUX64 on a 64-bit Linux JVM.
        LogUtils.d(getOSVersion() + "");
    }

    /**
     * Reduces the OS to one letter: "w" for either Windows value, "l" for either Linux value, and
     * "m" for everything else, which in practice means the two Mac values.
     */
    public static String getOsKind() {
        OS_V version = getOSVersion();
        if (version.equals(OS_V.WINDWOS32) || version.equals(OS_V.WINDOWS64)) {
            return "w";
        }
        if (version.equals(OS_V.LINUX32) || version.equals(OS_V.LINUX64)) {
            return "l";
        }
        return "m";
    }

    /**
     * Derives bitness from the enum name, so WINDWOS32, LINUX32 and MAC32 give "32" and every
     * other value gives "64".
     */
    public static String getOsArch() {

        OS_V version = getOSVersion();
        String arch = version.toString();
        if (arch.contains("32")) {
            return "32";
        }
        return "64";
    }

    public enum OS_V {
        NULL, WINDWOS32, WINDOWS64, LINUX32, LINUX64, MAC32, MAC64
    }

    /**
     * Entries whose names contain this sequence are skipped during extraction so they cannot climb
     * out of the target directory.
     */
    private static final String DIRECTORY_LEVEL_UP = "../";

    /**
     * Cache for getOsMid; null means not computed yet.
     */
    private static String pcMidString = null;

    /**
     * Held open between lock and unlock; while bound, it keeps the loopback port taken.
     */
    private static ServerSocket mSvrSocket = null;

    /**
     * Cache for getRandomStr; the empty string means not computed yet.
     */
    private static String randomStr = "";

    /**
     * Public cache of the detection result; NULL means detection has not run, and any other value
     * assigned here is returned as is by getOSVersion.
     */
    public static OS_V os = OS_V.NULL;

    public static OS_V getOSVersion() {
        // Detection runs at most once per JVM unless os is reset to NULL.
        if (os != OS_V.NULL) {
            return os;
        }
        String nameString = System.getProperty("os.name", "");
        String archString = System.getProperty("os.arch", "");
        // Any name that is neither Mac OS nor Windows is treated as Linux, and any arch containing
        // "64" (amd64, x86_64, aarch64) counts as 64-bit, so the method never leaves os as NULL.
        if (nameString.startsWith("Mac OS")) {
            if (archString.contains("64")) {
                os = OS_V.MAC64;
            } else {
                os = OS_V.MAC32;
            }
        } else if (nameString.startsWith("Windows")) {
            if (archString.contains("64")) {
                os = OS_V.WINDOWS64;
            } else {
                os = OS_V.WINDWOS32;
            }
        } else {
            if (archString.contains("64")) {
                os = OS_V.LINUX64;
            } else {
                os = OS_V.LINUX32;
            }
        }

        return os;
    }

    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public static String getHttpDateString(long time) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps day and month names in English as HTTP dates require.
        SimpleDateFormat dateformat = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);
        dateformat.setTimeZone(GMT);
        return dateformat.format(new Date(time));

    }

    public static String getString(Object obj) {
        // Whitespace-only values count as empty and yield null.
        if (isEmptyString(obj)) {
            return null;
        }
        return (String) obj;
    }

    public static boolean isEmptyString(Object s) {
        return null == s || "".equals(s.toString().trim());
    }

    /**
     * Repeats the short id four times, so "ab" becomes "abababab"; getShortSolutioName reverses
     * this.
     */
    public static String getLongSolutioName(String planidShort) {

        StringBuffer strBuffer = new StringBuffer(50);
        strBuffer.append(planidShort);
        strBuffer.append(planidShort);
        strBuffer.append(planidShort);
        strBuffer.append(planidShort);

        return strBuffer.toString();

    }

    public static String getShortSolutioName(String planidLong) {

        int length = planidLong.length();
        // Names shorter than 20 characters are rejected, so only short ids of at least five
        // characters round-trip; a 20-character name gives its first 5 characters, and a
        // 22-character name gives 22/4 = 5 as well.
        if (length < 20) {
            return "";
        }

        return planidLong.substring(0, length / 4);
    }

    /**
     * Returns false if the zip cannot be opened or read, or if an entry has no stream or name;
     * otherwise returns true after all entries, including for an empty archive.
     */
    public static boolean SolutionUnzip(String zipPath, String soId, String soDirectory) {

        InputStream is = null;
        FileOutputStream fos = null;
        ZipFile zipFile = null;

        try {

            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> en = zipFile.entries();

            if (en == null) {

                return false;
            }

            while (en.hasMoreElements()) {

                ZipEntry object = en.nextElement();
                is = zipFile.getInputStream(object);

                if (is == null) {

                    zipFile.close();
                    return false;

                }

                String name = object.getName();

                if (name == null) {
                    is.close();
                    is = null;
                    zipFile.close();
                    return false;
                }

                // 防止遍历文件目录
                if (name.contains(DIRECTORY_LEVEL_UP)) {
                    continue;
                }

                // The suffix comes from the entry name's ending ("libx.so" gives ".so", "a.jar"
                // gives ".jar", anything else ".s"), but the output path uses soId, not the entry
                // name. soDirectory is concatenated directly, so it must end with a separator.
                String postFix = ".s";
                if (name.toLowerCase().endsWith("so")) {
                    postFix = ".so";
                } else if (name.toLowerCase().endsWith("jar")) {
                    postFix = ".jar";
                }
                fos = new FileOutputStream(soDirectory + soId + postFix);
                int size = 0;
                byte[] buffer = new byte[2048];

                while ((size = is.read(buffer)) > 0) {

                    fos.write(buffer, 0, size);

                }

                fos.flush();
                // Forces the bytes to disk before the stream is closed, so the extracted file is
                // complete even if the process stops right after.
                fos.getFD().sync();

                is.close();
                is = null;

                fos.close();
                fos = null;

            }

            zipFile.close();

        } catch (Exception e) {

            e.printStackTrace();
            return false;

        } finally {

            try {

                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        }
        return true;
    }

    public static boolean testInternet() {
        URL url = null;
        try {
            // Success only needs the connection to open; any IOException, including a malformed
            // URL, means no access.
            url = new URL(AppConfig.serverUrl("http://www.baidu.com/"));
            InputStream in = url.openStream();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads a system property through reflection on the platform's SystemProperties class; where
     * that class is absent, the exception is swallowed and the empty string is returned, as it is
     * for a null key.
     */
    public static String getProperty(String key) {

        String content = "";
        try {
            if (key != null) {
                Class<?> sProperty = Class.forName("android.os.SystemProperties");
                if (sProperty != null) {
                    Method getMethod = sProperty.getDeclaredMethod("get", String.class);
                    if (getMethod != null) {
                        content = (String) getMethod.invoke(getMethod, key);
                    }
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return content;
    }

    public static int strToInt(String str) {

        // Null, empty or blank input gives -1, which cannot be told apart from a parsed "-1";
        // other non-numeric text makes parseInt throw.
        if (isEmptyString(str)) {
            return -1;
        }

        return Integer.parseInt(str);
    }

    public static String getOsMid() {
        if (pcMidString != null) {
            return pcMidString;
        }
        try {
            StringBuffer sb = new StringBuffer();
            // If the local host has no matching interface or no hardware address, the resulting
            // exception falls through to the fixed fallback hash below.
            byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost())
                    .getHardwareAddress();

            for (int i = 0; i < mac.length; i++) {
                String s = Integer.toHexString(mac[i] & 0xFF);
                // Pads each byte to two hex digits, so 0x0A becomes "0a" and the full address is
                // 12 characters before hashing.
                sb.append(s.length() == 1 ? 0 + s : s);
            }

            pcMidString = MD5Util.encode(sb.toString().toLowerCase());

        } catch (Exception ex) {
            pcMidString = MD5Util.encode("360imei");
        }

        return pcMidString;
    }

    public static void browse(String url) {
        try {

            OS_V os = Util.getOSVersion();

            // getOSVersion never returns NULL, so the default branch is not reached in practice.
            switch (os) {
                case WINDOWS64:
                case WINDWOS32:
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
                    break;
                case LINUX32:
                case LINUX64:
                    String[] browsers = {
                        "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"
                    };
                    String browser = null;
                    // Probes each candidate with `which` and stops at the first that exits with 0,
                    // so firefox is preferred over the rest.
                    for (int count = 0; count < browsers.length && browser == null; count++)
                        if (Runtime.getRuntime().exec(new String[]{
                            "which", browsers[count]
                        }).waitFor() == 0)
                            browser = browsers[count];
                    if (browser == null)
                        throw new Exception("Could not find web browser");
                    else
                        Runtime.getRuntime().exec(new String[]{
                            browser, url
                        });
                    break;
                case MAC32:
                case MAC64:
                    // Mac support is reached through reflection, so the class only has to exist at
                    // run time on a Mac.
                    Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
                    Method openURL = fileMgr.getDeclaredMethod("openURL", new Class<?>[]{
                        String.class
                    });
                    openURL.invoke(null, new Object[]{
                        url
                    });
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static boolean lock() {
        try {
            mSvrSocket = new ServerSocket();
            // A second instance fails to bind the same loopback port and gets false, which makes
            // the socket act as a single-instance lock.
            mSvrSocket.bind(new InetSocketAddress("127.0.0.1", 14442));
            mSvrSocket.setReuseAddress(false);
            return true;
        } catch (IOException e) {
            // Closes and clears the socket so a failed attempt leaves no half-open state behind.
            unlock();
            return false;
        }
    }

    public static void unlock() {
        if (mSvrSocket != null) {
            try {
                mSvrSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSvrSocket = null;
        }
    }

    public static String getRandomStr() {
        if (!TextUtils.isEmpty(randomStr))
            return randomStr;
        // With the arguments 2, 8, 3, 1, genDatabaseKey picks "28" on Mac, "81" on Windows and
        // "21" elsewhere before hashing.
        randomStr = genDatabaseKey(2, 8, 3, 1);
        return randomStr;
    }

    public static String genDatabaseKey(int num1, int num2, int num3, int num4) {
        String key = "";
        String random = getOsMid();
        String osname = System.getProperty("os.name", "");
        if (osname.startsWith("Mac OS")) {
            // Mac: (2+8)%3 = 1 equals num4, so key = "28".
            if ((num1 + num2) % num3 == num4)
                key = num1 + "" + num2;
            else
                key = num4 + "" + num3;
        } else if (osname.startsWith("Windows")) {
            // Windows: integer 2/8 = 0, so 0*3 = 0 does not equal 8-1 = 7, and key = "81".
            if (num1 / num2 * num3 == num2 - num4)
                key = num1 + "" + num3;
            else
                key = num2 + "" + num4;
        } else {
            // Other systems: (8-3)/1 = 5 equals 2+3 = 5, so key = "21"; num4 must not be zero
            // here.
            if ((num2 - num3) / num4 == num1 + num3)
                key = num1 + "" + num4;
            else
                key = num2 + "" + num3;
        }
        // The result depends on the OS name and the machine id, so it is stable on one machine and
        // differs across machines.
        return MD5Util.encode(key + "" + random);
    }

    public static String getHumanReadableSizeMore(long size) {
        // Zero returns "0M" rather than "0B"; other values under 1024 keep whole bytes, and 1536
        // gives "1.5K".
        if (size == 0)
            return "0M";

        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return mSizeFormat.format(((float)size) / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return mSizeFormat.format(((float)size) / 1024 / 1024) + "M";
        } else {
            return mSizeFormat.format(((float)size) / 1024 / 1024 / 1024) + "G";
        }
    }

    public static void printss(Process p) {

        try {
            BufferedInputStream in = new BufferedInputStream(p.getInputStream());
            BufferedReader inBr = new BufferedReader(new InputStreamReader(in));
            String lineStr;
            while ((lineStr = inBr.readLine()) != null)
                System.out.println(lineStr);

            // Stdout is fully drained before waiting so the child cannot block on a full pipe;
            // stderr is not read here.
            if (p.waitFor() != 0) {
                if (p.exitValue() == 1)// p.exitValue()==0表示正常结束，1：非正常结束
                    System.err.println("命令执行失败!");
            }
            inBr.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readStrFromInputStream(InputStream in, String charset)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, charset));
        char[] buf = new char[1024];
        int readed = 0;
        StringBuilder builder = new StringBuilder();
        while ((readed = br.read(buf)) != -1) {
            builder.append(buf, 0, readed);
        }
        // Empty output gives null rather than an empty string, so callers of exec must expect a
        // null outputContent.
        return builder.length() > 0 ? builder.toString() : null;
    }

    public static class cmdData {
        public int exitCode;
        public String outputContent;

        cmdData(int exitCode, String outputContent) {
            this.exitCode = exitCode;
            this.outputContent = outputContent;
        }
    }

    public static cmdData exec(String... cmd) {
        Process process = null;
        try {
            // Stderr is merged into stdout so a single read collects all output without a second
            // pipe to drain.
            ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true);
            try {
                builder.environment().putAll(System.getenv());
            } catch (Exception localException) {
            }
            process = builder.start();
            InputStream stdOut = process.getInputStream();
            // The output is read to the end before waitFor, so a child producing much output does
            // not stall.
            String str = readStrFromInputStream(stdOut, "utf-8");
            int code = process.waitFor();
            stdOut.close();
            return new cmdData(code, str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    public static boolean existSpecialChar(String srcString) {
        // Checks for seven characters: double quote, single quote, question mark, angle brackets,
        // pipe and asterisk.
        char[] specialChar = "\"'?<>|*".toCharArray();
        for (Character c : specialChar) {
            if (srcString.contains(c.toString()))
                return true;
        }
        return false;
    }

    public static void startMain(String installPath) {
        try {
            ProcessBuilder pBuilder = null;
            // On Windows the bundled jar is run with java from installPath; elsewhere the jiagu
            // launcher in that directory is run. The child is not waited on, and start failures
            // are silently ignored.
            if (getOsKind().equals("w")) {
                pBuilder = new ProcessBuilder("java", "-jar", "jiagu.jar");
                pBuilder.directory(new File(installPath));
                pBuilder.start();
            } else {
                pBuilder = new ProcessBuilder(".".concat(File.separator).concat("jiagu"));
                pBuilder.directory(new File(installPath));
                pBuilder.start();
            }
        } catch (Exception e) {
        }
    }
}
