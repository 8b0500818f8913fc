/*
 * One yes/no query the hot-update flow asks before it starts.
 */
package com.ixlalia.hotupdate;

//首次启动判断: 返回false时跳过热更直接进游戏
public interface WthuFirstLaunchListener {
    boolean isFirstLaunch();
}
