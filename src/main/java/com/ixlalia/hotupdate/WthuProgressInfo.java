package com.ixlalia.hotupdate;

//热更进度信息 type: 1创建 2销毁 3开始下载 4下载结束 5进度数值
public class WthuProgressInfo {
    public int type;
    public int maxFile;
    public int curFile;
    /**
     * Sizes are int, so no value here can exceed 2,147,483,647.
     */
    public int maxSize;
    public int curSize;
}
