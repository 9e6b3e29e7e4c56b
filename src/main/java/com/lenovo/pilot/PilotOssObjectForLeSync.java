/*
 * Moves one stored object's bytes between caller streams and OssManager, and passes object-level
 * calls (delete, info, thumbnails, public links, orientation) through by the object's url. An
 * upload at offset 0 of at most 1 MiB goes in one buffered write. A larger upload, or one at any
 * other offset, is cut into 5 MiB numbered parts, each sent as 1 MiB ranged chunks and then
 * committed. Downloads use the same 5 MiB split. OssManager reports chunk progress back through
 * onProgress, which adds the ProgressData totals, turns them into a percentage and forwards it to
 * the registered PilotOssListener; a false answer is kept in isContinue and returned to
 * OssManager.
 */
package com.lenovo.pilot;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

class PilotOssObjectForLeSync implements PilotOssObjectBase, OssManagerListener {
	private String bucketID = null;
	private String keyID = null;
	private String url = null;
	private OssManager ossMgr = null;
	/**
	 * Shared by onProgress and the transfer methods: once a listener answers false it stays false,
	 * so every later progress call returns false, until a failed putObject or getObject sets it
	 * back to true.
	 */
	private boolean isContinue = true;
	private PilotOssListener listener = null;
	/**
	 * Part size for chunked uploads and downloads, 5 MiB (5,242,880 bytes), the same value as the
	 * 1024 * 1024 * 5 divisor used to derive the first part number.
	 */
	private final long MAX_STREAM_SEGMENT = 1024 * 1024 * 5;
	/**
	 * Sub-chunk size within a part and the size limit for the single-write upload path: 1 MiB
	 * (1,048,576 bytes).
	 */
	private final long MAX_STREAM_SUB_SEGMENT = 1024 * 1024 * 1;
	/**
	 * Part number last sent by putObject and read by getObjectProgress; it is null until the first
	 * putObject call, which resets it to 0.
	 */
	private Long curPartNumber;

	/**
	 * 构造新上传object对象
	 * 
	 * @param bucketID
	 *            bucketID
	 * @param keyID
	 *            objectkeyID
	 * @param ossMgr
	 *            OssManager实例
	 */
	protected PilotOssObjectForLeSync(String bucketID, String keyID,
			OssManager ossMgr) {
		this.bucketID = bucketID;
		this.keyID = keyID;
		this.url = OssManager.buildUrl(bucketID, keyID);
		this.ossMgr = ossMgr;
	}

	/**
	 * 构造已经存在的object对象
	 * 
	 * @param url
	 *            URL串
	 * @param ossMgr
	 *            OssManager实例
	 */
	protected PilotOssObjectForLeSync(String url, OssManager ossMgr) {
		// The url-only constructor leaves bucketID and keyID null, and setThumbnailOrientation
		// puts those values into its request map as they are.
		this.url = url;
		this.ossMgr = ossMgr;
	}

	/**
	 * 构造新上传object对象
	 * 
	 * @param bucketID
	 *            bucketID
	 * @param keyID
	 *            objectkeyID
	 * @param url
	 *            URL串
	 * @param ossMgr
	 *            OssManager实例
	 */
	protected PilotOssObjectForLeSync(String bucketID, String keyID,
			String url, OssManager ossMgr) {
		assert bucketID != null;
		assert keyID != null || url != null;
		assert ossMgr != null;

		this.bucketID = bucketID;
		this.keyID = keyID;

		// A given url takes precedence; bucket and key are then kept only for the getters and
		// setThumbnailOrientation.
		if (url == null)
			this.url = OssManager.buildUrl(bucketID, keyID);
		else
			this.url = url;

		this.ossMgr = ossMgr;
	}

	/**
	 * 获取Object所在bucketId
	 * 
	 * @return bucketId 词字符串对象
	 */
	public String getBucketID() {
		return this.bucketID;
	}

