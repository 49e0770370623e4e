/*
 * Persistent row of the log_harmony_next table keyed by tid, holding content and qid; the
 * two-argument constructor fills qid itself, while the Lombok all-arguments constructor takes tid,
 * content and qid in that order.
 */
package com.qihoo.jiagu.db.entity;

import com.base.query.QueryNames;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "log_harmony_next")
public class LogHarmonyNext {

    @Id
    @Column(nullable = false)
    private String tid;

    private String content;

    @Getter
    private String qid;

    /**
     * qid is read from AppState.getLastPackage() once here, so the row keeps that value even if
     * AppState later changes.
     */
    public LogHarmonyNext(String tid, String content) {
        this.tid = tid;
        this.content = content;
        this.qid = AppState.getLastPackage();
    }

    /**
     * Passes all three fields to StringUtils2.allEmpty and returns its answer unchanged.
     */
    public boolean validate() {
        return StringUtils2.allEmpty(new String[] {this.tid, this.content, qid});
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getContent() {
        return content;
    }

    public static String emptyString() {
        return QueryNames.decode("");
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }
}
