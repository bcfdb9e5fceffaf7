/*
 * Produces TLS sockets with an explicitly set list of enabled protocols, on top of a platform
 * socket factory built from trust managers the caller supplies. Every createSocket overload
 * delegates to that inner factory and passes the result through one helper, so all sockets,
 * unconnected ones included, get the same protocols. Cipher suite queries pass straight through.
 */
package com.garbelix.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class GPCSSLSocketFactory extends SSLSocketFactory {

    /**
     * Built once in the constructor and shared by every socket this factory makes.
     */
    private SSLSocketFactory	sslSocketFactory;

    public GPCSSLSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext	sslContext = null;

        sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave those to the platform defaults; only
        // the trust decision comes from the argument.
        sslContext.init(null, trustManagers, null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // With autoClose true, closing the returned socket also closes s.
        return	enableTLSOnSocket(sslSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return  enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(sslSocketFactory.createSocket());
    }

    /**
     * The delegate must return SSLSocket instances, or the cast below fails. From API level Q on,
     * TLSv1.3 heads the list; below it the list runs from TLSv1.2 down to TLSv1.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        String[] protocols = new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            protocols = new String[]{"TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"};
        }

        ((SSLSocket)socket).setEnabledProtocols(protocols);

        return socket;
    }
}
