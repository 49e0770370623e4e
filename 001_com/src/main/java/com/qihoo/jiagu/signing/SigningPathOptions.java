/*
 * Adds a path to SigningOptions; the constructor passes its first argument through as the
 * inherited message.
 */
package com.qihoo.jiagu.signing;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class SigningPathOptions extends SigningOptions {
	private String path;

	public SigningPathOptions(String keyAlias, boolean enabled, String path) {
		super(keyAlias, enabled);
		this.path = path;
	}
}
