package com.mitevo.phoenix.utils;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.commands.WolfprotException;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import logging.Logger;

/**
 * One connection to a device over the device protocol (plain TCP, or TLS when secure). Commands
 * are sent one at a time; each reply is read whole, its length taken from its header.
 */
public class Communication implements Closeable {

    /**
     * A transport that can carry the protocol instead of a plain socket.
     */
    public interface Connection extends Closeable {
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        boolean isConnected();

        boolean isClosed();

        @Override
        void close();
    }

    /**
     * A reply frame: the first length bytes of data are valid.
     */
    public static class Response {
        public byte[] data;
        public int length;

        public Response(int capacity) {
            data = new byte[capacity];
        }
    }

    private final ConnectionConfiguration configuration;
    private final Response sharedResponse = new Response(64 * 1024);
    private volatile Socket socket;
    private InputStream in;
    private OutputStream out;

    public Communication(ConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * TLS that trusts any certificate: devices are addressed by IP and use their own certificates.
     */
    public static SocketFactory createSocketFactory() {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trustAll }, null);
            return context.getSocketFactory();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing when already connected. Throws SocketTimeoutException when the device does not
     * answer within the configured timeout.
     */
    public synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        int timeout = configuration.getTimeout();
        Socket s = (configuration.isSecure() ? createSocketFactory() : SocketFactory.getDefault()).createSocket();
        try {
            s.connect(new InetSocketAddress(configuration.getTarget().getIpAddress(), configuration.getPort()), timeout);
            s.setSoTimeout(timeout);
            s.setTcpNoDelay(true);
            s.setKeepAlive(configuration.isKeepAlive());
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).startHandshake();
            }
            in = s.getInputStream();
            out = s.getOutputStream();
        }
        catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        Logger.debug("[%s] connected to %s:%d", configuration.getName(), configuration.getTarget().getIpAddressAsString(), configuration.getPort());
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    /**
     * Idempotent; a later connect() opens a new connection.
     */
    @Override
    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    public boolean hasSharedResponse() {
        return true;
    }

    public Response getSharedResponse() {
        return sharedResponse;
    }

    public Response obtainResponse() {
        return new Response(sharedResponse.data.length);
    }

    public void recycleResponse(Response response) {
    }

    /**
     * Writes cmd and reads one reply frame into response. An error frame (flag bit 7) ends after
     * its code byte, and command's validation turns it into a WolfprotException. An I/O error
     * closes the connection, since the stream position is lost.
     */
    public synchronized Response sendCommand(byte[] cmd, Command<?> command, Response response) throws IOException, WolfprotException {
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        try {
            out.write(cmd);
            out.flush();
            int n = read(response, 0, 1);
            n = read(response, n, ((response.data[0] & 0x02) != 0 ? 1 : 0) + ((response.data[0] & 0x08) != 0 ? 2 : 1) + 1);
            if ((response.data[0] & 0x80) == 0) {
                n = read(response, n, KotlinUtilsKt.getEncodedLength(response.data) - n);
                long total = KotlinUtilsKt.getEncodedLength(response.data) + KotlinUtilsKt.decodeValue(response.data);
                n = read(response, n, (int) (total - n));
            }
            response.length = n;
            long left = command.validateAndGetLeftToReadBytes(cmd, response.data, n);
            if (left > 0) {
                response.length = read(response, n, (int) left);
            }
            return response;
        }
        catch (IOException e) {
            close();
            throw e;
        }
    }

    // Reads count bytes to data[offset…], growing the buffer as needed; returns the new end.
    private int read(Response response, int offset, int count) throws IOException {
        if (offset + count > response.data.length) {
            response.data = Arrays.copyOf(response.data, Math.max(offset + count, response.data.length * 2));
        }
        for (int done = 0; done < count; ) {
            int r = in.read(response.data, offset + done, count - done);
            if (r < 0) {
                throw new EOFException("closed");
            }
            done += r;
        }
        return offset + count;
    }
}
