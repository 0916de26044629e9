package com.landicorp.bluetooth.comm.api;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Sends a file to the connected device over this link. Multi-file "LANDI-UNS" images are split
 * into sub-files. Transfer sizes are counted in frames of MAX_DATA_LENGTH bytes.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
    private List sendBuffer;
    /**
     * Frame size used for every frame count in this class. For example, 10000 bytes needs (10000 +
     * 4095) / 4096 = 3 frames.
     */
    private static final int MAX_DATA_LENGTH = 4096;
    private boolean downloadEnded;
    private int downloadRetryCount;
    private byte[] downloadPreamble;
    int downloadFailCount;
    boolean abortRequested;
    boolean connected = false;
    ConditionVariable downloadCondition;

    int downloadIndex;
    DownloadState downloadState;
    boolean downloadAborted;
    byte[] downloadRcvData;

    boolean downloadFlag;

    DownloadCallback activeCallback;
    DownloadCallback callback2;
    private boolean downloadCancelled;

    /**
     * Runs the whole download on the calling thread and blocks up to 10 s at each handshake. Every
     * exit leaves downloadFlag false, downloadEnded true and downloadState DOWNLOAD_END. Most
     * early failures also start a thread of their own type to report the end.
     */
    public void downloadFile(String filePath, DownloadCallback downloadCallback) {
        // callback2 is stored even when the device is not connected. activeCallback is only set
        // once the connection check passes.
        this.callback2 = downloadCallback;
        byte[] rawFileData,typeInfo;
        FileInputStream is;
        int available,readLen,fileLen;
        String fileTypeString;
        short data_CRC16;
        byte uns_CRC16_low,uns_CRC16_hi;
        byte cac_uns_CRC16_low,cac_uns_CRC16_hi;
        int fileOffSet,fileNum;
        int i;
        int fileType,fileType2;
        int k;

        // Every path below needs sendBuffer, downloadRcvData, downloadCondition and
        // downloadPreamble to be non-null.
        if (this.connected) {
            this.activeCallback = this.callback2;
            this.downloadFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_START;
            this.downloadEnded = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            i = 0;
            // Clears any bytes left from a previous download before new replies can arrive.
            while (i < this.downloadRcvData.length) {
                this.downloadRcvData[i] = (byte) 0;
                i++;
            }

            Logger.d("BluetoothCommManager","downLoad_old-3-: filePath="+filePath);

            try {
                is = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.d("BluetoothCommManager","downLoad_old-4-:downLoad FileNotFoundException");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                new FileNotFoundEndThread(this).start();
                return;
            }
            // available() is taken as the whole file size, and the file is read in one read()
            // call. A short read is rejected at the length check below, not retried.
            try {
                available = is.available();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("BluetoothCommManager","downLoad_old-5-:downLoad IOException");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileAvailableErrorThread(this).start();
                return;
            }
            rawFileData = new byte[available];
            try {
                readLen = is.read(rawFileData);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "downLoad_old-6-: is.read failed--IOException--");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileReadErrorThread(this).start();
                return;
            }
            // Two rules are enforced here: the single read must return exactly the size reported
            // by available(), and the file must hold at least 16 bytes, because the type tag is
            // read from bytes 0..15.
            if (readLen != available) {
                Logger.e("BluetoothCommManager", "downLoad_old-7-: file size!=readLen,size=" + available + ",readLen=" + readLen);
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileLengthMismatchThread(this).start();
                return;
            } else if (readLen < 16) {
                Logger.e("BluetoothCommManager", "downLoad_old-8-:fileLen<16, no surport this file");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileTooShortThread(this).start();
                return;
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e("BluetoothCommManager", "downLoad_old-9-: is.close() failed--IOException--11--");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new FileCloseErrorThread(this).start();
                    return;
                }
            }
            typeInfo = new byte[16];//文件类型信息指令的前16个字符
            for (i = 0; i < 16; i++) {
                typeInfo[i] = rawFileData[i];
            }
            fileType = -1;
            // The tag is matched with contains() in a fixed order, so the first keyword found
            // decides the type. "PAR" also matches "PARA". Type codes are CTRL=0, USER=1, PAR=2,
            // LANDI-UNS=3, FONT=4, USCFG=5, DBCFG=6, PMPT=7.
            try {
                fileTypeString = new String(typeInfo, new String("UTF-8"));
                Logger.d("BluetoothCommManager", "downLoad_old-10-:fileTypeString=" + fileTypeString);
                if (fileTypeString.contains("CTRL")) {
                    Logger.d("BluetoothCommManager","downLoad_old-11-:file is CTRL file");
                    fileType = 0;
                } else if (fileTypeString.contains("USER")) {
                    Logger.d("BluetoothCommManager","downLoad_old-12-:file is USER file");
                    fileType = 1;
                } else if (fileTypeString.contains("PAR")) {
                    Logger.d("BluetoothCommManager","downLoad_old-13-:file is PARA file");
                    fileType = 2;
                } else if (fileTypeString.contains("LANDI-UNS")) {
                    Logger.d("BluetoothCommManager","downLoad_old-14-:file is UNS file");
                    fileType = 3;
                } else if (fileTypeString.contains("FONT")) {
                    Logger.d("BluetoothCommManager","downLoad_old-15-:file is FONT file");
                    fileType = 4;
                } else if (fileTypeString.contains("USCFG")) {
                    Logger.d("BluetoothCommManager","downLoad_old-16-:file is USCFG file");
                    fileType = 5;
                } else if (fileTypeString.contains("DBCFG")) {
                    Logger.d("BluetoothCommManager","downLoad_old-17-:file is DBCFG file");
                    fileType = 6;
                } else if (fileTypeString.contains("PMPT")) {
                    Logger.d("BluetoothCommManager","downLoad_old-18-:file is PROMPT file");
                    fileType = 7;
                } else {
                    Logger.e("BluetoothCommManager","downLoad_old-19-:no surport type");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsupportedFileTypeThread(this).start();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run. If it did, fileType would stay -1.
                e.printStackTrace();
                Logger.e("BluetoothCommManager","downLoad_old-20-:download:UnsupportedEncodingException");
            }
            fileType2 = fileType;
            if (fileType2 == 3) {
                int j;
                int fileTypeInt;
                int allFileDataIndex;
                // downloadCancelled stays true for the whole multi-file path. It is set back to
                // false only on the single-file path after the first handshake succeeds.
                this.downloadCancelled = true;
                // The multi-file header needs bytes 16..19: the stored CRC in 16..17 and the entry
                // count in 18..19.
                if (readLen < 20) {
                    Logger.e("BluetoothCommManager","downLoad_old-26-:uns header too short");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsCrcErrorThread(this).start();
                    return;
                }
                // The stored CRC is little-endian: byte 16 is the low byte and byte 17 is the high
                // byte.
                uns_CRC16_low = rawFileData[16];
                uns_CRC16_hi = rawFileData[17];
                Logger.d("BluetoothCommManager","downLoad_old-21-:rawFileData[16]=" + rawFileData[16] + ",rawFileData[17]=" + rawFileData[17] + ",rawFileData[18]=" + rawFileData[18] + ",rawFileData[19]=" + rawFileData[19]);
                Logger.d("BluetoothCommManager","downLoad_old-22-:((int)rawFileData[18])&0xff=" + (rawFileData[18] & 255));
                // Little-endian 16-bit entry count. The masks undo sign extension of the bytes.
                // For example, byte18 = 0x03 and byte19 = 0x01 give 0x0103 = 259.
                fileNum = ((((rawFileData[19] * 256) & 65280) + (rawFileData[18] & 255))+0);
                Logger.d("BluetoothCommManager","downLoad_old-23-:fileNum=" + fileNum);
                Logger.d("BluetoothCommManager","downLoad_old-24-:uns_CRC16_hi=" + uns_CRC16_hi + ",uns_CRC16_low=" + uns_CRC16_low);
                // The CRC covers everything from byte 18 to the end of the file, count bytes
                // included. Only the tag and the stored CRC are left out.
                byte[] rawFileData_part2 = new byte[(readLen - 18)];
                for (i = 18; i < readLen; i++) {
                    rawFileData_part2[i - 18] = rawFileData[i];
                }
                data_CRC16 = new Crc16Calculator().calculate(rawFileData_part2);
                cac_uns_CRC16_low = (byte) (data_CRC16 & 255);
                cac_uns_CRC16_hi = (byte) ((data_CRC16 >> 8) & 255);
                Logger.d("BluetoothCommManager","downLoad_old-25-:cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 255) + ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 255) + ",cac_uns_CRC16=" + (data_CRC16 & 65535));
                // Low and high bytes are compared separately as signed bytes, which works because
                // both sides were cut from values the same way.
                if (cac_uns_CRC16_low != uns_CRC16_low || cac_uns_CRC16_hi != uns_CRC16_hi) {
                    Logger.e("BluetoothCommManager","downLoad_old-26-:uns CRC wrong");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsCrcErrorThread(this).start();
                    return;
                }
                // Both counters are reset here. downloadFailCount ends up as the total frame count
                // over all entries, and downloadRetryCount grows only as sub-files are sent.
                this.downloadFailCount = 0;
                this.downloadRetryCount = 0;
                // First pass: every entry is checked and its frames are counted before anything is
                // sent. A single bad entry therefore aborts the download with nothing transmitted.
                for (k = 0; k < fileNum; k++) {
                    // The entry table starts at byte 128, with 32 bytes per entry. The offset and
                    // length fields take 8 bytes, so entry k needs bytes up to k*32 + 136. The
                    // arithmetic is done in long so it cannot wrap.
                    if ((long) k * 32 + 136 > readLen) {
                        Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",uns entry out of range");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new UnsSubTypeErrorThread(this).start();
                        return;
                    }
                    // Little-endian 32-bit offset from bytes 128..131 of the entry. For example,
                    // 00 10 00 00 gives 0x1000 = 4096. The length below is read the same way from
                    // bytes 132..135.
                    fileOffSet = ((((rawFileData[(k*32)+131] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+130] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+129] * 256) & 65280)
                            + (rawFileData[(k*32)+128] & 255);
                    fileLen = ((((rawFileData[(k*32)+135] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+134] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+133] * 256) & 65280)
                            + (rawFileData[(k*32)+132] & 255);
                    Logger.d("BluetoothCommManager","downLoad_old-27-:k=" + k + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                    // A length of at least 16 keeps the sub-file's own 16-byte tag readable. The
                    // sum is computed in long so that a large offset plus length cannot wrap to a
                    // value that passes the check.
                    if (fileOffSet < 0 || fileLen < 16 || (long) fileOffSet + fileLen > readLen) {
                        Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",uns entry out of range");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new UnsSubTypeErrorThread(this).start();
                        return;
                    }
                    typeInfo = new byte[16];
                    for (j = 0; j < 16; j++) {
                        typeInfo[j] = rawFileData[(fileOffSet+j)];
                    }
                    try {
                        fileTypeString = new String(typeInfo, new String("UTF-8"));
                        Logger.d("BluetoothCommManager","downLoad_old-28-:k=" + k + ",fileTypeString=" + fileTypeString);
                        // There is no LANDI-UNS branch among the sub-types, so a nested multi-file
                        // image is rejected as unsupported.
                        if (fileTypeString.contains("CTRL")) {
                            Logger.d("BluetoothCommManager","downLoad_old-29-:k=" + k + ",file is CTRL file");
                        } else if (fileTypeString.contains("USER")) {
                            Logger.d("BluetoothCommManager","downLoad_old-30-:k=" + k + ",file is USER file");
                        } else if (fileTypeString.contains("PAR")) {
                            Logger.d("BluetoothCommManager","downLoad_old-31-:k=" + k + ",file is PARA file");
                            // PAR sub-files are counted at no more than 8192 bytes, matching the
                            // truncation applied when they are sent in the second pass.
                            if (fileLen > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-32-:k=" + k + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                                fileLen = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-33-:k=" + k + ",PARA file--fileLen=" + fileLen);
                            }
                        } else if (fileTypeString.contains("FONT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-34-:k=" + k + ",file is FONT file");
                        } else if (fileTypeString.contains("USCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-35-:k=" + k + ",file is USCFG file");
                        } else if (fileTypeString.contains("DBCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-36-:k=" + k + ",file is DBCFG file");
                        } else if (fileTypeString.contains("PMPT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-37-:k=" + k + ",file is PROMPT file");
                        } else {
                            Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",no surport type--0");
                            this.sendBuffer.clear();
                            this.downloadFlag = false;
                            this.downloadAborted = false;
                            this.downloadIndex = 0;
                            this.downloadEnded = true;
                            this.downloadState = DownloadState.DOWNLOAD_END;
                            new UnsSubTypeErrorThread(this).start();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e("BluetoothCommManager","downLoad_old-39-:i=" + 0 + ",UnsupportedEncodingException--11");
                    }

                    // Frames for this entry, rounded up. For example, a PAR entry of 9000 bytes is
                    // capped at 8192 and counts as 2 frames.
                    int tmpfilefrag = (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;
                    downloadFailCount += tmpfilefrag;
                    Logger.d("BluetoothCommManager","downLoad_old-40-:k=" + k + ",fileLen=" + fileLen + ",singleFileTotalFrame=" + tmpfilefrag);
                }
                Logger.d("BluetoothCommManager","downLoad_old-41-:AllFileTotalFrame=" + this.downloadFailCount);
                this.sendBuffer.clear();
                // Command 0x70 is followed by the CRC high byte, then the low byte. On this path
                // the CRC is the one stored in the file header, not a recomputed value.
                this.sendBuffer.add(Byte.valueOf((byte) 112));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_hi));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_low));
                // The download flags are set before sendData so that they are already in place
                // when the reply comes in.
                this.downloadAborted = true;
                this.downloadEnded = false;

                // A negative result from sendData is treated as failure. The 1000L passed with it
                // is the timeout argument.
                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-42-:downloadSendData failed");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new DownloadSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-43-:mDownLoadCondition block");
                // Waits up to 10 s for the condition to open. close() then re-arms it so the next
                // block() waits again.
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-44-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-45-:mDownloadState=" + this.downloadState);
                // Only DOWNLOAD_SEND_OK continues. If nothing changed the state while waiting, it
                // is still DOWNLOAD_START and falls into default. These returns start no end
                // thread.
                switch (this.downloadState) {
                    case DOWNLOAD_SEND_OK:
                        break;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-46-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-47-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-48-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
                // Second pass: the offsets and lengths are decoded again from the same bytes the
                // first pass already checked, so no bounds test is repeated here.
                for (k = 0; k < fileNum; k++) {
                    fileOffSet = ((((rawFileData[(k*32)+131] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+130] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+129] * 256) & 65280)
                            + (rawFileData[(k*32)+128] & 255);
                    fileLen = ((((rawFileData[(k*32)+135] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+134] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+133] * 256) & 65280)
                            + (rawFileData[(k*32)+132] & 255);
                    Logger.d("BluetoothCommManager","downLoad_old-49-:i=" + k + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                    // Copies the full entry length. Any PAR cap is applied afterwards through a
                    // shorter copy.
                    byte[] fileData = new byte[fileLen];
                    for (allFileDataIndex = fileOffSet; allFileDataIndex < fileOffSet + fileLen; allFileDataIndex++) {
                        fileData[allFileDataIndex - fileOffSet] = rawFileData[allFileDataIndex];
                    }
                    typeInfo = new byte[16];
                    for (j = 0; j < 16; j++) {
                        typeInfo[j] = fileData[j];
                    }
                    fileTypeInt = -1;
                    try {
                        fileTypeString = new String(typeInfo, new String("UTF-8"));
                        Logger.d("BluetoothCommManager","downLoad_old-50-:i=" + k + ",fileTypeString=" + fileTypeString);
                        if (fileTypeString.contains("CTRL")) {
                            Logger.d("BluetoothCommManager","downLoad_old-51-:i=" + k + ",file is CTRL file");
                            fileTypeInt = 0;
                        } else if (fileTypeString.contains("USER")) {
                            Logger.d("BluetoothCommManager","downLoad_old-52-:i=" + k + ",file is USER file");
                            fileTypeInt = 1;
                        } else if (fileTypeString.contains("PAR")) {
                            Logger.d("BluetoothCommManager","downLoad_old-53-:i=" + k + ",file is PARA file");
                            fileTypeInt = 2;
                            // For PAR entries, lowering fileLen here only limits how much of
                            // fileData is sent next. fileData itself keeps the full length.
                            if (fileLen > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-54-:i=" + k + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                                fileLen = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-55-:i=" + k + ",PARA file--fileLen=" + fileLen);
                            }
                        } else if (fileTypeString.contains("FONT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-56-:i=" + k + ",file is FONT file");
                            fileTypeInt = 4;
                        } else if (fileTypeString.contains("USCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-57-:i=" + k + ",file is USCFG file");
                            fileTypeInt = 5;
                        } else if (fileTypeString.contains("DBCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-58-:i=" + k + ",file is DBCFG file");
                            fileTypeInt = 6;
                        } else if (fileTypeString.contains("PMPT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-59-:i=" + k + ",file is PROMPT file");
                            fileTypeInt = 7;
                        } else {
                            Logger.e("BluetoothCommManager","downLoad_old-60-:i=" + k + ",no surport type--0");
                            this.sendBuffer.clear();
                            this.downloadFlag = false;
                            this.downloadAborted = false;
                            this.downloadIndex = 0;
                            this.downloadEnded = true;
                            this.downloadState = DownloadState.DOWNLOAD_END;
                            new UnsFileTypeErrorThread(this).start();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e("BluetoothCommManager","downLoad_old-61-:i=" + k + ",UnsupportedEncodingException--11");
                    }
                    byte[] paraData;
                    // PAR data is sent as a copy holding only the first fileLen bytes, which is at
                    // most 8192.
                    if (fileTypeInt == 2) {
                        paraData = new byte[fileLen];
                        for (allFileDataIndex = 0; allFileDataIndex < fileLen; allFileDataIndex++) {
                            paraData[allFileDataIndex] = fileData[allFileDataIndex];
                        }
                        // A non-zero result stops the loop with k below fileNum, which leads to
                        // the failure exit after the loop.
                        if (downloadSingleFile(paraData, fileTypeInt, fileLen) != 0) {
                            break;
                        }
                        this.downloadRetryCount += (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//发送成功，累加其数据帧个数
                    } else if (downloadSingleFile(fileData, fileTypeInt, fileLen) != 0) {
                        break;
                    } else {
                        this.downloadRetryCount += (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//发送成功，累加其数据帧个数
                    }
                }
            } else {
                Logger.d("BluetoothCommManager","downLoad_old-62-: not uns file");
                // Without a multi-file header, the CRC sent with 0x70 is computed over the whole
                // file, tag included.
                data_CRC16 = new Crc16Calculator().calculate(rawFileData);
                uns_CRC16_low = (byte) (data_CRC16 & 255);
                uns_CRC16_hi = (byte) ((data_CRC16 >> 8) & 255);
                Logger.d("BluetoothCommManager","downLoad_old-63-:0x70+crc-- data_CRC16 = " + (data_CRC16 & '\uffff') + ",data_CRC16_hi=" + (uns_CRC16_hi & 255) + ",data_CRC16_low=" + (uns_CRC16_low & 255));
                this.sendBuffer.clear();
                this.sendBuffer.add(Byte.valueOf((byte) 112));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_hi));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_low));
                this.downloadAborted = true;
                this.downloadEnded = false;
                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-64-:downloadSendData failed-");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new DataSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-65-:mDownLoadCondition block");
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-66-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-67-:mDownloadState=" + this.downloadState);
                switch (this.downloadState) {
                    case DOWNLOAD_SEND_OK:
                        // The frame count of sent data restarts at zero for the single-file
                        // transfer.
                        this.downloadRetryCount = 0;
                        this.downloadCancelled = false;
                        if (fileType2 == 2) {
                            //若为参数文件，文件最大为8KB，即8192bytes
                            if (available > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-71-:PARA file--size=" + available + ",set it to 8192");
                                available = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-72-:PARA file--fileLen=" + available);
                            }
                            //计算总帧数
                            this.downloadFailCount = (available + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;
                            Logger.d("BluetoothCommManager","downLoad_old-73-:AllFileTotalFrame=" + this.downloadFailCount);
                            //发送参数文件，最多发送前8192字节
                            byte[] smallFileData = new byte[available];
                            for (i = 0; i < available; i++) {
                                smallFileData[i] = rawFileData[i];
                            }
                            // Setting k = 1 makes k equal fileNum (which is 1), so the closing
                            // handshake below runs. k = 0 sends the download to the failure exit.
                            if (downloadSingleFile(smallFileData, fileType2, available) == 0) {
                                k = 1;
                            } else {
                                k = 0;
                            }
                            fileNum = 1;
                            break;
                        }
                        this.downloadFailCount = (available + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//计算总帧数
                        Logger.d("BluetoothCommManager","downLoad_old-74-:AllFileTotalFrame=" + this.downloadFailCount);
                        // Non-PAR files are sent whole, all `available` bytes.
                        if (downloadSingleFile(rawFileData, fileType2, available) == 0) {
                            k = 1;
                        } else {
                            k = 0;
                        }
                        fileNum = 1;
                        break;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-68-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-69-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-70-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }
            Logger.d("BluetoothCommManager", "downLoad_old-75-:fileNum=" + fileNum + ",i=" + k);
            // k == fileNum means every sub-file was sent. A multi-file image with an entry count
            // of 0 skips both loops and arrives here directly with k = 0.
            if (k == fileNum) {
                this.sendBuffer.clear();
                // downloadPreamble is sent as it stands to close the transfer. Its content is not
                // built in this method.
                for (i = 0; i < this.downloadPreamble.length; i++) {
                    this.sendBuffer.add(Byte.valueOf(this.downloadPreamble[i]));
                }
                this.downloadAborted = true;
                this.downloadEnded = false;
                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-76-:downloadSendData failed");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new PreambleSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-77-:mDownLoadCondition block");
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-78-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-79-:mDownloadState=" + this.downloadState);
                switch (this.downloadState) {
                    case DOWNLOAD_SEND_OK:
                        Logger.d("BluetoothCommManager","downLoad_old-83-:Download successful");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new DownloadSuccessThread(this).start();
                        // closeResource() is called only on this success path.
                        closeResource();
                        return;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-80-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-81-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-82-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }
            // This is reached when a sub-file or single-file send fails. Here k is the number of
            // files already sent, and no end thread is started.
            Logger.d("BluetoothCommManager","downLoad_old-84-:Download failed--" + k + " files downloaded");
            this.sendBuffer.clear();
            this.downloadFlag = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            this.downloadEnded = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            return;
        }
        // The device is not connected, so nothing is read or sent. The flags are still reset so
        // that a later call starts clean.
        Logger.e("BluetoothCommManager", "downLoad_old-1-: Device is not open");
        this.sendBuffer.clear();
        this.downloadFlag = false;
        this.downloadAborted = false;
        this.downloadIndex = 0;
        this.downloadEnded = true;
        this.downloadState = DownloadState.DOWNLOAD_END;
        new DeviceNotOpenEndThread(this).start();
    }

}
