/*
 * Stand-in for tools/apksigner.jar (the Android SDK's apksigner), which the Swing program
 * (001_com, cert.SignInfo2) runs as
 *   java -jar tools/apksigner.jar verify [-v|--verbose] [--print-certs] [--min-sdk-version N] APK
 * It hands the work on to Android's apksig library (com.android.tools.build:apksig) and prints
 * the lines apksigner prints: "Verifies", the "Verified using vN scheme" lines, the signer
 * certificate DN and SHA-256 / SHA-1 / MD5 digests; or "DOES NOT VERIFY" and the errors.
 * Exit code 0 when the APK verifies, 1 otherwise.
 *
 * Build: javac -cp apksig.jar -d out ApkSignerStub.java, then a jar of out/ and the unpacked
 * apksig classes with Main-Class apksigner.ApkSignerStub, placed as tools/apksigner.jar.
 */
package apksigner;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.List;

public class ApkSignerStub {
    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !"verify".equals(args[0])) {
            System.err.println("usage: verify [-v] [--print-certs] [--min-sdk-version N] APK");
            System.exit(2);
        }
        boolean verbose = false;
        boolean printCerts = false;
        Integer minSdk = null;
        for (int i = 1; i < args.length - 1; i++) {
            switch (args[i]) {
                case "-v", "--verbose" -> verbose = true;
                case "--print-certs" -> printCerts = true;
                case "--min-sdk-version" -> minSdk = Integer.parseInt(args[++i]);
                default -> { }
            }
        }
        ApkVerifier.Builder builder = new ApkVerifier.Builder(new File(args[args.length - 1]));
        if (minSdk != null) {
            builder.setMinCheckedPlatformVersion(minSdk);
        }
        ApkVerifier.Result result;
        try {
            result = builder.build().verify();
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            System.exit(1);
            return;
        }
        if (!result.isVerified()) {
            System.out.println("DOES NOT VERIFY");
            for (Object error : result.getErrors()) {
                System.out.println("ERROR: " + error);
            }
            System.exit(1);
        }
        System.out.println("Verifies");
        if (verbose) {
            System.out.println("Verified using v1 scheme (JAR signing): " + result.isVerifiedUsingV1Scheme());
            System.out.println("Verified using v2 scheme (APK Signature Scheme v2): " + result.isVerifiedUsingV2Scheme());
            System.out.println("Verified using v3 scheme (APK Signature Scheme v3): " + result.isVerifiedUsingV3Scheme());
            System.out.println("Verified using v4 scheme (APK Signature Scheme v4): " + result.isVerifiedUsingV4Scheme());
            System.out.println("Number of signers: " + result.getSignerCertificates().size());
        }
        if (printCerts) {
            List<X509Certificate> certs = result.getSignerCertificates();
            for (int i = 0; i < certs.size(); i++) {
                byte[] encoded = certs.get(i).getEncoded();
                String prefix = "Signer #" + (i + 1) + " certificate ";
                System.out.println(prefix + "DN: " + certs.get(i).getSubjectX500Principal());
                for (String algorithm : new String[]{"SHA-256", "SHA-1", "MD5"}) {
                    byte[] digest = MessageDigest.getInstance(algorithm).digest(encoded);
                    System.out.println(prefix + algorithm + " digest: " + HexFormat.of().formatHex(digest));
                }
            }
        }
    }
}
