package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.util.Log;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BluetoothCommManager extends CommunicationManagerBase {
	private static String VERSION = "1.5.17.1217";
	private static BluetoothCommManager instance;
	static Context appContext;

	static boolean connectStateReceiverRegistered = false;

	static boolean testMode = false;
	/**
	 * All three stay -1 until setTestBluetoothParameter sets them. They are read back through
	 * getTestRfCommMethod, getTestNeedPair and getTestSleepTime.
	 */
	static short defaultParamNumber = -1;
	static short defaultParamValue = -1;
	static short defaultParamExtra = -1;
	static int maxRetry2 = 0;

	public final static int ERROR_GENERAL = -1;
	public final static int ERROR_IO = -3;
	public final static int ERROR_EXCHANGING = -4;

	/**
	 * CODE_F shares its value with ERROR_EXCHANGING, so the two cannot be told apart by value.
	 */
	public final static int CODE_F = ERROR_EXCHANGING;
	public final static int CODE_G = -5;
	public final static int CODE_I = -12;

	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	private List sendBuffer;
	boolean downloadFlag;
	boolean downloadAborted;
	int downloadIndex;
	private boolean downloadEnded;
	byte[] downloadRcvData;
	ConditionVariable	downloadCondition;
	DownloadState	downloadState;
	private int pendingCommand;
	boolean abortRequested;

	private int downloadRetryCount;
	private boolean downloadCancelled;
	int currentFrameIndex;
	int totalFrames;

	/**
	 * Sends one file in three steps: a type command, a header with CRC and length, then data in
	 * chunks. After each send it waits up to 10 s for a reply. Returns 0 once every frame is
	 * handled; on -1, the download fields are back to idle.
	 */
	private int downloadSingleFile(byte[] inputBuf, int fileType, int inputLen) {
		downloadState = DownloadState.DOWNLOAD_START; // 起始状态
		downloadEnded = false;
		downloadAborted = false;
		downloadIndex = 0;

		// Zeroing the reply buffer keeps bytes from an earlier exchange from being read as this
		// download's first reply.
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		// sendBuffer is cleared before every message and on every failure exit. The command is 'P'
		// plus a type letter. fileType 3, negative values and values above 7 have no letter.
		sendBuffer.clear();
		sendBuffer.add(Byte.valueOf((byte) 'P'));

		// the second byte selects the file type
		if (fileType == 0) {
			sendBuffer.add(Byte.valueOf((byte) 'C'));
		} else if (fileType == 1) {
			sendBuffer.add(Byte.valueOf((byte) 'U'));
		} else if (fileType == 2) {
			sendBuffer.add(Byte.valueOf((byte) 'P'));
		} else if (fileType == 4) {
			sendBuffer.add(Byte.valueOf((byte) 'D'));
		} else if (fileType == 5) {
			sendBuffer.add(Byte.valueOf((byte) 'G'));
		} else if (fileType == 6) {
			sendBuffer.add(Byte.valueOf((byte) 'H'));
		} else if (fileType == 7) {
			sendBuffer.add(Byte.valueOf((byte) 'O'));
		} else 
		
		{
			Logger.e("BluetoothCommManager",
					"downLoadSingleFile-1-:no surport type");
			// If failure: Reset the flag
			sendBuffer.clear();
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;

			// Failures are reported on a separate thread, so this method returns -1 without
			// waiting for the listener.
			new UnsupportedTypeThread(this).start();

			return -1;
		}

		downloadEnded = true;

		if (downloadSendData(sendBuffer, 5000) < 0) {
			Logger.e("BluetoothCommManager",
					"downLoadSingleFile-2-:downloadSendData failed");

			// If failure: Reset the flag
			sendBuffer.clear();
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;

			new SendFailThread(this).start();

			return -1;
		} else
		{
			// Wait for response
			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-3-:mDownLoadCondition block");

			// One ConditionVariable serves every wait. block returns when another thread opens it
			// or after 10 s, and close re-arms it so the next wait blocks again. If nothing
			// changed downloadState meanwhile, it is still DOWNLOAD_START and falls to the default
			// branch.
			downloadCondition.block(10000); // wait for 10 secs
			downloadCondition.close();
			
			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-4-:mDownLoadCondition close");

			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-5-:mDownloadState="+downloadState);

			switch (downloadState) {
			case DOWNLOAD_TIMEOUT:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-6-:DOWNLOAD_TIMEOUT");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new TimeoutThread(this).start();

				return -1;
			case DOWNLOAD_ERROR:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-7-:DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new ErrorThread(this).start();

				return -1;
			case DOWNLOAD_RECEIVE:
				// Check ACK
				byte tmprcv = this.downloadRcvData[0];
				// The command reply must start with 0x50, with bytes 1 and 2 holding the device's
				// CRC high and low bytes. downloadRcvData needs at least 5 bytes for these reads.
				if (tmprcv == 0x50) {

					byte cRCHigh = this.downloadRcvData[1];
					byte cRCLow = this.downloadRcvData[2];
					// Bytes 3 and 4 of the reply are a big-endian frame number to resume from. For
					// example, 0x00 0x03 gives 3, so frames 0 to 2 are skipped if the CRC matches.
					// 0xFFFF is read as 0, which resends everything.
					int rcvFrameno = (this.downloadRcvData[3] & 0xFF) * 256 + (this.downloadRcvData[4] & 0xFF);
							if (rcvFrameno == 0xFFFF) {
								rcvFrameno = 0;
					}
							Logger.d("BluetoothCommManager", "downLoadSingleFile-10-: rcv_CRC16_hi = "
									+ cRCHigh + ",rcv_CRC16_low=" + cRCLow
									+ ",rcvFrameno=" + rcvFrameno);

					sendBuffer.clear();

					byte[] tmpSendbuf = new byte[20];
					tmpSendbuf[0] = 0x06;

					Crc16Calculator crc_calc = new Crc16Calculator();
					// The CRC is taken over all of inputBuf, not just its first inputLen bytes. It
					// matches a CRC over the sent data only when inputBuf.length equals inputLen,
					// and inputBuf needs at least inputLen bytes for the copy below.
					short c = crc_calc.calculate(inputBuf);
					byte CRCLow = (byte) (c & 0xFF);
					byte CRCHigh = (byte) ((c >> 8) & 0xFF);

					Logger.d("BluetoothCommManager",
									"downLoadSingleFile-11-: data_CRC16 = "
											+ (c & 0xffff) + ",data_CRC16_hi="
											+ (CRCHigh & 0xff)
											+ ",data_CRC16_low="
											+ (CRCLow & 0xff));

					boolean crcCheckResult = true;
					if (CRCHigh != cRCHigh || CRCLow != cRCLow) {
						crcCheckResult = false;
					}

					tmpSendbuf[1] = CRCHigh;
					tmpSendbuf[2] = CRCLow;

					// The frame count rounds up: inputLen 10000 gives (10000 + 4095) / 4096 = 3.
					// inputLen 0 gives 0 frames, so after the handshake the loop is skipped and
					// the method returns 0.
					int totalFrame = (inputLen + 4096 - 1) / 4096;
					Logger.d("BluetoothCommManager",
							"downLoadSingleFile-12-: size = " + inputLen
									+ ",totalframe=" + totalFrame
									+ ",rcvFrameno=" + rcvFrameno);

					// The header is 0x06, CRC high, CRC low, then inputLen in 4 big-endian bytes.
					// Only the first 7 of the 20 bytes in tmpSendbuf are sent.
					tmpSendbuf[3] = (byte) ((inputLen >> 24) & 0xFF);
					tmpSendbuf[4] = (byte) ((inputLen >> 16) & 0xFF);
					tmpSendbuf[5] = (byte) ((inputLen >> 8) & 0xFF);
					tmpSendbuf[6] = (byte) (inputLen & 0xFF);

					for (int j = 0; j < 7; j++) {
						sendBuffer.add(Byte.valueOf(tmpSendbuf[j]));
					}

					downloadEnded = true;

					if (downloadSendData(sendBuffer, 5000) < 0) {
						sendBuffer.clear();
						downloadFlag = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadEnded = true;
						downloadState = DownloadState.DOWNLOAD_END;

						new HeaderSendFailThread(this).start();

						return -1;
					} else {
						// Wait for response
						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-13-:mDownLoadCondition block");

						// Neither downloadState nor downloadRcvData is reset before this wait. If
						// nothing updates them, the state still reads DOWNLOAD_RECEIVE with the
						// 0x50 reply, which fails the 0x06 check below.
						downloadCondition.block(10000); // wait for 10 secs
						downloadCondition.close();
						
						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-14-:mDownLoadCondition close");

						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-15-:mDownloadState="+downloadState);

						switch (downloadState) {
						case DOWNLOAD_TIMEOUT:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-16-:DOWNLOAD_TIMEOUT");
							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderTimeoutThread(this).start();

							return -1;
						case DOWNLOAD_ERROR:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-17-:DOWNLOAD_ERROR");

							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderErrorThread(this).start();

							return -1;
						case DOWNLOAD_RECEIVE:
							// Check ACK
							tmprcv = this.downloadRcvData[0];
							// The header reply must start with 0x06. The 100 ms pause comes before
							// the first data chunk, and an interrupt during it aborts the
							// download.
							if (tmprcv == 0x06) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
									Logger.d(
											"BluetoothCommManager",
											"downLoadSingleFile-20-:downLoad IOException");
									
									 sendBuffer.clear();
									 this.downloadFlag = false;
									 this.downloadAborted = false;
									 this.downloadIndex = 0;
									 this.downloadEnded = true;
									 this.downloadState = DownloadState.DOWNLOAD_END;
									
									 new HandshakeSleepThread(this).start();
									
									 return -1;
								}

								int i;
								int j = 0;
								int h = 0;
								int sentLength = 0;
								int leftLength = inputLen;
								int sendLen = 0;
								byte[] tmpBuf = new byte[2048];
								byte[] buf = new byte[2048 + 4];

								for (i = 0; i < totalFrame; i++) {
									Logger.d(
											"BluetoothCommManager",
											"downLoadSingleFile-21-: totalFrame="
													+ totalFrame
													+ ",rcvFrameno="
													+ rcvFrameno + ",i=" + i);

									// Each 4096-byte frame goes out as two chunks of at most 2048
									// bytes, with h being 0 or 2048. For inputLen 5000, frame 0
									// sends 2048 + 2048 and frame 1 sends 904. Frame 1 then sends
									// a chunk with sendLen 0, which still carries its 4-byte
									// header when not skipped.
									for (h = 0; h < 4096; h += 2048) {
										// downloadAborted is set true for each chunk and reset to
										// false on every failure exit. The successful return
										// leaves it true.
										this.downloadAborted = true;

										if (leftLength > 2048) {
											sendLen = 2048;
										} else {
											sendLen = leftLength;
										}
										Logger.d(
												"BluetoothCommManager",
												"downLoadSingleFile-22-: h=0,sendLen="
														+ sentLength
														+ ",sendLeft="
														+ leftLength);
										// The copy and the offset update run even for skipped
										// chunks, so sentLength stays aligned with frame i whether
										// or not the chunk goes out.
										for (j = 0; j < sendLen; j++) {
											tmpBuf[j] = inputBuf[sentLength
													+ j];
										}
										sentLength += j;
										leftLength = inputLen - sentLength;

										// Frames below rcvFrameno are skipped only when the
										// device's CRC equals the local one. A CRC mismatch
										// resends every frame from 0.
										if (!crcCheckResult || i >= rcvFrameno) {
											// The frame index is big-endian: frame 300 gives 0x01,
											// 0x2C. Because of the byte casts, only indexes below
											// 65536 stay distinct.
											buf[0] = (byte) (i / 256);
											buf[1] = (byte) (i % 256);
											// Byte 2 is 0x00 only for a full first half. The
											// second half of a frame, or any short chunk, gets
											// 0x01.
											if (h != 2048 && sendLen >= 2048) {
												buf[2] = 0x00;
											} else {
												buf[2] = 0x01;
											}
											buf[3] = 0x00;
											System.arraycopy(tmpBuf, 0, buf, 4,
													sendLen);

											sendBuffer.clear();

											for (int k = 0; k < sendLen + 4; k++) {
												sendBuffer.add(Byte
														.valueOf(buf[k]));
											}

											// downloadEnded is false only while chunk data is
											// being sent. The command and header sends set it true
											// first.
											this.downloadEnded = false;

											if (this.downloadSendData(
													this.sendBuffer, 1000) < 0) {
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-23-:downloadSendData failed");

												sendBuffer.clear();
												this.downloadFlag = false;
												this.downloadAborted = false;
												this.downloadIndex = 0;
												this.downloadEnded = true;
												this.downloadState = DownloadState.DOWNLOAD_END;

												new FrameSendFailThread(this)
														.start();

												return -1;
											} else {
												// Wait for response
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-24-:mDownLoadCondition block");

												// downloadState is not reset before this wait, so if
												// nothing updates it, the value left by the previous
												// chunk is read as this chunk's result.
												this.downloadCondition
														.block(10000); // wait for 10 secs
												this.downloadCondition.close();
												
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-25-:mDownLoadCondition close");

												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-26-:mDownloadState="+downloadState);

												// Only DOWNLOAD_SEND_OK continues. Every other state
												// returns -1, and unlike the earlier steps these
												// returns start no notifier thread.
												if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
													switch (downloadState) {
													case DOWNLOAD_TIMEOUT:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-27-:DOWNLOAD_TIMEOUT");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;

													case DOWNLOAD_ERROR:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-28-:DOWNLOAD_ERROR");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;
													default:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-29-:default--DOWNLOAD_ERROR");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;
													}
												}
											}

											try {
												// There is a 30 ms pause after each sent chunk;
												// skipped chunks do not pause.
												Thread.sleep(30);
											} catch (InterruptedException e) {
												e.printStackTrace();
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-30-:downLoad IOException");
												 sendBuffer.clear();
												 this.downloadFlag = false;
												 this.downloadAborted = false;
												 this.downloadIndex = 0;
												 this.downloadEnded = true;
												 this.downloadState = DownloadState.DOWNLOAD_END;

												 new FrameSleepThread(this).start();
												
												 return -1;
											}
										}
									}
									// After each frame that was actually sent, progress is
									// reported on a new thread; skipped frames report nothing.
									// With downloadCancelled set, the reported total is
									// downloadRetryCount instead of totalFrame.
									if (!crcCheckResult || i >= rcvFrameno) {
										if (this.downloadCancelled) {
											this.currentFrameIndex = i;
											this.totalFrames = this.downloadRetryCount;
											new ProgressFinalThread(this).start();
										} else {
											this.currentFrameIndex = i;
											this.totalFrames = totalFrame;
											new FinalThread(this).start();
										}
									}
								}

								if (i == totalFrame) {
									return 0;
								}
								return -1;
							} else {
								Logger.d(
										"BluetoothCommManager",
										"downLoadSingleFile-19-:hand shake failed,tmprcv!=0x06");
								sendBuffer.clear();
								downloadFlag = false;
								downloadAborted = false;
								downloadIndex = 0;
								downloadEnded = true;
								downloadState = DownloadState.DOWNLOAD_END;

								new HandshakeFailThread(this).start();

								return -1;
							}
						default:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-18-:default--DOWNLOAD_ERROR");
							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderDefaultErrorThread(this).start();

							return -1;
						}
					}

				} else {
					Logger.d("BluetoothCommManager",
							"downLoadSingleFile-9-:hand shake failed,tmprcv!=0x50");
					sendBuffer.clear();
					downloadFlag = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadEnded = true;
					downloadState = DownloadState.DOWNLOAD_END;

					new NoHandshakeThread(this).start();

					return -1;
				}
			default:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-8-:default--DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new DefaultErrorThread(this).start();

				return -1;
			}
		} 
	}

	/*******************************************************************************
	 *  Use this method to obtain a 
	 *  {@link com.landicorp.robert.comm.api.CommunicationManagerBase CommunicationManagerBase} object which is used to 
	 *  manipulate a bluetooth connection.
	 *  @param context the context to use
	 *  @return The bluetooth communication manager instance.
	 *  @see com.landicorp.robert.comm.api.CommunicationManagerBase
	 */
	public static synchronized BluetoothCommManager getInstance(Context context) {
		Logger.d("BluetoothCommManager","getInstance(Context ctx) begin!Context="+context);
		Log.w("BluetoothCommManager", "BluetoothManager version="+VERSION);

		// The instance is created lazily under the method's lock. On later calls a different
		// context replaces the static appContext, which every instance reads.
		if (instance == null) 
		{
			Logger.d("BluetoothCommManager","mBtCommManager == null, creat a new mBtCommManager!");
			instance =  new BluetoothCommManager(context);
		} 
		else if (context != instance.getAppContext())
		{
			Logger.d("BluetoothCommManager","context is not equal last, refresh it!");
			Logger.d("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+connectStateReceiverRegistered);
			// The receiver has to be unregistered from the context it was registered with, so this
			// runs before appContext is replaced. If unregistering throws, the flag stays true.
			if(connectStateReceiverRegistered && aclDisconnectReceiver!=null)
			{
				Logger.d("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
				try {
					//Unregister Receiver
					appContext.unregisterReceiver(aclDisconnectReceiver);
					connectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e){
					Logger.d("BluetoothCommManager", "Receiver not registered--1--");
				} catch (Exception e)
				{
					Logger.d("BluetoothCommManager", "--unknown Exception catched--1--");
				}
			}
			// Compared by reference, so an equal but distinct context object still takes this
			// path.
			instance.setAppContext(context);
		}
		return  instance;
	}
	
	public static String getVersion() {
		return VERSION;
	}

	public static void setMaxRetry2(int maxRetry2) {
		BluetoothCommManager.maxRetry2 = maxRetry2;
	}

	public static void setTestBluetoothParameter(boolean testMode, short para) {
		Logger.d("BluetoothCommManager", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + (int) para);
		BluetoothCommManager.testMode = testMode;
		// The defaults change only when testMode is true. para 0, or any para outside 1 to 12,
		// turns test mode back off and leaves the previous defaults in place.
		if (BluetoothCommManager.testMode) {
			switch (para) {
			case 0:
				BluetoothCommManager.testMode = false;
				break;
			// Para 1 to 4 set defaultParamNumber 3, para 5 to 8 set 1, and para 9 to 12 set 2.
			// Within each group, defaultParamValue runs 0, 0, 1, 1 and defaultParamExtra
			// alternates 3000, 1000. Para 7, for example, gives value 1, number 1 and extra 3000.
			case 1:
				defaultParamValue = 0;
				defaultParamNumber = 3;
				defaultParamExtra = 3000;
				break;
			case 2:
				defaultParamValue = 0;
				defaultParamNumber = 3;
				defaultParamExtra = 1000;
				break;
			case 3:
				defaultParamValue = 1;
				defaultParamNumber = 3;
				defaultParamExtra = 3000;
				break;
			case 4:
				defaultParamValue = 1;
				defaultParamNumber = 3;
				defaultParamExtra = 1000;
				break;
			case 5:
				defaultParamValue = 0;
				defaultParamNumber = 1;
				defaultParamExtra = 3000;
				break;
			case 6:
				defaultParamValue = 0;
				defaultParamNumber = 1;
				defaultParamExtra = 1000;
				break;
			case 7:
				defaultParamValue = 1;
				defaultParamNumber = 1;
				defaultParamExtra = 3000;
				break;
			case 8:
				defaultParamValue = 1;
				defaultParamNumber = 1;
				defaultParamExtra = 1000;
				break;
			case 9:
				defaultParamValue = 0;
				defaultParamNumber = 2;
				defaultParamExtra = 3000;
				break;
			case 10:
				defaultParamValue = 0;
				defaultParamNumber = 2;
				defaultParamExtra = 1000;
				break;
			case 11:
				defaultParamValue = 1;
				defaultParamNumber = 2;
				defaultParamExtra = 3000;
				break;
			case 12:
				defaultParamValue = 1;
				defaultParamNumber = 2;
				defaultParamExtra = 1000;
				break;
			default:
				BluetoothCommManager.testMode = false;
				break;
			}
			Logger.d("BluetoothCommManager",
					"user set btParameter:needPair=" + (int) defaultParamValue + ",RfCommMethodNum="
							+ (int) defaultParamNumber + ",SleepTime=" + (int) defaultParamExtra);
		}
	}

	private boolean saveBluetoothCommParam(Context context, BluetoothCommParam param) {
		boolean result = false;
		CommParamXmlFile paramFileStore = new CommParamXmlFile(param);
		Logger.d("BluetoothCommManager",
				"save par to filesystem,BluetoothCommParam.rfCommMethod=" + (int) param.XCP_getRfCommMethod()
						+ ",BluetoothCommParam.sleepTime=" + (int) param.XCP_getSleepTime()
						+ ",BluetoothCommParam.needPair=" + (int) param.XCP_getNeedPair());
		File filesDir = context.getFilesDir();
		File paramDir = new File(filesDir.getPath() + File.separator + "btCommParam");
		File paramFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator
				+ "btCommParams.xml");
		// The file is created here only when the directory is missing; otherwise creating it is
		// left to save. The method returns false on a createNewFile IOException or when save
		// fails.
		if (!paramDir.exists()) {
			paramDir.mkdirs();
			try {
				paramFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.d("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
				return result;
			}
		}
		Logger.d("BluetoothCommManager", "save path = " + paramFile.getAbsolutePath());
		if (paramFileStore.save(paramFile.getAbsolutePath())) {
			Logger.d("BluetoothCommManager", "save path success!");
			result = true;
		} else {
			Logger.d("BluetoothCommManager", "save path failure!");
		}
		return result;
	}

	public static BluetoothCommManager getInstance() {
		Logger.d("BluetoothCommManager", "getInstance() begin!");
		Log.w("BluetoothCommManager", "BluetoothManager version=" + VERSION);
		// Not synchronized and never creates an instance, so this returns null until
		// getInstance(Context) has run.
		return instance == null ? null : instance;
	}

	private void setAppContext(Context context) {
		appContext = context;
	}

	private BluetoothCommParam loadBluetoothCommParam(Context context) {
		BluetoothCommParam param = null;
		CommParamXmlFile paramFileStore = new CommParamXmlFile();
		File filesDir = context.getFilesDir();
		new File(filesDir.getPath() + File.separator + "btCommParam");
		File paramFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator
				+ "btCommParams.xml");
		// Returns null when the file is absent or fails to load.
		if (!paramFile.exists()) {
			Logger.d("BluetoothCommManager", "load-- " + paramFile.toString() + ",not exist ");
		} else {
			Logger.d("BluetoothCommManager", "Load path = " + paramFile.getAbsolutePath());
			if (paramFileStore.load(paramFile.getAbsolutePath())) {
				Logger.d("BluetoothCommManager", "load path success!");
				Logger.d("BluetoothCommManager", "load--commparams = " + paramFileStore.getParam().toString());
				param = paramFileStore.getParam();
			} else {
				Logger.d("BluetoothCommManager", "load--load path failure!");
			}
		}
		return param;
	}

	public static short getTestRfCommMethod() {
		return defaultParamNumber;
	}

	private void setPendingCommand(int pendingCommand) {
		this.pendingCommand = pendingCommand;
	}

	public static short getTestNeedPair() {
		return defaultParamValue;
	}

	public static short getTestSleepTime() {
		return defaultParamExtra;
	}

	public static int getMaxRetry2() {
		return maxRetry2;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	private Context getAppContext() {
		return appContext;
	}

	final int getPendingCommand() {
		return pendingCommand;
	}
}

class AclDisconnectReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Logger.d("AclDisconnectReceiver", "onReceive(Context context, Intent intent)");
		
		String action = intent.getAction();
		Logger.d("BluetoothCommManager","AclDisconnectReceiver-----------onReceive() Action="+action);
		// Only ACL connect and disconnect broadcasts are acted on; other actions are just logged.
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) 
				|| BluetoothDevice.ACTION_ACL_DISCONNECTED
						.equals(action)) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			String btAddr = null;
			if (device != null) {
				btAddr = device.getAddress();

				// Devices are looked up by address, and one with no entry in BluetoothDeviceList
				// is ignored.
				BluetoothComm tmp = (BluetoothComm) BluetoothDeviceList
						.get(btAddr);

				if (tmp != null) {
					try {
						Logger.d("BluetoothCommManager",
								"ACL connection or disconnection!"
										+ btAddr
										+ ", Action="
										+ action.substring(action
												.lastIndexOf(".") + 1));

						// A port is closed only if not already closed and opened only if not
						// already open, so repeated broadcasts do not close or open it twice. An
						// IOException is only logged.
						if (BluetoothDevice.ACTION_ACL_DISCONNECTED
								.equals(action)
								&& (!tmp.isClosedFlag())) {
							Logger.d("BluetoothCommManager",
									"Close commport due to Exception");

							tmp.close();
						} else if ((BluetoothDevice.ACTION_ACL_CONNECTED
								.equals(action))
								&& (!tmp.isOpenFlag())) {
							tmp.openCommport();
						}
					} catch (IOException e) {
						Logger.d("BluetoothCommManager",
								"ACL connection or disconnection state changed: IOException found in AclDisconnectReceiver.onReceive()");
					}
				} else {
					Logger.d("BluetoothCommManager","AclDisconnectReceiver-onReceive()- bluetoothComm object is null !");
				}
			} else {
				Logger.d("BluetoothCommManager","AclDisconnectReceiver-onReceive()- device is null !");
			}
		} else {
			Logger.d("BluetoothCommManager",
					"AclDisconnectReceiver-onReceive()- Action="+action);
		}
	}
}

