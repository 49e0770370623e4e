/*
 * Converts between URI, URL and File forms, resolves relative references against a base URI, and
 * downloads URL contents to local files. parseUri and urlToUri special-case the file scheme so
 * local paths map onto file URIs, while resolveUri hands opaque URIs, whose path is null, to
 * resolveSpecificPart. The download helpers open HttpURLConnection or URLConnection streams, copy
 * them through fixed-size buffers, log through Log and report failure as null or false instead of
 * throwing.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.bean.states.SdkProtectState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class UriUtils {

    // file scheme
    private static final String FILE_SCHEME = "file";
    private static final String DOUBLE_SLASH = "//";

    /**
     * Rebuilds the text from scheme, decoded scheme-specific part and fragment, so percent-escapes
     * held in the URI come out decoded, unlike URI.toString.
     */
    public static String uriToString(URI uri) {
        StringBuffer sb = new StringBuffer();
        String scheme = uri.getScheme();
        if (scheme != null) {
            sb.append(scheme).append(':');
        }
        sb.append(uri.getSchemeSpecificPart());
        String fragment = uri.getFragment();
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    /**
     * Splits at the first colon and the last hash sign; with no colon, sep is -1, so the part
     * starts at index 0 and the scheme is null.
     */
    public static URI parseUri(String origUri) throws URISyntaxException {
        int sep = origUri.indexOf(':');

        int fragSep = origUri.lastIndexOf('#');

        int fragEnd = fragSep < 0 ? origUri.length() : fragSep;

        String scheme = sep < 0 ? null : origUri.substring(0, sep);

        String part = origUri.substring(sep + 1, fragEnd);

        String fragment = fragSep < 0 ? null : origUri.substring(fragSep + 1);

        if ((scheme != null) && scheme.equals(FILE_SCHEME)) {
            // Offset 5 drops the "file:" prefix; an absolute remainder is handed to File.toURI, so
            // "file:/tmp/a" yields the platform's own file URI.
            File file = new File(origUri.substring(5));
            if (file.isAbsolute()) {
                return file.toURI();
            }
            // A relative file path loses its scheme and uses forward slashes, e.g.
            // "file:docs/a.txt" becomes a scheme-less URI with part "docs/a.txt".
            scheme = null;
            if (File.separatorChar != '/') {
                part = part.replace(File.separatorChar, '/');
            }
        }
        return new URI(scheme, part, fragment);
    }

    /**
     * Opaque bases go to resolveSpecificPart; hierarchical bases are either resolved through
     * URI.resolve or get the relative text appended after a slash, keeping user info, host, port,
     * query and fragment.
     */
    public static URI resolveUri(URI baseUri, String relativeUri) {
        try {
            String path = baseUri.getPath();

            if (path == null) {
                return resolveSpecificPart(baseUri, relativeUri);
            } else if (path.endsWith(SdkProtectState.decodeXor(""))) {
                URI u2;
                String path2;
                u2 = baseUri.resolve(relativeUri);
                path2 = u2.getPath();
                // When the base path began with "//" but the resolved path does not, the result is
                // rebuilt with "///" before its scheme-specific part to keep the doubled leading
                // slash.
                if (path.startsWith(DOUBLE_SLASH) && (path2 == null || !path2.startsWith(DOUBLE_SLASH))) {
                    u2 = new URI(u2.getScheme(), "///" + u2.getSchemeSpecificPart(), u2.getFragment());
                }
                return u2;
            } else {
                // The base path lacks the decoded suffix, so a separator is inserted: base path
                // "/a/b" with "c.txt" gives "/a/b/c.txt".
                path = path + "/" + relativeUri;
                return new URI(baseUri.getScheme(), baseUri.getUserInfo(), baseUri.getHost(), baseUri.getPort(), path, baseUri.getQuery(), baseUri.getFragment());
            }
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static URL toUrl(URI uri) throws MalformedURLException {
        return new URL(uri.toString());
    }

    /**
     * Any scheme other than file, compared case-insensitively, yields null.
     */
    public static File toFile(URI uri) {
        try {
            if (!FILE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
                return null;
            }
            return new File(uri);
        } catch (IllegalArgumentException e) {
            String path = uri.getPath();
            if (path == null) {
                path = uri.getSchemeSpecificPart();
            }
            return new File(path);
        }
    }

    /**
     * Identity and equality short-circuit; otherwise both URIs must be absolute or both relative
     * and map to equal File objects, so relative URIs, whose scheme is null, never match here.
     */
    public static boolean sameFile(URI uri1, URI uri2) {
        if (uri1 == uri2) {
            return true;
        }
        if ((uri1 == null) || (uri2 == null)) {
            return false;
        }
        if (uri1.equals(uri2)) {
            return true;
        }

        if (uri1.isAbsolute() != uri2.isAbsolute()) {
            return false;
        }
        File file1 = toFile(uri1);
        if (file1 == null) {
            return false;
        }
        return file1.equals(toFile(uri2));
    }

    public static File downloadToFile(String url, String tmpFileName) {
        if (url.length() < 4) {
            return null;
        }

        String fileExt = url.substring(url.length() - 3);
        // The target is APP_DIR plus the given name, so repeated calls with the same name and
        // extension overwrite the same file.
        String filePath = GlobalConfig.APP_DIR + tmpFileName + "." + fileExt;
        URL u; //url对象
        HttpURLConnection urlCon = null; //链接对象

        BufferedInputStream in = null;//输入流
        FileOutputStream fileout = null;
        byte[] buffer = new byte[1024];
        try {
            u = new URL(url);
            urlCon = (HttpURLConnection) u.openConnection();
            urlCon.connect();
            in = new BufferedInputStream(urlCon.getInputStream());
            fileout = new FileOutputStream(filePath);

            Log.infoCaller("正在获取链接[" + url + "]的内容.../n将其保存为文件[" + filePath + "]");

            int l;
            while ((l = in.read(buffer)) != -1) {
                fileout.write(buffer, 0, l);
            }

            fileout.close();
            in.close();
            urlCon.disconnect();
        } catch (IOException e) {
            Log.error(e.toString());
            return null;
        }

        return new File(filePath);
    }

    public static String downloadToTempFile(String url) {
        if (url.length() < 4) {
            return null;
        }

        String fileExt = url.substring(url.length() - 3);

        String filePath = null;

        URL u; //url对象
        HttpURLConnection urlCon = null; //链接对象

        BufferedInputStream in = null;//输入流
        FileOutputStream fileout = null;//文件输出流

        String tFile = null;
        String genMd5 = null;
        byte[] buffer = new byte[1024];
        int l;
        try {
            //获取输入流
            u = new URL(url);
            urlCon = (HttpURLConnection) u.openConnection();
            urlCon.connect();
            // The MD5 is computed from a first connection's stream and the content is then fetched
            // again over a second connection for writing, so each call requests the URL twice.
            genMd5 = Md5Util.getStreamMd5(urlCon.getInputStream());
            HttpURLConnection dataCon = (HttpURLConnection) u.openConnection();
            dataCon.connect();
            in = new BufferedInputStream(dataCon.getInputStream());

            tFile = GlobalConfig.APP_DIR + "tmp";

            File f = new File((tFile));
            // Creates the tmp folder under APP_DIR when it is missing.
            if (!f.exists() && !f.isDirectory()) {
                f.mkdirs();
            }

            // Naming by content hash means identical downloads with the same extension land in the
            // same file, e.g. "<md5>.apk".
            filePath = tFile + File.separator + genMd5 + "." + fileExt;

            fileout = new FileOutputStream(filePath);

            Log.infoCaller("正在获取链接[" + url + "]的内容.../n将其保存为文件[" + filePath + "]");

            //写入文件
            while ((l = in.read(buffer)) != -1) {
                fileout.write(buffer, 0, l);
            }

            fileout.close();
            in.close();
            urlCon.disconnect();
        } catch (IOException e) {
            Log.error(e.toString());
            return null;
        }

        return filePath;
    }

    /**
     * @Description: 下载文件
     */
    public static boolean downloadFile(String path, String savePath) {
        int temp = 0;
        int length = 0;
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            Log.error(e.toString());
            return false;
        }
        try {
            // Try-with-resources closes both streams even when copying fails; any IOException,
            // including from opening the connection, is logged and yields false.
            URLConnection con = url.openConnection();
            try (InputStream inStream = con.getInputStream();
                 FileOutputStream fs = new FileOutputStream(savePath)) {
                byte[] data = new byte[1204];

                while ((temp = inStream.read(data)) != -1) {
                    length += temp;
                    fs.write(data, 0, temp);
                }
            }
            return true;
        } catch (IOException e) {
            Log.error(e.toString());
        }

        return false;
    }

    /**
     * Appends ref directly when the scheme-specific part already ends with the decoded suffix,
     * otherwise inserts a slash first; scheme and fragment are kept.
     */
    private static URI resolveSpecificPart(URI u, String ref)
            throws URISyntaxException {
        String ssp = u.getSchemeSpecificPart();
        if (ssp.endsWith(AsdkNameInfo.decodeString(""))) {
            ssp = ssp + ref;
        } else {
            ssp = ssp + "/" + ref;
        }
        return new URI(u.getScheme(), ssp, u.getFragment());
    }

    /**
     * File URLs are rebuilt by hand from the external form; others are parsed directly and, if
     * that fails, rebuilt from components through the multi-argument URI constructor, which quotes
     * illegal characters.
     */
    public static URI urlToUri(URL url) throws URISyntaxException {
        if (FILE_SCHEME.equals(url.getProtocol())) {
            String origPath = null;
            origPath = url.toExternalForm().substring(5);
            int sls = origPath.indexOf('/');
            String path = origPath;
            // A path not starting with a slash gets one, e.g. "file:a/b" becomes "/a/b".
            if (sls != 0) {
                path = "/" + path;
            } else if (origPath.startsWith(DOUBLE_SLASH) && !path.startsWith(DOUBLE_SLASH, 2)) {
                path = DOUBLE_SLASH + path;
            }
            return new URI(FILE_SCHEME, null, path, null);
        }
        try {
            return new URI(url.toExternalForm());
        } catch (URISyntaxException e) {
            return new URI(url.getProtocol(), url.getUserInfo(),
                    url.getHost(), url.getPort(), url.getPath(), url.getQuery(),
                    url.getRef());
        }
    }
}
