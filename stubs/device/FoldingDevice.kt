// Stand-in for a foldable device (window-testing is not served): from its first fold on, each new
// WindowInfoTracker reports the fold it is given, and each change of it.
package device

import android.app.Activity
import android.graphics.Rect
import androidx.window.layout.FoldingFeature
import androidx.window.layout.FoldingFeature.*
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.MutableStateFlow

object FoldingDevice : WindowInfoTracker, WindowInfoTrackerDecorator {
    private val layout = MutableStateFlow(WindowLayoutInfo(emptyList()))

    fun fold(state: State, orientation: Orientation, occlusionType: OcclusionType, isSeparating: Boolean, bounds: Rect) {
        layout.value = WindowLayoutInfo(listOf(Fold(state, orientation, occlusionType, isSeparating, bounds)))
        WindowInfoTracker.overrideDecorator(this)
    }

    override fun decorate(tracker: WindowInfoTracker) = this

    override fun windowLayoutInfo(activity: Activity) = layout

    private data class Fold(
        override val state: State,
        override val orientation: Orientation,
        override val occlusionType: OcclusionType,
        override val isSeparating: Boolean,
        override val bounds: Rect
    ) : FoldingFeature
}
