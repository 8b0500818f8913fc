package com.ixlalia.hotupdate;

//版本号监听 key: client / config
public interface WthuVersionListener {
    void onVersion(String key, String ver);
}
