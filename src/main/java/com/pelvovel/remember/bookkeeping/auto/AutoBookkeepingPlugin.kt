/*
 * Connects the auto-bookkeeping handler to Flutter: when attached to an engine it creates the
 * method channel and registers the handler. The activity lifecycle callbacks copy the current
 * activity into the handler and clear it on detach, so activity-dependent calls answer with an
 * error until an activity is attached again.
 */
package com.pelvovel.remember.bookkeeping.auto

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

class AutoBookkeepingPlugin: FlutterPlugin, ActivityAware {

  companion object {
    /**
     * The channel name under which the Dart side sends its calls.
     */
    const val CHANNEL = "com.pelvovel.remember.bookkeeping/auto_bookkeeping_plugin"
  }

  private var methodChannel: MethodChannel? = null;
  private var methodCallHandler: AutoBookkeepingMethodCallHandlerImpl? = null
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL)
    methodCallHandler = AutoBookkeepingMethodCallHandlerImpl(methodChannel!!)
    methodChannel?.setMethodCallHandler(methodCallHandler)
  }

  /**
   * Unregistering the handler stops further calls from reaching it after the engine detaches.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
      methodCallHandler = null
      methodChannel?.setMethodCallHandler(null)
      methodChannel = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    methodCallHandler?.activity = binding.activity
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    methodCallHandler?.activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    methodCallHandler?.activity = null
  }

  /**
   * Cleared during configuration changes too; onReattachedToActivityForConfigChanges restores the
   * new activity.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    methodCallHandler?.activity = null
  }
}
