package com.qihoo.jiagu.bean.upload;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Pairs an error code with its message for OnUploadListener.onError, with Lombok-generated
 * constructors, accessors, equality and toString.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(includeFieldNames = true)
@EqualsAndHashCode
public class UploadError {
	private int errCode;
	private String errMsg;
}
