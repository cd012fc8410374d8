/*
 * Extends Volley's HurlStack but leaves connection creation to the parent, so HTTP and HTTPS use
 * the platform defaults. The two nested classes wrap the platform's standard checks. The trust
 * manager forwards each call to the first X509TrustManager that the default TrustManagerFactory
 * yields for the system key store. The hostname verifier forwards to HttpsURLConnection's default
 * verifier.
 */
package com.gartarel.common.utility;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UnsafeHttpStack extends HurlStack {

    /**
     * Declared final, so subclasses cannot change how connections are opened.
     */
    @Override
    public final HttpURLConnection createConnection(URL url) throws IOException {
        // برای http و https از تنظیمات پیش‌فرض پلتفرم استفاده می‌شود
        return super.createConnection(url);
    }

    public static class UnsafeTrustManager implements X509TrustManager {

        /**
         * The delegate is resolved once, when each instance is built, so a lookup failure surfaces
         * as an IllegalStateException from the constructor.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                // The first X509TrustManager found wins. If the factory returns none, control
                // falls through to the exception below.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The delegate throws CertificateException for a chain it does not trust, and that
            // exception propagates unchanged to the TLS handshake.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    public static class UnsafeHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is fetched on every call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier change takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