/**
 * Each notifier thread reports failure as -3 plus a status code, together with an 8-byte error
 * array {0, 0, code, CODE_I, 0, 0, 0, 0}. If CommException rejects the array, the same report goes
 * out without the exception.
 */
class UnsupportedTypeThread extends Thread {
	BluetoothCommManager BCM;

	public UnsupportedTypeThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			// CODE_G is -5 and CODE_I is -12. Both are compile-time constants that fit in a byte,
			// so they assign to byte elements without a cast.
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					2,
					String.valueOf(BluetoothErrorConvert.errorString(1)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					2,
					String.valueOf(BluetoothErrorConvert.errorString(1)));
		}
	}
}

class SendFailThread extends Thread {
	BluetoothCommManager BCM;

	public SendFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					2,
					String.valueOf(BluetoothErrorConvert.errorString(1)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					3,
					String.valueOf(BluetoothErrorConvert.errorString(3)));
		}
	}
}

class TimeoutThread extends Thread {
	BluetoothCommManager BCM;

	public TimeoutThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			// CODE_F equals ERROR_EXCHANGING, -4. This thread, HandshakeFailThread and
			// HeaderTimeoutThread put it in byte 2 where the others use CODE_G.
			errorArray[2] = BluetoothCommManager.CODE_F;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					4,
					String.valueOf(BluetoothErrorConvert.errorString(4)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					4,
					String.valueOf(BluetoothErrorConvert.errorString(4)));
		}
	}
}

