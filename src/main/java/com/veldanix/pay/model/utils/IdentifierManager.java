/*
 * Lazily created singleton that returns a stored identifier string, and holds two static tables of
 * interface class names keyed by number.
 */
package com.veldanix.pay.model.utils;

import android.util.SparseArray;

/**
 * MSA，提供获取oaid功能
 */
public class IdentifierManager {
    private String oaid;

    /**
     * Entries with the same key (1, 2 or 3) pair a listener interface name with a supplier
     * interface name. Both tables are filled once, when the class loads.
     */
    static private SparseArray<String> listenerClassNames = new SparseArray<String>();
    static private SparseArray<String> supplierClassNames = new SparseArray<String>();
    static {
        listenerClassNames.put(1, "com.bun.miitmdid.core.IIdentifierListener");
        supplierClassNames.put(1, "com.bun.miitmdid.supplier.IdSupplier");
        listenerClassNames.put(2, "com.bun.supplier.IIdentifierListener");
        supplierClassNames.put(2, "com.bun.supplier.IdSupplier");
        listenerClassNames.put(3, "com.bun.miitmdid.interfaces.IIdentifierListener");
        supplierClassNames.put(3, "com.bun.miitmdid.interfaces.IdSupplier");
    }

    private IdentifierManager() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created once, on first use.
     */
    private static class InstanceHolder {
        static IdentifierManager instance = new IdentifierManager();
    }

    public static IdentifierManager getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Returns "" instead of null while oaid is unset.
     */
    public String getOaid() {
        if (oaid == null) {
            return "";
        }
        return oaid;
    }
}
