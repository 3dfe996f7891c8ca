package fentario.mchatcore.net.monet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the Monet connection. Certificates are checked against the platform's trusted
 * roots; every TLS version the platform supports is switched on (older devices leave TLS 1.1 and
 * 1.2 off by default) and SSL 3 is switched off.
 */
public class FentarioSSLSocketFactory {

    private FentarioSSLSocketFactory() {
    }

    public static SocketFactory getDefault() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return new TlsSocketFactory(context.getSocketFactory());
    }

    /**
     * Not a subclass itself: a static getDefault there would hide SSLSocketFactory.getDefault,
     * which declares no exceptions.
     */
    private static class TlsSocketFactory extends SSLSocketFactory {

        private final SSLSocketFactory mDelegate;

        TlsSocketFactory(SSLSocketFactory delegate) {
            mDelegate = delegate;
        }

        private Socket enableTls(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                ArrayList<String> protocols = new ArrayList<String>();
                for (String protocol : sslSocket.getSupportedProtocols()) {
                    if (protocol.startsWith("TLS")) {
                        protocols.add(protocol);
                    }
                }
                if (protocols.size() > 0) {
                    sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
                }
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return mDelegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return mDelegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTls(mDelegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTls(mDelegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls(mDelegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(mDelegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls(mDelegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
