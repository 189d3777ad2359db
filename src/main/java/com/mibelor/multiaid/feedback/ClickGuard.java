package com.mibelor.multiaid.feedback;

/**
 * The home grid's tap guard: the same check as AdBlockChecker.
 */
public class ClickGuard extends AdBlockChecker {
}