class ErrorThread extends Thread {
	BluetoothCommManager BCM;

	public ErrorThread(BluetoothCommManager bcm) {
		BCM = bcm;
	}
	public void run() {
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for (int i = 4; i < 8; i++) {
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3, 5,
					String.valueOf(BluetoothErrorConvert.errorString(5)),exception);
		}  catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(
										-3, 5,
										String.valueOf(BluetoothErrorConvert.errorString(5)));
		}
	}
}

class DefaultErrorThread extends Thread {
	BluetoothCommManager BCM;

	public DefaultErrorThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 200 when the command wait ends in any state not handled by name.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,200,String.valueOf(BluetoothErrorConvert.errorString(200)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,200,String.valueOf(BluetoothErrorConvert.errorString(200)));
		}
	}
}

class NoHandshakeThread extends Thread {
	BluetoothCommManager BCM;

	public NoHandshakeThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 6 when the command reply does not start with 0x50.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,6, String.valueOf(BluetoothErrorConvert.errorString(6)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3, 6, String.valueOf(BluetoothErrorConvert.errorString(6)));
		}
	}
}

class HandshakeFailThread extends Thread {
	BluetoothCommManager BCM;

	public HandshakeFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_F;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 7 when the header reply does not start with 0x06.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,7, String.valueOf(BluetoothErrorConvert.errorString(7)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3, 7, String.valueOf(BluetoothErrorConvert.errorString(7)));
		}
	}
}

