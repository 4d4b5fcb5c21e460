// Engine stand-in: the touch points that SystemInterface hands to the engine.
package stubs.engine;

import com.netease.messiah.SystemInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SystemInterface.class)
public class ShadowSystemInterface {
    @Implementation
    protected static void NativeRecordTouchPoint(int type, int index, float x, float y, int num, float force,
            boolean consumed) {
        Engine.receive("NativeRecordTouchPoint " + type + " " + index + " " + x + " " + y + " " + num + " "
                + force + " " + consumed);
    }
}
