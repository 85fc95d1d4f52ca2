/*
 * Drives a text session over a transport that subclasses supply through doConnect, doDisconnect,
 * read and write. connect allocates two buffers, and their presence marks the session as open.
 * send encodes a command and adds the configured return string. waitfor polls read, decodes the
 * bytes, strips terminal escape codes and scans the text for any given prompt until one matches or
 * the timeout passes. Text from each wait is then moved into the shared output that getOutput
 * returns, and a remembered prompt line ties later waits to the same shell prompt.
 */
package uyun.hawk.discovery.action.protocol.impl.cli;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.action.protocol.impl.cli.entity.CLIParam;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.WaitforResult;
import uyun.hawk.discovery.action.protocol.impl.cli.error.CLIException;
import uyun.hawk.discovery.action.protocol.impl.cli.remote.TelnetCLI;

/**
 * CLI实现. 此类定义了CLI连接建立、断开、自动输出探测的逻辑.
 *
 */
public abstract class BaseCLI implements CLI {
	/**
	 * Milliseconds slept between polls in waitfor while no prompt has matched.
	 */
	public static final int WAIT_OUTPUT_INTERVAL = 200;

	private static final Logger logger = LoggerFactory.getLogger(BaseCLI.class);

	private CLIParam param;

	/**
	 * Accumulated session output; a non-null value is what isConnected reports as connected, and
	 * it is emptied whenever appending would pass outputSize.
	 */
	private StringBuffer output;

	/**
	 * Text read during the current waitfor call only; the finally block moves it into output and
	 * empties it.
	 */
	private StringBuffer waitOutput;

	private byte[] buffer = new byte[8192];

	private String returnKeyword = null;//首次匹配到提示符的整行内容，如：[user@host dir]#

	/**
	 * 覆盖Object的finalize,用于GC自动关闭连接,释放资源
	 */
	@Override
	protected void finalize() throws Throwable {
		// Lets an unclosed session be released when the object is collected.
		if (isConnected()) {
			disconnect();
		}
	}

	/**
	 * 建立连接.
	 */
	protected abstract void doConnect(CLIParam param) throws CLIException;

	/**
	 * 关闭连接.
	 */
	protected abstract void doDisconnect() throws CLIException;

	/**
	 * Callers treat the result as the number of bytes placed in buffer; zero or less means nothing
	 * arrived this poll.
	 */
	protected abstract int read(byte[] buffer) throws CLIException;

	protected abstract void write(byte[] data) throws CLIException;

	@Override
	public void connect(CLIParam param) throws CLIException {
		// 防止二次连接
		if (isConnected()) {
			if (logger.isDebugEnabled()) {
				logger.debug("CLI在已连接的情况下又被调用一次连接。参数：" + param);
			}
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("CLI连接建立中。 参数：" + param);
		}

		if (param == null) {
			throw new IllegalArgumentException("CLI连接失败，param参数不能为null");
		}
		this.param = param;
		try {
			// Both buffers start with outputSize as capacity and are created before doConnect,
			// since output being non-null is the connected flag.
			output = new StringBuffer(param.getOutputSize());
			waitOutput = new StringBuffer(param.getOutputSize());
			doConnect(param);
			if (logger.isDebugEnabled()) {
				logger.debug("CLI连接建立成功。参数：" + param);
			}
		} catch (CLIException err) {
			throw err;
		} catch (Exception err) {
			throw new CLIException(CLIException.ERROR_UNKNOWN, "CLI连接建立失败", err);
		}
	}

