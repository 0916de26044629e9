/*
 * Stand-in for org.jpos.iso.ISOUtil (the jPOS library is not used: its licence rules it out).
 * Own minimal replacement written from the callers (QposManager, TLVList): only the two hex helpers they call.
 */
package org.jpos.iso;

public class ISOUtil {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Bytes as uppercase hex, two characters a byte; null gives "".
     */
    public static String hexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX.charAt((b[i] >> 4) & 0x0F)).append(HEX.charAt(b[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Even-length hex (either case) to bytes.
     */
    public static byte[] hex2byte(String s) {
        // An odd-length string throws here, unlike jPOS, whose hex2byte puts a leading zero in
        // front of it first.
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + s.length());
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + s);
            }
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }
}
