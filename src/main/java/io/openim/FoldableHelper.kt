/*
 * Bridges Android's window-layout reporting to Flutter so Dart code can ask whether the device
 * folds and read the hinge's posture. Method calls each take one snapshot from WindowInfoTracker's
 * layout flow and answer once, while the event-stream handler keeps collecting the flow and pushes
 * a fold-state map on every layout change. The fields windowInfoTracker, eventSink and
 * listeningJob are shared by both paths. Dart must subscribe to the stream before any events are
 * delivered.
 */
package io.openim

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Works only fully when the activity is a LifecycleOwner; otherwise most queries answer at once
 * with false or an error map.
 */
class FoldableHelper(private val activity: Activity) : MethodChannel.MethodCallHandler {

    companion object {
        const val CHANNEL_NAME = "io.openim/foldable"
        const val EVENT_CHANNEL_NAME = "io.openim/foldable_events"
        private const val TAG = "FoldableHelper"
    }

    private val windowInfoTracker = WindowInfoTracker.getOrCreate(activity)
    /**
     * Set by onListen and cleared by onCancel; while null, layout changes are still collected but
     * their maps are dropped.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Kept so a new subscription or a cancel can stop the running collection.
     */
    private var listeningJob: Job? = null

    /**
     * Each call is answered through result.success, including failures, which arrive as maps with
     * an "error" key rather than channel errors.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isFoldable" -> isFoldableAsync(result::success)
            "getFoldState" -> getFoldStateAsync(result::success)
            "getFoldingFeatureInfo" -> getFoldingFeatureInfoAsync(result::success)
            else -> result.notImplemented()
        }
    }

    /**
     * Answers true at once when the hinge-angle sensor is declared; otherwise it falls back to the
     * current window layout.
     */
    private fun isFoldableAsync(callback: (Boolean) -> Unit) {
        // Check if device supports foldable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The hinge-angle feature constant exists from API 30, hence the SDK check above.
            if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)) {
                callback(true)
                return
            }
        }
        
        // If not a foldable device by feature detection, check at runtime
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                try {
                    // first() suspends until the tracker emits one layout and then stops
                    // collecting, so this is a one-shot read.
                    val layoutInfo = windowInfoTracker.windowLayoutInfo(activity).first()
                    // Flutter expects channel replies on the platform main thread.
                    withContext(Dispatchers.Main) {
                        callback(hasFoldingFeature(layoutInfo))
                    }
                } catch (e: Exception) {
                    // A failed lookup is reported as "not foldable" rather than as an error.
                    Log.e(TAG, "Error checking foldable state: ${e.message}")
                    withContext(Dispatchers.Main) {
                        callback(false)
                    }
                }
            }
        } else {
            callback(false)
        }
    }

    /**
     * True if any display feature is a fold or hinge, whether or not it currently separates the
     * screen.
     */
    private fun hasFoldingFeature(layoutInfo: WindowLayoutInfo): Boolean {
        return layoutInfo.displayFeatures.any { it is FoldingFeature }
    }

    private fun getFoldStateAsync(callback: (Map<String, Any?>) -> Unit) {
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                try {
                    val layoutInfo = windowInfoTracker.windowLayoutInfo(activity).first()
                    val result = extractFoldState(layoutInfo)
                    withContext(Dispatchers.Main) {
                        callback(result)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting fold state: ${e.message}")
                    withContext(Dispatchers.Main) {
                        // The message may be null, giving a map whose only entry is "error" with a
                        // null value.
                        callback(mapOf("error" to e.message))
                    }
                }
            }
        } else {
            // Replies synchronously because there is no lifecycle scope to run the query in.
            callback(mapOf("error" to "Activity is not a LifecycleOwner"))
        }
    }

    private fun getFoldingFeatureInfoAsync(callback: (Map<String, Any?>) -> Unit) {
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                try {
                    val layoutInfo = windowInfoTracker.windowLayoutInfo(activity).first()
                    val result = extractFoldingFeatureInfo(layoutInfo)
                    withContext(Dispatchers.Main) {
                        callback(result)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting folding feature info: ${e.message}")
                    withContext(Dispatchers.Main) {
                        callback(mapOf("error" to e.message))
                    }
                }
            }
        } else {
            callback(mapOf("error" to "Activity is not a LifecycleOwner"))
        }
    }

    /**
     * Only the first FoldingFeature is used. Both branches return the same four keys, so Dart can
     * read them without checking for presence; state and orientation are the library's toString
     * text.
     */
    private fun extractFoldState(layoutInfo: WindowLayoutInfo): Map<String, Any?> {
        val foldingFeature = layoutInfo.displayFeatures
            .filterIsInstance<FoldingFeature>()
            .firstOrNull()

        return if (foldingFeature != null) {
            mapOf(
                "isFoldable" to true,
                "state" to foldingFeature.state.toString(),
                "orientation" to foldingFeature.orientation.toString(),
                "isSeparating" to foldingFeature.isSeparating
            )
        } else {
            mapOf(
                "isFoldable" to false,
                "state" to null,
                "orientation" to null,
                "isSeparating" to false
            )
        }
    }

    /**
     * Superset of extractFoldState that adds occlusionType and the feature's bounds as four
     * integer edges.
     */
    private fun extractFoldingFeatureInfo(layoutInfo: WindowLayoutInfo): Map<String, Any?> {
        val foldingFeature = layoutInfo.displayFeatures
            .filterIsInstance<FoldingFeature>()
            .firstOrNull()

        return if (foldingFeature != null) {
            mapOf(
                "isFoldable" to true,
                "state" to foldingFeature.state.toString(),
                "orientation" to foldingFeature.orientation.toString(),
                "isSeparating" to foldingFeature.isSeparating,
                "occlusionType" to foldingFeature.occlusionType.toString(),
                "bounds" to mapOf(
                    "left" to foldingFeature.bounds.left,
                    "top" to foldingFeature.bounds.top,
                    "right" to foldingFeature.bounds.right,
                    "bottom" to foldingFeature.bounds.bottom
                )
            )
        } else {
            // Null bounds and occlusionType here, not an empty map.
            mapOf(
                "isFoldable" to false,
                "state" to null,
                "orientation" to null,
                "isSeparating" to false,
                "occlusionType" to null,
                "bounds" to null
            )
        }
    }

    /**
     * Cancelling the previous job first keeps at most one collection running even if onListen
     * fires twice.
     */
    fun startListening() {
        if (activity is LifecycleOwner) {
            listeningJob?.cancel()
            listeningJob = activity.lifecycleScope.launch {
                // Collection runs only while the activity is at least STARTED and restarts on each
                // return to STARTED, so a new emission follows every resume.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    windowInfoTracker.windowLayoutInfo(activity)
                        .collect { layoutInfo ->
                            val foldState = extractFoldState(layoutInfo)
                            withContext(Dispatchers.Main) {
                                eventSink?.success(foldState)
                            }
                        }
                }
            }
        }
    }

    fun createStreamHandler(): EventChannel.StreamHandler {
        return object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                // The sink is stored before listening starts so the first emission already has
                // somewhere to go.
                eventSink = events
                startListening()
            }

            override fun onCancel(arguments: Any?) {
                // Collection stops here, so listening again does not start a second one.
                listeningJob?.cancel()
                // Clearing the sink after cancelling means any map emitted in between is dropped
                // rather than sent to a closed stream.
                eventSink = null
            }
        }
    }
}
