/*
 * Task-log result for an H5 task: adds the name of the target app or plugin and the H5 type to the
 * shared fields.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomH5TaskLogResult extends BaseTaskLogResult {

    /**
     * app/插件 名字
     */
    @Getter
    @Setter
    private String targetName;

    /**
     * H5 类型
     */
    @Getter
    @Setter
    private String h5Type;

    /**
     * Package-private constructor; the seven leading strings are forwarded to the base in its
     * declared field order.
     */
    CustomH5TaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String targetName, String h5Type) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.targetName = targetName;
        this.h5Type = h5Type;
    }

}
