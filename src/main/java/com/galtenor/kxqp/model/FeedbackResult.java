package com.galtenor.kxqp.model;

/**
 * The reply data to a sent feedback: the id the server keeps it under.
 */
public class FeedbackResult {
    public String feedbackId;
}
