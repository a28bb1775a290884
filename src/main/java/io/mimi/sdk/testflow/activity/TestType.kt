/*
 * The kinds of hearing test a test flow can run.
 */
package io.mimi.sdk.testflow.activity

enum class TestType {
    MT,
    PTT
}
