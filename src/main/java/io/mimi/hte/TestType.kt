/*
 * Lists the test kinds, each tied to a fixed integer in value.
 */
package io.mimi.hte

enum class TestType(val value: Int) {
  DEBUG_TEST(0),
  MT_TEST(1),
  MT_VOLUME_ADJUSTMENT(2),
  MT_PRACTICE(3),
  PTT_TEST(4),
}
