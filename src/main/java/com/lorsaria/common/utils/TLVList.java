/*
 * Holds an ordered list of jPOS TLVMsg items that can be built by hand or parsed from bytes.
 * unpack walks a buffer through readTlv, which uses readTag and getValueLength, and appends each
 * item it decodes. pack concatenates every item's getTLV bytes in list order. find and findIndex
 * record the searched tag and the matching position, and findNextTLV continues the search from
 * there, so it depends on a prior find, findIndex or hasTag call. Duplicate tags are kept in
 * insertion order.
 */
package com.lorsaria.common.utils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;
import org.jpos.tlv.TLVMsg;

/**
 * TLV队列类，用于对具有TLV格式的参数进行打包，解包操作<br />
 * 同时可以对TLV参数进行标签和位置的定位操作
 */
public class TLVList implements Serializable {
    /**
     * The raw Vector holds TLVMsg items only, and each read casts back to that type.
     */
    private Vector tags = new Vector();
    private int tagToFind = 0;
    /**
     * tagToFind and indexLastOccurrence form the cursor shared by the find methods. An index of -1
     * means the last search missed, so the next findNextTLV starts from position 0.
     */
    private int indexLastOccurrence = -1;

    /**
     * readTlv returns null when readTag meets only padding up to the end. Otherwise it needs a
     * length byte and enough remaining data. A zero length yields a TLVMsg with a null value.
     */
    private TLVMsg readTlv(ByteBuffer byteBuffer) throws ISOException {
        TLVMsg tlv = null;
        int tag = readTag(byteBuffer);
        if (tag != 0) {
            if (byteBuffer.hasRemaining()) {
                byte value[] = null;
                int len = getValueLength(byteBuffer);
                if (len > byteBuffer.remaining()) {
                    throw new ISOException("BAD TLV FORMAT - tag (" + Integer.toHexString(tag) + ") length (" + len + ") exceeds available data.");
                }
                if (len > 0) {
                    value = new byte[len];
                    byteBuffer.get(value);
                }
                tlv = getTLVMsg(tag, value);
            } else {
                throw new ISOException("BAD TLV FORMAT - tag (" + Integer.toHexString(tag) + ") without length or value");
            }
        }
        return tlv;
    }

    private boolean hasMoreData(ByteBuffer byteBuffer) {
        return byteBuffer.hasRemaining();
    }

    /**
     * Runs of 0x00 or 0xFF padding are skipped. If a first byte has all five low bits set, the
     * next byte is joined to it, so 0x9F followed by 0x26 gives tag 0x9F26. A tag of 0 means the
     * buffer ended inside the padding.
     */
    private int readTag(ByteBuffer byteBuffer) {
        int tag = byteBuffer.get() & 0xff;
        // 跳过填充字节 0x00 / 0xFF
        if ((tag == 0xff) || (tag == 0)) {
            tag = 0;
            while (hasMoreData(byteBuffer)) {
                tag = byteBuffer.get() & 0xff;
                if ((tag != 0xff) && (tag != 0)) {
                    break;
                }
                tag = 0;
            }
        }
        // 两字节标签
        if ((tag & 0x1f) == 0x1f) {
            int b = byteBuffer.get() & 0xff;
            tag = tag << 8 | b;
        }

        return tag;
    }

    /**
     * 向TlvList中添加一个Tlv参数项
     *
     * @param tag     标签值
     * @param valueHz 值，内容为hex字符串
     */
    public void append(int tag, String valueHz) {
        append(new TLVMsg(tag, ISOUtil.hex2byte(valueHz)));
    }

    /**
     * 向TlvList中添加一个Tlv参数项
     *
     * @param tag   标签值
     * @param value 值
     */
    public void append(int tag, byte[] value) {
        append(new TLVMsg(tag, value));
    }

    /**
     * 向TlvList中添加一个Tlv参数项
     */
    public void append(TLVMsg tlv) {
        tags.add(tlv);
    }

    /**
     * 根据索引删除tlv数据项
     */
    public void deleteByIndex(int idx) {
        tags.remove(idx);
    }

    /**
     * 根据标签删除tlv数据项，若有多个相同标签，会全部删除
     */
    public void deleteByTag(int tag) {
        // The index is not advanced after a removal, because the following items shift down into
        // position i.
        int i = 0;
        while (i < tags.size()) {
            TLVMsg tlvMsg = (TLVMsg) tags.elementAt(i);
            if (tlvMsg.getTag() == tag) {
                tags.removeElement(tlvMsg);
                continue;
            }
            i++;
        }
    }

    /**
     * 返回tlv数据项队列的遍历对象
     */
    public Enumeration elements() {
        return tags.elements();
    }

    /**
     * 根据指定标签返回Tlv数据项
     */
    public TLVMsg find(int tag) {
        // find records the tag and the index of the first match, or -1 on a miss, which
        // findNextTLV then continues from.
        TLVMsg tlvMsg = null;
        tagToFind = tag;
        for (int i = 0; i < tags.size(); i++) {
            tlvMsg = (TLVMsg) tags.elementAt(i);
            if (tlvMsg.getTag() == tag) {
                indexLastOccurrence = i;
                return tlvMsg;
            }
        }
        indexLastOccurrence = -1;
        return null;
    }

