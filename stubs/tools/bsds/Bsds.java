/*
 * Stand-in for lib/bsds.jar, the signing tool that the SWT program (002_jiagu, sign.Sign) runs as
 *   java -jar lib/bsds.jar [-verbose] -keystore KS -storepass P1 -keypass P2 -signedjar OUT IN ALIAS
 * It hands the work on to the JDK's jarsigner (jdk.security.jarsigner API): signs IN with the key
 * ALIAS of the keystore KS (JKS or PKCS12) into OUT. The signer name comes from the alias as the
 * jarsigner tool makes it. Exit code 0 on success, 1 on failure.
 */
package bsds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

public class Bsds {
	public static void main(String[] args) {
		Map<String, String> opts = new HashMap<String, String>();
		List<String> rest = new ArrayList<String>();
		boolean verbose = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-verbose")) {
				verbose = true;
			} else if (args[i].startsWith("-") && i + 1 < args.length) {
				opts.put(args[i], args[++i]);
			} else {
				rest.add(args[i]);
			}
		}
		String keystore = opts.get("-keystore");
		String storepass = opts.get("-storepass");
		String keypass = opts.getOrDefault("-keypass", storepass);
		if (keystore == null || storepass == null || !opts.containsKey("-signedjar") || rest.size() != 2) {
			System.err.println("Usage: bsds [-verbose] -keystore <keystore> -storepass <pass> -keypass <pass>"
					+ " -signedjar <out> <jarfile> <alias>");
			System.exit(1);
		}
		String in = rest.get(0);
		String alias = rest.get(1);
		String out = opts.get("-signedjar");
		boolean showEntries = verbose;
		try {
			KeyStore ks = KeyStore.getInstance(new File(keystore), storepass.toCharArray());
			PrivateKey key = (PrivateKey) ks.getKey(alias, keypass.toCharArray());
			if (key == null) {
				throw new Exception("alias not found: " + alias);
			}
			CertPath certPath = CertificateFactory.getInstance("X.509")
					.generateCertPath(Arrays.asList(ks.getCertificateChain(alias)));
			JarSigner signer = new JarSigner.Builder(key, certPath).signerName(signerName(alias))
					.eventHandler((action, entry) -> {
						if (showEntries) {
							System.out.println("   " + action + ": " + entry);
						}
					}).build();
			try (ZipFile zip = new ZipFile(in); OutputStream os = new FileOutputStream(out)) {
				signer.sign(zip, os);
			}
			System.out.println("jar signed.");
		} catch (Exception e) {
			new File(out).delete();
			System.err.println("jarsigner error: " + e);
			System.exit(1);
		}
	}

	/** As the jarsigner tool: the alias cut to 8 characters, upper case, others than A-Z 0-9 - _ as _. */
	static String signerName(String alias) {
		String name = alias.length() > 8 ? alias.substring(0, 8) : alias;
		return name.toUpperCase(java.util.Locale.ENGLISH).replaceAll("[^A-Z0-9_-]", "_");
	}
}
