/*
 * Stand-in for org.jpos.tlv.TLVMsg (the jPOS library is not used: its licence rules it out).
 * Own minimal replacement written from the callers (TLVList, QposManager): one BER-TLV item,
 * tag + value, and its encoded form.
 */
package org.jpos.tlv;

import java.io.ByteArrayOutputStream;

public class TLVMsg {

    private int tag;
    private byte[] value;

    /**
     * @param tag   the tag as read (one or two bytes, e.g. 0x9F06)
     * @param value the value; null stands for an empty value
     */
    public TLVMsg(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Tag bytes (big-endian, no leading zero bytes), BER length (short form below 0x80, else 0x81 nn / 0x82 nnnn ...), value.
     */
    public byte[] getTLV() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int shift = 24;
        while (shift > 0 && ((tag >>> shift) & 0xFF) == 0) {
            shift -= 8;
        }
        for (; shift >= 0; shift -= 8) {
            out.write((tag >>> shift) & 0xFF);
        }
        int len = value == null ? 0 : value.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int octets = 0;
            for (int l = len; l > 0; l >>>= 8) {
                octets++;
            }
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write((len >>> (8 * i)) & 0xFF);
            }
        }
        if (len > 0) {
            out.write(value, 0, len);
        }
        return out.toByteArray();
    }
}
