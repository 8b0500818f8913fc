/*
 * Holds the app id and app key used for initialisation, made directly or through the nested
 * Builder, whose build() turns a null id or key into an empty string.
 */
package com.veldanix.unionSdk.union.param;

public class InitParams
{
    private String appId;
    private String appKey;

    public InitParams(String sAppId,String sAppKey)
    {
        appId = sAppId;
        appKey = sAppKey;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }


    public static final class Builder
    {
        private String buildAppId = "";
        private String buildAppKey = "";

        /**
         * Both values default to ""; a null from setAppId or setAppKey is replaced and an empty
         * string is kept, so an object made by build() holds no null in either field.
         */
        public InitParams build(){
            //参数效验数据有效性
            if ((buildAppKey == null) || buildAppKey.isEmpty())
            {
                this.buildAppKey = "";
            }

            if ((buildAppId == null) || buildAppId.isEmpty())
            {
                this.buildAppId = "";
            }
            return new InitParams(buildAppId,buildAppKey);
        }

        public Builder setAppId(String AppId){
            this.buildAppId = AppId;
            return this;
        }

        public Builder setAppKey(String AppKey){
            this.buildAppKey = AppKey;
            return this;
        }


    }
}
