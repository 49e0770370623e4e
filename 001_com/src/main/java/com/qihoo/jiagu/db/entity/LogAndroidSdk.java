/*
 * Maps one row of log_android_sdk, keyed by tid, holding content and qid. The two-argument
 * constructor fills qid from AppState.getLastPackage(). The Lombok all-arguments constructor takes
 * qid explicitly. The static getDefaultValue only forwards an empty string to HexUtils.decode.
 */
package com.qihoo.jiagu.db.entity;

import com.alveto.core.cert.HexUtils;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "log_android_sdk")
public class LogAndroidSdk {

    @Id
    @Column(nullable = false)
    private String tid;
    private String content;
    private String qid;

    public static String getDefaultValue() {
        return HexUtils.decode("");
    }

    public LogAndroidSdk(String tid, String content) {
        this.tid = tid;
        this.content = content;
        // qid comes from the application state when the object is built.
        this.qid = AppState.getLastPackage();
    }

    public boolean isComplete() {
        // Passes tid, content and qid to StringUtils2.allEmpty and returns its answer.
        return StringUtils2.allEmpty(new String[]{tid, content, qid});
    }
}
