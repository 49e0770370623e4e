/*
 * Task-log result for a Tiny task: adds the target app or plugin name and the Tiny type to the
 * shared base fields.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomTinyTaskLogResult extends BaseTaskLogResult {

    /**
     * app/插件 名字
     */
    @Getter
    @Setter
    private String targetName;

    /**
     * Tiny 类型
     */
    @Getter
    @Setter
    private String tinyType;

    /**
     * Only callable inside this package; the first seven string arguments map positionally onto
     * the base fields.
     */
    CustomTinyTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String targetName, String tinyType) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.targetName = targetName;
        this.tinyType = tinyType;
    }

}