	@Override
	public void disconnect() throws CLIException {
		// 防止二次关闭
		if (!isConnected()) {
			if (logger.isDebugEnabled()) {
				logger.debug("CLI在未连接的情况下又被调用一次断开连接。参数：" + param);
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("CLI连接释放中。参数：" + param);
		}

		doDisconnect();

		// Nulling output is what makes isConnected false, so later waitfor and send calls fail in
		// checkConnected.
		output = null;
		waitOutput = null;
		param = null;

		if (logger.isDebugEnabled()) {
			logger.debug("CLI连接释放成功。 参数：" + param);
		}
	}

	/**
	 * 转换命令提示符。 系统使用分号分隔多个提示符。
	 * <p>如果提示符中存在反斜杠后面跟分号，则转换结果中应该去除反斜杠并保留分号。如：prompt1\;prompt2会被转换为prompt1;prompt2
	 * <p>如果提示符中存在反斜杠后面跟反斜杠然后跟分号，则转换结果中应该去除第一个反斜杠和分号，并保留第二个反斜杠。如：prompt1\\;prompt2会被转换为prompt1\和prompt2两个提示符。
	 */
	static String[] convertPrompt(String prompt) {
		// With no separator and no backslash the prompt is used whole.
		if (prompt.indexOf("\\") < 0 && prompt.indexOf(";") < 0) {
			return new String[]{prompt};
		}

		List<String> result = new ArrayList<String>();
		StringBuilder prefix = new StringBuilder();
		String[] items = prompt.split(";");
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			// An item ending in a single backslash was an escaped separator and is joined with the
			// next item. For prompt1\;prompt2 the split gives prompt1\ and prompt2, the prefix
			// becomes prompt1; and the result is prompt1;prompt2. For prompt1\\;prompt2 the item
			// ends in two backslashes, so it stands alone and becomes prompt1\.
			if (item.length() > 0 && item.charAt(item.length() - 1) == '\\'
					&& (item.length() <= 1 || item.charAt(item.length() - 2) != '\\')) {
				prefix.append(item.substring(0, item.length() - 1)).append(";");
			} else {
				if (prefix.length() > 0) {
					prefix.append(item);
					item = prefix.toString();
					prefix.setLength(0);
				}
				// The regex turns each doubled backslash into one.
				result.add(item.replaceAll("\\\\\\\\", "\\\\"));
			}
		}

		return result.toArray(new String[result.size()]);
	}

	@Override
	public WaitforResult waitfor() throws CLIException {
		return waitfor(convertPrompt(param.getPrompt()), param.getWaitforTimeout());
	}

	@Override
	public WaitforResult waitfor(String prompt, int timeout) throws CLIException {
		return waitfor(convertPrompt(prompt), timeout);
	}

	@Override
	public WaitforResult waitfor(String[] prompts, int timeout) throws CLIException {
		checkConnected();

		if (logger.isTraceEnabled()) {
			logger.trace("CLI等待反馈中。prompts: " + Arrays.toString(prompts) + " timeout: " + timeout);
		}

		long start = System.currentTimeMillis();
		try {
			String tempText;//记录本次读取的字符串

			while (true) {
				// Each poll appends the new chunk and rescans all text read in this call, so a
				// prompt split across two reads is still found.
				int len = read(buffer);
				if (logger.isTraceEnabled()) {
					logger.trace(String.format("CLI等待反馈读取结果[len: %d]", len));
				}

				if (len > 0) {
					// A null or empty charset decodes with the platform default; an unsupported
					// one is logged and falls back to that default.
					if (param.getCharset() == null || "".equals(param.getCharset())) {
						tempText = new String(buffer, 0, len);
					} else {
						try {
							tempText = new String(buffer, 0, len, param.getCharset());
						} catch (UnsupportedEncodingException err) {
							logger.warn("CLI反馈解析失败，字符集[" + param.getCharset() + "]不支持，将使用默认字符集。错误：" + err);
							logger.debug("堆栈：", err);
							tempText = new String(buffer, 0, len);
						}
					}
					waitOutput.append(tempText);
					String text = removeUndefineChars(waitOutput.toString()); //过滤干扰字符串，可以提高命令匹配的可靠性
					for (int i = 0; i < prompts.length; i++) {
						//解决通过telnet方式登录后不匹配提示符的问题。
						if (!isLogined() && this instanceof TelnetCLI) {
							return new WaitforResult(WaitforResult.TYPE_OK, prompts[i],
									(int) (System.currentTimeMillis() - start), text);
						}
						if (text.indexOf(prompts[i]) >= 0) {
							if (logger.isDebugEnabled()) {
								logger.debug("CLI等待反馈成功。prompt: " + prompts[i] + " 内容：\n" + text);
							}
							// The first successful match records the last line containing the
							// prompt, with lines split only on \r\n. Every later wait then also
							// requires that exact line to appear, unless the text ends in a new line
							// ending with the prompt (after cd, for example), which is recorded instead.
							if (returnKeyword == null || text.indexOf(returnKeyword) < 0 && text.lastIndexOf("\r\n") >= 0
									&& text.substring(text.lastIndexOf("\r\n")).trim().endsWith(prompts[i].trim())) {
								// When several lines contain the prompt the last one is kept.
								// Example with prompt #: after login the text ends in [root@h ~]#,
								// which is recorded; after cd /tmp it ends in [root@h tmp]#, the
								// old line is absent, so the new line is recorded.
								String[] lines = text.split("\r\n");
								for (String line : lines) {
									if (line.contains(prompts[i])) {
										returnKeyword = line;
									}
								}
								return new WaitforResult(WaitforResult.TYPE_OK, prompts[i],
										(int) (System.currentTimeMillis() - start), text);
							} else if (returnKeyword != null && text.indexOf(returnKeyword) >= 0) {
								return new WaitforResult(WaitforResult.TYPE_OK, prompts[i],
										(int) (System.currentTimeMillis() - start), text);
							}
						}
					}
				}
				// Elapsed time is checked only after a read and scan, so the wait can run past
				// timeout by one read plus one sleep.
				if ((System.currentTimeMillis() - start) > timeout) {
					if (logger.isDebugEnabled()) {
						logger.debug("CLI等待反馈超时。prompts: " + Arrays.toString(prompts));
					}
					// The timeout result has a null prompt; its output holds the recorded prompt
					// line and the unstripped text read in this call.
					return new WaitforResult(WaitforResult.TYPE_TIMEOUT, null,
							(int) (System.currentTimeMillis() - start), "获取到的命令提示符行：" + returnKeyword + "结果：" + waitOutput.toString());
				}

				Thread.sleep(WAIT_OUTPUT_INTERVAL);
			}

		} catch (CLIException err) {
			throw err;
		} catch (InterruptedException err) {
			throw new CLIException(CLIException.ERROR_IO, "CLI输出等待被中断", err);
		} finally {
			// Runs on every exit, including exceptions. Example with outputSize 10240: output
			// holds 9000 chars and this call read 2000, so 11000 exceeds the limit, output is
			// emptied and then holds only the 2000 new chars.
			if (waitOutput.length() > 0) {
				if (output.length() + waitOutput.length() > param.getOutputSize()) {
					output.delete(0, output.length()); // 空间不足则清空数据区
				}
				output.append(waitOutput);
				waitOutput.delete(0, waitOutput.length());
			}
		}
	}


