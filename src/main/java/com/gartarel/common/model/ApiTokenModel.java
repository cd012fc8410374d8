package com.gartarel.common.model;

/**
 * What one upload sends: the file, who sends it and the text that goes with it.
 */
public class ApiTokenModel {
    public String uniqueid;
    public String filePath;
    public String token;
    public String roletype;
    public String messageText;
    public String fileDescription;
    public int oriention;
    public String mimeType;
    public String tokenBearer;
    public boolean isTemp;
}
