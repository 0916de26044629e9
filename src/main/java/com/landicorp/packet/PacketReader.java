/*
 * Splits a byte array into tag-length-value records: each readPacket call reads a fixed-size tag,
 * then a big-endian unsigned length field, then that many data bytes from an in-memory stream. The
 * tag, length and data of the last call stay in fields for the getters, and are cleared when a
 * read fails. Static helpers turn big-endian bytes and packed BCD into ints and an int into four
 * bytes. The short constructor uses a 4-byte tag and a 2-byte length.
 */
package com.landicorp.packet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PacketReader {

    private int length;
    private byte[] data;
    private byte[] tag;
    private byte[] lengthBytes;
    private ByteArrayInputStream input;

    /**
     * The tag and length buffers are sized once here and refilled in place on each readPacket;
     * reqpkt is only wrapped, so nothing is read until readPacket.
     */
    public PacketReader(int tagLength, int lengthLength, byte[] reqpkt) {
        this.tag = new byte[tagLength];
        this.lengthBytes = new byte[lengthLength];
        this.input = new ByteArrayInputStream(reqpkt);
    }

    public PacketReader(byte[] reqpkt) {
        this(4, 2, reqpkt);
    }

    public static final int toUnsigned(byte value) {
        return value & 255;
    }

    public static final int bytesToInt(byte[] bytes) {
        return bytes != null?bytesToIntAt(bytes, 0, bytes.length):0;
    }

    /**
     * Reads length bytes from start as big-endian unsigned, e.g. {0x01, 0x02} gives 1 * 256 + 2 =
     * 258; a null array gives 0.
     */
    public static final int bytesToIntAt(byte[] bytes, int start, int length) {
        int result = 0;
        if(bytes == null) {
            return result;
        } else {
            for(int i = 0; i < length; ++i) {
                int v = toUnsigned(bytes[start + i]);
                result |= v << (length - 1 - i) * 8;
            }

            return result;
        }
    }

    public static final void readFully(InputStream input, byte[] b) throws IOException {
        readFullyAt(input, b, 0, b.length);
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this loops until length bytes are in;
     * a -1 before that raises IOException.
     */
    protected static final void readFullyAt(InputStream input, byte[] buf, int start, int length) throws IOException {
        int i = 0;
        while (i < length) {
            int len = input.read(buf, i + start, length - i);
            if(len < 0) {
                throw new IOException("End of stream");
            }

            i += len;
        }
    }

    /**
     * Big-endian order; the top byte keeps only its low seven bits.
     */
    public static final byte[] intToBytes(int value) {
        byte[] src = new byte[]{(byte)(value >> 24 & 127), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
        return src;
    }

    public static final int bcdToInt(byte[] bytes) {
        return bcdToIntAt(bytes, 0, bytes.length);
    }

    /**
     * Each byte holds two decimal digits, high nibble first, and byte i is weighted by
     * 100^(length-1-i); e.g. {0x12, 0x34} gives 1*1000 + 2*100 + 3*10 + 4 = 1234.
     */
    public static final int bcdToIntAt(byte[] bytes, int start, int length) {
        int result = 0;

        for(int i = 0; i < length; ++i) {
            int v = toUnsigned(bytes[start + i]);
            result = (int)((double)result + (double)(v >> 4) * 10.0D * Math.pow(100.0D, (double)(length - i - 1)));
            result = (int)((double)result + (double)(v & 15) * Math.pow(100.0D, (double)(length - i - 1)));
        }

        return result;
    }

    private void reset() {
        this.tag = null;
        this.length = 0;
        this.data = null;
    }

    /**
     * A failed tag read returns null at once; a failed length or data read clears the fields,
     * prints the trace and returns the now-null data.
     */
    public byte[] readPacket() {
        try {
            try {
                readFully(this.input, this.tag);
            } catch (Exception ex) {
                this.reset();
                byte[] e = null;
                return e;
            }

            readFully(this.input, this.lengthBytes);
            this.length = bytesToInt(this.lengthBytes);
            this.data = new byte[this.length];
            readFully(this.input, this.data);
        } catch (IOException e) {
            this.reset();
            e.printStackTrace();
        }

        return this.data;
    }

    public byte[] getTag() {
        return this.tag;
    }

    public int getLength() {
        return this.length;
    }

    public byte[] getData() {
        return this.data;
    }
}
