/*
 * Single predicate that decides whether a given URL string is accepted.
 */
package com.veldanix.yx.model.cachewebviewlib;

public interface UrlFilter {
    boolean accept(String url);
}
