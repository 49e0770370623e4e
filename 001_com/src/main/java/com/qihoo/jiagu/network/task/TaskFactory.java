/*
 * Builds a new DownloadManagerImpl on each call, and XORs a string's characters with two
 * alternating keys, the last character taking i2.
 */
package com.qihoo.jiagu.network.task;

import com.qihoo.jiagu.network.task.manager.DownloadManager;
import com.qihoo.jiagu.network.task.manager.DownloadManagerImpl;

public class TaskFactory {
    public static DownloadManager createDownloadManager() {
        return new DownloadManagerImpl();
    }


    // Alternating XOR keys, applied from the last character backwards
    public static String decodeXor(Object obj) {
        String string = (String) obj;
        int length = string.length();
        char[] charArray = new char[length];
        // Shifts bind before XOR, so i = 16^7 = 23 and i2 = 64^4 = 68; an empty string skips the
        // loop and returns an empty string.
        int i = (5 >> 1 << 3) ^ (2 ^ 5);
        int i2 = 4 << 4 ^ 2 << 1;
        int i3 = length - 1;
        while (i3 >= 0) {
            int i4 = i3 - 1;
            charArray[i3] = (char) (string.charAt(i3) ^ i2);
            if (i4 < 0) {
                break;
            }
            i3 = i4 - 1;
            charArray[i4] = (char) (i ^ string.charAt(i4));
        }
        return new String(charArray);
    }
}
