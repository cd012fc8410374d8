package com.gartarel.common.baseclasses;

/**
 * Told when an upload request has ended without an upload, as when the file was too large.
 */
public interface IFileUploadListener {

    void onFinish();
}
