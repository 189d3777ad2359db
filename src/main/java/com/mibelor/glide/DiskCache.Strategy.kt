/*
 * Declares a memberless marker annotation that is discarded at compile time.
 */
package com.mibelor.glide

import kotlin.annotation.AnnotationRetention

/**
 * SOURCE retention keeps it out of bytecode, so reflection cannot see it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Strategy
