package com.qihoo.jiagu.network.callback;

import com.qihoo.jiagu.network.parser.IBaseParser;

/**
 * 查询结果到达时的回调
 */
public abstract class BaseRequest<T extends IBaseParser> {

    public abstract void dispatch();
}
