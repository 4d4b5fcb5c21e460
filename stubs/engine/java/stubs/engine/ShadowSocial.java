// Engine stand-in: the share natives.
package stubs.engine;

import com.netease.messiah.Social;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Social.class)
public class ShadowSocial {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.receive("Social.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnShareEnd(int type, int result, String message) {
        Engine.receive("NativeOnShareEnd " + type + " " + result + " " + message);
    }
}
