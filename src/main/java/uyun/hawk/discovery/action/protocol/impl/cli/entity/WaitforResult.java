/*
 * Reports how a wait ended: type tells a prompt match from a timeout, alongside the matched
 * prompt, the elapsed milliseconds and the text read.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.entity;

import java.io.Serializable;

/**
 * CLI服务等待输出结果类
 */
public class WaitforResult implements Serializable {

	/*提示符类型：0表示正常*/
	public static final int TYPE_OK = 0;

	/*提示符类型：1表示超时*/
	public static final int TYPE_TIMEOUT = 1;

	private static final long serialVersionUID = 1L;

	/** 获取到的提示符 **/
	private String prompt;

	/** 输出 **/
	private String output;

	/** 等待输出时长 **/
	private int waitTime;

	/** 提示符类型：0表示正常 1表示超时 **/
	private int type;

	/**
	 * Builds a result with empty prompt and output, for callers that have only a type and wait
	 * time.
	 */
	public WaitforResult(int type, int waitTime) {
		this.type = type;
		this.prompt = "";
		this.output = "";
		this.waitTime = waitTime;
	}

	public WaitforResult(int type, String prompt, int waitTime, String output) {
		this.type = type;
		this.prompt = prompt;
		this.waitTime = waitTime;
		this.output = output;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getOutput() {
		return output;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public int getType() {
		return type;
	}

	/**
	 * isOk and isTimeout only compare type, so any other type value makes both false.
	 */
	public boolean isOk() {
		return getType() == TYPE_OK;
	}

	public boolean isTimeout() {
		return getType() == TYPE_TIMEOUT;
	}
}
