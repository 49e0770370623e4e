package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskRecord;
import com.qihoo.jiagu.task.TaskHandlerBase;

import java.util.function.Function;

/**
 * 鸿蒙、鸿蒙NEXT加固任务；签名开启时下载后用鸿蒙签名信息签名
 */
public abstract class HarmonyChain<T extends TaskRecord, R extends TaskHandlerBase> extends TaskChain<T, R> {
    protected HarmonyChain(ProductType productType, R runners, Function<T, String> infoKey) {
        super(productType, runners, infoKey);
    }

    @Override
    protected SignHarmonyInfo signConfigOf(T task) {
        if (!ClientConfigUtils.isAllEnabled(AppState.getSignKey())) {
            return null;
        }
        return AppState.getHarmonySignInfo(AppState.getLastPackage(), progress);
    }
}
