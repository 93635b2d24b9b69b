/*
 * Each test starts MainActivity from the package's launch intent, takes the handler stored under a
 * channel name and drives it directly. FoldingDevice supplies a fold once one is set, and the
 * reset before each test returns to a device without one. The main looper is idled after every
 * call and every fold, so posted replies and flow updates land before the assertions.
 */
package io.openim

import android.app.Activity
import android.content.pm.PackageManager.FEATURE_SENSOR_HINGE_ANGLE
import android.graphics.Rect
import android.os.Looper
import androidx.window.layout.FoldingFeature.*
import androidx.window.layout.WindowInfoTracker
import device.FoldingDevice
import io.flutter.plugin.common.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side on the channels of MainActivity, launched as the host does. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * With no folding feature every key is still present, holding null or false; flat differs from
     * halfOpened only in state.
     */
    private val noFold = mapOf("isFoldable" to false, "state" to null, "orientation" to null, "isSeparating" to false)
    private val halfOpened = mapOf("isFoldable" to true, "state" to "HALF_OPENED", "orientation" to "VERTICAL", "isSeparating" to true)
    private val flat = halfOpened + ("state" to "FLAT")

    @Before
    fun deviceWithoutFold() = WindowInfoTracker.reset()

    private fun fold(state: State = State.HALF_OPENED) {
        // Zero-width bounds at x 540, top 0, bottom 2000; getFoldingFeatureInfo must report these
        // four numbers back.
        FoldingDevice.fold(state, Orientation.VERTICAL, OcclusionType.FULL, true, Rect(540, 0, 540, 2000))
        idle()
    }

    private fun launch(channel: String = FoldableHelper.CHANNEL_NAME): Any {
        val intent = getApplication().packageManager.getLaunchIntentForPackage("io.openim")!!
        // setup runs create through resume, so onCreate builds the engine and
        // configureFlutterEngine registers both channels.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return activity.flutterEngine.dartExecutor.binaryMessenger.getMessageHandler(channel)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Replies are collected and single() fails unless the handler answered exactly once after the
     * looper ran.
     */
    private fun Any.call(method: String): Any? {
        val replies = mutableListOf<Any?>()
        (this as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun notImplemented() { replies += "notImplemented" }
        })
        idle()
        return replies.single()
    }

    @Test
    fun isFoldableByHingeSensorOrFold() {
        assertEquals(false, launch().call("isFoldable"))
        fold()
        assertEquals(true, launch().call("isFoldable"))
        WindowInfoTracker.reset()
        // With the fold cleared, the hinge-angle system feature alone must make isFoldable true.
        shadowOf(getApplication().packageManager).setSystemFeature(FEATURE_SENSOR_HINGE_ANGLE, true)
        assertEquals(true, launch().call("isFoldable"))
    }

    @Test
    fun getFoldStateReportsTheFold() {
        assertEquals(noFold, launch().call("getFoldState"))
        fold()
        assertEquals(halfOpened, launch().call("getFoldState"))
    }

    @Test
    fun getFoldingFeatureInfoAddsOcclusionAndBounds() {
        assertEquals(noFold + mapOf("occlusionType" to null, "bounds" to null), launch().call("getFoldingFeatureInfo"))
        fold()
        val bounds = mapOf("left" to 540, "top" to 0, "right" to 540, "bottom" to 2000)
        assertEquals(halfOpened + mapOf("occlusionType" to "FULL", "bounds" to bounds), launch().call("getFoldingFeatureInfo"))
    }

    @Test
    fun otherMethodsAreNotImplemented() = assertEquals("notImplemented", launch().call("unfold"))

    @Test
    fun foldEventsReachTheListeningSinkOnce() {
        fold()
        val events = launch(FoldableHelper.EVENT_CHANNEL_NAME) as EventChannel.StreamHandler
        val first = mutableListOf<Any?>()
        val second = mutableListOf<Any?>()
        // Idling here lets this sink receive the current half-opened fold before FLAT is set.
        events.onListen(null) { first += it }
        idle()
        fold(State.FLAT)
        // After cancel, the HALF_OPENED fold set next must not reach first, which therefore ends
        // at FLAT.
        events.onCancel(null)
        fold()
        // Both listens append to second, so its two expected entries mean a repeated onListen
        // leaves one delivery, starting from the current fold.
        repeat(2) { events.onListen(null) { second += it } }
        idle()
        fold(State.FLAT)
        assertEquals(listOf(halfOpened, flat), first)
        assertEquals(listOf(halfOpened, flat), second)
    }

    @Test
    fun activityThatIsNoLifecycleOwnerGetsFalseAndErrors() {
        // A plain Activity built outside MainActivity; call treats the helper itself as the method
        // handler.
        val helper = FoldableHelper(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(false, helper.call("isFoldable"))
        assertEquals(mapOf("error" to "Activity is not a LifecycleOwner"), helper.call("getFoldState"))
        assertEquals(mapOf("error" to "Activity is not a LifecycleOwner"), helper.call("getFoldingFeatureInfo"))
    }
}
