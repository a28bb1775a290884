/*
 * Base for setup steps that track headset connectivity while in the foreground. onResume starts
 * the observer, sending changes to the subclass hook and wireless connections to the given
 * listener, and onPause stops it, so subclasses that override either must call super.
 */
package io.mimi.sdk.testflow.steps.setup

import androidx.annotation.CallSuper
import io.mimi.sdk.testflow.steps.BaseSimpleStep
import io.mimi.sdk.testflow.steps.BaseSimpleStepData
import io.mimi.sdk.testflow.util.HeadsetConnectivityObserver
import io.mimi.sdk.testflow.util.HeadsetConnectivityObserverListener
import io.mimi.sdk.testflow.util.OnWirelessConnectedListener

abstract class HeadphonesConnectivityObservingStep(
  data: BaseSimpleStepData, onWirelessConnected: OnWirelessConnectedListener
) : BaseSimpleStep(data) {
	/**
	 * One observer per step, started and stopped in pairs with the resume and pause cycle.
	 */
	private val headsetConnectivityObserver = HeadsetConnectivityObserver()
	private val onWirelessConnected: OnWirelessConnectedListener

	protected abstract fun onHeadsetConnectivityChanged(headsetConnected: Boolean)

	@CallSuper
	override fun onResume() {
		super.onResume()
		headsetConnectivityObserver.start(
        context,
				HeadsetConnectivityObserverListener { this.onHeadsetConnectivityChanged(it) },
        onWirelessConnected)
	}

	@CallSuper
	override fun onPause() {
		super.onPause()
		headsetConnectivityObserver.stop(context)
	}

	init {
		this.onWirelessConnected = onWirelessConnected
	}
}
