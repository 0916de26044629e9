package com.landicorp.bluetooth.comm.api;

import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A Bluetooth communication manager that adds a framed file download on top of sendData. download
 * blocks the calling thread for up to 10 s per wait and reports results only through
 * DownloadCallback.
 */
public class BluetoothCommManager extends CommunicationManagerBase {

    /**
     * This is the only code passed to onError, so the callback cannot tell which step failed; only
     * the log shows it.
     */
    public static final int DOWNLOAD_ERROR_CODE = -5;

    /**
     * This is opened when a reply or state change is ready. Each wait in download blocks on it and
     * then closes it again.
     */
    ConditionVariable downloadCondition;

    /**
     * The reply bytes of the last exchange. Cleared before every send and read at indexes 0 to 4.
     */
    byte[] downloadRcvData;

    private boolean clearDownloadFlag;

    DownloadState downloadState;
    private boolean downloadCancelled2;
    int currentFrameIndex;
    int totalFrames;

    int downloadIndex;
    boolean abortRequested;
    boolean downloadFlag;
    boolean downloadAborted;
    DownloadCallback activeCallback;
    DownloadCallback callback2;
    private boolean downloadEnded;
    boolean connected = false;

    private List sendBuffer;

    /**
     * Sent once after the last frame. Its reply must be 0x60 0x05.
     */
    private byte[] downloadPreamble;