class HandshakeSleepThread extends Thread {

	BluetoothCommManager BCM;

	public HandshakeSleepThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 9 when the 100 ms pause after the handshake is interrupted.
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					9,
					String.valueOf(BluetoothErrorConvert.errorString(9)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					9,
					String.valueOf(BluetoothErrorConvert.errorString(9)));
		}
	}

}

class HeaderSendFailThread extends Thread {
	BluetoothCommManager BCM;
	public HeaderSendFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}
	
	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 8 when sending the header fails.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,8,String.valueOf(BluetoothErrorConvert.errorString(8)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,8,String.valueOf(BluetoothErrorConvert.errorString(8)));
		}
	}
}

class HeaderTimeoutThread extends Thread {
	BluetoothCommManager BCM;

	public HeaderTimeoutThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_F;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 10 when the header wait ends in DOWNLOAD_TIMEOUT.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,10,String.valueOf(BluetoothErrorConvert.errorString(10)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,10,String.valueOf(BluetoothErrorConvert.errorString(10)));
		}
	}
}

class HeaderErrorThread extends Thread {
	BluetoothCommManager BCM;

	public HeaderErrorThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 101 when the header wait ends in DOWNLOAD_ERROR;
			// HeaderDefaultErrorThread reports the same code.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)));
		}
	}
}

