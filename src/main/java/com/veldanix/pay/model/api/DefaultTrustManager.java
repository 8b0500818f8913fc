/*
 * Implements X509TrustManager by forwarding client and server certificate checks to the platform's
 * default trust manager, looked up afresh on every check rather than cached. It advertises no
 * accepted issuers, and any lookup failure becomes a CertificateException, so the chain is
 * rejected.
 */
package com.veldanix.pay.model.api;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class DefaultTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returning an empty array advertises no CA names; validation itself is unaffected because
        // both checks delegate.
        return new X509Certificate[0];
    }

    // The platform trust manager does the actual certificate validation.
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory yields is used; any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager; like lookup errors, this
        // rejects the chain instead of accepting it.
        throw new CertificateException("No X509TrustManager available");
    }

}
