/*
 * Copies a zip archive so that the data of each uncompressed entry starts at a multiple of a given
 * alignment, and checks an archive for that property. process reads the input central directory,
 * opens the output and lets copyAndAlign add each entry with computed padding before flushing.
 * verify rereads a file and tests each stored entry's offset. main runs process with overwrite
 * enabled, then verify on the result.
 */
package com.qihoo.jiagu.util;

import java.io.File;
import java.io.IOException;

public class QhZipAlign {

    private static int copyAndAlign(QhZipFile pZin, QhZipFile pZout, int alignTo) {
        int numEntries = pZin.getNumEntries();
        QhZipEntry pEntry = new QhZipEntry();
        int status = 0;
        int bias = 0;

        for (int i = 0; i < numEntries; i++) {
            int padding = 0;
            pEntry = pZin.getEntryByIndex(i);

            if (pEntry == null) {
                return -1;
            }

            // 未压缩的条目按alignTo对齐,需计入之前已填充的字节
            if (!pEntry.isCompressed()) {
                // Earlier padding shifts every later entry, so the running bias is added to the
                // input offset; with alignTo 4, offset 1001 and bias 2, the new offset 1003 needs
                // 1 byte to reach 1004, while an aligned offset gives (4 - 0) % 4 = 0.
                long newOffset = pEntry.getFileOffset() + bias;
                padding = (int) ((alignTo - (newOffset % alignTo)) % alignTo);
            }

            status = pZout.add(pZin, pEntry, padding);

            bias += padding;

            if (status != 0) {
                return -1;
            }
        }

        // flush runs only after every entry was added; a failure from it or from any add makes the
        // result -1.
        status = pZout.flush();

        if (status != 0) {
            return -1;
        }

        return 0;
    }

    public static int process(String inFilePath, String outFilePath, int alignTo, Boolean force) {
        QhZipFile pZin;
        QhZipFile pZout;
        // Refuses to write over the input and, unless force is set, refuses an existing output
        // file.
        if (inFilePath.equals(outFilePath)) {
            return -1;
        }
        if (!force && new File(outFilePath).exists()) {
            return -1;
        }
        pZin = new QhZipFile(new File(inFilePath), QhZipFile.READ_MODE);

        try {
            // An IOException here is printed, and processing stops with a failure.
            if (pZin.readCentralDir() < 0) {
                pZin.close();
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            pZin.close();
            return -1;
        }

        // The output is opened only after the input's central directory was read successfully.
        pZout = new QhZipFile(new File(outFilePath), QhZipFile.WRITE_MODE);
        int result = copyAndAlign(pZin, pZout, alignTo);

        pZin.close();
        pZout.close();

        return result;
    }

    public static Boolean verify(String filePath, int alignTo) {
        QhZipFile pZf;
        Boolean foundBad = false;

        pZf = new QhZipFile(new File(filePath), QhZipFile.READ_MODE);

        try {
            if (pZf.readCentralDir() < 0) {
                pZf.close();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            pZf.close();
            return false;
        }

        int numEntries = pZf.getNumEntries();
        // Compressed entries are not checked; the scan stops at the first stored entry whose
        // offset is not a multiple of alignTo.
        for (int i = 0; i < numEntries; i++) {
            QhZipEntry pEntry = pZf.getEntryByIndex(i);

            if (!pEntry.isCompressed()) {
                long offset = pEntry.getFileOffset();
                if ((offset % alignTo) != 0) {
                    foundBad = true;
                    break;
                }
            }
        }

        pZf.close();

        return !foundBad;
    }

    public static void main(String[] args) {
        // Expects input path, output path and alignment; any other count returns silently, and a
        // non-numeric alignment throws NumberFormatException.
        if (args.length != 3) {
            return;
        }
        String inPutPath = args[0];
        String outPutPath = args[1];
        String alignment = args[2];

        int result = process(inPutPath, outPutPath, Integer.parseInt(alignment), true);
        if (result != 0) {
            System.out.println("zip align process fail!");
            return;
        }
        if (verify(outPutPath, Integer.parseInt(alignment))) {
            System.out.println("zip align process success!");
        } else {
            System.out.println("zip align process fail!");
        }
    }
}
