/*
 * Hides and recovers bits in the least significant bit of each pixel's red, green and blue
 * channels. read decodes image bytes into img and copies those low bits into content, three per
 * pixel in row-major order. A caller may then change content. write puts content back into the low
 * bits of img's pixels and encodes the result as PNG. write depends on state that only a
 * successful read sets up.
 */
package com.qq.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片水印工具
 *
 */
public class ImageMasker {
    /**
     * Three entries per pixel, holding red, green and blue low bits: pixel k uses indices 3k, 3k+1
     * and 3k+2. Public so callers can read or replace the hidden bits between read and write.
     */
    public boolean[] content = null;
    private Bitmap img = null;
    /**
     * -1 until read decodes an image.
     */
    private int iWidth = -1;
    private int iHeight = -1;

    /**
     * 作用：把目标从RGB转换为boolean系列（单个像素点，是否为奇数）
     */
    private void setContent(int color, int pos) {
        // Packed ARGB layout: bits 16-23 are red, 8-15 green, 0-7 blue. For 0xFF123456, r=0x12,
        // g=0x34, b=0x56, so the flags are false, false, false.
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int r = (color >> 16) & 0xFF;
        content[pos + 0] = (1 == r % 2);
        content[pos + 1] = (1 == g % 2);
        content[pos + 2] = (1 == b % 2);
    }

    /**
     * 作用：把RGB的boolean系列写回ARGB颜色的最低位
     *
     * @return int
     */
    private int changeToColor(int color, int pos) {
        if (content[pos + 0]) {
            // 0x10000 is bit 16, the lowest red bit. Likewise 0x100 is the lowest green bit and
            // 0x01 the lowest blue bit; alpha and the higher bits are kept as they were.
            color = color | 0x10000;
        } else {
            color = color & ~0x10000;
        }

        if (content[pos + 1]) {
            color = color | 0x100;
        } else {
            color = color & ~0x100;
        }

        if (content[pos + 2]) {
            color = color | 0x01;
        } else {
            color = color & ~0x01;
        }
        return color;
    }

    /**
     * 作用: 读取字节流
     *
     * @return boolean
     */
    public boolean read(byte[] b) {
        img = BitmapFactory.decodeByteArray(b, 0, b.length);

        // Bytes that aren't a decodable image leave content and the sizes unchanged and return
        // false.
        if (null == img) {
            return false;
        }

        iHeight = img.getHeight();
        iWidth = img.getWidth();

        // getPixels fills row by row with a stride of iWidth, so pixel (row i, column j) is at
        // i*iWidth + j.
        int[] rgb = new int[iHeight * iWidth];
        img.getPixels(rgb, 0, iWidth, 0, 0, iWidth, iHeight);

        content = new boolean[iHeight * iWidth * 3];

        for (int i = 0; i < iHeight; ++i) {
            for (int j = 0; j < iWidth; ++j) {
                // In a 4-pixel-wide image, row 1, column 2 is pixel 6, whose bits go to
                // content[18..20].
                setContent(rgb[i * iWidth + j], (i * iWidth + j) * 3);
            }
        }

        return true;
    }

    /**
     * 作用: InputStream
     *
     * @return boolean
     */
    public boolean read(InputStream is) {
        // Buffers the whole stream in memory, 1 KB at a time, then decodes it through the
        // byte-array read. The stream is not closed here.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return read(outStream.toByteArray());
    }

    /**
     * 作用: write
     *
     * @return InputStream
     */
    public InputStream write() {
        int[] rgb = new int[iHeight * iWidth];
        for (int i = 0; i < iHeight; ++i) {
            for (int j = 0; j < iWidth; ++j) {
                // getPixel takes (x, y), so column j comes first and row i second, which matches
                // the row-major index used in read.
                rgb[i * iWidth + j] = changeToColor(img.getPixel(j, i), (i * iWidth + j) * 3);
            }
        }

        Bitmap bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgb, 0, iWidth, 0, 0, iWidth, iHeight);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the rewritten low bits survive. The quality argument has no effect
        // for PNG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
