/*
 * Provides one shared instance of this CentreBase subclass, created on the first getInstance call
 * and reused afterwards, plus three distinct integer constants valued 1 to 3.
 */
package com.veldanix.pay;

import com.veldanix.pay.model.centre.CentreBase;

/**
 * 支付SDK
 */
public class VeldaNixPaySDK extends CentreBase {

    public static final int OAID_V_1_0_10 = 1;
    public static final int OAID_V_1_0_13 = 2;
    public static final int OAID_V_1_0_22 = 3;

    private static VeldaNixPaySDK instance = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private VeldaNixPaySDK() {}

    public static VeldaNixPaySDK getInstance() {
        if (null == instance) {
            instance = new VeldaNixPaySDK();
        }
        return instance;
    }
}
