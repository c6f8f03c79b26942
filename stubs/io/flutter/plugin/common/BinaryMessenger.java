// Stand-in for the Flutter engine (README): hands the Dart side's calls to each channel's handler.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a call from the Dart side to the channel's handler, if one is set. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        if (handlers.containsKey(channel)) {
            handlers.get(channel).onMethodCall(call, result);
        }
    }
}
