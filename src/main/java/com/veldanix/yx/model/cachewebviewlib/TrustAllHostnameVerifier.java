/*
 * Answers each hostname check by asking the default verifier that HttpsURLConnection holds at call
 * time, so it accepts exactly the hosts that default verifier accepts.
 */
package com.veldanix.yx.model.cachewebviewlib;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier{

    TrustAllHostnameVerifier(WebCacheManager webCacheManager){
    }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
