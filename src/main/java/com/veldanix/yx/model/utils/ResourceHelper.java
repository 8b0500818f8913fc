/*
 * Resolves resource ids by name within the given context's own package, with shortcuts for the
 * layout, id and drawable types; each lookup returns 0 when nothing matches. It also holds an OAID
 * field and a proxy handler. When invoked as OnSupport, that handler reads getOAID from the
 * supplied object through the supplier interface keyed by sdkIndex in supplierClassNames, and
 * stores the result with setOaid.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ResourceHelper {

    private static SparseArray<String> supplierClassNames = new SparseArray<>();
    private int sdkIndex;
    private String oaid;

    private static class SingletonHolder {
        static ResourceHelper INSTANCE = new ResourceHelper();
    }

    void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * sign is passed as the resource type, such as "string" or "color".
     */
    public static int getResourceId(Context context, String resourceName, String sign) {
        return context.getResources().getIdentifier(resourceName, sign, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "layout", packageName);
    }

    public static int getIdId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @SuppressWarnings("WeakerAccess")
    class DeviceIdInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final String supported = "OnSupport";

            String methodName = method.getName();

            if (TextUtils.equals(methodName, supported)) {
                boolean support = (boolean) args[0];

                Class supplierCls = Class.forName(supplierClassNames.get(sdkIndex));
                final Object supplier = args[1];

                // String.valueOf turns a null OAID into the text "null", and after storing the
                // handler returns null instead of the proxy.
                if (supplier != null) {
                    Object oaidValue = supplierCls.getDeclaredMethod("getOAID").invoke(supplier);
                    setOaid(String.valueOf(oaidValue));
                    proxy = null;
                }
            }
            return proxy;
        }
    }

}
