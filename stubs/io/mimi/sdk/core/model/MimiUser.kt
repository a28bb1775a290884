// Stand-in for the maker's core SDK user model.
package io.mimi.sdk.core.model

data class MimiUser(
    val id: String,
    val anonymous: Boolean,
    val email: String?,
    val nickname: String?,
    val verified: Boolean?,
    val yearOfBirth: Int?
) {
    fun hasPendingVerification(): Boolean = !anonymous && verified != true
}
