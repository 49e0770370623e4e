/*
 * Callbacks for one signing job keyed by signId, as Sign calls them: start, sign result, then diff
 * result.
 */
package com.qihoo.jiagu.sign;

public interface BaseSignCallback {
    public void onStart(String signId);

    public void onSuccess(String signId, String path);

    public void onDiffSuccess(String signId, String path, String outPath);

    public void onFailure(String signId, String path);

    public void onDiffFailure(String signId, String path);
}
