package com.mibelor.multiaid.feedback;

/**
 * What a grid's host hears from its adapter.
 */
public interface AdapterCallback {
}