	public static void main(String[] args) {
		String text = "abcdefg#";
		System.out.println("text.charAt(text.length()-1) = " + text.charAt(text.length() - 1));
		System.out.println("text = " + text);
	}

	@Override
	public void send(String command) throws CLIException {
		checkConnected();

		try {
			// The return string is appended only when non-empty, as isAutoSendReturn checks.
			if (param.isAutoSendReturn()) {
				command = command + param.getReturn();
			}
			// A null or empty charset encodes with the platform default, as waitfor decodes.
			if (param.getCharset() == null || "".equals(param.getCharset())) {
				write(command.getBytes());//发送命令
			} else {
				write(command.getBytes(param.getCharset()));
			}

			if (logger.isDebugEnabled()) {
				logger.debug("CLI命令发送：" + command.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n"));
			}
		} catch (CLIException err) {
			throw err;
		} catch (UnsupportedEncodingException err) {
			logger.warn("CLI命令编码失败，字符集[" + param.getCharset() + "]不支持，将使用默认字符集。错误：" + err);
			// An unsupported charset falls back to the platform default encoding; a write failure
			// here propagates as CLIException.
			write(command.getBytes());
		}
	}

	protected void checkConnected() throws CLIException {
		if (!isConnected()) {
			throw new CLIException(CLIException.ERROR_ILLEGAL_STATE);
		}
	}

	@Override
	public String getOutput() {
		return isConnected() ? output.toString() : "";
	}

	@Override
	public boolean isConnected() {
		return output != null;
	}

	public String removeUndefineChars(String str) {
		// Removes a fixed list of ANSI terminal control sequences, such as color, erase and
		// keypad-mode codes, so they cannot break up a prompt in the text.
		str = str.replace("\u001b[01;31m\u001b[K", "").replace("\u001b[m\u001b[K", "").replace("\u001b[0m", "").replace("\u001b[01;34m", "")
				.replace("\u001b[01;30m", "").replace("\u001b[01;32m", "").replace("\u001b[01;33m", "").replace("\u001b[01;35m", "")
				.replace("\u001b[01;36m", "").replace("\u001b[01;37m", "").replace("\u001b[01;31m", "").replace("\u001b[34;42m", "")
				.replace("\u001b[1m", "").replace("\u001b[7m#", "").replace("\u001b[m", "").replace("\u001b[1m", "").replace("\u001b[J", "")
				.replace("\u001b[36m", "").replace("\u001b[00m", "").replace("\u001b[K", "").replace("\u001b[2J", "").replace("\u001b>", "")
				.replace("\u001b[?1l", "").replace("\u001b=", "").replace("\u001b[?1h", "").replace("\u001b[H", "");
		// If the second char is a backspace, the first two chars are dropped, so x followed by a
		// backspace and then prompt becomes prompt.
		if (str.length() > 1 && str.substring(1, 2).equals("\b")) {
			str = str.substring(2);
		}
		return str;
	}
}
