/*
 * Reads named values from a COM Dispatch and converts them to plain Java objects. Each
 * intermediate Variant is released as soon as its value has been converted. The Dispatch itself is
 * released by the inherited destroy.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi.entity;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class WmiObject extends WmiResource {
    private Dispatch dispatch;

    public WmiObject(Dispatch dispatch) {
        super(dispatch);
        this.dispatch = dispatch;
    }

    public Object get(String key) {
        Variant result = null;
        try {
            result = Dispatch.call(dispatch, key);
            if (result.isNull()) {
                return null;
            }
            return result.toJavaObject();
        } catch (ComFailException e) {
            // An unknown member name is reported as a missing value rather than an error; any
            // other COM failure is rethrown.
            if (e.getMessage().contains("Can't map name to dispid")) {
                return null;
            }

            throw e;
        } finally {
            if (result != null) {
                result.safeRelease();
            }
        }
    }
}
