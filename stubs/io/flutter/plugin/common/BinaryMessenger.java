// Stand-in for Flutter's BinaryMessenger: it keeps each handler under its channel's name for the
// Dart side (a test) to look up and call; no codecs or threads.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Object handler) { handlers.put(channel, handler); }

    public Object getMessageHandler(String channel) { return handlers.get(channel); }
}
