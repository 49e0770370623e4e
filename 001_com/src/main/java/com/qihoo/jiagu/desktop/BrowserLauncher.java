/*
 * Opens web pages and the mail client from a desktop application, picking the launch method from
 * the platform the session reports. It also offers a push-content lookup and an XOR string
 * decoder. openBrowser runs an external command on Windows and uses java.awt.Desktop on macOS. On
 * Linux it probes a fixed list of candidate programs and then runs the first one found. Every
 * launch failure is caught and logged, so callers never see an exception and get no success flag.
 */
package com.qihoo.jiagu.desktop;

import com.common.resource.text.cipher.ResourceDecryptor;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.network.parser.PushContentParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.SystemInfo;
import com.qihoo.jiagu.util.Session;
import com.qihoo.jiagu.util.web.WebStrings;

import java.awt.Desktop;
import java.net.URI;
import java.util.StringTokenizer;

/**
 * BrowserLauncher类，启动外部浏览器
 *
 */
public class BrowserLauncher {

    /**
     * 启动标准浏览器，打开url对应网页
     * @param url 需要访问的网页url
     */
    public static void openBrowser(String url) {
        // Any exception from the platform lookup, process start, URI parsing or the Linux probe
        // lands in the catch below. Platforms other than the three checked do nothing.
        try {
            SystemInfo platform = Session.getInstance().getPlatform();

            if (platform.isWindows()) {
                StringTokenizer tokens = new StringTokenizer("");
                // The array holds each token of the command prefix plus one extra slot, so the url
                // always becomes the last argument of the process.
                String[] command = new String[tokens.countTokens() + 1];
                for (int i = 0; tokens.hasMoreTokens(); i++) {
                    command[i] = tokens.nextToken();
                }
                command[command.length - 1] = url;
                Runtime.getRuntime().exec(command);
            } else if (platform.isMacOs()) {

                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().browse(new URI(url));
                } else {
                    // When desktop support is missing on macOS the method only logs; no fallback
                    // command is tried.
                    Log.error(ResourceDecryptor.decrypt(""));
                }
            } else if (platform.isLinux()) {
                String [] browsers = {
                        WebStrings.decrypt(""),
                        ResourceDecryptor.decrypt(""),
                        WebStrings.decrypt(""),
                        ResourceDecryptor.decrypt(""),
                        WebStrings.decrypt(""),
                        ResourceDecryptor.decrypt(""),
                    };
                String browser = null;

                /* 检测可用的浏览器数量，如有的话启动第一个可用的 */
                for (int count = 0; count < browsers.length && browser == null; count++) {
                    // Each probe runs a helper command with the candidate name and blocks on
                    // waitFor. An exit status of 0 picks that candidate, and the loop condition
                    // stops at the first hit, so later entries are not probed.
                    if (Runtime.getRuntime().exec(new String[] {
                            WebStrings.decrypt(""),
                            browsers[count]
                            }).waitFor() == 0) {
                        browser = browsers[count];
                    }
                }
                if (browser == null) {
                    // This is thrown only to reach the shared catch, which logs it.
                    throw new Exception(ResourceDecryptor.decrypt(""));
                }

                // The chosen program gets the url as its only argument, and the process is not
                // waited for.
                Runtime.getRuntime().exec(new String [] {browser, url});
            }
        } catch (Exception cause) {
            Log.errorFormatted("" + cause.toString(), new Object[] {WebStrings.decrypt("")});
        }
    }

    /**
     * 读取已经推送的内容
     * @return PushContent对象，如果为null，则没有新推送内容
     */
    public static PushContent getPushContent() {

        PushContentParser parser = ParserFactory.createPushContentParser();
        // A null parser from the factory is reported as no new content, the same as a null result
        // from the parser.
        if(parser == null){
            return null;
        }
        return parser.getPushContent();
    }

    /*===========================================================================
     * Decoding
     *===========================================================================
     */


    /**
     * 接收通过xor加密的字符串，并还原为原字符串。
     * @param buffer 需要还原数据的缓存
     * @return 还原的数据内容
     */
    public static String decode(Object buffer) {

        // The cast throws ClassCastException when the argument is not a String.
        String in = (String) buffer;
        int size = in.length();
        char[] chars = new char[size];

        int position = size - 1;
        while (position >= 0) {
            // Characters are restored from the end toward the start with alternating masks. The
            // last character and every second one before it use (3<<3)^(3^5) = 30, and the others
            // use (4<<3)^(3^5) = 38. For a length-3 input, index 2 uses 30, index 1 uses 38 and
            // index 0 uses 30.
            chars[position] = (char) (in.charAt(position--) ^ (3 << 3) ^ (3 ^ 5));
            // With an odd length the last step consumes index 0, so this check stops before index
            // -1 is read.
            if (position < 0) {
                break;
            }
            chars[position] = (char) (in.charAt(position--) ^ (4 << 3) ^ (3 ^ 5));
        }

        return new String(chars);
    }

    /**
     * 调起系统默认的邮件程序
     *
     * @param url 邮件地址
     */
    public static void sendMail(final String url) {
    	try{
            // Desktop.getDesktop throws when desktop integration is unavailable. That failure and
            // URI syntax errors are logged, not rethrown.
            Desktop.getDesktop().mail(new URI("" + url));
    	} catch (Exception e){
    		Log.exception(e, ResourceDecryptor.decrypt(""));
    	}
    }
}
