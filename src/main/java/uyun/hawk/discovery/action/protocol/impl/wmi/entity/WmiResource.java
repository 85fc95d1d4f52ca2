/*
 * Base for the WMI wrappers: it holds the wrapped JACOB object and a list of dependent objects
 * that is created on first use. destroy releases the children in the order they were added, then
 * releases the wrapped object. Nested wrappers are destroyed recursively and raw JACOB objects are
 * released directly, while any other object is only logged. Errors during release are logged, not
 * thrown.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi.entity;

import com.jacob.com.JacobObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uyun.hawk.discovery.common.util.ErrorUtil;

public class WmiResource {
    private static final Logger logger = LoggerFactory.getLogger(WmiResource.class);
    private List<Object> childs;
    private JacobObject self;

    public WmiResource(JacobObject self) {
        this.self = self;
    }

    private List<Object> getChilds() {
        if (childs == null) {
            childs = new ArrayList<>();
        }
        return childs;
    }

    protected void addChild(Object child) {
        this.getChilds().add(child);
    }

    public void destroy() {
        try {
            if (childs != null) {
                for (Object child : childs) {
                    // Nested wrappers are destroyed first, so their own children are released
                    // before they are.
                    if (child instanceof WmiResource) {
                        ((WmiComponent) child).destroy();
                    } else if (child instanceof JacobObject) {
                        ((JacobObject) child).safeRelease();
                    } else {
                        logger.warn(String.format("未知的子对象，无法释放，容易造成JVM崩溃：%s", child));
                    }
                }
            }

            // The wrapped object is released only after all its children; an exception thrown
            // earlier skips this step and goes straight to the warning.
            this.self.safeRelease();
        } catch (Throwable e) {
            ErrorUtil.logWarn(logger, "释放Wmi组件失败：" + this, e);
        }
    }
}
