package com.qihoo.jiagu.net.http;

public interface ProgressCallback {

	/**
	 * Notifies implementers of the current progress.
	 *
	 * @param totalBytes		the total number of bytes to be processed
	 * @param processedBytes	the number of bytes that already have been processed
	 * @return <code>false</code> to stop the processing, otherwise <code>true</code>
	 */
	boolean onProgress(long totalBytes, long processedBytes, boolean isIndeterminate);

}
