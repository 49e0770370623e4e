/*
 * Keeps the resume record of a multi-block upload (token, server id, bucket, file name and size,
 * thread count, creation time, one head per block and the commit URL), read from and written to
 * JSON with Jackson. updateBlock writes one block's progress into its head, and allBlocksLast
 * reports when every head is marked last. isValid decides whether a saved record can still be
 * resumed, and toJson serialises it. updateBlock and toJson synchronise on the instance, so a
 * record is not written out while a block is half updated.
 */
package com.qihoo.jiagu.bean.upload;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.qihoo.jiagu.bean.upload.liveCloud.BlockHead;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.alveto.core.cert.StringDecoder;
import com.alveto.core.cert.TextDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 断点续传功能
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = false)
public class ObjectRequestResult {
    @JsonProperty("tid")
    private String tId;        // 文件上传资源token
    @JsonProperty("scid")
    private int scId;          // 当前使用的server id
    private String bucket;     // 文件所述bucket的名字
    @JsonProperty("fname")
    private String fName;      // 文件的名字
    @JsonProperty("fsize")
    @JsonDeserialize(keyAs = Long.class)
    private long fSize;        // 文件的总大小
    @JsonDeserialize(keyAs = Integer.class)
    private int parallel;      // 并发上传的线程数
    @JsonDeserialize(keyAs = String.class)
    private String ctime;      // 文件上传的创建时间
    /**
     * Ten days in seconds, 10 * 24 * 3600 = 864000; isValid rejects a record whose ctime is at
     * least this old.
     */
    @JsonIgnore
    private static final long RECORD_EXPIRE_SECONDS = 10 * 24 * 3600L;  // 断点续传过期时间， { 10天 * 24 小时 * 3600秒}

    @JsonProperty("block_num")
    private int blockNum;      // 文件被切分的块的数量
    /**
     * Starts empty rather than null; isValid expects exactly one head per parallel thread.
     */
    @JsonProperty("block_heads")
    private List<BlockHead> blockHeadList = new ArrayList<BlockHead>();   // 各个块的信息
    @JsonProperty("commit_url")
    private String commitURL = "";  // 合块的请求url

    /**
     * 根据blockIndex更新blockHeadList
     */
    public synchronized void updateBlock(int blockIndex, boolean lastBlock,
                                         String nextBlockUrl, int bid, long begin, long end) {
        // A missing list or an out-of-range index is ignored, so a stray block response cannot
        // throw here; with three heads, index 3 changes nothing.
        if (blockHeadList == null || blockIndex < 0 || blockIndex >= blockHeadList.size()) {
            return;
        }

        blockHeadList.get(blockIndex).setBegin(begin);
        blockHeadList.get(blockIndex).setEnd(end);
        blockHeadList.get(blockIndex).setBid(bid);
        blockHeadList.get(blockIndex).setNextBlockUrl(nextBlockUrl);
        blockHeadList.get(blockIndex).setLastBlock(lastBlock);
    }


    /**
     * 判断所有的block是否已经全部上传
     */
    public boolean allBlocksLast(){
        // An empty list yields true, since no head fails the check.
        for(BlockHead blockHead : blockHeadList){
            if(blockHead == null || !blockHead.isLastBlock()){
                return false;
            }
        }
        return true;
    }

    public boolean isValid() {
        // Any blank text field, a non-positive size, parallel or block count, or a head count that
        // differs from parallel makes the record unusable.
        if (StringUtils2.isBlank(tId) || StringUtils2.isBlank(bucket) || StringUtils2.isBlank(fName) || StringUtils2.isBlank(ctime) || StringUtils2.isBlank(commitURL)
                || fSize <= 0 || parallel <= 0 || blockNum <= 0 || blockHeadList == null
                || blockHeadList.size() != parallel) {
            Log.errorCaller(TextDecoder.decode(""), new Object[0]);
            return false;
        }

        try {
            // ctime is read as epoch seconds; a non-numeric value throws and is caught below as
            // invalid.
            long recordTimeMini = Long.parseLong(ctime);
            long nowSeconds = new Date().getTime() / 1000;

            // Example: with ctime 1000 and now 865000 the age is 864000 seconds, exactly the
            // limit, so the record counts as expired.
            if (nowSeconds - recordTimeMini >= RECORD_EXPIRE_SECONDS) {
                Log.errorCaller("recorder out of time. file recorder time: "
                        + new Date(recordTimeMini * 1000) + " now: " + new Date(nowSeconds * 1000), new Object[0]);
                return false;
            }

            for (BlockHead blockHead : blockHeadList) {
                if (blockHead == null) {
                    Log.errorCaller(StringDecoder.decode(""), new Object[0]);
                    return false;
                }

                // Finished blocks need no next URL or range, so only unfinished heads are checked.
                if(blockHead.isLastBlock()){
                    continue;
                }

                // An unfinished head needs a next-block URL, a non-negative bid and offsets, and
                // begin not after end, or the upload could not resume from it.
                if (StringUtils2.isBlank(blockHead.getNextBlockUrl()) || blockHead.getBid() < 0
                        || blockHead.getBegin() < 0 || blockHead.getEnd() < 0
                        || blockHead.getBegin() > blockHead.getEnd()) {
                    Log.errorCaller("recorder BlockHead invalid: " + blockHead.toJson(), new Object[0]);
                    return false;
                }
            }

        } catch (Exception e) {
            Log.errorWithTags(e, "");
            return false;
        }

        return true;
    }

    public synchronized String toJson() {
        // Stays empty when serialisation fails, so callers get an empty string rather than null.
        String jsonValue = "";

        ObjectMapper mapper = new JsonMapper();
        try {
            jsonValue = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.errorWithTags(e);
        }

        return jsonValue;
    }

    @Override
    public String toString() {
        return "ObjectRequestResult(tId=" + getTId() + "" + getScId() + ", bucket=" + getBucket() + ", fName="
                + getFName() + ", fSize=" + getFSize() + ", parallel=" + getParallel() + ", ctime=" + getCtime()
                + ", blockNum=" + getBlockNum() + ", blockHeadList=" + getBlockHeadList() + ", commitURL="
                + getCommitURL() + ")";
    }

    /**
     * 从末尾开始，依次将字符与 52 和 69 交替异或
     */
    public static String xorString(Object obj) {
        // The cast fails for anything but a String; the result has the same length as the input.
        String string = (String) obj;
        int length = string.length();
        char[] ch = new char[length];
        // For length 3: index 2 is XORed with 52, index 1 with 69 and index 0 with 52 again; the
        // break ends an odd-length string after its first character.
        int i = length - 1;
        while (i >= 0) {
            ch[i] = (char) (string.charAt(i) ^ 52);
            i--;
            if (i < 0) {
                break;
            }
            ch[i] = (char) (string.charAt(i) ^ 69);
            i--;
        }
        return new String(ch);
    }

    public static String decodeString(String s) {
        return s;
    }
}
