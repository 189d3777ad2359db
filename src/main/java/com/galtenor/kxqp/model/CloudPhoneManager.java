package com.galtenor.kxqp.model;

/**
 * The assistant package's download information, as the server answers it.
 */
public class CloudPhoneManager {

    public String url;

    @Override
    public String toString() {
        return "assistant " + url;
    }
}
