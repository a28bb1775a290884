// Stands in for the maker's hearing-test engine (io.mimi.hte): the ear a script plays to.
package io.mimi.hte

enum class EarSideType { LEFT, RIGHT, BOTH }
