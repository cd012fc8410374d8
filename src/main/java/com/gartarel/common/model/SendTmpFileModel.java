package com.gartarel.common.model;

/**
 * The file that UploadFileSync sends.
 */
public class SendTmpFileModel {
    public String filePath;
}
