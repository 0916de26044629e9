/*
 * Runs once the reader has set the response DOL. It parses the caller's online data as TLV and
 * fills the MPosPBOCOnlineData given at construction with the issuer authentication data, the
 * authorization response code and any scripts 71 and 72. It then calls completeEmv with an
 * EmvCompletedListener that reports to the same PBOCOnlineDataProcessListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.Hashtable;

/**
 * This runs after the response DOL is configured. It parses the host's online data as TLV and
 * completes the EMV transaction.
 */
class ResponseDolConfiguredListener implements BasicReaderListeners.ConfigDolListener {

    final LandiMPos pos;
    private final PBOCOnlineData data;
    /**
     * Filled in place by onConfigDolSucc; a field whose tag is absent keeps whatever it held
     * before.
     */
    private final MPosPBOCOnlineData result;
    private final PBOCOnlineDataProcessListener listener;

    ResponseDolConfiguredListener(LandiMPos pos, PBOCOnlineData data, MPosPBOCOnlineData result, PBOCOnlineDataProcessListener listener) {
        this.pos = pos;
        this.data = data;
        this.result = result;
        this.listener = listener;
    }

    @Override
    public void onConfigDolSucc() {
        Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(this.data.getOnlineData());
        BERTLV tlv_91 = (BERTLV)tlvs.get("91");
        BERTLV tlv_71 = (BERTLV)tlvs.get("71");
        BERTLV tlv_72 = (BERTLV)tlvs.get("72");
        // When tag 91 is present, its last two bytes become the auth response code; for a 10-byte
        // value that is bytes 8 and 9. A value shorter than 2 bytes makes arraycopy throw.
        if(tlv_91 != null) {
            byte[] icData = tlv_91.getValueBytes();
            this.result.setIssuerAuthentication(icData);
            // 发卡行认证数据的最后2个字节为授权响应码
            byte[] right = new byte[2];
            System.arraycopy(icData, icData.length - 2, right, 0, 2);
            this.result.setAuthorizationRespCode(right);
        } else {
            // Without tag 91, no issuer authentication data is set, and the response code comes
            // from the caller's PBOCOnlineData.
            this.result.setAuthorizationRespCode(this.data.getAuthRespCode());
        }

        // Scripts 71 and 72 are passed on only when present in the online data.
        if(tlv_71 != null) {
            this.result.setScript71(tlv_71.getValueBytes());
        }

        if(tlv_72 != null) {
            this.result.setScript72(tlv_72.getValueBytes());
        }

        this.pos.basicReader.completeEmv(this.result, new EmvCompletedListener(this, this.listener));
    }

    @Override
    public void onError(int errorCode, String message) {
        // An error setting the response DOL ends the flow, and completeEmv is not called; unlike
        // EmvCompletedListener, this class does not check listener for null.
        this.listener.onError(errorCode, message);
    }
}
