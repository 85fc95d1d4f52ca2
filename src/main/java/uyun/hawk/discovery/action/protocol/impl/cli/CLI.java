package uyun.hawk.discovery.action.protocol.impl.cli;

import uyun.hawk.discovery.action.protocol.impl.cli.entity.CLIParam;
import uyun.hawk.discovery.action.protocol.impl.cli.entity.WaitforResult;
import uyun.hawk.discovery.action.protocol.impl.cli.error.CLIException;

/**
 * CLI协议服务。 CLI协议，全称Command-Line Interface，是一种字符串输入输出交互方式，包括SSH，Telnet等。
 * <p>此接口定义了CLI调用规范。
 * <p>注意，此接口的实现不支持线程安全，一个CLI实例不能同时被两个线程调用。它们将产生不准确的输出。
 */
public interface CLI {
	/**
	 * 建立连接.
	 */
	void connect(CLIParam param) throws CLIException;

	/**
	 * 关闭连接.
	 */
	void disconnect() throws CLIException;

	/**
	 * <p>
	 * <li>等待命令提示符输出。
	 * <li>参数中的prompt, waitforTimeout将被使用
	 * </p>
	 */
	WaitforResult waitfor() throws CLIException;

	/**
	 * 等待命令提示符输出。
	 *
	 * @param prompt      命令提示符
	 * @param timeout     超时时间
	 */
	WaitforResult waitfor(String prompt, int timeout) throws CLIException;

	/**
	 * 等待命令提示符输出。
	 *
	 * @param prompts     命令提示符
	 * @param timeout     超时时间
	 */
	WaitforResult waitfor(String[] prompts, int timeout) throws CLIException;

	/**
	 * 发送命令字符串到服务端。
	 *
	 * @param command     命令字符串
	 */
	void send(String command) throws CLIException;

	/**
	 * 获取标准输出
	 */
	String getOutput();

	/**
	 * True from a successful connect until disconnect. BaseCLI derives this from its output
	 * buffer.
	 */
	boolean isConnected();

	/**
	 * BaseCLI.waitfor consults this. When it is false on a TelnetCLI, the first non-empty read
	 * returns success without prompt matching.
	 */
	boolean isLogined();

	/**
	 * BaseCLI does not implement this pair, so subclasses hold the flag.
	 */
	void setLogined(boolean isLogined);
}
