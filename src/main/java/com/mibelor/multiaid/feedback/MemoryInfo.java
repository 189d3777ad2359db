package com.mibelor.multiaid.feedback;

/**
 * The account part of a register request.
 */
public class MemoryInfo {
    public String userName;
    public String pwd;
    public String phoneNumber;
}
