/* Stand-in for the ipaynow billing SDK's loading view (outside billing service, not rebuilt): callers only hand it on. */
package com.ipaynow.plugin.view;

public class IpaynowLoading {
}
