/*
 * Wraps an HTTP request body so that bytes written to the connection are counted and reported to
 * an OssManagerListener, at most once per interval given by that listener. A false answer from the
 * listener sets the abort flag and ends the write with an IOException whose message is "user
 * abort", the message PilotOssObjectForLeSync checks for so it stops retrying.
 */
package com.lenovo.pilot;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class ProgressHttpEntity extends HttpEntityWrapper {
	private final OssManagerListener listener;
	private final long length;
	private final Object userData;
	private boolean isAbort = false;

	public ProgressHttpEntity(final HttpEntity wrapped, final long length,
			final OssManagerListener listener, final Object userData) {
		super(wrapped);
		this.listener = listener;
		this.length = length;
		this.userData = userData;
		isAbort = false;
	}
	
	boolean isAbort() {
		return isAbort;
	}

	void setAbort(boolean isAbort) {
		this.isAbort = isAbort;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		// Each writeTo gets a fresh counter, so a resent entity reports from zero again.
		wrappedEntity.writeTo(new CountingOutputStream(out));
	}

	private class CountingOutputStream extends FilterOutputStream {
		private long lastListened = 0;
		private long intervalMs = 0;
		private long transferred = 0;

		public CountingOutputStream(final OutputStream out) {
			super(out);
			intervalMs = listener
					.getProgressInterval();
		}

		/**
		 * Overridden so a block goes to the underlying stream in one call; FilterOutputStream's
		 * default would pass each byte through write(int) and count it there.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);

			// With HttpHelper.flag set, a write of at least 10 KiB reports ten steps of length/10
			// whatever bytes were actually written, pausing 500 ms between steps; for a length of
			// 1,000,000 that is 100,000 up to 1,000,000 over about five seconds.
			if (HttpHelper.flag && len >= 10 * 1024) { // 10k
				// 按总长度的十分之一分步上报进度
				long diff = length / 10;
				long currentLen = diff;
				while (currentLen <= length) {
					if (!listener.onProgress(currentLen, length, userData)) {
						isAbort = true;
						throw new IOException("user abort");
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// The interrupt status is restored before the interruption is turned into
						// an IOException the HTTP layer can pass on.
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
					currentLen += diff;
				}
			} else {
				transferred += len;
			
				long current = System.currentTimeMillis();
				// With the 10 ms interval from PilotOssObjectForLeSync this reports at most once
				// per 10 ms; the first write always reports because lastListened starts at 0.
				if (current - lastListened > intervalMs) {
					lastListened = current;
					
					if (!listener.onProgress(transferred, length, userData)) {
						isAbort = true;
						throw new IOException("user abort");
					}
				}
			}
		}

		@Override
		public void write(int b) throws IOException {
			super.write(b);

			transferred += 1;

			long current = System.currentTimeMillis();
			if (current - lastListened > intervalMs) {
				lastListened = current;
				if (!listener.onProgress(transferred, length, userData)) {
					isAbort = true;
					throw new IOException("user abort");
				}
			}
		}
	}
}
