/*
 * Stand-in for lib/bsd.jar, the binary diff tool that the SWT program (002_jiagu, sign.Sign) runs as
 *   java -jar lib/bsd.jar OLD NEW DIFF
 * It writes the bsdiff patch that turns OLD into NEW to DIFF, by the bsdiff package jbsdiff
 * (io.sigpipe:jbsdiff), and prints "succeed" when done; on failure it prints the error and exits 1.
 */
package bsd;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.sigpipe.jbsdiff.Diff;

public class Bsd {
	public static void main(String[] args) {
		if (args.length != 3) {
			System.err.println("Usage: bsd <old file> <new file> <diff file>");
			System.exit(1);
		}
		try (OutputStream out = new FileOutputStream(args[2])) {
			Diff.diff(Files.readAllBytes(Paths.get(args[0])), Files.readAllBytes(Paths.get(args[1])), out);
		} catch (Exception e) {
			System.err.println("bsdiff failed: " + e);
			System.exit(1);
		}
		System.out.println("succeed");
	}
}
