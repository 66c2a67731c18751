/*
 * Finds an image's type or orientation by trying a list of ImageHeaderParser instances in order.
 * Each source gets its own public method: an InputStream, a ParcelFileDescriptorRewinder or a
 * ByteBuffer. Each public method wraps its source in a small TypeReader or OrientationReader
 * callback that hands a parser data starting from the beginning. The shared getTypeInternal and
 * getOrientationInternal loops then stop at the first known answer. Stream sources share one
 * marked stream that is reset after every parser, while descriptor sources open a new buffered
 * stream per parser and rewind the descriptor before and after. The ArrayPool supplies the buffers
 * for the wrapping streams.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Asks each header parser in list order and returns the first answer other than the unknown value.
 */
public abstract class ImageHeaderParsers {

  /**
   * Type from a stream. The caller's stream is read here but never closed, and after a normal
   * return it is left reset to the mark.
   */
  public static ImageHeaderParser.ImageType getType(final List<ImageHeaderParser> parsers,
                                              final InputStream is, final ArrayPool byteArrayPool)
          throws IOException {
    // A null stream returns UNKNOWN without consulting any parser.
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    // The caller's stream is used directly only when it already supports mark. Otherwise it is
    // wrapped in a pool-backed buffer.
    final InputStream toUse = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
    // Mark so every parser can rewind to the start of the stream
    toUse.mark(5242880);
    // Every call hands the parser the same shared stream, positioned at the marked start.
    TypeReader callback = new TypeReader() {
      @Override
      public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(toUse);
        } finally {
          // Resets even when the parser throws, so the next parser starts at the mark. If a parser
          // reads past 5242880 bytes (5 MiB), the reset may fail.
          toUse.reset();
        }
      }
    };
    return getTypeInternal(parsers, callback);
  }

  /**
   * Type from a file descriptor. Unlike the stream form there is no null guard, and each parser
   * reads through its own RecyclableBufferedInputStream over a new FileInputStream.
   */
  public static ImageHeaderParser.ImageType getType(final List<ImageHeaderParser> parsers,
                                              final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
                                              final ArrayPool byteArrayPool)
      throws IOException {
    TypeReader callback = new TypeReader() {
      @Override
      public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        // Each parser gets a fresh stream on a rewound descriptor, so no parser sees another's
        // read position.
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet()
              .getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            try {
              // A failure to close is swallowed so it cannot replace the parser's result or
              // exception.
              is.close();
            } catch (IOException e) {
              // ignored
            }
          }
          // Rewinds again afterwards so the descriptor is back at the start for the next parser.
          parcelFileDescriptorRewinder.rewindAndGet();
        }
      }
    };
    return getTypeInternal(parsers, callback);
  }

  /**
   * Type from a ByteBuffer. No ArrayPool is needed because nothing is wrapped, and the buffer's
   * position is never saved or restored here, so any parser that advances it changes what the next
   * parser reads.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                              final ByteBuffer byteBuffer) throws IOException {
    // A null buffer returns UNKNOWN. Otherwise every parser gets the same buffer, with no rewind
    // done here.
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(parsers, new TypeReader() {
      @Override
      public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
        return parser.getType(byteBuffer);
      }
    });
  }

  /**
   * Orientation from a stream, using the same shared marked stream and per-parser reset as the
   * stream getType; the pool is also passed into each parser's getOrientation.
   */
  public static int getOrientation(final List<ImageHeaderParser> parsers,
                      final InputStream is,
                      final ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      // getOrientationInternal() uses the same value to move on to the next parser.
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }
    final InputStream toUse = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
    // Mark so every parser can rewind to the start of the stream
    toUse.mark(5242880);
    // The reset sits in finally so a throwing parser still leaves the stream at the mark, though
    // the exception itself ends the search.
    OrientationReader callback = new OrientationReader() {
      @Override
      public int getOrientation(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(toUse, byteArrayPool);
        } finally {
          toUse.reset();
        }
      }
    };
    return getOrientationInternal(parsers, callback);
  }

  /**
   * Orientation from a descriptor, with the same per-parser open, swallowed close failure and
   * rewind before and after as the descriptor getType.
   */
  public static int getOrientation(final List<ImageHeaderParser> parsers,
                      final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
                      final ArrayPool byteArrayPool)
          throws IOException {
    OrientationReader callback = new OrientationReader() {
      @Override
      public int getOrientation(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet()
                  .getFileDescriptor()), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // ignored
            }
          }
          parcelFileDescriptorRewinder.rewindAndGet();
        }
      }
    };

    return getOrientationInternal(parsers, callback);
  }

  /**
   * Example: with parsers [A, B, C], where A answers UNKNOWN and B a known type, B's type is
   * returned and C is never called. An IOException from the callback stops the loop and
   * propagates.
   */
  private static ImageHeaderParser.ImageType getTypeInternal(
          List<ImageHeaderParser> parsers, TypeReader callback)
          throws IOException {
    // The size is read once. An empty list returns UNKNOWN without calling the callback.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = callback.getType(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * All-unknown answers, like an empty list, end in UNKNOWN_ORIENTATION; an IOException from any
   * parser ends the loop at once.
   */
  private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader callback)
          throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = callback.getOrientation(parser);
      // Stops at the first parser that reports a known orientation.
      if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return orientation;
      }
    }

    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  /**
   * Hides how a parser gets its input, so getTypeInternal's loop is the same for every source.
   */
  private interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Same role as TypeReader, for getOrientationInternal.
   */
  private interface OrientationReader {
    int getOrientation(ImageHeaderParser parser) throws IOException;
  }
}
