// Stands in for the maker's hearing-test engine (io.mimi.hte): a script's interaction mode, handed over as an Int.
package io.mimi.hte

interface TestInteractionMode {
    fun rawValue(): Int
}
