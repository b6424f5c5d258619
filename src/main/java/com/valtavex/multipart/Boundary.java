package com.valtavex.multipart;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * A random multipart boundary and the lines that open a part and close the body.
 */
public class Boundary {

    private static final char[] CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String mBoundary;
    private final byte[] mStartingBoundary;
    private final byte[] mClosingBoundary;

    public Boundary() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        mBoundary = sb.toString();
        mStartingBoundary = ("--" + mBoundary + "\r\n").getBytes(StandardCharsets.US_ASCII);
        mClosingBoundary = ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    public String getBoundary() {
        return mBoundary;
    }

    /** The line written before each part: "--boundary". */
    public byte[] getStartingBoundary() {
        return mStartingBoundary;
    }

    /** The line written after the last part: "--boundary--". */
    public byte[] getClosingBoundary() {
        return mClosingBoundary;
    }
}
