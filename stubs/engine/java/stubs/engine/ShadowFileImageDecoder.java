// Device stand-in: ImageDecoder over a file descriptor (a file or content URI, as ImageView's
// setImageURI decodes it). Robolectric's decoder lacks SDK 35's native nCreate(fd, length, ...)
// and hands back no decoder; this reads the file's bytes (length of them, or all when it is
// unknown) and decodes them as Robolectric decodes a byte array.
package stubs.engine;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        FileInputStream in = new FileInputStream(fd); // the decoder's owner closes the descriptor
        byte[] data = length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        return nCreate(data, 0, data.length, preferAnimation, source);
    }
}
