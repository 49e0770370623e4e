package com.b.b.binary;

/**
 * Key settings of a code signing run.
 */
public class KeyOptions {
}