    /**
     * Downloads a LANDI-UNS file to the device: checks the file, optionally clears the device
     * buffer, performs the handshake, sends the file in frames and reports the outcome to the
     * callback from a separate thread.
     */
    public void download(String filepath, DownloadCallback downloadCallback) {
        // callback2 is set before the connection check because every exit, including this early
        // one, reports through it. activeCallback is only set once the device is known to be open.
        this.callback2 = downloadCallback;

        // Each failure exit resets downloadFlag, downloadIndex, downloadAborted and downloadEnded
        // and sets DOWNLOAD_END. It then calls onError on a new thread, so the callback never runs
        // on the caller's thread.
        if (!connected) {
            Logger.error("BluetoothCommManager", "downLoad_new-1-: Device is not open");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        this.activeCallback = downloadCallback;
        downloadFlag = true;
        // Every reply check reads downloadState after a wait, so it starts at DOWNLOAD_START.
        // Anything other than the expected state then counts as failure.
        downloadState = DownloadState.DOWNLOAD_START;
        downloadAborted = false;
        downloadEnded = false;
        downloadIndex = 0;
        // Reply bytes are zeroed before each exchange so a stale reply cannot pass the byte checks
        // that follow. The checks read indexes 0 to 4, so downloadRcvData must hold at least 5
        // bytes.
        for (int j = 0; j < downloadRcvData.length; j++) {
            downloadRcvData[j] = 0x00;
        }
        String fileName = filepath;
        int fileLen = 0;
        int fileRead = 0;
        int i = 0;
        int totalFrame = 0;
        byte cac_uns_CRC16_hi = 0;
        byte cac_uns_CRC16_low = 0;
        byte[] fileData = null;

        int realsize = 0;
        int readLen = 0;
        int sendLen = 0;
        int sendLeft = 0;
        int rcvFrameno = 0;

        FileInputStream is = null;
        Logger.debug("BluetoothCommManager", "downLoad_new-3-:filePath=" + fileName);
        try {
            is = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-4-:downLoad FileNotFoundException--1");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        try {
            // available() is taken as the file length. The single read below must then return
            // exactly that many bytes, or the download is refused.
            fileLen = is.available();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-5-:downLoad IOException--1");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        fileData = new byte[fileLen];

        try {
            fileRead = is.read(fileData);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-6-: is.read failed--IOException--");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        if (fileRead != fileLen) {
            Logger.error("BluetoothCommManager", "downLoad_new-7-: file size!=readLen,size="
                    + fileLen + ",readLen=" + fileRead);
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }


        // The 16-byte header copied below needs at least 16 bytes. This also rejects an empty
        // file, which would otherwise give totalFrame 0.
        if (fileRead < 16) {
            Logger.error("BluetoothCommManager", "downLoad_new-8-:fileLen<16, no surport this file");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-9-: is.close() failed--IOException--11--");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        byte[] mHeadData = new byte[16];
        for (i = 0; i < 16; i++) {
            mHeadData[i] = fileData[i];
        }

        String fileTypeString = null;

        try {
            fileTypeString = new String(mHeadData, new String("UTF-8"));
            Logger.debug("BluetoothCommManager", "downLoad_new-10-:fileTypeString=" + fileTypeString);
            // contains() accepts the marker anywhere in the first 16 bytes, not only at the start.
            if (!fileTypeString.contains("LANDI-UNS")) {
                Logger.error("BluetoothCommManager", "downLoad_new-12-:no surport type");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }

            Logger.debug("BluetoothCommManager", "downLoad_new-11-:file is UNS file");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-13-:UnsupportedEncodingException");
        }

        // When clearDownloadFlag is set, two bytes 0x30 0x43 are sent before the handshake and the
        // reply must be 0x30 0x05. The flag is reset only when this step fails, so after a success
        // the next download clears again.
        if (clearDownloadFlag) {
            Logger.info("BluetoothCommManager", "downLoad_new-16-0-clear device buffer");
            sendBuffer.clear();
            sendBuffer.add((byte) 0x30);
            sendBuffer.add((byte) 0x43);
            downloadIndex = 0;
            for (int k = 0; k < downloadRcvData.length; k++) {
                downloadRcvData[k] = 0x00;
            }
            downloadAborted = false;
            // For command exchanges downloadAborted is false and downloadEnded true, and success
            // is DOWNLOAD_RECEIVE. Frame sends flip both flags and expect DOWNLOAD_SEND_OK
            // instead.
            downloadEnded = true;
            if (sendData(sendBuffer, 10000) < 0) {
                Logger.debug("BluetoothCommManager", "downLoad_new-16-1-:downloadSendData failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                clearDownloadFlag = false;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-17-1-:mDownLoadCondition block");
            // block returns when the condition is opened or after 10 s, and close re-arms it for
            // the next wait. Nothing here changes downloadState on a timeout, so it may still hold
            // DOWNLOAD_START and fall to the default error branch.
            downloadCondition.block(10 * 1000);
            downloadCondition.close();
            Logger.debug("BluetoothCommManager", "downLoad_new-18-1-:mDownLoadCondition close");
            Logger.debug("BluetoothCommManager", "downLoad_new-19-1-:mDownloadState=" + downloadState);

            if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        Logger.error("BluetoothCommManager", "downLoad_new-20-1-:DOWNLOAD_TIMEOUT");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    case DOWNLOAD_ERROR:
                        Logger.error("BluetoothCommManager", "downLoad_new-21-1-:DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    default:
                        Logger.error("BluetoothCommManager", "downLoad_new-22-1-:default--DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                }
            } else if ((downloadRcvData[0] != 0x30) || (downloadRcvData[1] != 0x05)) {
                Logger.error("BluetoothCommManager", "downLoad_new-23-1-:clear device buf failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                clearDownloadFlag = false;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            } else {
                Logger.debug("BluetoothCommManager", "downLoad_new-23-2-:clear device buf successful");
            }
        }

        // downLoadHandShake

        // Start CRC
        Crc16Calculator crcCalculator = new Crc16Calculator();
        short crc16_value = crcCalculator.calculate(fileData);

        // The CRC goes out high byte first, and the device's echo is compared byte for byte in the
        // same order.
        cac_uns_CRC16_low = ((byte) (crc16_value & 0xff));
        cac_uns_CRC16_hi = ((byte) ((crc16_value >> 8) & 0xff));
        Logger.debug("BluetoothCommManager", "downLoad_new-14-:cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 0xff)
                + ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 0xff) + ",cac_uns_CRC16="
                + (crc16_value & 0xffff));
        // Frames are 4096 bytes, rounded up. For example, fileLen 10000 gives (10000 + 4095) /
        // 4096 = 3 frames.
        totalFrame = (fileLen + 4096 - 1) / 4096;

        byte[] mDownLoadHandshakeMessage = new byte[20];

        mDownLoadHandshakeMessage[0] = (byte) 0x70;
        mDownLoadHandshakeMessage[1] = cac_uns_CRC16_hi;
        mDownLoadHandshakeMessage[2] = cac_uns_CRC16_low;
        // The length is sent as four big-endian bytes. For example, 10000 = 0x00002710 gives 00 00
        // 27 10.
        mDownLoadHandshakeMessage[3] = (byte) ((fileLen >> 24) & 0xff);
        mDownLoadHandshakeMessage[4] = (byte) ((fileLen >> 16) & 0xff);
        mDownLoadHandshakeMessage[5] = (byte) ((fileLen >> 8) & 0xff);
        mDownLoadHandshakeMessage[6] = (byte) ((fileLen) & 0xff);

        Logger.debug("BluetoothCommManager", "downLoad_new-15-:size=" + fileLen + ",data[3]="
                + (mDownLoadHandshakeMessage[3] & 0xff) + ",data[4]="
                + (mDownLoadHandshakeMessage[4] & 0xff) + ",data[5]="
                + (mDownLoadHandshakeMessage[5] & 0xff) + ",data[6]="
                + (mDownLoadHandshakeMessage[6] & 0xff));

        sendBuffer.clear();
        // Only the first 7 of the 20 handshake bytes are sent: 0x70, two CRC bytes and four length
        // bytes.
        for (int k = 0; k < 7; k++) {
            sendBuffer.add(mDownLoadHandshakeMessage[k]);
        }
        downloadIndex = 0;
        for (int k = 0; k < downloadRcvData.length; k++) {
            downloadRcvData[k] = 0x00;
        }
        downloadAborted = false;
        downloadEnded = true;
        if (sendData(sendBuffer, 10000) < 0) {
            Logger.debug("BluetoothCommManager", "downLoad_new-16-:downloadSendData failed");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        Logger.debug("BluetoothCommManager", "downLoad_new-17-:mDownLoadCondition block");
        downloadCondition.block(10 * 1000);
        downloadCondition.close();
        Logger.debug("BluetoothCommManager", "downLoad_new-18-:mDownLoadCondition close");
        Logger.debug("BluetoothCommManager", "downLoad_new-19-:mDownloadState=" + downloadState);

        if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (downloadState) {
                case DOWNLOAD_TIMEOUT:
                    Logger.error("BluetoothCommManager", "downLoad_new-20-:DOWNLOAD_TIMEOUT");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                case DOWNLOAD_ERROR:
                    Logger.error("BluetoothCommManager", "downLoad_new-21-:DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                default:
                    Logger.error("BluetoothCommManager", "downLoad_new-22-:default--DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;
            }
        } else if (downloadRcvData[0] != 0x70) {
            Logger.debug("BluetoothCommManager", "downLoad_new-23-:hand shake failed,tmprcv!=0x70");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        byte rcv_CRC16_hi = 0;
        byte rcv_CRC16_low = 0;

        rcv_CRC16_hi = downloadRcvData[1];
        rcv_CRC16_low = downloadRcvData[2];
        // the frame number is sent as two unsigned bytes
        rcvFrameno = 256 * (downloadRcvData[3] & 0xff) + (downloadRcvData[4] & 0xff);
        // A frame number of 0xFFFF is treated as 0. With a matching CRC this resends the whole
        // file rather than skipping 65535 frames; any other value N skips frames 0 to N-1. For
        // example, bytes 0x01 0x02 give 258.
        if (rcvFrameno == 0xFFFF) { rcvFrameno = 0; }

        Logger.debug("BluetoothCommManager", "downLoad_new-24-: rcv_CRC16_hi = " + rcv_CRC16_hi
                + ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

        // on a CRC mismatch every frame is sent, otherwise only frames from rcvFrameno on
        int is_CRC_mismatch;
        // If both CRC bytes match, transfer resumes at rcvFrameno; any difference sends every
        // frame from 0.
        if ((cac_uns_CRC16_hi == rcv_CRC16_hi)
                && (cac_uns_CRC16_low == rcv_CRC16_low)) {
            Logger.debug("BluetoothCommManager", "downLoad_new-26-: receive crc==send crc");
            is_CRC_mismatch = 0;
        } else {
            Logger.debug("BluetoothCommManager", "downLoad_new-25-: receive crc!=send crc");
            is_CRC_mismatch = 1;
        }

        // ACK
        sendBuffer.clear();
        // The reply to these two bytes must echo 0x06 0x42 before any frame is sent.
        sendBuffer.add((byte) 0x06);
        sendBuffer.add((byte) 0x42);
        downloadIndex = 0;
        for (int k = 0; k < downloadRcvData.length; k++) {
            downloadRcvData[k] = 0x00;
        }
        downloadAborted = false;
        downloadEnded = true;
        if (sendData(sendBuffer, 10000) < 0) {
            Logger.debug("BluetoothCommManager", "downLoad_new-27-:downloadSendData failed");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        Logger.debug("BluetoothCommManager", "downLoad_new-28-:mDownLoadCondition block");
        downloadCondition.block(10 * 1000);
        downloadCondition.close();
        Logger.debug("BluetoothCommManager", "downLoad_new-29-:mDownLoadCondition close");
        Logger.debug("BluetoothCommManager", "downLoad_new-30-:mDownloadState=" + downloadState);

        if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (downloadState) {
                case DOWNLOAD_TIMEOUT:
                    Logger.error("BluetoothCommManager", "downLoad_new-31-:DOWNLOAD_TIMEOUT");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                case DOWNLOAD_ERROR:
                    Logger.error("BluetoothCommManager", "downLoad_new-32-:DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                default:
                    Logger.error("BluetoothCommManager", "downLoad_new-33-:default--DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;
            }
        } else if ((downloadRcvData[0] != 0x06)
                || (downloadRcvData[1] != 0x42)) {
            Logger.debug("BluetoothCommManager",
                    "downLoad_new-34-:hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        try {
            // There is a fixed 100 ms pause between the acknowledged handshake and the first
            // frame.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-35-:downLoad IOException");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        // Each part holds up to 2048 payload bytes, and the frame buffer adds a 4-byte header:
        // frame number high, frame number low, flag, 0.
        byte[] SendData = new byte[4 * 512];
        byte[] SendFrameData = new byte[4 * 512 + 4];
        sendLen = 0;
        sendLeft = fileLen;
        for (i = 0; i < totalFrame; i++) {
            Logger.debug("BluetoothCommManager", "downLoad_new-36-: totalFrame=" + totalFrame + ",rcvFrameno=" + rcvFrameno + ",i=" + i);
            // each 4096-byte frame goes out as two 2048-byte parts
            for (int h = 0; h < 4096; h += 2048) {
                // Cancellation is checked before each half frame. The suspend result is only
                // logged: both outcomes report DOWNLOAD_ERROR_CODE, and downloadCancelled2 is
                // cleared so the next download is not cancelled at once.
                if (downloadCancelled2) {
                    int ret = downloadSuspendInternal();
                    if (ret == 0) {
                        Logger.debug("BluetoothCommManager", "downLoad_new-36-1-: downLoadSuspend ok");
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                    } else {
                        Logger.error("BluetoothCommManager", "downLoad_new-36-2-: downLoadSuspend failed");
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                    }
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    downloadCancelled2 = false;
                    return;
                }

                // readLen is capped at 2048 and can be 0 once the file is used up.
                if (sendLeft > 2048) {
                    readLen = 2048;
                } else {
                    readLen = sendLeft;
                }
                Logger.debug("BluetoothCommManager", "downLoad_new-37-: h=" + 0 + ",sendLen="
                        + sendLen + ",sendLeft=" + sendLeft);
                for (realsize = 0; realsize < readLen; realsize++) {
                    SendData[realsize] = fileData[realsize + sendLen];
                }

                sendLen = sendLen + realsize;
                sendLeft = fileLen - sendLen; //for next turn

                // A part is copied and sendLen advanced before this test. That keeps file offsets
                // aligned for frames that are skipped because they are below rcvFrameno with a
                // matching CRC. Moving the copy inside the test would shift every later frame.
                if (is_CRC_mismatch != 0 || i >= rcvFrameno) {
                    // The frame number is big-endian. For example, i = 300 gives bytes 1 and 44.
                    SendFrameData[0] = (byte) (i / 256);
                    SendFrameData[1] = (byte) (i % 256);
                    // Byte 2 is 0x00 only for a full 2048-byte first half. The second half, or any
                    // shorter part, carries 0x80. When a frame has 2048 bytes or fewer left, the
                    // second pass has readLen 0 and sends just the 4-byte header with 0x80.
                    if ((h != 2048) && (realsize >= 2048)) {
                        SendFrameData[2] = (byte) 0x00;
                    } else {
                        SendFrameData[2] = (byte) 0x80;
                    }

                    SendFrameData[3] = (byte) 0x00;
                    Logger.debug("BluetoothCommManager", "sendData[2]=" + SendFrameData[2] + ",sendData[3]="
                            + SendFrameData[3] + ",realsize=" + realsize);

                    System.arraycopy(SendData, 0, SendFrameData, 4, realsize);

                    int sendFileSize;

                    sendFileSize = realsize + 4;

                    sendBuffer.clear();
                    for (int k = 0; k < sendFileSize; k++) {
                        sendBuffer.add(SendFrameData[k]);
                    }
                    // During frame sends downloadAborted is true and downloadEnded false, unlike
                    // the command exchanges.
                    downloadAborted = true;
                    downloadEnded = false;
                    // Each part has a 1000 timeout on sendData, where the command exchanges use
                    // 10000.
                    if (sendData(sendBuffer, 1000) < 0) {
                        Logger.debug("BluetoothCommManager", "downLoad_new-38-:downloadSendData failed");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                    }

                    Logger.debug("BluetoothCommManager", "downLoad_new-39-:mDownLoadCondition block");
                    downloadCondition.block(10 * 1000);
                    downloadCondition.close();
                    Logger.debug("BluetoothCommManager", "downLoad_new-40-:mDownLoadCondition close");
                    Logger.debug("BluetoothCommManager", "downLoad_new-42-:mDownloadState=" + downloadState);

                    // A frame part succeeds only on DOWNLOAD_SEND_OK; DOWNLOAD_RECEIVE here counts
                    // as failure through the default branch.
                    if (downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                        switch (downloadState) {
                            case DOWNLOAD_TIMEOUT:
                                Logger.error("BluetoothCommManager", "downLoad_new-43-:DOWNLOAD_TIMEOUT");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;


                            case DOWNLOAD_ERROR:
                                Logger.error("BluetoothCommManager", "downLoad_new-44-:DOWNLOAD_ERROR");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;


                            default:
                                Logger.error("BluetoothCommManager", "downLoad_new-45-:default--DOWNLOAD_ERROR");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;
                        }
                    }

                    try {
                        // There is a 30 ms pause after each acknowledged part before the next one.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.debug("BluetoothCommManager", "downLoad_new-46-:downLoad IOException");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                    }
                }
            }

            // Progress is reported only for frames actually sent, and it is 1-based. For example,
            // i = 0 of 3 reports 1, 3. The values go through fields because the new thread reads
            // them after this loop may have moved on.
            if (is_CRC_mismatch != 0 || i >= rcvFrameno) {
                currentFrameIndex = i;
                this.totalFrames = totalFrame;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onProgress(currentFrameIndex + 1, totalFrames);
                    }
                }.start();
            }
        }

        // After all frames, downloadPreamble is sent as the closing command. Its reply decides the
        // final result.
        if (i == totalFrame) {
            sendBuffer.clear();
            for (int k = 0; k < downloadPreamble.length; k++) {
                sendBuffer.add(downloadPreamble[k]);
            }
            downloadIndex = 0;
            for (int k = 0; k < downloadRcvData.length; k++) {
                downloadRcvData[k] = 0x00;
            }
            downloadAborted = false;
            downloadEnded = true;

            // The final wait grows with file size. For example, fileLen 100000 gives 0.04 * 100000
            // + 6 = 4006. The condition wait below then uses 4011 ms.
            long downloadTimeout = (long)(0.04 * fileLen) + 6;
            Logger.debug("BluetoothCommManager", "downLoad_new-47-1-:size=" + fileLen + ",timeout=" + downloadTimeout);
            if (sendData(sendBuffer, downloadTimeout) < 0) {
                Logger.debug("BluetoothCommManager", "downLoad_new-47-:downloadSendData failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-48-:mDownLoadCondition block");
            // ConditionVariable.block takes milliseconds, so this waits downloadTimeout + 5 ms for
            // the final reply.
            downloadCondition.block(downloadTimeout + 5);
            downloadCondition.close();
            Logger.debug("BluetoothCommManager", "downLoad_new-49-:mDownLoadCondition close");
            Logger.debug("BluetoothCommManager", "downLoad_new-50-:mDownloadState=" + downloadState);

            if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        Logger.error("BluetoothCommManager", "downLoad_new-51-:DOWNLOAD_TIMEOUT");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    case DOWNLOAD_ERROR:
                        Logger.error("BluetoothCommManager", "downLoad_new-52-:DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    default:
                        Logger.error("BluetoothCommManager", "downLoad_new-53-:default--DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                }
            }
            // Only a reply of 0x60 0x05 counts as a completed download.
            if (downloadRcvData[0] != 0x60 || downloadRcvData[1] != 0x05) {
                Logger.debug("BluetoothCommManager", "downLoad_new-54-:download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-55-:Download successful");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onSuccess();
                }
            }.start();
            // closeResource runs only on success, after the success callback thread has been
            // started.
            this.closeResource();
        } else {
            Logger.debug("BluetoothCommManager", "downLoad_new-56-:Download failed--"
                    + i + " files downloaded");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
        }
    }
}
