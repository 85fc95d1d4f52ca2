/*
 * Lets bytes written by one thread be read by another. write appends to a shared buffer and wakes
 * waiting readers. read moves the whole buffer into cache in one swap and then serves it in chunks
 * without holding the lock.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 该类用于实现输出流的适配实现，即将OutputStream转换为InputStream
 */
public class ReadableOutputStream extends OutputStream {
	private int cachePos;
	private byte[] cache;
	private boolean closed = false;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	@Override
	public void close() throws IOException {
		synchronized (buffer) {
			closed = true;
			buffer.notifyAll();
		}
	}

	public int available() {
		if (cache == null) {
			return buffer.size();
		}
		return cache.length - cachePos + buffer.size();
	}

	/**
	 * Blocks until bytes arrive or close is called, and returns -1 on close with nothing buffered
	 * or on interrupt. Example: after 10 bytes are written, reads with a 4-byte array return 4, 4,
	 * then 2.
	 */
	public int read(byte[] data) {
		if (cache == null) {
			synchronized (buffer) {
				do {
					if (buffer.size() > 0) {
						cache = buffer.toByteArray();
						cachePos = 0;
						buffer.reset();
						break;
					}
					// 已关闭且无数据时不再等待
					if (closed) {
						break;
					}

					try {
						buffer.wait();
					} catch (InterruptedException e) {
						return -1;
					}
				} while (!closed);

				if (cache == null) {
					return -1;
				}
			}
		}

		int readSize = Math.min(cache.length - cachePos, data.length);
		System.arraycopy(cache, cachePos, data, 0, readSize);
		cachePos += readSize;
		if (cachePos >= cache.length) {
			cache = null;
		}

		return readSize;
	}

	@Override
	public void write(int data) throws IOException {
		synchronized (buffer) {
			buffer.write(data);
			buffer.notifyAll();
		}
	}

}
