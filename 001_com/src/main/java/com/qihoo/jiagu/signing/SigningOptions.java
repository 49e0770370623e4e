/*
 * A mutable message and flag pair with Lombok accessors, built empty or with both values.
 */
package com.qihoo.jiagu.signing;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SigningOptions {
	private String message;
	private boolean enabled;
}
