package com.alveto.core.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Pair of two values.
 */
@Getter
@AllArgsConstructor
public class IdKeys<A, B> {
    private final A first;
    private final B second;

    public static <A, B> IdKeys<A, B> of(A first, B second) {
        return new IdKeys<>(first, second);
    }
}
