// Stand-in for the maker's core SDK configuration models.
package io.mimi.sdk.core.model.config

enum class TestParadigm { MT, PTT }

data class MimiConfiguration(val showHearingHealthTips: Boolean = true)

data class RemoteConfig(val features: Features = Features()) {
    data class Features(val availableParadigms: List<TestParadigm> = TestParadigm.values().toList())
}
