/*
 * Decorates another SSLSocketFactory. Every createSocket overload asks the delegate for a socket
 * and passes it through enableTls before returning it. The cipher suite queries go straight to the
 * delegate. The only state is the delegate, set once in the constructor.
 */
package base.hubble;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the connection's socket factory so that every socket has TLS 1.2 and 1.3 switched on
 * where the platform supports them (older Android leaves TLS 1.2 off by default).
 */
public class MySSLSocketFactory extends SSLSocketFactory {
    private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");
    private final SSLSocketFactory mDelegate;

    public MySSLSocketFactory(SSLSocketFactory delegate) {
        mDelegate = delegate;
    }

    /**
     * Adds to the socket's already enabled protocols each one in PROTOCOLS that the socket also
     * supports, keeping the rest as they were; a non-SSL socket comes back untouched. E.g. enabled
     * {TLSv1} with supported {TLSv1, TLSv1.1, TLSv1.2} becomes {TLSv1, TLSv1.2}.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Copied into an ArrayList because the list from Arrays.asList is fixed size, and add
            // on it would throw.
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (PROTOCOLS.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // Protocols must be set before the handshake, which is why this runs right after the
            // delegate creates the socket.
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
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

    /**
     * Layers TLS over an existing connected socket; autoClose decides whether closing the result
     * also closes that socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(mDelegate.createSocket(socket, host, port, autoClose));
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
