/*
 * Wraps a JACOB ActiveXComponent so that the Variants and nested components its methods produce
 * are recorded as children, to be released together with the wrapped component when the inherited
 * destroy runs. Arguments are converted to Variants before each call. Components returned from
 * calls or properties are wrapped in new WmiComponent instances and added as children, which
 * builds a tree that is released from its root.
 */
package uyun.hawk.discovery.action.protocol.impl.wmi.entity;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

public class WmiComponent extends WmiResource {
    private ActiveXComponent component;

    public WmiComponent(ActiveXComponent component) {
        super(component);
        this.component = component;
    }

    /**
     * Converts each argument: null becomes an empty Variant, a Variant is passed as is, a
     * WmiComponent is unwrapped to its underlying component, and anything else is wrapped. Every
     * resulting Variant is registered as a child, including ones the caller passed in, so they are
     * released when this object is destroyed.
     */
    private Variant[] getParams(Object[] params) {
        Variant[] vs = new Variant[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                vs[i] = new Variant();
            } else {
                if (params[i] instanceof Variant) {
                    vs[i] = (Variant) params[i];
                } else if (params[i] instanceof WmiComponent) {
                    vs[i] = new Variant(((WmiComponent) params[i]).component);
                } else {
                    vs[i] = new Variant(params[i]);
                }
            }
            this.addChild(vs[i]);
        }

        return vs;
    }

    public WmiComponent invokeGetComponent(String method, Object... params) {
        ActiveXComponent nc = component.invokeGetComponent(method, getParams(params));
        // A null result is returned without a wrapper, but the argument Variants were already
        // registered by getParams.
        if (nc == null) {
            return null;
        }
        WmiComponent result = new WmiComponent(nc);
        addChild(result);
        return result;
    }

    public WmiComponent getAsComponent(String propertyName) {
        ActiveXComponent nc = component.getPropertyAsComponent(propertyName);
        if (nc == null) {
            return null;
        }
        WmiComponent result = new WmiComponent(nc);
        addChild(result);
        return result;
    }

    public Variant get(String propertyName) {
        Variant result = component.getProperty(propertyName);
        addChild(result);
        return result;
    }

    public void set(String propertyName, Object value) {
        // The temporary Variant is kept as a child after setProperty, so it is released with this
        // component rather than immediately.
        Variant variant = new Variant(value);
        component.setProperty(propertyName, variant);
        addChild(variant);
    }

    public Variant invoke(String method, Object... params) {
        Variant result = component.invoke(method, getParams(params));
        addChild(result);
        return result;
    }
}
