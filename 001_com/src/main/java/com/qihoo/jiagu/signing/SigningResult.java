/*
 * A signing outcome that carries the four SigningBase fields and adds nothing of its own.
 */
package com.qihoo.jiagu.signing;

public class SigningResult extends SigningBase {
	public SigningResult(String packageName, String filePath, String outputPath, boolean debuggable) {
		super(packageName, filePath, outputPath, debuggable);
	}
}
