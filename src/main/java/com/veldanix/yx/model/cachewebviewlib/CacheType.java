/*
 * Two cache modes: a default NORMAL mode and a FORCE mode.
 */
package com.veldanix.yx.model.cachewebviewlib;

public enum CacheType {

    NORMAL,

    FORCE
}