    /**
     * 查找指定标签值的TLV在队列中的位置索引
     */
    public int findIndex(int tag) {
        tagToFind = tag;
        for (int i = 0; i < tags.size(); i++) {
            TLVMsg tlvMsg = (TLVMsg) tags.elementAt(i);
            if (tlvMsg.getTag() == tag) {
                indexLastOccurrence = i;
                return i;
            }
        }
        indexLastOccurrence = -1;
        return -1;
    }

    /**
     * 依据前一次查询tlv时的标签指定，在队列中向下寻找下一个同一标签的Tlv数据项
     */
    public TLVMsg findNextTLV() {
        // The scan resumes after the last recorded match and looks for tagToFind. A miss leaves
        // the cursor unchanged, so repeating the call keeps returning null.
        for (int i = indexLastOccurrence + 1; i < tags.size(); i++) {
            TLVMsg tlvMsg = (TLVMsg) tags.elementAt(i);
            if (tlvMsg.getTag() == tagToFind) {
                indexLastOccurrence = i;
                return tlvMsg;
            }
        }
        return null;
    }

    /**
     * 依据指定的Tag值，格式化TLV的值域，并返回结果字符串
     */
    public String getString(int tag) {
        TLVMsg tlvMsg = find(tag);
        return (tlvMsg != null) ? getStringValue(tlvMsg.getValue()) : null;
    }

    /**
     * formato el valor data como un String con codificacion HEX <br />
     */
    public String getStringValue(byte[] data) {
        // data is rendered as a hexadecimal string with ISOUtil.hexString.
        return new String(ISOUtil.hexString(data));
    }

    /**
     * 定义了逻辑上TLV的结构
     *
     * @param tag   标签
     * @param value 值
     */
    protected TLVMsg getTLVMsg(int tag, byte[] value) {
        // readTlv builds every decoded item through this method, so a subclass can override it to
        // produce another TLVMsg type.
        return new TLVMsg(tag, value);
    }

    /**
     * 依据指定的Tag，返回相应TLV的值
     *
     * @param tag 指定的tag值
     */
    public byte[] getValue(int tag) {
        TLVMsg tlvMsg = find(tag);
        return (tlvMsg != null) ? tlvMsg.getValue() : null;
    }

    /**
     * 返回tlv的值长度值
     */
    protected int getValueLength(ByteBuffer byteBuffer) {
        // A length byte without the high bit is the length itself. With the high bit set, its low
        // 7 bits count the big-endian bytes that follow, so 0x05 gives 5 and 0x81 0x90 gives 144.
        int len = byteBuffer.get() & 0xff;
        if ((len & 0x80) == 0x80) {
            int octets = len & 0x7f;
            len = 0;
            while (octets-- > 0) {
                len <<= 8;
                len |= (byteBuffer.get() & 0xff);
            }
        }
        return len;
    }

    /**
     * 是否包含标签tag
     */
    public boolean hasTag(int tag) {
        // hasTag runs findIndex, so it also moves the cursor that findNextTLV uses.
        return (findIndex(tag) > -1) ? true : false;
    }

    /**
     * 返回序号为index的tlvMsg项
     *
     * @param index 指定的位置索引
     */
    public TLVMsg index(int index) {
        return (TLVMsg) tags.get(index);
    }

    /**
     * 将TlvList中的数据按Tlv格式打包成byte流
     *
     * @return 打包后的二进制流
     */
    public byte[] pack() {
        // The output is assembled in a fixed 400-byte buffer, so a list whose encoded items exceed
        // 400 bytes makes put throw BufferOverflowException. Only the bytes actually written are
        // copied out.
        ByteBuffer bf = ByteBuffer.allocate(400);
        for (int i = 0; i < tags.size(); i++) {
            TLVMsg tlvMsg = (TLVMsg) tags.elementAt(i);
            bf.put(tlvMsg.getTLV());
        }
        byte[] buffer = new byte[bf.position()];
        bf.flip();
        bf.get(buffer);
        return buffer;
    }

    /**
     * 重载方法，将参数由字节流形式加入到TLVList中
     *
     * @param bf 字节流
     */
    public void unpack(byte[] bf) throws ISOException {
        // Decoded items are appended after any items already in the list, which is not cleared
        // first. A malformed item throws ISOException, and the items appended before it remain.
        ByteBuffer bb = ByteBuffer.wrap(bf);
        while (hasMoreData(bb)) {
            TLVMsg tlvMsg = readTlv(bb);
            if (tlvMsg != null) {
                append(tlvMsg);
            }
        }
    }

    /**
     * 重载方法，将参数由字节流形式加入到TLVList中
     *
     * @param bf      字节流
     * @param hdrSize 跳过的头部字节数
     */
    public void unpack(byte[] bf, int hdrSize) throws ISOException {
        // Wrapping with an offset starts decoding at hdrSize, so the first hdrSize bytes are
        // skipped. hdrSize must lie between 0 and the array length, or wrap throws.
        ByteBuffer bb = ByteBuffer.wrap(bf, hdrSize, bf.length - hdrSize);
        while (hasMoreData(bb)) {
            TLVMsg tlvMsg = readTlv(bb);
            if (tlvMsg != null) {
                append(tlvMsg);
            }
        }
    }

}
