package com.alveto.apk.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One typed sub-block of the signing block.
 */
@Getter
@AllArgsConstructor
public class ExtraEntry {
    private final int id;
    private final byte[] data;
}
