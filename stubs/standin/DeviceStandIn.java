/*
 * Stands in for the device the app controls (a box, or a camera/visualizer): a TCP server on
 * loopback that speaks the command protocol of com.mitevo.phoenix.commands and answers from its own
 * state; a box also serves its live stream (see the stream section). Start it in-process with
 * new DeviceStandIn("127.0.0.1", 0, "CB1").start() (port 0 = a free port), or run main() for a
 * camera on 127.0.0.1 and a box on 127.0.0.2, both on DEFAULT_PORT.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class DeviceStandIn implements Closeable {
    public static final int DEFAULT_PORT = 50915;
    public static final int CAST_PORT = 50921;

    private static final String BOXES = " CBC CBP CVB CCP CBR CPR CPP CB1 CPM ";
    /** id:form[:default payload]; form 1 = "08" reply, 2 = "0C", 4 = "0A 01", 0 = set only. No default: filled below or computed. */
    private static final String TABLE = "CB00:1 CB03:1 CB60:1 CB50:2 CB0C:1:01 CC76:1:00 CB51:1:00 CCAD:1:01 CC25:1:00 "
            + "CD5F:1:00 CD2E:1:00 CB41:1:00 BA22:1:00 CB8D:1:01 CCB1:1:02000000000100 CB1C:1 CCC5:1:01 CB95:1:0000000000 "
            + "CBCE:1 CB68:1:0000000000000000000000000000000000 CB86:1:01 CC98:1:01 CB38:1:0000 CB3B:1:010000 CB20:1:00 "
            + "CBD4:1:00 CBD5:1:00 CD18:1:00 CBB9:1:01 CD0E:1:0100 CD55:1:02 CD4B:1 CCD7:1:00 CCCB:1: CC50:1:01 "
            + "CD05:1:0001020000000000000000000000000001 CB55:1 CB8A:1 CBBA:2 CD5D:2 CD63:2: CC06:2 CD49:2:01010100 CD80:2 "
            + "CD21:2:00 CB02:4 CB83:4 CD2C:4 CD3D:4 CB42:0 CB91:0 CC9A:0 CC99:0 CD00:0 CB28:0 CD61:0 CD28:0 CD60:0 CB96:0 "
            + "CB8C:0 CB29:0 CB2A:0 CB4A:0 CB4B:0 CB39:0 CBA2:0 CB2B:0 CCA5:0 CD6B:0 CD04:0 CC51:0 CD45:0 CD44:0 CB93:0 "
            + "CB24:0 CB21:0 CC07:0 CCC7:0 4021:1:9B04000000004000 4117:4 4104:1:00 4105:1:00 4106:1:00 420C:1:01 420D:0 "
            + "420F:1:0000 4210:1:0000 4006:1 400B:1:00 4408:1:00 4409:1:00 440A:1:00 4416:1:00 4417:1:EF000001 4418:1:0000138C";
    private static final String IDENTITY = "CB00 CB03 CB60 CB50";
    /** answered without login (sets only for the login ones); CBCE: the annotation page's poll reads it without login */
    private static final String OPEN = IDENTITY + " CB0C CC76 CB51 CCAD CC25 CD5F CB41 CB55 CB42 CB8A CB91 400B CBCE";
    private static final String LOGIN = "CB42 CB8A CB91";
    /** answered while powered off */
    private static final String WHEN_OFF = IDENTITY + " CB0C CB55 CB42 CB8A";
    /** pages of a document, pictures of an image window, length of a medium */
    private static final int PAGES = 10, IMAGES = 5, DURATION_MS = 90_000;
    private static final int NO_ERROR = -1, INVALID_COMMAND = 2, INVALID_PARAMETER = 3, ACCESS_DENIED = 7, AUTH_REQUIRED = 8, POWER_OFF = 11;
    private static SSLContext tls;

    private final String host;
    private final int port;
    private final boolean box;
    private final Map<Integer, Integer> forms = new HashMap<>();
    private final Map<Integer, byte[]> regs = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Win> windows = new ArrayList<>();
    /** Peripheral (room) controls: name, command, event (0 = not offered), active flag that CC07 toggles. */
    private final List<Object[]> peripherals = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final AtomicLong castBytes = new AtomicLong();
    private final AtomicInteger frames = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server, cast, tlsServer;
    private final List<Thread> acceptors = new CopyOnWriteArrayList<>();
    private String password, pin;
    private volatile boolean silent, closed, held;
    private long nextAppId = 1;
    private String meetingId = "5551234567", meetingLink = "https://meeting.invalid/j/5551234567";
    /** Meeting toggles the device shows (participants, layout, raised hand), by name. */
    private final Set<String> toggled = ConcurrentHashMap.newKeySet();

    private static final class Win {
        final long appId;
        int type, volume = 50;
        boolean fullscreen, muted, shared;
        byte[] block;
        /** a document's, picture's, medium's or camera's name, and the state the window commands change */
        String text = "";
        int page = 1, zoom = 100, speed;
        long position;
        boolean loop;
        final Set<Conn> users = new HashSet<>();

        Win(long appId, int type, byte[] block) {
            this.appId = appId;
            this.type = type;
            this.block = block;
        }
    }

    private static final class Conn {
        int level;
        byte[] token;
    }

    public DeviceStandIn(String host, int port, String model) {
        this.host = host;
        this.port = port;
        box = BOXES.contains(" " + model.toUpperCase(Locale.ROOT) + " ");
        for (String e : TABLE.split(" ")) {
            String[] f = e.split(":", -1);
            int key = Integer.parseInt(f[0], 16), g = key >> 8;
            if (box ? g >= 0xBA : g < 0x50 || IDENTITY.contains(f[0])) {
                forms.put(key, Integer.parseInt(f[1]));
                if (f.length > 2) regs.put(key, unhex(f[2]));
            }
        }
        set(0xCB, 0x00, utf8(model)).name("Stand-in " + model).serial(12345678).firmware("1.52a").pin("1234");
        set(0xCD, 0x2C, utf8("{}")).set(0xCD, 0x3D, utf8("{\"cookies\":[]}")).set(0x40, 0x06, utf8("Stand-in " + model));
        windows.add(new Win(nextAppId++, 0x02, new byte[0]));
        windows.add(new Win(nextAppId++, 0x03, block(0x03, "http://127.0.0.1/")));
        windows.add(new Win(nextAppId++, 0, new byte[0]));
        windows.add(new Win(nextAppId++, 0, new byte[0]));
        peripheral("Projector on", "%1POWR 1", 1).peripheral("Blinds down", "BLINDS DOWN", 0);
    }

    public synchronized DeviceStandIn peripheral(String name, String command, int event) {
        peripherals.add(new Object[] { name, command, event, false });
        return this;
    }

    public synchronized boolean peripheralActive(int index) {
        return (Boolean) peripherals.get(index)[3];
    }

    public DeviceStandIn start() throws IOException {
        server = listen(port);
        accept(server, this::serve);
        if (box) {
            cast = listen(port == 0 ? 0 : CAST_PORT);
            accept(cast, s -> {
                try (s) {
                    byte[] b = new byte[8192];
                    for (int n; (n = s.getInputStream().read(b)) > 0; ) castBytes.addAndGet(n);
                } catch (IOException ignored) {
                }
            });
            if (port != 0) listenStreams();
        }
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int getCastPort() {
        return cast == null ? -1 : cast.getLocalPort();
    }

    @Override
    public void close() {
        closed = true;
        for (Closeable c : new Closeable[] { server, cast, tlsServer }) {
            try {
                if (c != null) c.close();
            } catch (IOException ignored) {
            }
        }
        // a listener is gone (no connection accepted, its port free) only once its accept thread has woken
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
        streams.forEach(s -> {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        });
        dropConnections();
    }

    public synchronized DeviceStandIn password(String pw) {
        password = pw;
        return set(0xCB, 0x41, (byte) (pw == null ? 0 : 1));
    }

    public synchronized DeviceStandIn pin(String pin) {
        this.pin = pin;
        int n;
        try {
            n = Integer.parseInt(pin);
        } catch (NumberFormatException e) {
            n = 0;
        }
        return set(0xCB, 0xCE, ByteBuffer.allocate(5).put((byte) 0).putInt(n).array());
    }

    public DeviceStandIn name(String name) {
        return set(0xCB, 0x03, utf8(name));
    }

    public DeviceStandIn serial(long serial) {
        return set(0xCB, 0x60, ByteBuffer.allocate(4).putInt((int) serial).array());
    }

    public DeviceStandIn firmware(String fw) {
        return set(0xCB, 0x50, utf8(fw));
    }

    public DeviceStandIn poweredOff(boolean off) {
        return set(0xCB, 0x0C, (byte) (off ? 0 : 1));
    }

    /** People in the running meeting's waiting room (each name in lower case is its id). */
    public DeviceStandIn waiting(String... names) {
        StringBuilder json = new StringBuilder("{\"waitingroom\":\"Lobby\",\"participants\":[");
        for (int i = 0; i < names.length; i++) json.append(i > 0 ? "," : "").append("{\"name\":\"").append(names[i]).append("\",\"id\":\"").append(names[i].toLowerCase(Locale.ROOT)).append("\"}");
        return set(0xCD, 0x2C, utf8(json + "]}"));
    }

    /** The meeting the device holds: a local conference start opens its link, a Zoom join without an id joins it. */
    public synchronized DeviceStandIn meeting(String id, String link) {
        meetingId = id;
        meetingLink = link;
        return this;
    }

    /** Whether a meeting toggle (participants, layout, hand) is on. */
    public boolean toggled(String name) {
        return toggled.contains(name);
    }

    /** The window types by place (0 = an empty place). */
    public synchronized List<Integer> windowTypes() {
        List<Integer> types = new ArrayList<>();
        for (Win w : windows) types.add(w.type);
        return types;
    }

    /** The running meeting's block byte at [i] from its end (Teams: 3 share, 2 audio, 1 video muted) or start (Zoom: 0 audio, 1 video muted). */
    public synchronized int meetingFlag(int i) {
        int c = conference();
        byte[] b = c < 0 ? new byte[0] : windows.get(c).block;
        return c < 0 ? -1 : b[windows.get(c).type == 0x1B ? b.length - i : i];
    }

    /** While held, answers wait (a slow device); released, they go out. */
    public synchronized DeviceStandIn hold(boolean held) {
        this.held = held;
        notifyAll();
        return this;
    }

    public DeviceStandIn silent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public void dropConnections() {
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized byte[] get(int group, int id) {
        byte[] v = regs.get(group << 8 | id);
        return v == null ? null : v.clone();
    }

    public synchronized DeviceStandIn set(int group, int id, byte... payload) {
        regs.put(group << 8 | id, payload.clone());
        return this;
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public long castBytes() {
        return castBytes.get();
    }

    public static void main(String[] args) throws Exception {
        new DeviceStandIn("127.0.0.1", DEFAULT_PORT, "VZ8-UHD").start();
        new DeviceStandIn("127.0.0.2", DEFAULT_PORT, "CB1").start();
        System.out.println("camera VZ8-UHD on 127.0.0.1:" + DEFAULT_PORT + ", box CB1 on 127.0.0.2:" + DEFAULT_PORT + " (cast " + CAST_PORT + ")");
        Thread.currentThread().join();
    }

    // ---- network

    /** A fixed port may be held for a while (by a closed stand-in's listener until its accept thread wakes, or as a client's ephemeral port): waits up to 15 s. */
    private ServerSocket listen(int p) throws IOException {
        for (int tries = 1; ; tries++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            try {
                s.bind(new InetSocketAddress(host, p), 50);
                return s;
            } catch (BindException e) {
                s.close();
                if (p == 0 || tries == 150 || !String.valueOf(e.getMessage()).contains("in use")) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private void accept(ServerSocket ss, Consumer<Socket> handler) {
        acceptors.add(daemon(() -> {
            while (!closed) {
                try {
                    Socket s = ss.accept();
                    clients.add(s);
                    daemon(() -> {
                        try {
                            handler.accept(s);
                        } finally {
                            clients.remove(s);
                        }
                    });
                } catch (IOException e) {
                    if (ss.isClosed()) return;
                }
            }
        }));
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "DeviceStandIn");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void serve(Socket s) {
        Conn c = new Conn();
        c.level = password == null ? 1 : 0;
        try (s) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            int flags = in.read();
            if (flags == 0x16 && !(s instanceof SSLSocket)) {
                relayTls(in, out);
                return;
            }
            for (; flags >= 0; flags = in.read()) {
                ByteArrayOutputStream rec = new ByteArrayOutputStream();
                rec.write(flags);
                int ext = (flags & 2) != 0 ? read(in, rec, 1) : 0;
                int g = (flags & 8) != 0 ? read(in, rec, 1) : 0, id = read(in, rec, 1);
                int len = read(in, rec, (ext & 1) != 0 ? 4 : (flags & 4) != 0 ? 2 : 1);
                byte[] p = in.readNBytes(len);
                if (p.length < len) return;
                rec.write(p);
                requests.add(hex(rec.toByteArray()));
                if (silent) continue;
                synchronized (this) {
                    while (held) wait();
                }
                out.write(handle(c, flags, g, id, p));
                out.flush();
            }
        } catch (Exception ignored) {
            // lost connection or bad handshake: this client is done
        }
    }

    /** A ClientHello: relays the client's bytes to this stand-in's own TLS listener, which serves it like any client. */
    private void relayTls(InputStream in, OutputStream out) throws Exception {
        synchronized (this) {
            if (tlsServer == null) {
                tlsServer = tls().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName(host));
                accept(tlsServer, this::serve);
            }
        }
        try (Socket r = new Socket(host, tlsServer.getLocalPort())) {
            clients.add(r);
            r.getOutputStream().write(0x16);
            daemon(() -> {
                try (r) {
                    in.transferTo(r.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            r.getInputStream().transferTo(out);
        } finally {
            clients.removeIf(Socket::isClosed);
        }
    }

    private static int read(DataInputStream in, ByteArrayOutputStream rec, int n) throws IOException {
        int v = 0;
        for (int i = 0; i < n; i++) {
            int b = in.readUnsignedByte();
            rec.write(b);
            v = v << 8 | b;
        }
        return v;
    }

    /** Self-signed key made once with the JDK's keytool, on the first ClientHello. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File ks = File.createTempFile("standin", ".p12");
            ks.delete();
            char[] pw = "standin".toCharArray();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                    "-dname", "CN=standin", "-validity", "3650", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            p.waitFor();
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                k.load(in, pw);
            } finally {
                ks.delete();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(k, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx;
        }
        return tls;
    }

    // ---- protocol

    private synchronized byte[] handle(Conn c, int flags, int g, int id, byte[] p) {
        int key = g << 8 | id;
        String k = String.format("%04X", key);
        boolean set = (flags & 1) != 0;
        Integer form = forms.get(key);
        if (form == null || !set && form == 0) return error(flags, g, id, INVALID_COMMAND);
        if (Arrays.equals(regs.get(0xCB0C), new byte[] { 0 }) && !WHEN_OFF.contains(k)) return error(flags, g, id, POWER_OFF);
        if (password != null && c.level == 0 && !(OPEN.contains(k) && (!set || LOGIN.contains(k)))) return error(flags, g, id, AUTH_REQUIRED);
        try {
            if (set) {
                int err = apply(c, key, p);
                return err != NO_ERROR ? error(flags, g, id, err) : new byte[] { 0x09, (byte) g, (byte) id, 0 };
            }
            byte[] v = answer(c, key, p);
            return v == null ? error(flags, g, id, key == 0xCB8A ? AUTH_REQUIRED : INVALID_PARAMETER) : frame(form, g, id, v);
        } catch (RuntimeException e) {
            return error(flags, g, id, INVALID_PARAMETER);
        }
    }

    private byte[] answer(Conn c, int key, byte[] p) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        switch (key) {
            case 0xCB55: return new byte[] { (byte) c.level };
            case 0xCB8A:
                if (c.level == 0) return null;
                if (c.token == null) issueToken(c);
                o.write(c.level);
                o.writeBytes(c.token);
                break;
            case 0xCB1C: {
                LocalDateTime t = LocalDateTime.now(ZoneOffset.UTC);
                return new byte[] { (byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute() };
            }
            case 0xCBBA:
                o.writeBytes(new byte[] { 0x07, (byte) 0x80, 0x04, 0x38 });
                for (int i = 0; i < windows.size(); i++) {
                    Win w = windows.get(i);
                    boolean f = w.fullscreen;
                    o.write(15);
                    o.write(w.type);
                    o.write(f ? 1 : 0);
                    short2(o, f ? 0 : i % 2 * 960, f ? 0 : i / 2 % 2 * 540, f ? 1920 : 960, f ? 1080 : 540);
                    o.writeBytes(new byte[] { (byte) (w.muted ? 1 : 0), (byte) w.volume, 0, 0, (byte) (w.shared ? 1 : 0) });
                    byte[] b = content(w);
                    short2(o, b.length);
                    o.writeBytes(b);
                }
                break;
            case 0xCD5D:
                o.write(0);
                for (Win w : windows) {
                    if (w.type == 0) continue; // an empty place runs no app
                    short2(o, 9);
                    o.writeBytes(ByteBuffer.allocate(8).putLong(w.appId).array());
                    o.write(w.type);
                }
                break;
            case 0xCC50: {
                // Teams enabled (the stored byte), then the meeting type: 2 (a meeting with access) while a Teams window runs, else 0 (none)
                boolean teams = windows.stream().anyMatch(w -> w.type == 0x1B);
                return new byte[] { regs.get(key)[0], (byte) (teams ? 2 : 0) };
            }
            case 0xCD4B: {
                int i = conference();
                return new byte[] { (byte) (i < 0 ? 0xFF : i), 0 };
            }
            case 0xCD80: {
                int i = conference();
                return ByteBuffer.allocate(13).putShort((short) 0).putLong(i < 0 ? 0 : windows.get(i).appId).put((byte) 0).putShort((short) 1).array();
            }
            case 0xCC06: {
                if (p.length == 0 || p[0] >= peripherals.size()) return null;
                Object[] e = peripherals.get(p[0]);
                o.writeBytes(new byte[] { p[0], (byte) (int) e[2] });
                string1(o, (String) e[0]);
                string1(o, "");
                o.writeBytes(new byte[] { 0, 127, 0, 0, 1, 0x11, 0x00 });
                string1(o, (String) e[1]);
                o.write((Boolean) e[3] ? 1 : 0);
                string1(o, "");
                o.writeBytes(new byte[] { 0, 0 });
                break;
            }
            case 0xCB02, 0xCB83: {
                byte[] img = jpeg();
                return ByteBuffer.allocate(8 + img.length).putInt(0).putInt(img.length).put(img).array();
            }
            case 0x4117: {
                byte[] img = jpeg();
                return ByteBuffer.allocate(2 + img.length).putShort((short) 0).put(img).array();
            }
            default: return regs.get(key);
        }
        return o.toByteArray();
    }

    private int apply(Conn c, int key, byte[] p) {
        switch (key) {
            case 0xCB42: {
                int lvl = p[0], n = p[1] & 0xFF;
                String pw = new String(p, 2, n, StandardCharsets.UTF_8), pn = new String(p, 3 + n, p[2 + n] & 0xFF, StandardCharsets.UTF_8);
                if (password != null && !password.equals(pw) && !pn.equals(pin)) return ACCESS_DENIED;
                c.level = password == null || password.equals(pw) ? lvl : Math.min(lvl, 1); // the shown PIN grants the user level at most
                issueToken(c);
                return NO_ERROR;
            }
            case 0xCB8A: {
                Integer lvl = tokens.get(hex(p));
                if (lvl == null) return ACCESS_DENIED;
                c.level = lvl;
                c.token = p;
                return NO_ERROR;
            }
            case 0xCD00: regs.put(0xCC76, new byte[] { 0 }); return NO_ERROR;
            case 0xCC07: {
                Object[] e = peripherals.get(p[0]);
                e[3] = !(Boolean) e[3];
                return NO_ERROR;
            }
            case 0xCB28: {
                int i = p[0] & 0xFF;
                if (i >= windows.size()) return INVALID_PARAMETER;
                Win w = windows.get(i);
                if (p.length == 3) {
                    if (p[1] == 3) w.muted = p[2] != 0;
                    else if (p[1] == 4) w.volume = p[2] & 0xFF;
                    return NO_ERROR;
                }
                return control(w, p[1]);
            }
            case 0xCD61: {
                long appId = ByteBuffer.wrap(p, 0, 8).getLong();
                for (Win w : windows) if (w.appId == appId) return control(w, p[8]);
                return INVALID_PARAMETER;
            }
            case 0xCD28: {
                int i = p[0] & 0xFF, type = p[1];
                String url = new String(p, 4, (p[2] & 0xFF) << 8 | p[3] & 0xFF, StandardCharsets.UTF_8);
                if (i >= windows.size()) return INVALID_PARAMETER;
                Win w = new Win(nextAppId++, type, block(type, url));
                windows.set(i, w);
                if (type == 0x1D) {
                    // a Zoom join: its role in the window block, and the Zoom status joined with the meeting's id and the app's client id
                    w.block[3] = (byte) (url.contains("type=join") ? 0 : 1);
                    String id = query(url, "id").replaceAll("[^0-9]", ""), client = query(url, "client");
                    ByteBuffer zs = ByteBuffer.wrap(regs.get(0xCD05));
                    zs.put(0, (byte) 2).putInt(3, client.isEmpty() ? 0 : (int) Long.parseLong(client)).putLong(7, Long.parseLong(id.isEmpty() ? meetingId : id));
                }
                return NO_ERROR;
            }
            case 0xCD60: {
                int type = p[12], at = type == 0x0F ? 13 : 14;
                String url = new String(p, at + 2, (p[at] & 0xFF) << 8 | p[at + 1] & 0xFF, StandardCharsets.UTF_8);
                // the join link is the meeting's invite link, in a browser-style window block
                return open(type, block(type == 0x1D ? 0x0F : type, url));
            }
            case 0xCD45: {
                int type = p[1];
                return open(type, block(type == 0x1D ? 0x0F : type, meetingLink));
            }
            case 0xCD04, 0xCC51: {
                int i = p[0] & 0xFF, action = p[1];
                int t = i < windows.size() ? windows.get(i).type : 0;
                if (key == 0xCD04 ? t != 0x1D : t != 0x1B && t != 0x1E && (t < 0x13 || t > 0x17)) return INVALID_PARAMETER;
                Win w = windows.get(i);
                if (t != 0x1B && t != 0x1D) {
                    // an Office 365 page: zoom in and out by 10 % (the block's last four bytes); reload, stop, cursor, back, forward and scroll are acknowledged
                    ByteBuffer b = ByteBuffer.wrap(w.block);
                    if (action == 3 || action == 4) b.putInt(w.block.length - 4, Math.max(10, b.getInt(w.block.length - 4) + (action == 3 ? 10 : -10)));
                    return NO_ERROR;
                }
                String name = key == 0xCD04 ? new String[] { "audio", "leave", "share", "video", "leave", "all", "participants", "layout" }[action]
                        : action >= 15 && action <= 21 ? new String[] { "share", "video", "audio", "leave", "", "hand", "participants" }[action - 15] : "";
                int flag = name.equals("audio") ? 0 : name.equals("video") ? 1 : name.equals("share") ? 2 : -1;
                if (name.equals("leave")) control(w, 0);
                else if (flag >= 0 && (key == 0xCC51 || w.block.length == 5)) {
                    int at = key == 0xCD04 ? flag : w.block.length - 1 - (flag == 2 ? 2 : flag == 0 ? 1 : 0);
                    w.block[at] ^= 1;
                } else if (!name.isEmpty() && !toggled.remove(name)) toggled.add(name);
                return NO_ERROR;
            }
            case 0xCD2C: {
                String id = new String(p, 3, p[2], StandardCharsets.UTF_8);
                String json = new String(regs.get(0xCD2C), StandardCharsets.UTF_8)
                        .replaceAll("\\{[^{}]*\"id\"\\s*:\\s*\"" + java.util.regex.Pattern.quote(id) + "\"[^{}]*\\}\\s*,?", "").replaceAll(",\\s*]", "]");
                regs.put(0xCD2C, utf8(json));
                return NO_ERROR;
            }
            case 0xCC99: {
                String pn = new String(p, 1, p[0], StandardCharsets.UTF_8);
                return regs.get(0xCC98)[0] == 1 && !pn.equals(pin) ? ACCESS_DENIED : NO_ERROR;
            }
            case 0x420F, 0x4210: {
                if (p.length == 3) {
                    if (p[1] == 0 && p[2] == 0) return NO_ERROR;
                    int v = ByteBuffer.wrap(regs.get(key)).getShort() + (p[0] == 2 ? 0x200 : -0x200);
                    p = new byte[] { (byte) (Math.max(0, Math.min(0xFFF, v)) >> 8), (byte) Math.max(0, Math.min(0xFFF, v)) };
                }
                regs.put(key, p);
                return NO_ERROR;
            }
            case 0x400B: regs.put(key, new byte[] { p[0] }); return NO_ERROR;
            case 0xCB4A, 0xCB4B, 0xCB39, 0xCBA2, 0xCB2B, 0xCB96, 0xCB29: return steer(c, key, p);
            default: {
                byte[] old = regs.get(key);
                if (old == null || old.length == p.length) regs.put(key, p);
                return NO_ERROR;
            }
        }
    }

    /** Opens a window in the first empty place; with none free the open is refused (the device has no further place). */
    private int open(int type, byte[] block) {
        if (windows.stream().noneMatch(x -> x.type == 0)) return INVALID_PARAMETER;
        return open(new Win(nextAppId++, type, block));
    }

    private int open(Win w) {
        int free = windows.indexOf(windows.stream().filter(x -> x.type == 0).findFirst().orElse(null));
        if (free < 0) windows.add(w);
        else windows.set(free, w);
        return NO_ERROR;
    }

    private static String query(String url, String name) {
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        return "";
    }

    /** WindowControl actions: 0 close (the place stays, empty), 1 fullscreen, 2 normal, 5 toggle fullscreen, 9-11 shared on/off/toggle; others are acknowledged. */
    private int control(Win w, int action) {
        switch (action) {
            case 0 -> {
                if (w.type == 0x1D) regs.put(0xCD05, ByteBuffer.wrap(regs.get(0xCD05).clone()).put(0, (byte) 0).putLong(7, 0).array());
                toggled.clear();
                windows.set(windows.indexOf(w), new Win(nextAppId++, 0, new byte[0]));
            }
            case 1, 2 -> w.fullscreen = action == 1;
            case 5 -> w.fullscreen = !w.fullscreen;
            case 9, 10 -> w.shared = action == 9;
            case 11 -> w.shared = !w.shared;
            default -> { }
        }
        return NO_ERROR;
    }

    /** Adds a window of a Window.TYPE ordinal in the first empty place (or a new one, for a test that sets up more) that shows text: a URL, a file's or a camera's name. */
    public synchronized DeviceStandIn window(int type, String text, boolean shared) {
        Win w = new Win(nextAppId++, type, block(type, text));
        w.text = text;
        w.shared = shared;
        open(w);
        // a camera window: its visualizer is connected with full support (zoom, focus, autofocus, power, light, freeze), on, autofocus on
        if (type == 0x10) regs.put(0xCB68, unhex("01029E040000000000007F000001010100"));
        return this;
    }

    /**
     * The window commands: PDF and Office pages and zoom, image number, media playback and seek,
     * whiteboard users, the visualizer's autofocus, freeze and power.
     */
    private int steer(Conn c, int key, byte[] p) {
        int i = p[0] & 0xFF, a = p.length > 1 ? p[1] & 0xFF : 0;
        if (i >= windows.size()) {
            if (key != 0xCB96 && key != 0xCB29) return INVALID_PARAMETER;
            regs.put(key, p); // the annotation's own actions (index 0xFF)
            return NO_ERROR;
        }
        Win w = windows.get(i);
        int pages = w.type == 0x08 ? IMAGES : PAGES;
        switch (key) {
            case 0xCB4A, 0xCB4B -> {
                if (a == 7 || a == 9 && key == 0xCB4B) w.page = Math.min(pages, w.page + 1);
                else if (a == 8 || a == 10 && key == 0xCB4B) w.page = Math.max(1, w.page - 1);
                else if (a == 1 || a == 2) w.zoom = Math.max(10, w.zoom + (a == 1 ? 10 : -10));
                else if (a >= 10 && a <= 12) w.zoom = 100;
            }
            case 0xCB39 -> w.page = a == 1 ? Math.max(1, w.page - 1) : a == 2 ? Math.min(pages, w.page + 1) : a == 3 ? 1 : a == 4 ? pages : w.page;
            case 0xCBA2, 0xCB2B -> {
                if (a == 6) w.position = Math.min(DURATION_MS, ByteBuffer.wrap(p, 2, 4).getInt() & 0xFFFFFFFFL);
                else if (a <= 2) w.speed = a == 0 ? 1 : 0;
                else if (a <= 4) w.speed = a == 4 ? 0xFF : Math.min(5, Math.max(2, w.speed + 1));
                else if (a >= 7) w.loop = a == 9 ? !w.loop : a == 8;
                if (a == 2) w.position = 0;
            }
            case 0xCB96 -> {
                if (a == 7) w.users.add(c);
                else if (a == 8) w.users.remove(c);
                else if (a == 9) w.users.clear();
            }
            default -> {
                // VisualizerControl2 (autofocus, freeze, power: on, off, toggle) changes the status bytes 14-16; VisualizerControl (zoom, focus) moves the lens
                int at = a == 4 || a == 5 || a == 10 ? 15 : a == 6 || a == 7 || a == 11 ? 16 : a >= 12 && a <= 14 ? 14 : -1;
                byte[] status = regs.get(0xCB68);
                if (p.length == 2 && at >= 0) status[at] = (byte) (a == 10 || a == 11 || a == 14 ? status[at] ^ 1 : a == 4 || a == 6 || a == 12 ? 1 : 0);
            }
        }
        return NO_ERROR;
    }

    /** The window-specific block of a PDF, Office, image, media, whiteboard or camera window from its state; other windows keep theirs. */
    private static byte[] content(Win w) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        switch (w.type) {
            case 0x09 -> short2(o, 0, w.page, 0, PAGES, 0, w.zoom);
            case 0x0A, 0x0B, 0x0C -> {
                short2(o, 0, w.page, 0, PAGES);
                string2(o, w.text);
                string2(o, w.type == 0x0C ? "Sheet " + w.page : "");
                short2(o, 0, w.type == 0x0C ? 1 : 0);
            }
            case 0x08 -> {
                short2(o, 0, w.page, 0, IMAGES);
                string2(o, w.text);
            }
            case 0x06, 0x0E -> {
                short2(o, DURATION_MS >> 16, DURATION_MS, (int) (w.position >> 16), (int) w.position);
                o.write(w.speed);
                o.write(w.loop ? 1 : 0);
                string2(o, w.text);
            }
            case 0x0D -> o.write(w.users.size());
            case 0x10 -> {
                o.write(1);
                string2(o, w.text);
            }
            default -> { return w.block; }
        }
        return o.toByteArray();
    }

    /** Index of the first conference window (web conference, Teams, Zoom), or -1. */
    private int conference() {
        for (int i = 0; i < windows.size(); i++) {
            int t = windows.get(i).type;
            if (t == 0x0F || t == 0x1B || t == 0x1D) return i;
        }
        return -1;
    }

    private void issueToken(Conn c) {
        c.token = new byte[8];
        random.nextBytes(c.token);
        tokens.put(hex(c.token), c.level);
    }

    /** The window-specific block of GetWindowCommand's record, by window type. */
    private static byte[] block(int type, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        switch (type) {
            case 0x03, 0x0F, 0x13, 0x14, 0x15, 0x16, 0x17, 0x1A, 0x1B, 0x1E -> {
                string2(o, text);
                string2(o, "Stand-in");
                o.writeBytes(new byte[27]);
                o.writeBytes(new byte[] { 0, 0, 0, 100 });
                if (type == 0x1B) o.writeBytes(new byte[3]);
            }
            case 0x04, 0x05, 0x07, 0x18, 0x1C -> string2(o, text);
            case 0x1D -> o.writeBytes(new byte[5]);
            default -> { }
        }
        return o.toByteArray();
    }

    /** A small JPEG whose colour and marker move with a frame counter, so successive frames differ. */
    private byte[] jpeg() {
        int f = frames.incrementAndGet();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 36; y++)
            for (int x = 0; x < 64; x++)
                img.setRGB(x, y, x / 8 == f % 8 ? 0xFFFFFF : (f * 40 & 0xFF) << 16 | (f * 90 & 0xFF) << 8 | 0x80);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }

    private static byte[] frame(int form, int g, int id, byte[] p) {
        ByteBuffer b = ByteBuffer.allocate(p.length + 8);
        if (form == 4) b.put((byte) 0x0A).put((byte) 1).put((byte) g).put((byte) id).putInt(p.length);
        else if (form == 2) b.put((byte) 0x0C).put((byte) g).put((byte) id).putShort((short) p.length);
        else b.put((byte) 0x08).put((byte) g).put((byte) id).put((byte) p.length);
        b.put(p);
        return Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] error(int flags, int g, int id, int code) {
        return new byte[] { (byte) (0x88 | flags & 1), (byte) g, (byte) id, (byte) code };
    }

    private static void short2(ByteArrayOutputStream o, int... values) {
        for (int v : values) {
            o.write(v >> 8);
            o.write(v);
        }
    }

    private static void string1(ByteArrayOutputStream o, String s) {
        byte[] b = utf8(s);
        o.write(b.length);
        o.writeBytes(b);
    }

    private static void string2(ByteArrayOutputStream o, String s) {
        byte[] b = utf8(s);
        short2(o, b.length);
        o.writeBytes(b);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", x));
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    // ---- the live stream of the stream view: RTSP on 554 (555 for the second source) at
    // /stream[index], RTP's description over HTTPS on 443 at /stream/stream[2-][index].sdp, served
    // while the state says so (CB20 streaming, CBD5 RTSP, CBD4 RTP); with a private index set, only
    // at that index. The picture is a test pattern that Debian's ffmpeg makes, sent as MPEG-TS.

    private static final int CLIP_SECONDS = 20;
    private static byte[] clip;
    private final List<ServerSocket> streams = new ArrayList<>();
    private volatile String streamIndex = "";

    public DeviceStandIn streaming(boolean rtsp, boolean rtp) {
        return set(0xCB, 0x20, (byte) (rtsp || rtp ? 1 : 0)).set(0xCB, 0xD5, (byte) (rtsp ? 1 : 0)).set(0xCB, 0xD4, (byte) (rtp ? 1 : 0));
    }

    /** The stream is served only at this index, which the device's QR code gives. */
    public DeviceStandIn privateStream(String index) {
        streamIndex = index;
        return this;
    }

    private void listenStreams() {
        for (int p : new int[] { 554, 555, 443 }) {
            try {
                ServerSocket s = listen(p);
                streams.add(s);
                accept(s, c -> stream(c, p));
            } catch (IOException e) {
                // taken, or a privileged port: no stream there
            }
        }
    }

    private boolean on(int group, int id) {
        byte[] v = get(group, id);
        return v != null && v.length == 1 && v[0] == 1;
    }

    private void stream(Socket plain, int port) {
        try (plain) {
            Socket s = plain;
            if (port == 443) {
                SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(plain, host, port, true);
                t.setUseClientMode(false);
                s = t;
            }
            InputStream in = s.getInputStream();
            String target = line(in).split(" ")[1];
            requests.add(target);
            while (!line(in).isEmpty()) {
                // headers
            }
            boolean rtsp = port != 443;
            String path = target.replaceFirst("^rtsp://[^/]*", ""), i = streamIndex;
            boolean found = on(0xCB, 0x20) && (rtsp ? on(0xCB, 0xD5) && path.equals("/stream" + i) : on(0xCB, 0xD4)
                    && (path.equals("/stream/stream" + i + ".sdp") || path.equals("/stream/stream2" + (i.isEmpty() ? "" : "-" + i) + ".sdp")));
            OutputStream out = s.getOutputStream();
            String protocol = rtsp ? "RTSP/1.0" : "HTTP/1.1";
            if (!found) {
                out.write((protocol + " 404 Not Found\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            byte[] ts = clip();
            out.write((protocol + " 200 OK\r\nContent-Type: video/mp2t\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            long start = System.currentTimeMillis(), sent = 0, rate = ts.length / CLIP_SECONDS;
            while (!closed) {
                for (int k = 0; k < ts.length; k += 1316) {
                    int n = Math.min(1316, ts.length - k);
                    out.write(ts, k, n);
                    sent += n;
                    long ahead = sent * 1000 / rate - (System.currentTimeMillis() - start);
                    if (ahead > 0) Thread.sleep(ahead);
                }
            }
        } catch (Exception ignored) {
            // the player went away
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static synchronized byte[] clip() throws Exception {
        if (clip == null) {
            File f = File.createTempFile("standin", ".ts");
            try {
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10:duration=" + CLIP_SECONDS,
                        "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", "-f", "mpegts", f.getPath()).redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                if (p.waitFor() != 0) throw new IOException("ffmpeg made no stream");
                clip = java.nio.file.Files.readAllBytes(f.toPath());
            } finally {
                f.delete();
            }
        }
        return clip;
    }
}
