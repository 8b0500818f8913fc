package com.veldanix.unionSdk.union.utils;

import android.content.Context;

import com.veldanix.yx.model.utils.OaidHelper;

/**
 * The union name for the yx OaidHelper, where the OAID is read and kept (Game15YXSDK.getOaid).
 */
public class OaIdHelper {
    private static final OaIdHelper INSTANCE = new OaIdHelper();

    public static OaIdHelper getInstance() {
        return INSTANCE;
    }

    /**
     * type is passed to the yx OaidHelper unchanged. This wrapper keeps no state.
     */
    public void init(Context context, int type) {
        OaidHelper.getInstance().init(context, type);
    }
}
