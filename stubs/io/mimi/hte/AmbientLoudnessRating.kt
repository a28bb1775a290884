// Stands in for the maker's hearing-test engine (io.mimi.hte): how loud the surroundings are.
package io.mimi.hte

enum class AmbientLoudnessRating { QUIET, LOUD }
