/*
 * Exposes one shared SdkFacade instance, created on the first getInstance call, plus three int
 * selectors (1, 2, 3) that callers pass to the inherited initOaidSDK.
 */
package com.veldanix.yx;

import com.veldanix.yx.model.centre.SdkFacade;

public class Game15YXSDK extends SdkFacade{//单例模式
    private static Game15YXSDK instance = null;

    public static final int OAID_V_1_0_10 = 1;
    public static final int OAID_V_1_0_13 = 2;
    public static final int OAID_V_1_0_25 = 3;
    public static Game15YXSDK getInstance(){
        if(instance == null){
            instance = new Game15YXSDK();
        }
        return instance;
    }


    private Game15YXSDK(){

    }
}
