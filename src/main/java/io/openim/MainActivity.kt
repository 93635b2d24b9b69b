/*
 * Exposes one FoldableHelper, built on this activity, to Flutter over two channels on the engine's
 * binary messenger: the helper itself answers calls on the method channel, and a stream handler it
 * creates serves the event channel.
 */
package io.openim

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val foldableHelper = FoldableHelper(this)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, FoldableHelper.CHANNEL_NAME).setMethodCallHandler(foldableHelper)
        EventChannel(messenger, FoldableHelper.EVENT_CHANNEL_NAME).setStreamHandler(foldableHelper.createStreamHandler())
    }
}
