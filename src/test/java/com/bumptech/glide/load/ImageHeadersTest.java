/*
 * Tests Glide's ImageHeaderParsers over a parser list whose first entry always answers unknown, so
 * every lookup must fall through to DefaultImageHeaderParser. Small hand-built JPEG and PNG
 * headers are read from streams, a ByteBuffer and a ParcelFileDescriptor rewinder. The static
 * jpegWithOrientation, PNG and rewinder helpers are shared with ImageHeadersExample.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHeadersTest {
  /**
   * Pool of byte arrays that the stream and descriptor reads borrow buffers from.
   */
  private final LruArrayPool pool = new LruArrayPool();
  /** A parser that knows nothing, so the list must move on to the next one. */
  private final ImageHeaderParser unknown = new ImageHeaderParser() {
    // Reads one byte before answering, so the next parser sees the right data only if the stream
    // is rewound between parsers.
    @Override public ImageType getType(InputStream is) throws IOException { is.read(); return ImageType.UNKNOWN; }
    @Override public ImageType getType(ByteBuffer byteBuffer) { return ImageType.UNKNOWN; }
    @Override public int getOrientation(InputStream is, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool p) throws IOException { is.read(); return -1; }
    @Override public int getOrientation(ByteBuffer byteBuffer, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool p) { return -1; }
  };
  /**
   * The unknown parser comes first so each lookup exercises falling through to the default parser.
   */
  private final List<ImageHeaderParser> parsers = Arrays.asList(unknown, new DefaultImageHeaderParser());

  /** A JPEG whose EXIF block says orientation 6 (rotate 90). */
  static byte[] jpegWithOrientation(int orientation) {
    // The argument becomes the orientation value of the EXIF entry; the tests pass 6 and 3 and
    // expect them back from getOrientation.
    return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
        'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0,
        (byte) 0xFF, (byte) 0xD9};
  }

  /**
   * The tests expect this header to be read as PNG_A, a PNG with alpha.
   */
  static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13,
      'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};

  @Test
  public void typeAndOrientationFromStream() throws IOException {
    // ByteArrayInputStream supports mark; a plain InputStream gets wrapped in Glide's buffer
    assertEquals(ImageHeaderParser.ImageType.PNG_A, ImageHeaderParsers.getType(parsers, new ByteArrayInputStream(PNG), pool));
    // Overriding only read() leaves markSupported false, yet the byte the unknown parser consumed
    // must still be rewound for JPEG to be found.
    assertEquals(ImageHeaderParser.ImageType.JPEG,
        ImageHeaderParsers.getType(parsers, new InputStream() {
          final InputStream in = new ByteArrayInputStream(jpegWithOrientation(6));
          @Override public int read() throws IOException { return in.read(); }
        }, pool));
    assertEquals(6, ImageHeaderParsers.getOrientation(parsers, new ByteArrayInputStream(jpegWithOrientation(6)), pool));
  }

  @Test
  public void nullInputIsUnknown() throws IOException {
    // Null input of either kind yields UNKNOWN, and orientation -1, rather than an exception.
    assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParsers.getType(parsers, (InputStream) null, pool));
    assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParsers.getType(parsers, null));
    assertEquals(-1, ImageHeaderParsers.getOrientation(parsers, (InputStream) null, pool));
  }

  @Test
  public void typeFromByteBuffer() throws IOException {
    // The ByteBuffer overload takes no pool; the unknown parser's answer is passed over here too.
    assertEquals(ImageHeaderParser.ImageType.PNG_A, ImageHeaderParsers.getType(parsers, ByteBuffer.wrap(PNG)));
  }

  @Test
  public void typeAndOrientationFromFileDescriptor() throws IOException {
    // The file holds orientation 3, so the descriptor result is told apart from the stream test's
    // 6.
    File file = File.createTempFile("image", ".jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(jpegWithOrientation(3));
    }
    // On the JVM, closing a stream over a descriptor closes the descriptor (Android's stream does
    // not own it): one parser and one rewinder a call
    List<ImageHeaderParser> one = Arrays.asList(new DefaultImageHeaderParser());
    assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParsers.getType(one, rewinder(file), pool));
    assertEquals(3, ImageHeaderParsers.getOrientation(one, rewinder(file), pool));
  }

  /**
   * Opens the file read-only and wraps the descriptor so parsers can rewind between reads.
   */
  static ParcelFileDescriptorRewinder rewinder(File file) throws IOException {
    return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
  }
}
