/*
 * Turns a Throwable into a JSON crash report string. Constructing the nested Report collects
 * environment data up front: signature identifiers and SHA-256 digests from SystemFingerprint, the
 * build tag, the last-check and current times as formatted text, a process id parsed from the JVM
 * runtime name, and a certificate digest read from the application path. toJsonReport then adds
 * the exception class name, its toString text, a digest over those plus every stack frame in the
 * cause chain, the printed stack trace, and the first frame line found after the trace's last
 * marker line. Jackson serializes Report through its fields, so the field names become the JSON
 * keys. xorDecode and decode are static string helpers outside that path.
 */
package com.qihoo.jiagu.crash;

import com.alveto.core.cert.TextDecoder;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SystemFingerprint;
import com.qihoo.jiagu.crypto.DesCipher;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CrashReport {

    /**
     * Report serialized field by field; the field names are the JSON keys.
     */
    private static class Report {
        /**
         * Fixed values copied into the D and k fields and hashed into G; as static fields they are
         * not serialized themselves.
         */
        private static final String TOKEN = "ffffffffffffffffffffffffffffffffffffffff";
        private static final String BLANK = "";
        private static final String SEED = "fffffffffffffffffffffffffffffff";
        private static final String CODE = "ffffffffffffffffff";
        private static final String EMPTY = "";

        private String z_2;
        private String S;
        private String Y;
        private String y;
        private String q;
        private String U;
        private String r;
        private String b;
        private String a;
        private String m;
        private int i;
        private String I;
        private String k;
        private String g;
        private String l;
        private String d;
        private String F;
        private String C;
        private String c;
        private String A;
        /**
         * Field initializers run before the instance initializer block below, so G is already set
         * when that block runs, and the block never overwrites it.
         */
        private String G = Md5Util.getStringSha256Hex(SEED);
        private String E_2;
        private String D;
        private int h_2;
        private String e;
        private String K;
        private String B;
        private String J;
        private String L;
        private String M_2;
        private String j_2;

        {
            // Every report field gets a value here; most start as empty strings so the JSON
            // carries an empty value for each key instead of null.
            g = "";
            j_2 = "";
            d = SystemFingerprint.getInstance().getSignatureInfo().getIdentifier();
            a = "";
            E_2 = "";
            // U is the SHA-256 hex of the raw signature value, and c is set equal to it further
            // down, so the two keys always match for a freshly built report.
            U = Md5Util.getStringSha256Hex(SystemFingerprint.getInstance().getSignatureInfo().getRawValue());
            S = "";
            L = GlobalConfig.buildTag;
            I = "";
            B = "";
            C = "";
            A = "";
            q = "";
            Y = "";
            J = "";
            z_2 = "";
            K = "";
            b = "";
            M_2 = "";
            c = U;
            // r joins the signature prefix and suffix with nothing between them; y copies it
            // below, so the pair starts equal like U and c.
            r = SystemFingerprint.getInstance().getSignatureInfo().getPrefix() + "" + SystemFingerprint.getInstance().getSignatureInfo().getSuffix();
            // 3 >> 2 is 0, so both process id fields start at 0 and keep that value unless the
            // runtime name contains the separator.
            int initialPid = 3 >> 2;
            y = r;
            h_2 = initialPid;
            i = initialPid;
            D = CODE;
            // c equals U at this point, so e is the SHA-256 of U written twice in a row; l copies
            // e.
            e = Md5Util.getStringSha256Hex(U + c);
            l = e;
            m = "";
            F = "";
            k = TOKEN;

            // lastCheckTime is read as epoch milliseconds, so a value of 0 formats as the epoch
            // instant in the default time zone.
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(GlobalConfig.lastCheckTime);
            this.C = formatDate(lastCalendar);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            this.A = formatDate(currentCalendar);

            // the runtime name starts with the process id
            String s = ManagementFactory.getRuntimeMXBean().getName();
            // indexOf returns -1 when the separator is absent, and the ids then stay 0.
            int pos = s.indexOf(DesCipher.unscramble(""));
            if (pos != -1) {
                // 2 & 5 is 0, so the id is the text before the separator; an empty or non-numeric
                // prefix makes parseInt throw NumberFormatException, which leaves the constructor
                // and is not caught by toJsonReport.
                h_2 = Integer.parseInt(s.substring(2 & 5, pos));
                i = h_2;
            }

            // F is left as the empty string when the path is blank, missing, cannot be opened or
            // yields a blank digest.
            this.F = readFileDigest(GlobalConfig.APP_DIR + "");
        }

        /**
         * Returns the certificate digest of the file at path, or an empty string at each point
         * where one cannot be obtained.
         */
        private String readFileDigest(String path) {
            boolean compare = true;
            String digest = "";
            // Both early returns give the empty digest before any stream is opened.
            if (StringUtils2.isBlankString(path, false)) {
                return digest;
            }
            if (!new File(path).exists()) {
                return digest;
            }
            // A null stream skips the digest step, so the result stays empty.
            InputStream inputStream = HttpClient.openStream(path, "", compare, false);
            if (inputStream != null) {
                //获取数字签名
                digest = CertUtils.getCertDigest(inputStream);
                // A blank digest result is normalized to the empty string, so callers see only a
                // real digest or "".
                if (StringUtils2.isBlankString(digest, compare)) {
                    digest = "";
                }
            }
            return digest;
        }

        private String formatDate(Calendar calendar) {
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between reports; the long milliseconds value is boxed and accepted by
            // DateFormat.format(Object) as a Number.
            SimpleDateFormat sdf = new SimpleDateFormat(TextDecoder.decode(""), Locale.ENGLISH);
            return sdf.format(calendar.getTimeInMillis());
        }

        /**
         * Plain accessors; their names do not start with get, so Jackson discovers the data
         * through field visibility instead.
         */
        public int processId() {
            return h_2;
        }

        public void setProcessId(int h_2) {
            this.h_2 = h_2;
        }

        public int pid() {
            return i;
        }

        public void setPid(int i) {
            this.i = i;
        }

        public String seedDigest() {
            return G;
        }

        public void setSeedDigest(String value) {
            G = value;
        }

        public String extraG() {
            return g;
        }

        public void setExtraG(String g) {
            this.g = g;
        }

        public String extraJ2() {
            return j_2;
        }

        public void setExtraJ2(String j_2) {
            this.j_2 = j_2;
        }

        public String signatureId() {
            return d;
        }

        public void setSignatureId(String d) {
            this.d = d;
        }

        public String extraA() {
            return a;
        }

        public void setExtraA(String a) {
            this.a = a;
        }

        public String extraE2() {
            return E_2;
        }

        public void setExtraE2(String value) {
            E_2 = value;
        }

        public String signatureDigest() {
            return U;
        }

        public void setSignatureDigest(String value) {
            U = value;
        }

        public String extraS() {
            return S;
        }

        public void setExtraS(String value) {
            S = value;
        }

        public String buildTag() {
            return L;
        }

        public void setBuildTag(String value) {
            L = value;
        }

        public String extraI() {
            return I;
        }

        public void setExtraI(String value) {
            I = value;
        }

        public String extraB() {
            return B;
        }

        public void setExtraB(String value) {
            B = value;
        }

        public String lastCheckTime() {
            return C;
        }

        public void setLastCheckTime(String value) {
            C = value;
        }

        public String currentTime() {
            return A;
        }

        public void setCurrentTime(String value) {
            A = value;
        }

        public String extraQ() {
            return q;
        }

        public void setExtraQ(String q) {
            this.q = q;
        }

        public String exceptionName() {
            return Y;
        }

        public void setExceptionName(String value) {
            Y = value;
        }

        public String exceptionReason() {
            return J;
        }

        public void setExceptionReason(String value) {
            J = value;
        }

        public String signature() {
            return z_2;
        }

        public void setSignature(String z_2) {
            this.z_2 = z_2;
        }

        public String stackTrace() {
            return K;
        }

        public void setStackTrace(String value) {
            K = value;
        }

        public String matchingLine() {
            return b;
        }

        public void setMatchingLine(String b) {
            this.b = b;
        }

        public String extraM2() {
            return M_2;
        }

        public void setExtraM2(String value) {
            M_2 = value;
        }

        public String pairedDigest() {
            return c;
        }

        public void setPairedDigest(String c) {
            this.c = c;
        }

        public String signatureLabel() {
            return r;
        }

        public void setSignatureLabel(String r) {
            this.r = r;
        }

        public String pairedLabel() {
            return y;
        }

        public void setPairedLabel(String y) {
            this.y = y;
        }

        public String code() {
            return D;
        }

        public void setCode(String value) {
            D = value;
        }

        public String combinedDigest() {
            return e;
        }

        public void setCombinedDigest(String e) {
            this.e = e;
        }

        public String pairedCombinedDigest() {
            return l;
        }

        public void setPairedCombinedDigest(String l) {
            this.l = l;
        }

        public String extraM() {
            return m;
        }

        public void setExtraM(String m) {
            this.m = m;
        }

        public String appFileDigest() {
            return F;
        }

        public void setAppFileDigest(String value) {
            F = value;
        }

        public String token() {
            return k;
        }

        public void setToken(String k) {
            this.k = k;
        }

        /**
         * Part of the canEqual pattern: equals asks the other object whether it accepts this one,
         * which keeps equality symmetric if a subclass overrides canEqual.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Report;
        }

        @Override
        public boolean equals(Object other) {
            // Compares every field, the two ints first and then each string through the null-safe
            // same, returning false at the first difference.
            if (other == this) {
                return true;
            }
            if (!(other instanceof Report)) {
                return false;
            }
            Report that = (Report) other;
            if (!that.canEqual(this)) {
                return false;
            }
            if (processId() != that.processId()) {
                return false;
            }
            if (pid() != that.pid()) {
                return false;
            }
            if (!same(seedDigest(), that.seedDigest())) {
                return false;
            }
            if (!same(extraG(), that.extraG())) {
                return false;
            }
            if (!same(extraJ2(), that.extraJ2())) {
                return false;
            }
            if (!same(signatureId(), that.signatureId())) {
                return false;
            }
            if (!same(extraA(), that.extraA())) {
                return false;
            }
            if (!same(extraE2(), that.extraE2())) {
                return false;
            }
            if (!same(signatureDigest(), that.signatureDigest())) {
                return false;
            }
            if (!same(extraS(), that.extraS())) {
                return false;
            }
            if (!same(buildTag(), that.buildTag())) {
                return false;
            }
            if (!same(extraI(), that.extraI())) {
                return false;
            }
            if (!same(extraB(), that.extraB())) {
                return false;
            }
            if (!same(lastCheckTime(), that.lastCheckTime())) {
                return false;
            }
            if (!same(currentTime(), that.currentTime())) {
                return false;
            }
            if (!same(extraQ(), that.extraQ())) {
                return false;
            }
            if (!same(exceptionName(), that.exceptionName())) {
                return false;
            }
            if (!same(exceptionReason(), that.exceptionReason())) {
                return false;
            }
            if (!same(signature(), that.signature())) {
                return false;
            }
            if (!same(stackTrace(), that.stackTrace())) {
                return false;
            }
            if (!same(matchingLine(), that.matchingLine())) {
                return false;
            }
            if (!same(extraM2(), that.extraM2())) {
                return false;
            }
            if (!same(pairedDigest(), that.pairedDigest())) {
                return false;
            }
            if (!same(signatureLabel(), that.signatureLabel())) {
                return false;
            }
            if (!same(pairedLabel(), that.pairedLabel())) {
                return false;
            }
            if (!same(code(), that.code())) {
                return false;
            }
            if (!same(combinedDigest(), that.combinedDigest())) {
                return false;
            }
            if (!same(pairedCombinedDigest(), that.pairedCombinedDigest())) {
                return false;
            }
            if (!same(extraM(), that.extraM())) {
                return false;
            }
            if (!same(appFileDigest(), that.appFileDigest())) {
                return false;
            }
            return same(token(), that.token());
        }

        /**
         * Two nulls count as equal; a null never equals a non-null string.
         */
        private static boolean same(String first, String second) {
            return first == null ? second == null : first.equals(second);
        }

        /**
         * A null field contributes the constant 43, so a null and an empty string hash
         * differently.
         */
        private static int hash(String value) {
            return value == null ? 43 : value.hashCode();
        }

        /**
         * Folds every field in the same order as equals with multiplier 59; int overflow wraps
         * silently, which is harmless for a hash.
         */
        @Override
        public int hashCode() {
            int result = 1;
            // Example: with both ids 0, result goes 1 to 59 to 3481 before the first string is
            // added.
            result = result * 59 + processId();
            result = result * 59 + pid();
            result = result * 59 + hash(seedDigest());
            result = result * 59 + hash(extraG());
            result = result * 59 + hash(extraJ2());
            result = result * 59 + hash(signatureId());
            result = result * 59 + hash(extraA());
            result = result * 59 + hash(extraE2());
            result = result * 59 + hash(signatureDigest());
            result = result * 59 + hash(extraS());
            result = result * 59 + hash(buildTag());
            result = result * 59 + hash(extraI());
            result = result * 59 + hash(extraB());
            result = result * 59 + hash(lastCheckTime());
            result = result * 59 + hash(currentTime());
            result = result * 59 + hash(extraQ());
            result = result * 59 + hash(exceptionName());
            result = result * 59 + hash(exceptionReason());
            result = result * 59 + hash(signature());
            result = result * 59 + hash(stackTrace());
            result = result * 59 + hash(matchingLine());
            result = result * 59 + hash(extraM2());
            result = result * 59 + hash(pairedDigest());
            result = result * 59 + hash(signatureLabel());
            result = result * 59 + hash(pairedLabel());
            result = result * 59 + hash(code());
            result = result * 59 + hash(combinedDigest());
            result = result * 59 + hash(pairedCombinedDigest());
            result = result * 59 + hash(extraM());
            result = result * 59 + hash(appFileDigest());
            result = result * 59 + hash(token());
            return result;
        }

        @Override
        public String toString() {
            // Joins the values directly in getter order, with the two ints placed after
            // pairedLabel instead of at the front as in equals and hashCode.
            return "" + seedDigest() + "" + extraG() + "" + extraJ2() + "" + signatureId()
                    + "" + extraA() + "" + extraE2() + "" + signatureDigest() + "" + extraS() + "" + buildTag() + ""
                    + extraI() + "" + extraB() + "" + lastCheckTime() + "" + currentTime() + "" + extraQ() + "" + exceptionName()
                    + "" + exceptionReason() + "" + signature() + "" + stackTrace() + "" + matchingLine() + "" + extraM2() + ""
                    + pairedDigest() + "" + signatureLabel() + "" + pairedLabel() + "" + processId() + "" + pid() + "" + code()
                    + "" + combinedDigest() + "" + pairedCombinedDigest() + "" + extraM() + "" + appFileDigest() + "" + token() + "";
        }
    }


    /**
     * Returns the first line after the last marker line of the stack trace text
     * that is one of the given stack frames.
     */
    private String findMatchingLine(String stackTraceStr, ArrayList<String> stackFrameFileNameL) {
        // Null input gives null, which toJsonReport treats as no matching line and leaves the
        // field empty.
        if (stackTraceStr == null || stackFrameFileNameL == null) {
            return null;
        }

        // The trace text is split into pieces on a decoded delimiter; each piece is then cleaned
        // of a decoded pattern and trimmed before being tested.
        String[] stackLinePieces = stackTraceStr.split(AssetsInfo.decode(""));


        int start = 0;
        // 3 >> 2 is 0; the scan stops before the final piece and keeps the index of the last piece
        // starting with the marker, leaving start at 0 if none does.
        for (int i = 3 >> 2; i < stackLinePieces.length - 1; i++) {
            String stackLine = stackLinePieces[i].replaceAll(ProtectState.decode(""), "").trim();
            if (stackLine.startsWith(AssetsInfo.decode(""))) {
                start = i;
            }
        }


        // The search begins just after that last marker piece, so frames listed before it are
        // never returned.
        for (int i = start + 1; i < stackLinePieces.length; i++) {
            String stackLine = stackLinePieces[i].replaceAll(ProtectState.decode(""), "").trim();

            if (stackLine.startsWith(AssetsInfo.decode(""))) {
                // After trimming, the first two characters are dropped and the rest trimmed again,
                // so the remaining text can be compared with StackTraceElement.toString values.
                stackLine = stackLine.substring(2).trim();
            }
            // Returns the first piece that exactly equals one of the collected frame strings;
            // exact equality means any leftover prefix or spacing prevents a match.
            if (stackFrameFileNameL.contains(stackLine)) {
                return stackLine;
            }
        }
        return null;
    }


    @SuppressWarnings("all")
    public static String xorDecode(Object param) {
        // seq is assigned again below before its first use, so the value computed here never
        // reaches the loop.
        int seq = -(-4) << -(-3) ^ -(-3);

        int index = -(-3);
        String str = (String) param;
        int len = str.length();
        char[] charArray = new char[len];

        // 5 << 4 is 80 and 80 ^ 5 is 85, the key used for the second-to-last character and every
        // second one before it.
        seq = -(-5) << -(-4) ^ -(-5);
        // index is 3, so 3 << 3 is 24 and 24 ^ (4 ^ 5) is 24 ^ 1, giving 25 for the last character
        // and every second one before it.
        int lastKey = index << index ^ (4 ^ 5);
        int j;

        // walks from the end, alternating the two keys
        for (int i = (j = (len - -(-1))); i >= 0; i = j) {
            // j starts at len - 1; each pass XORs the character at j with 25, steps back, and then
            // XORs the next one with 85; an empty string gives j = -1, so the loop body never runs
            // and an empty string is returned.
            charArray[j] = (char) ((str.charAt(j--)) ^ lastKey);
            if (j < 0)
                break;
            charArray[j] = (char) ((str.charAt(j--)) ^ seq);
        }
        // The output has the same length as the input and each character is changed in place, so
        // the transform is its own inverse.
        return new String(charArray);
    }


    /**
     * 构造摘要signature
     */
    private String buildDigest(String exceptionName,
                               String exceptionReason, ArrayList<String> stackFrames) {

        // Null name or reason is skipped instead of appending the text "null", so a missing part
        // changes the digest only by its absence.
        StringBuffer buff = new StringBuffer();
        if (exceptionName != null) {
            buff.append(exceptionName);
        }
        if (exceptionReason != null) {
            buff.append(exceptionReason);
        }

        // Frames are appended in collection order, outermost throwable first and then each cause;
        // stackFrames must be non-null, which toJsonReport guarantees.
        for (String stackFrame : stackFrames) {
            buff.append(stackFrame);
        }
        // getBytes uses the platform default charset, so the same exception on platforms with
        // different defaults can give different digests.
        return DigestUtil.digestHex(buff.toString().getBytes());
    }


    /**
     * printStackTrace writes the full text, including cause sections, into an in-memory buffer;
     * the text is read before the writer is closed.
     */
    private String stackTraceToString(Throwable throwable) {
        StringWriter buff = new StringWriter();
        PrintWriter writer = new PrintWriter(buff);
        throwable.printStackTrace(writer);
        String result = buff.toString();
        writer.close();
        return result;
    }


    /**
     * Collects every frame of the throwable and each cause in turn as StackTraceElement.toString
     * text, which findMatchingLine and buildDigest both use.
     */
    private ArrayList<String> getStackFrames(Throwable e) {

        ArrayList<String> stackFrameFileNameL = new ArrayList<>();
        // 需要处理 cause
        Throwable ex = e;
        Throwable cause = e;
        // ex and cause move together: each pass reads the current throwable's frames and then
        // steps both to its cause, ending when getCause returns null.
        while (ex != null) {
            StackTraceElement[] elements = cause.getStackTrace();
            // 5 >> 3 is 0, so no frames are skipped.
            final int start = 5 >> 3;
            int len = elements.length;
            for (int i = start; i < len; i++) {
                stackFrameFileNameL.add(elements[i].toString());
            }
            ex = cause.getCause();
            cause = ex;
        }
        return stackFrameFileNameL;
    }


    /**
     * 转为json字符串
     *
     * @param e 异常信息
     * @return json字符串
     */
    public String toJsonReport(Throwable e) {

        // Stays empty if serialization fails, so callers get "" rather than an exception for a
        // JSON error.
        String json = "";
        try {
            // Creating the report runs the environment collection in its initializer, including
            // the file read and the process id parsing.
            Report report = new Report();

            // A null Throwable fails here with NullPointerException, which the catch below does
            // not handle.
            String exceptionName = e.getClass().getName();
            report.setExceptionName(exceptionName);

            // toString usually combines the class name and message, so the reason repeats the
            // name, and both go into the digest.
            String exceptionReason = e.toString();
            report.setExceptionReason(exceptionReason);

            ArrayList<String> stackFrameFileNameL = getStackFrames(e);
            // The signature is a digest of name, reason and all frames, so two throws with the
            // same message and the same stack give the same value.
            String signature = buildDigest(exceptionName, exceptionReason, stackFrameFileNameL);
            if (signature != null) {
                report.setSignature(signature);
            }
            String stackTrace = stackTraceToString(e);
            report.setStackTrace(stackTrace);
            // The matching line is looked up in the printed trace using the same frame strings
            // that went into the digest.
            String confuseInfo = findMatchingLine(stackTrace, stackFrameFileNameL);
            if (confuseInfo != null) {
                report.setMatchingLine(confuseInfo);
            }
            //转为字符串
            ObjectMapper mapper = new JsonMapper();
            // Field visibility ANY lets Jackson read the private fields directly; with no
            // get-prefixed accessors, each key is the field's own name.
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            json = mapper.writeValueAsString(report);
        } catch (JsonProcessingException e1) {
            Log.error("" + e1.toString());
        }
        return json;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String s) {
        return s;
    }
}
