package com.galtenor.kxqp.model;

/**
 * The reply to a picture upload: the key the file is stored under.
 */
public class CdnData {
    public String key;
}
