package com.common.file;

/**
 * What a copy or move takes and where it puts it.
 */
public enum TransferMode {
    FILE,
    FILE_TO_DIRECTORY,
    DIRECTORY_TO_DIRECTORY
}
