package com.gartarel.common.model;

import java.io.File;

/**
 * The file an upload item resolved to, and whether it is a temporary copy.
 */
public class MediaFileContext {
    public boolean isTemp;
    public MediaFile mediaFile;
    public File file;
}
