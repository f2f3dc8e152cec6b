// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer (native code for Android only), called
// members only: a plain player. play(uri) reads the stream at the address over TCP (rtsp://, or
// https:// over TLS, taking the device's own certificate): one request line ("PLAY <uri> RTSP/1.0"
// or "GET <path> HTTP/1.1"), a "200" answer, then MPEG-TS packets. Events come on the main thread
// as libVLC's do: Opening; Playing and Vout with the first packets; EncounteredError and Stopped
// when the stream cannot be opened or breaks; EndReached when it ends; Stopped on stop();
// RecordChanged when a recording starts and ends. record(path) writes the packets read from then
// on to that file. No picture is decoded.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 258, Playing = 260, Stopped = 262, EndReached = 265, EncounteredError = 266,
                Vout = 274, RecordChanged = 286;
        public final int type;
        private final boolean recording;
        private final String recordPath;

        Event(int type, boolean recording, String recordPath) {
            this.type = type;
            this.recording = recording;
            this.recordPath = recordPath;
        }

        public boolean getRecording() {
            return recording;
        }

        public String getRecordPath() {
            return recordPath;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private String aspectRatio;
    /** The playback whose events count; play() and stop() replace it. */
    private Object session;
    private Socket socket;
    private boolean playing;
    private OutputStream recording;
    private String recordPath;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setScale(float scale) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public void play(Uri uri) {
        stop();
        Object s = new Object();
        synchronized (this) {
            session = s;
        }
        post(s, Event.Opening);
        Thread reader = new Thread(() -> read(s, uri), "MediaPlayer");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        synchronized (this) {
            if (session == null) return;
            end();
        }
        post(null, Event.Stopped);
    }

    public void release() {
        stop();
        listener = null;
    }

    /** A path starts a recording of what is read from now on; null ends it. */
    public synchronized boolean record(String path) {
        if (path == null) {
            if (recording == null) return false;
            String done = recordPath;
            close(recording);
            recording = null;
            if (playing) post(null, new Event(Event.RecordChanged, false, done));
            return true;
        }
        if (!playing || recording != null) return false;
        try {
            recording = new FileOutputStream(path);
        } catch (IOException e) {
            return false;
        }
        recordPath = path;
        post(null, new Event(Event.RecordChanged, true, path));
        return true;
    }

    private void read(Object s, Uri uri) {
        try {
            Socket connection = connect(uri);
            synchronized (this) {
                if (session != s) {
                    connection.close();
                    return;
                }
                socket = connection;
            }
            String request = "rtsp".equals(uri.getScheme()) ? "PLAY " + uri + " RTSP/1.0" : "GET " + uri.getEncodedPath() + " HTTP/1.1";
            OutputStream out = connection.getOutputStream();
            out.write((request + "\r\nHost: " + uri.getHost() + "\r\nCSeq: 1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            String status = line(in);
            if (!status.matches("\\S+ 200 .*")) throw new IOException(uri + ": " + status);
            while (!line(in).isEmpty()) {
                // headers
            }
            byte[] packet = new byte[188];
            for (boolean first = true; ; first = false) {
                in.readFully(packet);
                if (first) {
                    post(s, Event.Playing);
                    post(s, Event.Vout);
                }
                synchronized (this) {
                    if (recording != null) recording.write(packet);
                }
            }
        } catch (IOException e) {
            boolean ended;
            synchronized (this) {
                if (session != s) return;
                ended = playing && e instanceof EOFException;
                end();
            }
            if (ended) {
                post(null, Event.EndReached);
            } else {
                post(null, Event.EncounteredError);
                post(null, Event.Stopped);
            }
        }
    }

    private void end() {
        session = null;
        playing = false;
        close(socket);
        socket = null;
        close(recording);
        recording = null;
    }

    private void post(Object s, int type) {
        post(s, new Event(type, false, null));
    }

    /** Delivers on the main thread; with a playback given, only while it is still the current one. */
    private void post(Object s, Event event) {
        main.post(() -> {
            synchronized (this) {
                if (s != null && s != session) return;
                if (event.type == Event.Playing) playing = true;
            }
            EventListener l = listener;
            if (l != null) l.onEvent(event);
        });
    }

    private static Socket connect(Uri uri) throws IOException {
        boolean tls = "https".equals(uri.getScheme());
        int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 554;
        Socket plain = new Socket();
        plain.connect(new InetSocketAddress(uri.getHost(), port), 5000);
        if (!tls) return plain;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new DeviceCertificate() }, null);
            SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, uri.getHost(), port, true);
            socket.startHandshake();
            return socket;
        } catch (GeneralSecurityException e) {
            plain.close();
            throw new IOException(e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.US_ASCII);
    }

    private static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    /** The device signs its stream with its own certificate: taken as it is. */
    private static final class DeviceCertificate implements X509TrustManager {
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
    }

    private static final class Vout implements IVLCVout {
        private boolean attached;

        @Override
        public void setVideoView(TextureView view) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
