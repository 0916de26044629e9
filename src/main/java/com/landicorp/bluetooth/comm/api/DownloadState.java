/*
 * Values are written to the shared downloadState field by CtrlThread, ExchangeTimeoutTask and
 * failExchange, then read by the download thread after downloadCondition opens.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * How the last send of a download ended, set by the link's threads before they open
 * downloadCondition: SEND_OK the reader acknowledged a data part, RECEIVE it answered (the answer
 * is in downloadRcvData), NO_COMMAND it acknowledged a command but never answered, TIMEOUT no
 * acknowledgement came, ERROR the link or the reader refused the frame. START and END mark a
 * download beginning and over.
 */
enum DownloadState {
	DOWNLOAD_START, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR, DOWNLOAD_NO_COMMAND, DOWNLOAD_END
}
