// Stand-in for the native engine (libGame.so), which is not rebuilt: the shadows in this package
// take its native methods, and each call the engine receives is printed as one line and kept.
package stubs.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {
    /** What the engine received, one line a call, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private Engine() {
    }

    public static void receive(String line) {
        received.add(line);
        System.out.println("engine: " + line);
    }
}
