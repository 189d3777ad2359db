package com.galtenor.kxqp.model;

/**
 * Where and how to upload feedback pictures: the token, the key prefix (path), the size limit in
 * KB, the upload address and the domain that makes a stored key an address.
 */
public class ImageUploadInfo {
    public String token;
    public String path;
    public int size;
    public String upload;
    public String domain;
}
