/*
 * Carries a numeric error code for command-line connection failures and builds the exception
 * message from it. Each constructor maps the code to a fixed text through getErrnoMsg and may
 * append detail from the caller. The code is kept so getErrno can return it.
 */
package uyun.hawk.discovery.action.protocol.impl.cli.error;

/**
 * 命令行异常类，重要错误信息会添加到异常信息中，作为对外提示
 */
public class CLIException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_CONNECT_TIMEOUT = 1;
	public static final int ERROR_ILLEGAL_STATE = 2;
	public static final int ERROR_IO = 3;
	public static final int ERROR_CANNNOT_CONNECT = 4;
	public static final int ERROR_INTERRUPTED = 5;

	private int errno;

	public CLIException(int errno) {
		super(getErrnoMsg(errno));
		this.errno = errno;
	}

	public CLIException(int errno, String msg) {
		// The fixed text comes first and the caller's detail follows after a full-width full stop,
		// so callers should pass only the detail.
		super(getErrnoMsg(errno) + "。" + msg);
		this.errno = errno;
	}

	public CLIException(int errno, String msg, Throwable e) {
		super(getErrnoMsg(errno) + "。" + msg, e);
		this.errno = errno;
	}

	public CLIException(int errno, Throwable e) {
		super(getErrnoMsg(errno), e);
		this.errno = errno;
	}

	/**
	 * 获取错误编号消息
	 * 
	 * @param errno
	 *            错误编号
	 * @return 错误编号消息
	 */
	private static String getErrnoMsg(int errno) {
		// Any code outside 1..5, including ERROR_UNKNOWN (0), falls to the default text.
		switch (errno) {
			case ERROR_CONNECT_TIMEOUT :
				return "网络连接超时";
			case ERROR_ILLEGAL_STATE :
				return "错误的操作状态，请确定当前处于连接状态";
			case ERROR_IO :
				return "IO操作错误";
			case ERROR_CANNNOT_CONNECT :
				return "无法连接目标设备";
			case ERROR_INTERRUPTED :
				return "操作被中断";
			default :
				return "未知的错误";
		}
	}

	public int getErrno() {
		return errno;
	}

}
