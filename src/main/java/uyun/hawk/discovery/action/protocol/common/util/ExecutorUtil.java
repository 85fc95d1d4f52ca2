/*
 * Lazily creates one cached ThreadPoolExecutor on the first getPool call and returns that same
 * pool on later calls.
 */
package uyun.hawk.discovery.action.protocol.common.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 监控agent并发线程池
 */
public class ExecutorUtil {

    /**
     * 线程池
     */
    private static ThreadPoolExecutor tpe;

    /**
     * 防止外部创建实例
     */
    private ExecutorUtil() {
    }

    /**
     * 初始化线程池
     */
    private synchronized static void initPool() {
        // A cached pool starts threads as tasks arrive, with no fixed upper size.
        tpe = (ThreadPoolExecutor) (Executors.newCachedThreadPool());
    }

    /**
     * 获取线程池
     *
     * @return
     */
    public static ThreadPoolExecutor getPool() {
        if (tpe == null) {
            initPool();
        }

        return tpe;
    }
}
