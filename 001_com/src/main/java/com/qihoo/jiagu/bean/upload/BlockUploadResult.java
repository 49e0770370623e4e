/*
 * Holds one block-upload response as Jackson reads it: the block's bid and byte range, its tid,
 * whether it was the last block and the URL of the next block. Unknown keys are ignored.
 */
package com.qihoo.jiagu.bean.upload;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName BlockUploadResult
 * @Description 块上传返回定义
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown=true)
public class BlockUploadResult {
    private boolean lastBlock;
    private int bid;
    private long begin;
    private long end;
    private String nextBlockUrl;
    private String tid;

    /**
     * Lets the JSON key next_block_url fill this field as well as the plain property name.
     */
    @JsonAlias({"next_block_url"})
    public void setNextBlockUrl(String nextBlockUrl) {
        this.nextBlockUrl = nextBlockUrl;
    }


    /**
     * Accepts is_last_block as an alternate key.
     */
    @JsonAlias({"is_last_block"})
    public void setLastBlock(boolean lastBlock){
        this.lastBlock = lastBlock;
    }

    @Override
    public String toString() {
        return "BlockUploadResult(isLastBlock=" + isLastBlock() + ", nextBlockUrl=" + getNextBlockUrl() + "" + getTid()
                + "" + getBid() + ", begin=" + getBegin() + ", end=" + getEnd() + ")";
    }
}
