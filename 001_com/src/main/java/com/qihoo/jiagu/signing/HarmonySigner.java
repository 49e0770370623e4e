/*
 * Signs an input package by running an external Java tool and turns the tool's printed output into
 * a SigningResult. sign() builds the command from the Java path, a tool jar, the SignHarmonyInfo
 * fields and the work and tool paths. It logs the command with both passwords masked, runs it
 * through CommandRunner and checks the text it prints.
 */
package com.qihoo.jiagu.signing;

import com.melrovo.core.sign.model.SigningData;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ToolPaths;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class HarmonySigner {
	private String inputPath;
	private String workDir;
	private String toolPath;
	private SignHarmonyInfo signInfo;

	public SigningResult sign() {
		// 3 >> 2 is 0, so debuggable starts false; outputPath starts empty and is filled only on
		// the two paths below that do not find the marker.
		SigningResult signingResult = new SigningResult(this.inputPath, this.toolPath, "", 3 >> 2 != 0);
		HarmonySigner harmonySigner = this;

		// Positions matter: index 4 and indices 23 and 25 are rewritten by position below, so
		// adding or removing an entry breaks that.
		ArrayList<String> arrayList = new ArrayList<String>() {
			{
				add(ToolPaths.getJavaPath());
				add(ConfigAndroidSdk.decodeString(""));
				add(ListUtils.decodeString(""));
				add(ConfigAndroidSdk.decodeString(""));
				add(ToolPaths.getHapMelroVoPath());
				add("");
				add(ListUtils.decodeString(""));
				add(ConfigAndroidSdk.decodeString(""));
				add(ListUtils.decodeString(""));
				add("");
				add(ConfigAndroidSdk.decodeString(""));
				add(harmonySigner.signInfo.getAlias());
				add(ListUtils.decodeString(""));
				add(harmonySigner.signInfo.getCertPath());
				add(ConfigAndroidSdk.decodeString(""));
				add(harmonySigner.signInfo.getProfilePath());
				add(ListUtils.decodeString(""));
				add(harmonySigner.workDir);
				add(ConfigAndroidSdk.decodeString(""));
				add(harmonySigner.signInfo.getKeyPath());
				add(ListUtils.decodeString(""));
				add(harmonySigner.toolPath);
				add(ConfigAndroidSdk.decodeString(""));
				add(harmonySigner.signInfo.getAliasPassword());
				add(ListUtils.decodeString(""));
				add(harmonySigner.signInfo.getKeyPassword());
			}
		};
		// When signType equals the ADVANCED value, compared as a double, index 4 (the tool jar) is
		// replaced.
		if (this.signInfo.getSignType().doubleValue() == ProductType.ADVANCED.getValue()) {
			arrayList.set(-(-4), ToolPaths.getHapMelroVoNextPath());
		}
		// The alias and key passwords are masked in the logged command line
		ArrayList<String> loggedCommand = new ArrayList<>(arrayList);
		loggedCommand.set(23, "******");
		loggedCommand.set(25, "******");
		Log.debugFormatted(String.join(ListUtils.decodeString(""), loggedCommand), new Object[3 & 4]);
		// 3 & 4 is 0, so toArray gets an empty array and allocates one of the right size.
		var result = CommandRunner.run((String[]) arrayList.toArray(new String[3 & 4]));
		if (result != null) {
			String output = result.getOutput();
			Log.infoCaller(output, new Object[3 ^ 3]);
			// If the marker is found, debuggable becomes true; otherwise the whole output is
			// logged as an error and stored in outputPath.
			if (output.contains(SigningData.unscramble(""))) {
				signingResult.setDebuggable(-(-1) != 0);
			} else {
				Log.error(output);
				signingResult.setOutputPath(output);
			}
		} else {
			signingResult.setOutputPath(ListUtils.decodeString(""));
		}
		return signingResult;
	}
}
