/*
 * Strips ANSI color sequences (ESC, then digits, ';' and '[', ending in 'm') from a byte stream
 * and passes other escape sequences through whole. process first drains any pending non-color
 * sequence, then the plain bytes left in pool, and only then refills pool from a
 * ReadableOutputStream. state and controlCode persist between calls, so one sequence may span
 * several reads.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.util;

import java.io.IOException;

/**
 * 控制字符过滤器
 */
public class ControlCodeFilter {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_IN_CONTROL_CODE = 1;
	private static final int STATE_READ_CONTROL_CODE = 2;
	private byte[] pool = new byte[512];
	private int poolRead = 0;
	private int poolSize = 0;
	private byte[] controlCode = new byte[512];
	private int controlCodeSize = 0;
	private int controlCodeRead = 0;
	private int state = STATE_NORMAL;

	private int readControlCode(byte[] out) {
		if (state != STATE_READ_CONTROL_CODE) {
			return 0;
		}

		int pos = 0;
		while (pos < out.length && controlCodeRead < controlCodeSize) {
			out[pos++] = controlCode[controlCodeRead++];
		}

		if (controlCodeRead >= controlCodeSize) {
			state = STATE_NORMAL;
			controlCodeSize = 0;
			controlCodeRead = 0;
		}

		return pos;
	}

	private int readPool(byte[] out) {
		int pos = 0;
		while (pos < out.length && poolRead < poolSize) {
			byte curr = pool[poolRead++];
			if (state == STATE_IN_CONTROL_CODE) {
				// 控制序列中的数字、分号和左方括号
				if ((curr >= '0' && curr <= '9') || curr == ';' || curr == '[') {
					controlCode[controlCodeSize++] = curr;
					if (controlCodeSize >= controlCode.length) {
						state = STATE_READ_CONTROL_CODE;
						return pos > 0 ? pos : readControlCode(out);
					}
				}
				else if (curr == 'm') {
					// 'm' closes a color sequence, and resetting controlCodeSize drops everything
					// collected for it.
					state = STATE_NORMAL;
					controlCodeSize = 0;
				}
				else {
					// Any other final byte ends a non-color sequence, which is kept and released
					// only after the plain bytes already copied. Example: ESC [ 2 J comes back as
					// those four bytes on the next process call.
					controlCode[controlCodeSize++] = curr;
					state = STATE_READ_CONTROL_CODE;
					// 先返回已读出的普通字符，控制序列留到下一次读取
					return pos > 0 ? pos : readControlCode(out);
				}
			}
			else if (state == STATE_NORMAL) {
				if (curr == 0x1b) {
					state = STATE_IN_CONTROL_CODE;
					controlCode[controlCodeSize++] = curr;
				}
				else {
					out[pos++] = curr;
				}
			}
			else {
				throw new IllegalStateException(
						"读缓存池失败，弹出这个错误说明代码逻辑对状态的判断存在悖论");
			}
		}

		return pos;
	}

	public int process(ReadableOutputStream in, byte[] out) throws IOException {
		if (out == null || out.length == 0) {
			throw new IllegalArgumentException("处理过滤失败，提供的out参数存在错误，不能为null或0长度数组");
		}

		int ret;
		ret = readControlCode(out);
		if (ret > 0) {
			return ret;
		}

		ret = readPool(out);
		if (ret > 0) {
			return ret;
		}

		poolRead = 0;
		// in.read blocks until data arrives or the stream closes; a -1 leaves poolSize negative,
		// so readPool returns 0.
		poolSize = in.read(pool);

		return readPool(out);
	}

}
