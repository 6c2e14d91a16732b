/*
 * Flutter plugin that sets up the app delegate provider with a newly created method channel when
 * it is attached to an engine. It also binds a second startup-guard channel to StartupGuard. On
 * detach it unbinds that channel and uninstalls the provider. The activity callbacks do nothing,
 * and the config-change variants only forward to them.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.startup.StartupGuard
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

class FlutterAppPlugin : FlutterPlugin, ActivityAware {
    private var startupGuardChannel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        FlutterAppDelegateProvider.setup(FlutterAppDelegateProvider.createMethodChannel(binding.binaryMessenger))
        MethodChannel(
            binding.binaryMessenger,
            "com.pelvovel.remember.bookkeeping/startup_guard"
        ).also { channel ->
            StartupGuard.bind(channel)
            // Kept so that detach can unbind the same channel instance it bound.
            startupGuardChannel = channel
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        startupGuardChannel?.let(StartupGuard::unbind)
        // Cleared so a repeated detach does not unbind again.
        startupGuardChannel = null
        FlutterAppDelegateProvider.uninstall()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }
}
