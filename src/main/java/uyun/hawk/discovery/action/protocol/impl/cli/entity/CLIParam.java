/*
 * Holds the settings a CLI session reads: prompt list, wait and connect timeouts in milliseconds,
 * return string, output buffer limit and charset. The no-argument constructor fills in defaults
 * (prompt >, return line feed, 2000 ms timeouts, 10240 output chars) and leaves charset null,
 * which BaseCLI treats as the platform default; the other constructor takes every value as given.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.entity;

import java.io.Serializable;

public abstract class CLIParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_PROMPT = ">";
	public static final String DEFAULT_RETURN = "\n";
	public static final int DEFAULT_WAITFOR_TIMEOUT = 2000;
	public static final int DEFAULT_CONNECT_TIMEOUT = 2000;
	public static final int DEFAULT_OUTPUT_SIZE = 10240;

	/** 命令提示符 **/
	private String prompt;

	/** 输出等待超时时间 **/
	private int waitforTimeout;

	/** 连接超时时间 **/
	private int connectTimeout;

	/** 命令返回符（换行符） **/
	private String returnChar;

	/** 标准输出大小限制，当此缓冲区满时，将清空标准输出。waitforTimeout要根据输出的大小来谨慎调整，否则可能造成输出丢失；如果waitforTimeout不够用，可以通过此参数增大缓存大小 **/
	private int outputSize;

	/**
	 * Name of the charset for encoding commands and decoding output; null or empty means the
	 * platform default.
	 */
	private String charset;

	public CLIParam() {
		this.prompt = DEFAULT_PROMPT;
		this.waitforTimeout = DEFAULT_WAITFOR_TIMEOUT;
		this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
		this.returnChar = DEFAULT_RETURN;
		this.outputSize = DEFAULT_OUTPUT_SIZE;
	}

	public CLIParam(String prompt, int waitForTimeout, int connectTimeout, String returnChar,
						  int outputSize) {
		this.prompt = prompt;
		this.waitforTimeout = waitForTimeout;
		this.connectTimeout = connectTimeout;
		this.returnChar = returnChar;
		this.outputSize = outputSize;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getWaitforTimeout() {
		return waitforTimeout;
	}

	public void setWaitforTimeout(int waitforTimeout) {
		this.waitforTimeout = waitforTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getReturn() {
		return returnChar;
	}

	public void setReturn(String returnChar) {
		this.returnChar = returnChar;
	}

	public int getOutputSize() {
		return outputSize;
	}

	public void setOutputSize(int outputSize) {
		this.outputSize = outputSize;
	}

	/**
	 * Setting the return string to null or empty turns off the return that send appends.
	 */
	public boolean isAutoSendReturn() {
		return returnChar != null && returnChar.length() > 0;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public String toString() {
		// Only prompt and the two timeouts are printed.
		return getClass().getName() + "[prompt: " + this.prompt + " waitForTimeout: " + this.waitforTimeout
				+ " connectTimeout: " + this.connectTimeout + "]";
	}
}