	/**
	 * 获取Object在bucket中的keyID
	 * 
	 * @return keyId 此字符串对象
	 */
	public String getKeyID() {
		return this.keyID;
	}

	/**
	 * 获取URL地址
	 * 
	 * @return url 此字符串对象
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * 设置Listener
	 * 
	 * @param listener
	 *            Listener对象
	 */
	public void registerListener(PilotOssListener listener) {
		synchronized (this) {
			// A null argument is ignored, so the listener can only be cleared by
			// unregisterListener with the same object.
			if (listener != null)
				this.listener = listener;
		}
	}

	/**
	 * 清除前面设置的Listener
	 * 
	 * @param listener
	 *            Listener对象
	 */
	public void unregisterListener(PilotOssListener listener) {
		synchronized (this) {
			// Clears only when the given listener equals the registered one, so an old caller
			// cannot remove a newer listener.
			if (this.listener != null && this.listener.equals(listener))
				this.listener = null;
		}
	}

	/**
	 * 往object中写入数据,同步接口,由具体Object自己做缓冲、分包,以及发送给oss平台。
	 * 
	 * @param stream
	 *            数据输入流
	 * @param contentType
	 *            类型
	 * @param objectOffset
	 *            该次写入在文件中的偏移
	 * @param size
	 *            该次写入输入流大小
	 * @param obj
	 *            OSS相关的数据绑定
	 * @param userData
	 *            进度回调相关的数据绑定
	 * @throws PilotException
	 *             上传失败
	 */
	public void putObject(InputStream stream, String contentType,
			long objectOffset, long size, Object obj, Object userData)
			throws PilotException {

		try {
			// Reset so that getObjectProgress reports no part until the first chunk is numbered.
			curPartNumber = 0L;
			ProgressData progressData = new ProgressData(size, userData);

			// Only whole small objects take the single-write path; anything at a nonzero offset
			// goes through numbered parts even if it is short.
			if (0 == objectOffset && size <= MAX_STREAM_SUB_SEGMENT) {
				// The whole body is buffered first so that each retry can resend identical bytes
				// from a fresh ByteArrayInputStream.
				byte[] buffer = new byte[(int) size];
				readFromStream(buffer, stream, (int) size);
				// Three attempts in total; an IOException with the message "user abort" (raised
				// when the listener stops the transfer) is rethrown at once instead of being
				// retried.
				int ntryCount = 3;
				while (true) {
					try {
						ossMgr.writeObject(url, contentType,
								new ByteArrayInputStream(buffer, 0, (int) size),
								size, this, progressData, obj);
					} catch (IOException e) {
						String msg = e.getMessage();
						if (msg != null
								&& msg.compareToIgnoreCase("user abort") == 0) {
							throw e;
						} else if (--ntryCount == 0) {
							throw e;
						} else {
							continue;
						}
					}
					break;
				}

				// onProgress caps progress at 99, so the 100% running report and the completion
				// are both sent here.
				notifyClient(TaskStatus.TASK_RUNNING, size, size, userData, 0);
				notifyClient(TaskStatus.TASK_COMPLETED, size, size, userData, 0);
			} else {
				// Ceiling division: for a size of 12 MiB, (12 + 5 - 1) / 5 = 3 parts of 5, 5 and 2
				// MiB.
				long segmentCount = (size + MAX_STREAM_SEGMENT - 1)
						/ MAX_STREAM_SEGMENT;
				long last = size;
				CallbackData callbackData;
				// A caller's obj must be a CallbackData, because its header map carries partnumber
				// and range to OssManager and is passed on to the commit.
				if (obj != null)
					callbackData = (CallbackData) obj;
				else
					callbackData = new CallbackData();
				if (callbackData.getHeaderData() == null)
					callbackData.setHeaderData(new HashMap<String, String>());

				// Parts are numbered from 1 relative to the whole object: at objectOffset 10 MiB
				// this starts at 2, so the first part sent is number 3; integer division drops any
				// remainder below 5 MiB.
				Long partnumber = objectOffset / (1024 * 1024 * 5);
				// 分包上传
				for (long i = 0; i < segmentCount; i++) {
					long sendLen = (last > MAX_STREAM_SEGMENT) ? MAX_STREAM_SEGMENT
							: last;
					// sendData advances progressData.completed after each sub-chunk, so this is
					// the absolute file offset where the part starts.
					long offset = objectOffset + progressData.completed;
					try {
						partnumber++;
						curPartNumber = partnumber;
						callbackData.getHeaderData().put("partnumber",
								curPartNumber.toString());
						sendData(url, contentType, stream, sendLen, offset,
								this, progressData, callbackData);
						last -= sendLen;
					} catch (IOException e) {
						throw e;
					}
				}
				callbackData.getHeaderData().remove("range"); // 移除range键值对，否则影响commit
				// The commit reuses callbackData, so it still carries the last partnumber header.
				ossMgr.commitObjectByChunk(url, contentType, callbackData);

				notifyClient(TaskStatus.TASK_RUNNING, size, size, userData, 0);
				notifyClient(TaskStatus.TASK_COMPLETED, size, size, userData, 0);
			}
		} catch (Exception e) {
			// Resets the abort flag so this object can run another transfer after a failure or a
			// user abort.
			isContinue = true;
			e.printStackTrace();
			throw new PilotException(e.getMessage(), e);
		}
	}

