package com.torsara;

import com.common.file.TransferMode;

/**
 * How the launcher moves a downloaded data file into place.
 */
public class Installer$3 {
    public static final TransferMode MOVE_OPTION = TransferMode.FILE;
}
