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
public abstract class a_2 {

  public static ImageHeaderParser.ImageType e(final List<ImageHeaderParser> parsers,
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
    g_2 callback = new g_2() {
      @Override
      public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(toUse);
        } finally {
          // Resets even when the parser throws, so the next parser starts at the mark. If a parser
          // reads past 5242880 bytes (5 MiB), the reset may fail.
          toUse.reset();
        }
      }
    };
    return g(parsers, callback);
  }

  public static ImageHeaderParser.ImageType d(final List<ImageHeaderParser> parsers,
                                              final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
                                              final ArrayPool byteArrayPool)
      throws IOException {
    g_2 callback = new g_2() {
      @Override
      public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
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
    return g(parsers, callback);
  }

  public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
                                              final ByteBuffer byteBuffer) throws IOException {
    // A null buffer returns UNKNOWN. Otherwise every parser gets the same buffer, with no rewind
    // done here.
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return g(parsers, new g_2() {
      @Override
      public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
        return parser.getType(byteBuffer);
      }
    });
  }

  public static int b(final List<ImageHeaderParser> parsers,
                      final InputStream is,
                      final ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      // -1 means the orientation is unknown. c() uses the same value to move on to the next
      // parser.
      return -1;
    }
    final InputStream toUse = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
    // Mark so every parser can rewind to the start of the stream
    toUse.mark(5242880);
    f_2 callback = new f_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(toUse, byteArrayPool);
        } finally {
          toUse.reset();
        }
      }
    };
    return c(parsers, callback);
  }

  public static int a(final List<ImageHeaderParser> parsers,
                      final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
                      final ArrayPool byteArrayPool)
          throws IOException {
    f_2 callback = new f_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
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

    return c(parsers, callback);
  }

  private static ImageHeaderParser.ImageType g(
          List<ImageHeaderParser> parsers, g_2 callback)
          throws IOException {
    // The size is read once. An empty list returns UNKNOWN without calling the callback.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = callback.a(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  private static int c(List<ImageHeaderParser> parsers, f_2 callback)
          throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = callback.a(parser);
      // Stops at the first parser that reports anything other than -1.
      if (orientation != -1) {
        return orientation;
      }
    }

    return -1;
  }

  private interface g_2 {
    ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
  }

  private interface f_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }
}
