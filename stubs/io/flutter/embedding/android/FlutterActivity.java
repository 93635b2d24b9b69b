// Stand-in for Flutter's FlutterActivity: an Activity that is a LifecycleOwner (androidx.core's
// ComponentActivity moves its Lifecycle); onCreate makes the FlutterEngine for configureFlutterEngine.
package io.flutter.embedding.android;

import android.os.Bundle;
import androidx.core.app.ComponentActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() { return flutterEngine; }
}