	/**
	 * 获取Object内容
	 * 
	 * @param stream
	 *            用于存储数据的流对象
	 * @param objectOffset
	 *            该次读取在文件中的偏移
	 * @param size
	 *            获取数据长度,-1表示全部读取.
	 * @param userData
	 *            进度回调相关的数据绑定
	 * @throws PilotException
	 */
	public void getObject(OutputStream stream, long objectOffset, long size,
			Object userData) throws PilotException {

		// A size of -1 is replaced by the "size" entry from getObjectInfo; a missing or
		// non-numeric entry makes Long.parseLong throw, which becomes a PilotException.
		if (size == -1) {
			Map<String, String> info = getObjectInfo();
			if (info == null) {
				throw new PilotException("can't get object size");
			}
			try {
				size = Long.parseLong(info.get("size"));
			} catch (NumberFormatException e) {
				throw new PilotException("can't get object size", e);
			}
		}

		try {
			ProgressData pData = new ProgressData(size, userData);
			// Unlike the upload paths, only the COMPLETED status is sent here; running reports
			// come only from onProgress.
			if (0 == objectOffset && size <= MAX_STREAM_SEGMENT) {
				ossMgr.readObject(url, stream, size, null, this, pData);
				notifyClient(TaskStatus.TASK_COMPLETED, size, size, userData, 0);
			} else {
				long segmentCount = (size + MAX_STREAM_SEGMENT - 1)
						/ MAX_STREAM_SEGMENT;
				long last = size;

				// 分包下载
				for (long i = 0; i < segmentCount; i++) {
					long sendLen = (last > MAX_STREAM_SEGMENT) ? MAX_STREAM_SEGMENT
							: last;
					long offset = objectOffset + pData.completed;
					ossMgr.readObjectByChunk(url, stream, offset, sendLen,
							null, this, pData);
					// Download advances completed once per part here, while upload advances it per
					// sub-chunk inside sendData; onProgress adds this value to the bytes
					// OssManager reports within the current read.
					pData.completed += sendLen;
					last -= sendLen;
				}
				notifyClient(TaskStatus.TASK_COMPLETED, size, size, userData, 0);
			}
		} catch (Exception e) {
			isContinue = true;
			e.printStackTrace();
			throw new PilotException(e.getMessage(), e);
		}
	}