class HeaderDefaultErrorThread extends Thread {
	BluetoothCommManager BCM;

	public HeaderDefaultErrorThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);

			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)));
		}
	}
}

class FrameSendFailThread extends Thread {
	BluetoothCommManager BCM;

	public FrameSendFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 11 when sending a data chunk fails.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,11,String.valueOf(BluetoothErrorConvert.errorString(11)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,11,String.valueOf(BluetoothErrorConvert.errorString(11)));
		}
	}
}

class FrameSleepThread extends Thread {
	BluetoothCommManager BCM;

	public FrameSleepThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 13 when the 30 ms pause between chunks is interrupted.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,13,String.valueOf(BluetoothErrorConvert.errorString(13)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,13,String.valueOf(BluetoothErrorConvert.errorString(13)));
		}
	}
}

class FinalThread extends Thread {
	BluetoothCommManager BCM;

	int currFrameIndex;

	int TotalFrames;

	public FinalThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
		// Values are copied in the constructor, which runs on the download thread. Later writes to
		// currentFrameIndex and totalFrames for the next frame therefore do not change what this
		// thread reports.
		this.currFrameIndex = bcm.currentFrameIndex;
		this.TotalFrames = bcm.totalFrames;
	}

	public void run()
	{
		// A progress report carries the index of the frame just sent and the total, with the
		// status text for 0.
		BCM.getBtCommManagerListener().onDownloadStateChanged(
				currFrameIndex,
				TotalFrames,
				String.valueOf(BluetoothErrorConvert.errorString(Integer.parseInt("0"))));
	}
}

class ProgressFinalThread extends Thread {
	BluetoothCommManager BCM;

	int currFrameIndex;

	int TotalFrames;
	public ProgressFinalThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
		// Copied at construction on the download thread for the same reason as in FinalThread.
		this.currFrameIndex = bcm.currentFrameIndex;
		this.TotalFrames = bcm.totalFrames;
	}

	public void run()
	{
		BCM.getBtCommManagerListener().onDownloadStateChanged(
				currFrameIndex,
				TotalFrames,
				String.valueOf(BluetoothErrorConvert.errorString(Integer.parseInt("0"))));
	}
}
