/*
 * Pairs each hash algorithm constant with its standard name string, held in str.
 */
package io.mimi.sdk.core

enum class Algorithm(val str:String) {
    SHA256("SHA-256"),
    MD5("MD5")
}
