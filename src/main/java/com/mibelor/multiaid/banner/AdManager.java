package com.mibelor.multiaid.banner;

/**
 * The ads of the main screen.
 */
public class AdManager {
}
