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
 * An internal class for reading orientation and type information from image headers.
 *
 * 读取图片的方向和图片的类型信息
 */
public final class ImageHeaderParserUtils {

    /**
     * Each parser gets a new stream over the descriptor. The descriptor is rewound both before
     * reading and after closing, so the next parser and the caller start at the beginning.
     */
    public static int getOrientation(
        List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
        final ArrayPool byteArrayPool)
        throws IOException {
        //返回第一个不为 -1 的结果
        return getOrientationInternal(
            parsers,
            new OrientationReader() {
                @Override
                public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                    InputStream is = null;
                    try {
                        is =
                            new RecyclableBufferedInputStream(
                                //根据 fd 生成一个流，方便解析流数据
                                new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                        // The stream wraps the descriptor for this one parser only and is closed
                        // in the finally block.
                        return parser.getOrientation(is, byteArrayPool);
                    } finally {
                        if (is != null) {
                            //先关闭流
                            try {
                                // A failed close is ignored so that it cannot hide the parser's
                                // result or its exception.
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        //回退文件描述符
                        rewinder.rewindAndGet();
                    }
                }
            });
    }


    //读取完成后，流的位置会恢复至 mark 之前
    public static int getOrientation(
        List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
        throws IOException {
        // A null stream gives -1 without asking any parser.
        if (is == null) {
            return -1;
        }

        // Wrap the InputStream so that it defines mark/reset correctly no matter what kind of InputStream
        // we're provided with.
        final InputStream forceMarkStream;
        //判断输入流是否支持 mark
        if (is.markSupported()) {
            // A stream that already supports mark is used directly, so the caller's own stream is
            // the one that gets marked and reset.
            forceMarkStream = is;
        } else {
            //不支持则包装成支持 mark 的流
            forceMarkStream = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Mark the current position in the stream so we can reset it later.
        //标记当前位置，用于流读取后恢复，最多 5MB
        forceMarkStream.mark(5 * 1024 * 1024);

        final InputStream finalIs = forceMarkStream;
        return getOrientationInternal(
            parsers,
            new OrientationReader() {
                @Override
                public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                    try {
                        // Every parser starts from the marked position, because the finally block
                        // resets the stream even when a parser throws.
                        return parser.getOrientation(finalIs, byteArrayPool);
                    } finally {
                        //恢复输入流至 mark 之前
                        finalIs.reset();
                    }
                }
            });
    }


    public static int getOrientation(
        List<ImageHeaderParser> parsers,
        final ByteBuffer byteBuffer,
        final ArrayPool arrayPool)
        throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(
            parsers,
            new OrientationReader() {
                @Override
                public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                    // The same buffer goes to every parser, and its position is rewound after each
                    // one.
                    try {
                        return parser.getOrientation(byteBuffer, arrayPool);
                    } finally {
                        byteBuffer.rewind();
                    }
                }
            });
    }

    /**
     * Returns the first valid result that is not {@link ImageHeaderParser#UNKNOWN_ORIENTATION}, or
     * {@link ImageHeaderParser#UNKNOWN_ORIENTATION}.
     */
    public static int getOrientationInternal(
        List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
        // List order is priority: the first parser that gives a known orientation wins. An empty
        // list yields UNKNOWN_ORIENTATION, and an IOException from any parser stops the loop and
        // propagates.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.getOrientationAndRewind(parser);
            if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return result;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /** Returns the image type for the first handleable type in the list, or UNKNOWN if none match. */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
        final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(
            parsers,
            new TypeReader() {
                @Override
                public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                    InputStream is = null;
                    try {
                        //根据 fd 生成一个流，方便解析流数据
                        is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                        // Unlike getOrientation, type detection is given no array pool.
                        return parser.getType(is);
                    } finally {
                        if (is != null) {
                            //先关闭流
                            try {
                                is.close();
                            } catch (IOException e) {
                                // Do nothing.
                            }
                        }

                        //然后回退文件描述符
                        rewinder.rewindAndGet();
                    }
                }
            });
    }

    /** Returns the image type for the first handleable type in the list, or UNKNOWN if none match. */
    //返回第一个被识别出的类型，如果没有则返回 UNKNOWN
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
        final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        // A null stream is reported as UNKNOWN without asking any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Wrap the InputStream so that it defines mark/reset correctly no matter what kind of InputStream
        // we're provided with.
        final InputStream forceMarkStream;
        if (is.markSupported()) {
            forceMarkStream = is;
        } else {
            //包装成支持 mark 的流
            forceMarkStream = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Mark the current position in the stream so we can reset it later.
        forceMarkStream.mark(5 * 1024 * 1024);

        final InputStream finalIs = forceMarkStream;
        return getTypeInternal(
            parsers,
            new TypeReader() {
                @Override
                public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getType(finalIs);
                    } finally {
                        //恢复流
                        finalIs.reset();
                    }
                }
            });
    }

    /** Returns the image type for the first handleable type in the list, or UNKNOWN if none match. */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
        final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return getTypeInternal(
            parsers,
            new TypeReader() {
                @Override
                public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                    // The buffer is passed unchanged to each parser in turn.
                    return parser.getType(byteBuffer);
                }
            });
    }

    /**
     * Returns the first valid result that is not {@link ImageHeaderParser.ImageType#UNKNOWN}, or
     * {@link ImageHeaderParser.ImageType#UNKNOWN}.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(
        List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
        // The first non-UNKNOWN type ends the search. An empty list gives UNKNOWN, and a parser's
        // IOException is not caught here.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.getTypeAndRewind(parser);
            //一旦返回值不是 UNKNOWN 则返回
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        //所有解析器都识别不出则返回 UNKNOWN
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * TypeReader is the callback that getTypeInternal applies to each parser to read a type.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * OrientationReader is the callback that getOrientationInternal applies to each parser to read an orientation.
     */
    public interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }
}
