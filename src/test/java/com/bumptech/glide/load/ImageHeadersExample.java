/*
 * Prints, for a few in-memory images, the type and orientation that Glide's ImageHeaderParsers
 * reports when reading from a stream, a ByteBuffer and a file descriptor. Each image is also
 * written to a temp file so the descriptor path has something to open. The shared LruArrayPool
 * supplies buffers to the stream and descriptor reads.
 */
package com.bumptech.glide.load;

import dalvik.system.CloseGuard;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes a few images and prints the type and orientation ImageHeaderParsers finds in each, read from a stream, a
 * ByteBuffer (type only) and a file descriptor. Run: mvn -q test -Dtest=ImageHeadersExample
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHeadersExample {

  @Test
  public void printTypesAndOrientations() throws IOException {
    LruArrayPool pool = new LruArrayPool();
    // One parser and a fresh rewinder a call: on the JVM a descriptor's stream closes the descriptor
    // (see ImageHeadersTest), and Robolectric on Java 17 cannot close its ParcelFileDescriptor
    // afterwards, so the leak reports of those are silenced
    List<ImageHeaderParser> parsers = Arrays.asList(new DefaultImageHeaderParser());
    CloseGuard.setReporter((message, allocationSite) -> { });
    Map<String, byte[]> images = new LinkedHashMap<>();
    images.put("JPEG, EXIF orientation 6", ImageHeadersTest.jpegWithOrientation(6));
    images.put("JPEG, EXIF orientation 3", ImageHeadersTest.jpegWithOrientation(3));
    images.put("PNG with alpha", ImageHeadersTest.PNG);
    // Text bytes carry no known header, showing how a non-image prints.
    images.put("not an image", "hello".getBytes());
    for (Map.Entry<String, byte[]> image : images.entrySet()) {
      byte[] bytes = image.getValue();
      // deleteOnExit removes the temp files when the JVM exits, not after each image.
      File file = File.createTempFile("image", null);
      file.deleteOnExit();
      Files.write(file.toPath(), bytes);
      // Each call gets a new ByteArrayInputStream, since a read advances it; the ByteBuffer path
      // prints only a type because no orientation is asked of it.
      System.out.printf("%-25s stream: %s %d | ByteBuffer: %s | descriptor: %s %d%n", image.getKey(),
          ImageHeaderParsers.getType(parsers, new ByteArrayInputStream(bytes), pool), ImageHeaderParsers.getOrientation(parsers, new ByteArrayInputStream(bytes), pool),
          ImageHeaderParsers.getType(parsers, ByteBuffer.wrap(bytes)),
          ImageHeaderParsers.getType(parsers, ImageHeadersTest.rewinder(file), pool), ImageHeaderParsers.getOrientation(parsers, ImageHeadersTest.rewinder(file), pool));
    }
  }
}
