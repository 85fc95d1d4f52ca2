/*
 * Passes bytes written by one thread to a reader on another, as the input side of a pipe. write
 * appends to a shared buffer and wakes waiters, and read swaps the buffer into a private cache and
 * returns it one byte at a time.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 该类用于实现输入流的适配，将InputStream转换为OutputStream
 */
public class WritableInputStream extends InputStream {
	private int cachePos;
	private byte[] cache;
	private boolean closed = false;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	@Override
	public void close() throws IOException {
		synchronized (buffer) {
			closed = true;
			buffer.notify();
		}
	}

	@Override
	public int available() throws IOException {
		if (cache == null || cachePos >= cache.length) {
			return buffer.size();
		} else {
			return cache.length - cachePos;
		}
	}

	public void write(byte[] data) throws IOException {
		synchronized (buffer) {
			buffer.write(data);

			buffer.notifyAll();
		}
	}

	@Override
	public int read() throws IOException {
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

		// 缓存读完时返回-1，结束本次批量读取
		if (cachePos >= cache.length) {
			cache = null;
			return -1;
		} else {
			return cache[cachePos++] & 0xff;
		}
	}
	
}
