/*
 * Contract for signing a byte array with SigningData into encoded bytes; DEFAULT_SIGNER is one
 * shared CmsSigner.
 */
package com.alveto.cms;

import com.melrovo.core.sign.model.SigningData;
import com.alveto.support.exception.SigningException;

public interface Signer {
    Signer DEFAULT_SIGNER = new CmsSigner();

    byte[] sign(byte[] content, SigningData signingData) throws SigningException;
}
