/*
 * Builds runtime exceptions of a given type by reflection and logs warnings with the exception
 * text appended to the message.
 */
package uyun.hawk.discovery.common.util;

import org.slf4j.Logger;

/**
 * 异常工具：创建带原因的异常，记录警告.
 */
public class ErrorUtil {

    private ErrorUtil() {
    }

    /**
     * 创建指定类型的异常，携带消息与原因.
     */
    public static <T extends RuntimeException> T createError(Class<T> type, String message, Throwable cause) {
        T error;
        try {
            // Tries a (String, Throwable) constructor first; failing that, it uses a (String)
            // constructor plus initCause, and a type with neither gives IllegalArgumentException.
            error = type.getConstructor(String.class, Throwable.class).newInstance(message, cause);
        } catch (ReflectiveOperationException e) {
            try {
                error = type.getConstructor(String.class).newInstance(message);
            } catch (ReflectiveOperationException e1) {
                throw new IllegalArgumentException("无法创建异常：" + type.getName(), e1);
            }
            error.initCause(cause);
        }
        return error;
    }

    public static void logWarn(Logger logger, String message, Throwable e) {
        // The exception's toString goes into the message text, and the exception itself is passed
        // so the stack trace is logged.
        logger.warn(message + "：" + e, e);
    }
}