	/**
	 * 删除的object
	 * 
	 * @param obj
	 *            OSS相关的数据绑定
	 * @throws PilotException
	 */
	public void deleteObject(Object obj) throws PilotException {
		try {
			ossMgr.deleteObject(url, (CallbackData) obj);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * 获取object的状态信息.
	 * 
	 * @return Map<String, String> object的状态信息
	 * @throws PilotException
	 */
	public Map<String, String> getObjectInfo() throws PilotException {
		try {
			return ossMgr.getObjectInfo(url);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}

	}

	public byte[] getObjectThumbnail(int w, int h) throws PilotException {
		Map<String, String> _mapData = new HashMap<String, String>();
		// Zero leaves that dimension open: w 200, h 0 gives "200"; w 0, h 150 gives "x150"; both
		// set gives "200x150". Both zero throws an unchecked IllegalArgumentException instead of a
		// PilotException.
		if (w == 0 && h == 0) {
			throw new IllegalArgumentException();
		} else if (w == 0) {
			_mapData.put("scale", String.format("x%d", h));
		} else if (h == 0) {
			_mapData.put("scale", String.format("%d", w));
		} else {
			_mapData.put("scale", String.format("%dx%d", w, h));
		}

		try {
			return ossMgr.getObjectThumbnail(url, _mapData);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * 获取公共链接
	 * 
	 * @param obj
	 *            OSS相关的数据绑定
	 * @return 短链接地址
	 * @throws PilotException
	 */
	public String createObjectPublicLink(Object obj) throws PilotException {
		try {
			return ossMgr.createObjectPublicLink(url, null, obj);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * 删除所有的短链接
	 * 
	 * @param obj
	 *            OSS相关的数据绑定
	 */
	public void deleteObjectPublicLink(Object obj) throws PilotException {
		try {
			ossMgr.deleteObjectPublicLink(url, obj);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * 设置缩略图选择
	 * 
	 * @param orientation
	 *            缩略图选择
	 * @throws PilotException
	 */
	public void setThumbnailOrientation(int orientation) throws PilotException {
		try {
			Map<String, String> _mapData = new HashMap<String, String>();
			_mapData.put("bucket_name", bucketID);
			_mapData.put("key", keyID);
			_mapData.put("orientation", Integer.valueOf(orientation).toString());
			CallbackData obj = new CallbackData();
			obj.setData(_mapData);
			ossMgr.setThumbnailOrientation(url, obj);
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * 获取上传的写进度
	 * 
	 * @return 上传进度
	 * @throws PilotException
	 */
	public long getObjectProgress() throws PilotException {
		// The progress comes from the server for the part last numbered by putObject, read from
		// its "stored_size" entry.
		if (curPartNumber == null)
			throw new PilotException("no upload in progress");
		try {
			Map<String, String> mapData = ossMgr.getObjectProgress(url,
					curPartNumber.toString(), null);
			return Long.parseLong(mapData.get("stored_size"));
		} catch (IOException e) {
			e.printStackTrace();
			PilotException ex = new PilotException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * Calls the listener while holding this object's lock, so register and unregister wait until
	 * the callback returns; with no listener the result is true, meaning the transfer carries on.
	 */
	protected boolean notifyClient(TaskStatus status, long completed,
			long total, Object userdata, int errCode) {
		boolean ret = true;
		synchronized (this) {
			if (listener != null) {
				ret = listener
						.onProgress(status, completed, total, userdata, errCode);
			}
		}
		return ret;
	}

	/**
	 * OssManager calls this with the bytes done in its current request; adding
	 * ProgressData.completed gives progress over the whole transfer. For a total of 10 MiB with 5
	 * MiB completed and 1 MiB reported, progress is 6 MiB, or 60%.
	 */
	public boolean onProgress(long completed, long total, Object userData) {
		ProgressData _progressData = (ProgressData) userData;
		long progress = completed + _progressData.completed;
		long progress100 = (progress * 100) / _progressData.total;

		// Only a rise in whole percent notifies the listener; currentProgress starts at -1, so the
		// first 0% report gets through.
		if (progress100 > _progressData.currentProgress) {
			boolean cont = notifyClient(TaskStatus.TASK_RUNNING, progress,
					_progressData.total, _progressData.userData, 0);
			// 完成状态由调用方单独通知
			if (progress100 == 100) {
				progress100 = 99;
			}

			_progressData.currentProgress = progress100;

			// Only a change from true to false is kept, so one refusal stops the transfer even if
			// the listener later returns true.
			if (isContinue)
				isContinue = cont;
		}
		return isContinue;
	}

	/**
	 * Milliseconds that ProgressHttpEntity waits between progress reports while writing a request
	 * body.
	 */
	public long getProgressInterval() {
		return 10;
	}

	/**
	 * Per-call progress state: total bytes, caller data, bytes finished before the current
	 * OssManager request, and the last percent reported.
	 */
	class ProgressData {
		protected ProgressData(long total, Object obj) {
			this.total = total;
			userData = obj;
		}

		long total;
		Object userData;
		long completed = 0;
		long currentProgress = -1;
	}

	/**
	 * Fills buffer with exactly readLen bytes, looping over short reads; an end of stream or a
	 * zero-byte read before that throws IllegalArgumentException, and a readLen of 0 reads
	 * nothing.
	 */
	private void readFromStream(byte[] buffer, InputStream stream, int readLen)
			throws Exception {
		int totalLen = 0;
		while (totalLen != readLen) {
			int retLen = stream.read(buffer, totalLen, readLen - totalLen);
			if ((-1 == retLen || 0 == retLen) && totalLen != readLen) {
				throw new IllegalArgumentException();
			}
			totalLen += retLen;
		}
	}

	/**
	 * Sends one part as chunks of up to 1 MiB through writeObjectByChunk, each with a range header
	 * relative to the part start plus the absolute file offset, retrying the same way as the
	 * single-write path.
	 */
	private void sendData(String url, String contentType, InputStream inStream,
			long size, long offset, OssManagerListener listener,
			Object userdata, Object obj) throws IOException {
		byte[] buffer = new byte[(int) MAX_STREAM_SUB_SEGMENT];
		long segCount = (size + MAX_STREAM_SUB_SEGMENT - 1)
				/ MAX_STREAM_SUB_SEGMENT;
		long before = size;
		long offsetTmp = 0;
		CallbackData callbackData = (CallbackData) obj;
		for (long i = 0; i < segCount; i++) {
			long sendCount = (before < (MAX_STREAM_SUB_SEGMENT)) ? before
					: MAX_STREAM_SUB_SEGMENT;
			int readLen = 0;
			while (readLen < sendCount) {
				int retLen = inStream.read(buffer, readLen, (int) sendCount - readLen);
				if (retLen <= 0)
					throw new IllegalArgumentException();
				readLen += retLen;
			}
			// For a 5 MiB part the second chunk gets the range "1048576-2097151"; a 2 MiB part
			// needs two chunks, 0-1048575 and 1048576-2097151.
			Long range_begin = i * MAX_STREAM_SUB_SEGMENT;
			Long range_end = i * MAX_STREAM_SUB_SEGMENT + sendCount - 1;
			String strRange = range_begin.toString();
			strRange += "-";
			strRange += range_end.toString();
			callbackData.getHeaderData().put("range", strRange);
			// Retries resend the same buffer, because those bytes have already been taken from the
			// stream.
			int ntryCount = 3;

			while (true) {
				try {
					ossMgr.writeObjectByChunk(url, contentType,
							new ByteArrayInputStream(buffer), sendCount, offset
									+ offsetTmp, listener, userdata, obj);
				} catch (IOException e) {
					String msg = e.getMessage();
					if (msg != null && msg.compareToIgnoreCase("user abort") == 0) {
						throw e;
					} else if (--ntryCount == 0) {
						throw e;
					} else {
						continue;
					}
				}
				// Counters move only after a successful write, so a retried chunk is not counted
				// twice.
				before -= sendCount;
				offsetTmp += sendCount;
				((ProgressData) userdata).completed += sendCount;
				break;
			}
		}
	}
}
