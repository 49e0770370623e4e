/*
 * Maps one row of the log_aab table, keyed by tid. The two-argument constructor takes tid and
 * content and fills qid from AppState.getLastPackage(). The Lombok all-arguments constructor sets
 * all three directly. Accessors are declared on each field rather than on the class.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.AppState;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "log_aab")
@NoArgsConstructor
@AllArgsConstructor
public
class LogAab {
    @Id
    @Column(nullable = false)
    @Getter
    @Setter
    private String tid;

    @Getter
    @Setter
    private String content;

    @Getter
    @Setter
    private String qid;

    public LogAab(String tid, String content) {
        this.tid = tid;
        this.content = content;
        // qid is taken from the application state at construction time, not passed by the caller.
        this.qid = AppState.getLastPackage();
    }

    public boolean isComplete() {
        // Returns StringUtils2.allEmpty's result for tid, content and qid.
        return StringUtils2.allEmpty(new String[]{tid, content, qid});
    }

    public static String getDefaultValue() {
        return TextDecoder.decodeString("");
    }
}
