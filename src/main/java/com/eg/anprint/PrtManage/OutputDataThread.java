/*
 * Renders one batch of page image files through the print driver into a temporary content.prt
 * file. It then either sends that file over the socket once per copy or, in execution mode 1,
 * appends it to numbered .prn files on disk. Every outcome is reported to the Handler: progress
 * updates while data moves, error codes on render or storage failure, and a final message. That
 * final message is either the caller's nextProcedure with proParam, or CANCEL_THREAD when
 * SetDestoryFlag or a socket write failure stopped the work. Page counters and the stored-file
 * stream live in the shared PrtJobInfo, so they carry over between batches of the same job.
 */
package com.eg.anprint.PrtManage;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OutputDataThread extends Thread
{
	private PrtDrv printDriver = null;
	private AppSocket socket = null;
	private Handler mHandler;
	/**
	 * Handler what-code posted when run ends without cancellation, with proParam as arg1.
	 */
	private int nextProcedure = 0;
	private int proParam = 0;
	private String[] pageArray;
	private PrtManage.PrtJobInfo curPrtJob;
	private String TEMP_DIR;
	/**
	 * Cancellation flag, set by SetDestoryFlag or by a failed socket write; it is checked before
	 * each copy and each chunk, and it decides which end message is posted.
	 */
	private boolean isDestory = false;
	/**
	 * Marks that cancellation came from a socket write failure, so the CANCEL_THREAD message
	 * carries arg1 = 1; it is cleared once reported.
	 */
	private boolean isWriteDataFail = false;

	public OutputDataThread(String[] pageArray, PrtManage.PrtJobInfo prtJob,
			String TEMP_DIR, PrtDrv printDriver, AppSocket socket,
			int nextProcedure, int param, Handler h)
	{
		this.pageArray = pageArray;
		this.curPrtJob = prtJob;
		this.TEMP_DIR = TEMP_DIR;
		this.printDriver = printDriver;
		this.socket = socket;
		this.nextProcedure = nextProcedure;
		this.proParam = param;
		this.mHandler = h;
		isDestory = false;
	}

	@Override
	public void run()
	{
		// Set only when the driver returns code 13; it suppresses the end message in the finally
		// block because LIMIT_VERSION has already been posted.
		boolean processFlag = false;

		try {
			String fileNameTmp = TEMP_DIR + "content.prt";

			PRT_LOG("OutputPageData", ",curPrtJob.pageSize = "
					+ (int) curPrtJob.pageSize);

			// With several images per sheet, only the bounds of the first image are decoded to
			// choose the N-up orientation: 0 when width <= height, else 1. For example, 1200x1800
			// gives 0 and 1800x1200 gives 1.
			if (pageArray.length != 1) {
				BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
				bitmapFactoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pageArray[0], bitmapFactoryOptions);
				byte orientation = 0;
				orientation = bitmapFactoryOptions.outWidth <= bitmapFactoryOptions.outHeight ? (byte) 0
						: 1;

				printDriver
						.DrvSetNupParameters(curPrtJob.nUp,
								curPrtJob.nup_order, curPrtJob.nup_border,
								orientation);
			}
			byte ssFlag = (byte) 0;
			int retCode = -1;
			// The sixth driver argument is 0 only for the job's first batch when isPrintFirstPage
			// is false, and 1 otherwise; a first batch with isPrintFirstPage set clears that flag,
			// so it applies once.
			if (curPrtJob.isFirstPage) {
				if (!curPrtJob.isPrintFirstPage) {
					retCode = printDriver.DrvOutputPage(pageArray,
							pageArray.length, curPrtJob.copy, fileNameTmp,
							curPrtJob.pageSize, (byte) 0, ssFlag);
				} else {
					retCode = printDriver.DrvOutputPage(pageArray,
							pageArray.length, curPrtJob.copy, fileNameTmp,
							curPrtJob.pageSize, (byte) 1, ssFlag);
					// already print out the first page
					curPrtJob.isPrintFirstPage = false;
				}
			} else
				retCode = printDriver.DrvOutputPage(pageArray,
						pageArray.length, curPrtJob.copy, fileNameTmp,
						curPrtJob.pageSize, (byte) 1, ssFlag);
			if (retCode != 0) {
				if (retCode == 13) {
					Message msg = new Message();
					msg.what = PrtDocInterface.LIMIT_VERSION;
					mHandler.sendMessage(msg);
					processFlag = true;
				} else {
					// Any other nonzero code posts a render error, but processFlag stays false, so
					// the finally block still posts the end message.
					Message msg = new Message();
					msg.what = PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED;
					msg.arg1 = PrtDocInterface.ERROR_RENDERPAGE;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}

				if (processFlag)
					return;
			} else {

				// Execution mode 1 stores the output in files instead of writing it to the socket;
				// the counters in PrtJobInfo track pages per file and the overall page count for
				// progress.
				if (curPrtJob.executionMode == 1) {
					int writeToStoredFileError = 0; // success

					// notify the current parsed page number to user

					curPrtJob.parsedPageNum++;
					curPrtJob.currentPrintPageCount++;
					Log.d("OutputPageData",
							"OutputContentPage and current parsed page number is ["
									+ curPrtJob.parsedPageNum + "]");

					// Each stored file holds at most storedPageNumber pages. With storedPageNumber
					// 10, the 11th page resets parsedPageNum to 1, bumps currentFileNumber and
					// closes the old stream, so a new file is opened below.
					if (curPrtJob.parsedPageNum > curPrtJob.storedPageNumber) {
						// need to be restart compute stored page number

						// from 1
						curPrtJob.parsedPageNum = 1;

						// add 1 for printing file number
						curPrtJob.currentFileNumber++;

						// close the current stored file

						try {
							if (curPrtJob.printDataStoredStream != null)
								curPrtJob.printDataStoredStream.close();
						} catch (Exception ee) {
							ee.printStackTrace();
						}

						curPrtJob.printDataStoredStream = null;
					}

					// judge to open the new file ?
					Log.d("OutputPageData",
							"OutputContentPage and current printing file number is ["
									+ curPrtJob.currentFileNumber + "]");

					if (curPrtJob.printDataStoredStream == null) {
						// create the file and be opened
						// ready to write the parsed printing data into printing
						// data
						// file

						try {
							// File names take the form printFileName-N.prn; an existing file of
							// that name is deleted first, so the stream starts empty.
							String currentPrintDataFileName = curPrtJob.printFileName
									+ "-"
									+ curPrtJob.currentFileNumber
									+ ".prn";

							Log.d("OutputPageData",
									"OutputContentPage and the stored PRN file name is ["
											+ currentPrintDataFileName + "]");

							if (currentPrintDataFileName != null) {
								File storedFileName = new File(
										currentPrintDataFileName);

								if (storedFileName != null
										&& storedFileName.exists())
									storedFileName.delete();

								curPrtJob.printDataStoredStream = new FileOutputStream(
										currentPrintDataFileName);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}

					if (curPrtJob.printDataStoredStream == null) // can not
																	// open the
																	// file
					{
						writeToStoredFileError = -1;
						Log.d("OutputPageData",
								"OutputContentPage and can not create the printing data stored file !!");
					}

					// Returning here still runs the finally block, which posts its end message as
					// well.
					if (writeToStoredFileError != 0) {

						Message msg = new Message();
						msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
						mHandler.sendMessage(msg);
						return;
					}

					Message msg = new Message();

					msg.what = PrtDocInterface.UPDATE_PROGRESS;

					// Progress is pages done over totalPageCount, floored to a whole percent and
					// raised to at least 1. For example, 1 of 200 gives 0.5, cast to 0 and raised
					// to 1, while 30 of 40 gives 75.
					int printProgress = (int) (((float) curPrtJob.currentPrintPageCount / curPrtJob.totalPageCount) * 100.0F);

					if (printProgress < 1)
						printProgress = 1;

					msg.arg1 = printProgress;

					mHandler.sendMessage(msg);
				}

				File contentData = new File(fileNameTmp);
				long bytesRead = 0;
				if (contentData == null || !contentData.exists()) {
					Log.e("OutputPageData", "contentData = null error..");
					Assert(true);
				}
				bytesRead = contentData.length();

				if (bytesRead > Integer.MAX_VALUE) {
					Log.d("OutputContentPage",
							"file is too large, file.length==" + bytesRead);
				}

				int bytesRead2 = (int) bytesRead;
				int copyCount = curPrtJob.copy;
				// For emulators 1 and 2 the content file is sent once regardless of
				// curPrtJob.copy; otherwise the same file is replayed copy times.
				if (curPrtJob.printEmulator == 2 || curPrtJob.printEmulator == 1) {
					copyCount = 1;
				}

				// Total bytes over all copies, used as the denominator for socket progress: a
				// 100000-byte file with 2 copies gives 200000.
				int dataLength = bytesRead2 * copyCount;

				int writeCount = 0;
				for (int nCount = 0; nCount < copyCount; nCount++) {
					Log.d("OutputPageData", "copyCount==" + copyCount
							+ ", currPrint copy==" + (nCount + 1));
					if (isDestory == true)
						break;

					// Each copy reopens the content file and streams it in 20480-byte chunks; the
					// finally below closes it even when a write fails.
					InputStream contentFs = new FileInputStream(contentData);
					byte[] buffer = new byte[20480];
					boolean isWriteDataFailCur = false;

					try {
					while ((bytesRead = contentFs.read(buffer)) > 0
							&& !isDestory) {
						String headerFileName = TEMP_DIR + "header.prt";

						// PrtManage.isHeader is a static flag: the header.prt bytes go out before
						// the first chunk only, then the flag is cleared, so later chunks and
						// copies skip them.
						if (PrtManage.isHeader) {
							byte[] header_data = PrtManage
									.getBytesFromFile(headerFileName);
							if (curPrtJob.executionMode == 1) {
								// write header data to stored file

								int writeToStoredFileError = -1; // failure unless written

								if (curPrtJob.printDataStoredStream != null) {
									try {
										curPrtJob.printDataStoredStream.write(
												header_data, 0,
												header_data.length);
										writeToStoredFileError = 0;
									} catch (Exception ee) {
										ee.printStackTrace();
									}
								}

								if (writeToStoredFileError == -1) {
									Log.d("OutputPageData",
											"OutputContentPage and can not write the printing data into stored file !!");
									Message msg = new Message();
									msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
									mHandler.sendMessage(msg);
									return;
								}
							} else if (socket.WriteData(header_data,
										0, header_data.length) != 0) {
								// A socket failure marks both cancellation and a write failure, so
								// the finally block posts CANCEL_THREAD with arg1 1 instead of
								// nextProcedure.
								isDestory = true;
								isWriteDataFail = true;
								isWriteDataFailCur = true;
								break;
							}

							PrtManage.isHeader = false;
						}

						if (curPrtJob.executionMode == 1) {
							int writeToStoredFileError = -1; // failure unless written

							if (curPrtJob.printDataStoredStream != null) {
								try {
									curPrtJob.printDataStoredStream.write(
											buffer, 0, (int) bytesRead);
									writeToStoredFileError = 0;
								} catch (Exception ee) {
									ee.printStackTrace();
								}
							}

							if (writeToStoredFileError == -1) {
								Log.d("OutputPageData",
										"OutputContentPage and can not write the printing data into stored file !!");
								Message msg = new Message();
								msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
								mHandler.sendMessage(msg);
								return;
							}
						} else {
							int writeDataResult = 0;
							writeDataResult = socket.WriteData(buffer, 0,
									(int) bytesRead);
							if (writeDataResult != 0) {
								isDestory = true;
								isWriteDataFail = true;
								isWriteDataFailCur = true;
								break;
							} else {
								writeCount += bytesRead;
								Message msg = new Message();
								msg.what = PrtDocInterface.UPDATE_PROGRESS;
								// Percent of dataLength sent so far, raised to at least 1; with
								// dataLength 200000, the first 20480-byte chunk gives 10.
								float percent_f = (((float) writeCount / dataLength) * 100.0F);
								msg.arg1 = (int) percent_f;
								if (msg.arg1 < 1) {
									msg.arg1 = 1;
								}
								mHandler.sendMessage(msg);
							}
						}

						// When a collate stream is set, every chunk is also copied into it; errors
						// there are only logged, so sending continues.
						if (null != curPrtJob.pcl3GuiCollateStream) {
							try {
								curPrtJob.pcl3GuiCollateStream.write(buffer, 0,
										(int) bytesRead);
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}

					} finally {
						contentFs.close();
					}
					// The inner break only leaves the read loop; this one also stops the remaining
					// copies once the stream is closed.
					if (isWriteDataFailCur == true) {
						break;
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Unless code 13 was handled, one end message is posted here, even after a caught
			// exception: nextProcedure with proParam normally, or CANCEL_THREAD after
			// cancellation.
			if (!processFlag) {
				if (!isDestory) {
					Message endMsg = new Message();
					endMsg.what = nextProcedure;
					endMsg.arg1 = proParam;
					mHandler.sendMessage(endMsg);
				} else {
					Message endMsg = new Message();
					endMsg.what = PrtDocInterface.CANCEL_THREAD;
					if (isWriteDataFail) {
						endMsg.arg1 = 1;
						isWriteDataFail = false;
					}
					mHandler.sendMessage(endMsg);
				}

			}
		}
	}

	/**
	 * Setting true makes run stop at its next copy or chunk check and end with CANCEL_THREAD; arg1
	 * stays 0 unless a socket write also failed.
	 */
	public void SetDestoryFlag(boolean isDestory)
	{
		this.isDestory = isDestory;
	}

	private void Assert(boolean b)
	{
	}

	private void PRT_LOG(String tag, String msg)
	{
	}
}
