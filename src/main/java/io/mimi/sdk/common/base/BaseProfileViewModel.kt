/*
 * Exposes the current SDK user as LiveData. It is seeded from the user controller when the view
 * model is built and updated by a listener that init registers and onCleared removes. userLoggedIn
 * is derived from it and is true when the user is non-null.
 */
package io.mimi.sdk.common.base

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import io.mimi.sdk.common.liveDataWithValue
import io.mimi.sdk.core.MimiCore
import io.mimi.sdk.core.controller.UserControllerListener
import io.mimi.sdk.core.model.MimiUser
import io.mimi.sdk.core.util.Log

@MainThread
abstract class BaseProfileViewModel : ViewModel() {

    protected val log: Log by Log

    @get:MainThread
    val user: LiveData<MimiUser?> = liveDataWithValue<MimiUser?>(MimiCore.userController.getMimiUser())

    @get:MainThread
    val userLoggedIn = user.map { user ->
        user != null
    }

    override fun onCleared() {
        super.onCleared()
        MimiCore.userController.removeListener(userListener)
    }

    private val userListener = object : UserControllerListener {
        @MainThread
        override fun didChange(oldUser: MimiUser?, currentUser: MimiUser?) {
            (user as MutableLiveData<MimiUser?>).value = currentUser
        }
    }

    /**
     * Placed after userListener because Kotlin runs initializers in source order; above it, a null
     * listener would be registered.
     */
    init {
        MimiCore.userController.addListener(userListener)
    }
}
