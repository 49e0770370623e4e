package com.b.b.y;

import com.b.b.i.ParamMap;
import com.ixlanix.core.verify.CertificateInfo;

import java.util.List;

/**
 * 输入表单解析器
 */
public interface FormParser {

    /**
     * 校验输入表单
     *
     * @param params 参数键值对
     * @return 校验结果
     */
    boolean validateForm(ParamMap params);

    /**
     * 解析证书信息
     *
     * @param params 参数键值对
     * @return 证书信息
     */
    List<CertificateInfo> parseForm(ParamMap params);

}
