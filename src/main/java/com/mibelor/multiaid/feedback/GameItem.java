package com.mibelor.multiaid.feedback;

/**
 * An app entry of a launch request; only its type is used.
 */
public class GameItem {
}
