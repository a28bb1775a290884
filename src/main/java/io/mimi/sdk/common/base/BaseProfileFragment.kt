package io.mimi.sdk.common.base

/**
 * File-private, so only code in this file can use this key.
 */
private const val KEY_PROGRESS = "progress"
