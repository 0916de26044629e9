/*
 * Stand-in for org.jpos.iso.ISOException (the jPOS library is not used: its licence rules it out).
 * Own minimal replacement written from the callers: TLVList throws it for malformed TLV data,
 * QposManager catches it. Checked, with a message.
 */
package org.jpos.iso;

public class ISOException extends Exception {

    public ISOException(String message) {
        super(message);
    }
}
