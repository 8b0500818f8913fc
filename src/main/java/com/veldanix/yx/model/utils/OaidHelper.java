/*
 * Fetches the device OAID through an identifier library reached only by reflection, so this code
 * has no compile-time dependency on it. Three keys map an index to the listener and supplier
 * interface names of different package layouts of that library. init calls the library's
 * InitEntry, then initSdk registers a dynamic proxy of the chosen listener. When the library calls
 * OnSupport on that proxy, the handler reads getOAID from the supplier and stores it in the
 * singleton, where getOaid returns it.
 */
package com.veldanix.yx.model.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidHelper {
    /**
     * Keys 1, 2 and 3 pair with the same keys in supplierClassNames, and sdkIndex picks one pair
     * for both the listener and the supplier lookup.
     */
    private static SparseArray<String> listenerClassNames = new SparseArray<>();
    private static SparseArray<String> supplierClassNames = new SparseArray<>();

    static {
        String listenerClass = "com.bun.miitmdid.core.IIdentifierListener";
        listenerClassNames.put(1, listenerClass);
        String supplierClass = "com.bun.miitmdid.supplier.IdSupplier";
        supplierClassNames.put(1, supplierClass);

        listenerClass = "com.bun.supplier.IIdentifierListener";
        listenerClassNames.put(2, listenerClass);
        supplierClass = "com.bun.supplier.IdSupplier";
        supplierClassNames.put(2, supplierClass);

        listenerClass = "com.bun.miitmdid.interfaces.IIdentifierListener";
        listenerClassNames.put(3, listenerClass);
        supplierClass = "com.bun.miitmdid.interfaces.IdSupplier";
        supplierClassNames.put(3, supplierClass);
    }

    private OaidHelper() {
    }

    private static class SingletonHolder {
        static OaidHelper INSTANCE = new OaidHelper();
    }

    /**
     * Holder idiom: the instance is built on the first call, and class loading makes that
     * construction happen once and thread-safely.
     */
    public static OaidHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取到的 OAID 值
     */
    private String oaid;
    /**
     * 匹配到的 SDK 类型，来源于上面的 SparseArray 中
     */
    private int sdkIndex;

    public String getOaid() {
        // Gives an empty string until the callback has stored a value.
        return oaid == null ? "" : oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 初始化 SDK
     *
     * @param type 对应 listenerClassNames 的 key
     */
    public void init(Context context, int type) {
        // Any failure here, such as a missing class or method or an invocation error, is printed
        // and swallowed, and initSdk still runs afterwards.
        try {
            Class idProviderCls = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (idProviderCls == null) {
                return;
            }
            Method initEntry = idProviderCls.getDeclaredMethod("InitEntry", Context.class);
            if (initEntry == null) {
                return;
            }
            initEntry.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OaidHelper.getInstance().initSdk(context, type);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initSdk(Context context, int sdk) {
        // Stored before the reflective calls because the proxy handler later reads it to choose
        // the supplier interface name.
        sdkIndex = sdk;
        try {
            Class sdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // sdk must be 1, 2 or 3; any other key makes get return null, and Class.forName(null)
            // throws NullPointerException, which the catch below does not list.
            Class listenerType = Class.forName(listenerClassNames.get(sdkIndex));
            Method initSdkMethod = sdkHelper.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerType);
            // The proxy implements the listener interface named for this index, so it matches
            // InitSdk's third parameter type, and every call on it goes to OaidInvocationHandler.
            Object callbackObj = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class[]{listenerType}, new OaidInvocationHandler());
            initSdkMethod.invoke(null, context, true, callbackObj);

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("WeakerAccess")
    class OaidInvocationHandler implements InvocationHandler {

        /**
         * Acts only on OnSupport with a non-null second argument. It calls getOAID on that
         * supplier through the interface keyed by sdkIndex and stores String.valueOf of the
         * result, so a null OAID is stored as the text "null". After storing it returns null; in
         * every other case it returns the proxy.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final String supported = "OnSupport";

            String methodName = method.getName();

            if (TextUtils.equals(methodName, supported)) {
                boolean support = (boolean) args[0];

                Class supplierCls = Class.forName(supplierClassNames.get(sdkIndex));
                final Object supplier = args[1];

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
