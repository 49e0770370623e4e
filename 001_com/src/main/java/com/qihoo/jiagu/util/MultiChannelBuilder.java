/*
 * Fills the channel store kept in AppState from the channel records that ChannelRepository
 * returns, and sets the value passed to AppState.setRetryTimes. When the flag is false the result
 * depends on GlobalConfig.debugMode, while a true flag always clears the store and reloads it.
 * Also holds an XOR string restorer and a pass-through decode.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.dao2.ChannelRepository;
import com.qihoo.jiagu.db.entity.ChannelInfo;

import java.util.List;

public class MultiChannelBuilder {
    public static void buildChannels(boolean isSingle) {
        if (!isSingle) {
            // In debug mode the value starts at 1, and loading happens only when the store is
            // empty; an all-null result resets the value to 0 and logs a warning.
            if (GlobalConfig.debugMode) {
                AppState.setRetryTimes(1);
                if (MapUtil.isMapEmpty(AppState.getChannels())) {
                    List<ChannelInfo> channelInfoList = ChannelRepository.getInstance().listAllChannelsDefault();
                    if (ListUtils.allNull(channelInfoList)) {
                        AppState.setRetryTimes(0);
                        Log.warn("未找到或配置多渠道打包配置，无法使用自动多渠道打包。");
                    } else {
                        for (ChannelInfo channelInfo : channelInfoList) {
                            AppState.putChannel(channelInfo);
                        }
                    }
                }
            } else {
                // Evaluates to 0 (10 + 1 - 11).
                AppState.setRetryTimes(0x1 * 0xa + 0x1 - 0xb);
            }
        } else {
            // 重置状态
            AppState.clearChannels();
            // 创建新渠道
            List<ChannelInfo> channelInfoList = ChannelRepository.getInstance().listAllChannelsDefault();
            // After the clear, an empty or all-null result leaves the store empty without a
            // warning.
            if (!ListUtils.allNull(channelInfoList)) {
                for (ChannelInfo channelInfo : channelInfoList) {
                    AppState.putChannel(channelInfo);
                }
            }
        }

    }

    // 从末尾起交替使用两个密钥异或还原字符串
    public static String decodeString(Object string) {
        // Walks from the last character to the first, using 0x6a on the last one and alternating
        // with 0x26; for length 3, indexes 2, 1, 0 use 0x6a, 0x26, 0x6a. Empty input returns
        // empty, and a non-String argument throws ClassCastException.
        String deobfuscatedString = (String) string;
        int deobfuscatedStringLength = deobfuscatedString.length();
        int index = deobfuscatedStringLength - (0x3 - 0x2);
        char[] resultArray = new char[deobfuscatedStringLength];
        int keyEven = 0x6a;
        int keyOdd = 0x26;
        while (index >= (0x0 >> 0x1)) {
            resultArray[index] = (char) (deobfuscatedString.charAt(index--) ^ keyEven);
            // The expression evaluates to 0, so the loop stops once every index has been filled.
            if (index < (0xb << 0x1 >> 0x8)) break;
            resultArray[index] = (char) (deobfuscatedString.charAt(index--) ^ keyOdd);
        }
        return new String(resultArray);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
