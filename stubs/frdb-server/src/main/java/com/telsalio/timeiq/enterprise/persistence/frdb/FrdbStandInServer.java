package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * STAND-IN for the remote database server, NOT the real server: a plain, in-memory answerer of
 * the requests that the frdb client in this package sends, for tests and local trials. It keeps
 * its databases (named at start) and their objects in memory only, binds to 127.0.0.1, speaks
 * protocol level 6 with little-endian floats and remote evaluation, accepts any user, and knows
 * no licences: it grants none and answers no licence question. Remote evaluation only looks up
 * an object name in the databases the client has open, or reads a number.
 * A commit counts as a change of each database it touches (its reference count goes up) and is
 * announced, as a status event on stream 0, to every client that has that database open, the
 * committing one before its reply.
 * Beyond an optional number of clients a login is refused with status 38 (user limit).
 * It writes its replies through the client's own block writer (FrdbBlockOutputStream).
 *
 * Run: java -cp target/classes:target/test-classes
 *      com.telsalio.timeiq.enterprise.persistence.frdb.FrdbStandInServer PORT DB [DB...]
 * then connect with the service "#PORT@127.0.0.1" and the property kind=frdb.
 */
public final class FrdbStandInServer implements Runnable {

    // status codes: object not found, no such database, and a failure of the stand-in's own;
    // every failure carries a message except a lookup's not found
    private static final int NOT_FOUND = 512, NO_DB = 29184, FAILED = 9;
    private static final byte USER_LIMIT = 38;

    /** One stored object; a series keeps its values by FRDB date index. */
    private static final class Obj {
        String name, alias = "";
        int cls;                           // 0 series, 1 scalar, 2 formula
        short type, freq;
        int basis = 99, observed = 99;
        Object scalar;                     // Double, Float, Byte, Integer, byte[] or String[]
        final TreeMap<Integer, Object> values = new TreeMap<>();
        byte[] desc = FrdbConstants.stringND, doc = FrdbConstants.stringND, assoc;
        final TreeMap<Integer, byte[]> user = new TreeMap<>();
    }

    private static final class Db {
        final TreeMap<String, Obj> objects = new TreeMap<>();
        byte[] desc = new byte[0], doc = new byte[0];
        int generation = 1;                // reported as the reference count; counts commits
    }

    private final ServerSocket listener;
    private final Map<String, Db> databases = new TreeMap<>();
    private final List<Client> clients = new ArrayList<>();     // logged in; guarded by databases
    private final int maxClients;

    /** Listens on 127.0.0.1 at the given port (0 for any free one) with the named databases. */
    public FrdbStandInServer(int port, String... databaseNames) throws IOException {
        this(port, Integer.MAX_VALUE, databaseNames);
    }

    /** As above, refusing logins while maxClients clients are connected. */
    public FrdbStandInServer(int port, int maxClients, String... databaseNames) throws IOException {
        this.maxClients = maxClients;
        listener = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        for (String n : databaseNames)
            databases.put(n.toUpperCase(), new Db());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public FrdbStandInServer start() {
        Thread t = new Thread(this, "frdb-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        listener.close();
    }

    public void run() {
        try {
            while (true) {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "frdb-stand-in-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
        }
    }

    public static void main(String[] args) throws IOException {
        FrdbStandInServer server = new FrdbStandInServer(Integer.parseInt(args[0]),
            java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("frdb stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }

    // ---------------------------------------------------------------- one client

    /** A request's bytes: big-endian, except floats and doubles, which come little-endian. */
    private static final class In {
        final ByteBuffer b;
        In(byte[] bytes) { b = ByteBuffer.wrap(bytes); }
        short s() { return b.order(ByteOrder.BIG_ENDIAN).getShort(); }
        int i() { return b.order(ByteOrder.BIG_ENDIAN).getInt(); }
        int u8() { return b.get() & 0xFF; }
        float f() { return b.order(ByteOrder.LITTLE_ENDIAN).getFloat(); }
        double d() { return b.order(ByteOrder.LITTLE_ENDIAN).getDouble(); }
        byte[] raw(int n) { byte[] r = new byte[n]; b.get(r); return r; }
        byte[] counted() { return raw(s()); }
        String str() { return new String(counted(), StandardCharsets.UTF_8); }
        int left() { return b.remaining(); }
    }

    private final class Client {
        final Socket socket;
        final DataInputStream in;
        final FrdbBlockOutputStream blocks;
        final PrimitiveArrayWriter out;
        final Map<Short, Db> channels = new TreeMap<>();
        final Set<Db> changed = new HashSet<>();   // by the commit being applied
        short nextChannel = 1;
        int seq;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            OutputStream raw = socket.getOutputStream();
            handshake(raw);
            blocks = new FrdbBlockOutputStream(raw, 6);
            out = new PrimitiveArrayWriter(blocks, 6);
        }

        /** The login message, then the level: 6 is taken, with extended mode and LE floats. */
        void handshake(OutputStream raw) throws IOException {
            int len = in.readUnsignedByte();
            in.readFully(new byte[len - 1]);
            synchronized (databases) {
                if (clients.size() >= maxClients) {
                    raw.write(new byte[] {2, USER_LIMIT});
                    throw new EOFException("user limit");
                }
                clients.add(this);
            }
            raw.write(new byte[] {2, 0});
            byte[] level = new byte[6];
            in.readFully(level);
            byte accepted = level[3] == 6 ? (byte) 6 : 0;
            raw.write(new byte[] {0, 6, accepted, 1, 1, 0, 1, 1});
        }

        /** Reads blocks until one marked as the end of a message. */
        byte[] message() throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                byte[] h = new byte[7];
                in.readFully(h);
                byte[] data = new byte[((h[0] & 0xFF) << 8) + (h[1] & 0xFF) - 5];
                in.readFully(data);
                body.write(data);
                seq = ((h[3] & 0xFF) << 8) + (h[4] & 0xFF);
                if (h[5] == 1)
                    return body.toByteArray();
            }
        }

        void begin(int status, String message) throws IOException {
            blocks.setSequenceNumber((short) seq);
            out.writeInt(status);
            if (status != 0 && message != null)
                out.writeString(message);
        }

        void end() throws IOException {
            out.flush((short) 0);
        }

        void fail(int status, String message) throws IOException {
            begin(status, message);
            end();
        }

        Db db(In r) {
            short channel = r.s();
            r.i();
            return channels.get(channel);
        }

        void run() throws IOException {
            while (true) {
                In r = new In(message());
                short code = r.s();
                synchronized (databases) {
                switch (code) {
                case 0: socket.close(); return;
                case 1: checkDb(r); break;
                case 2: open(r); break;
                case 3: case 43: db(r); fail(0, null); break;
                case 5: lookup(db(r), r.str()); break;
                case 7: { Db db = db(r); lookup(db, cursorName(r)); break; }
                case 8: dbAttributes(db(r)); break;
                case 9: { Db db = db(r); descriptor(db.objects.get(cursorName(r))); break; }
                case 10: case 12: case 38: values(code, db(r), r); break;
                case 15: wildcard(db(r), r); break;
                case 18: case 47: fail(0, null); break;
                case 19: evaluate(r); break;
                case 42: batch(r.i()); break;
                default: fail(FAILED, "request " + code + " is not served by the stand-in");
                }
                }
            }
        }

        // ------------------------------------------------------------ databases and objects

        void checkDb(In r) throws IOException {
            String name = r.str().toUpperCase();
            if (!databases.containsKey(name)) {
                fail(NO_DB, "no database " + name);
                return;
            }
            begin(0, null);
            out.writeInt(1);     // version, passed back by the open that follows
            out.writeInt(0);
            end();
        }

        void open(In r) throws IOException {
            String name = r.str().toUpperCase();
            Db db = databases.get(name);
            if (db == null) {
                fail(NO_DB, "no database " + name);
                return;
            }
            short channel = nextChannel++;
            channels.put(channel, db);
            begin(0, null);
            out.writeShort(channel);
            out.writeInt(db.generation);
            out.writeInt(0);     // control block: flags, no fields, free list and index root
            out.writeShort((short) 0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            end();
        }

        /** A cursor record as the client sends it back; only its field name is used. */
        String cursorName(In r) {
            r.i(); r.s(); short typeCode = r.s(); short packed = r.s(); short attributes = r.s();
            String name = (attributes & 128) != 0 ? r.str() : null;
            int base = packed & 15;
            if (base == 0) { r.i(); r.i(); }
            else if (base == 1) {
                switch (FrdbHelper.sanitizeFrequency(typeCode)) {
                case -15360: case -13312: r.i(); r.i(); break;
                case -14336: r.u8(); break;
                case -11264: r.d(); break;
                case -10240: r.f(); break;
                default: r.i();
                }
            }
            r.i();
            return name == null ? null : name.toUpperCase();
        }

        void lookup(Db db, String name) throws IOException {
            Obj o = name == null ? null : db.objects.get(name);
            if (o == null) {
                fail(NOT_FOUND, null);
                return;
            }
            begin(0, null);
            record(o);
            end();
        }

        /** The record FieldRecord.read takes: no size, pair, array or text parts. */
        void record(Obj o) throws IOException {
            out.writeInt(0);
            out.writeShort(o.freq);
            out.writeShort(o.type);
            out.writeShort((short) o.cls);
            out.writeShort((short) 0);
            if (o.cls == 0) {
                out.writeInt(o.values.isEmpty() ? 0 : o.values.firstKey());
                out.writeInt(o.values.isEmpty() ? 0 : o.values.lastKey());
            } else if (o.cls == 1) {
                switch (FrdbHelper.sanitizeFrequency(o.type)) {
                case -15360: out.writeInt(1); out.writeInt(1); break;
                case -13312: out.writeInt(1); out.writeInt(o.scalar == null ? 0 : ((String[]) o.scalar).length); break;
                case -14336: out.writeByte(o.scalar == null ? -1 : (Byte) o.scalar); break;
                case -11264: out.writeDouble(o.scalar == null ? FrdbConstants.doubleND : (Double) o.scalar); break;
                case -10240: out.writeFloat(o.scalar == null ? FrdbConstants.floatND : (Float) o.scalar); break;
                default: out.writeInt(o.scalar == null ? FrdbConstants.dateND : (Integer) o.scalar);
                }
            }
            out.writeInt(0);
        }

        void dbAttributes(Db db) throws IOException {
            begin(0, null);
            end();       // the attributes come as a block of their own
            out.writeCountedBytes(db.desc);
            out.writeCountedBytes(db.doc);
            int[] now = now();
            out.writeInt(now[0]); out.writeInt(now[0]); out.writeInt(now[1]); out.writeInt(now[1]);
            out.writeByte(0);
            end();
        }

        void descriptor(Obj o) throws IOException {
            if (o == null) {
                fail(NOT_FOUND, "no such object");
                return;
            }
            begin(0, null);
            descriptorFields(o);
            if (o.assoc != null) { out.writeByte(5); out.writeCountedBytes(o.assoc); }
            for (Map.Entry<Integer, byte[]> e : o.user.entrySet()) {
                out.writeByte(e.getKey());
                out.writeBytes(e.getValue());
            }
            out.writeByte(0);
            end();
        }

        /** Values of a cursor's object from one FRDB index to another (requests 10, 12, 38). */
        void values(short code, Db db, In r) throws IOException {
            Obj o = db.objects.get(cursorName(r));
            int from = r.i(), to = r.i();
            if (o == null) {
                fail(NOT_FOUND, "no such object");
                return;
            }
            begin(0, null);
            short kind = FrdbHelper.sanitizeFrequency(o.type);
            for (int i = from; i <= to; i++) {
                value(code == 10 ? kind : -15360, o.cls == 0 ? o.values.get(i) : o.scalar);
            }
            end();
        }

        /** Names matching a MATCH pattern, after the cookie, at most 371 to a batch. */
        void wildcard(Db db, In r) throws IOException {
            int flags = r.i();
            r.i();
            int sections = r.s();
            Pattern p = match(r.str());
            String after = r.str().toUpperCase();
            List<Obj> found = new ArrayList<>();
            for (Obj o : db.objects.tailMap(after, false).values()) {
                int classBit = o.cls == 0 ? 0x2 : o.cls == 1 ? 0x1 : 0x4;
                if (p.matcher(o.name).matches() && ((flags & 0x1f) == 0 || (flags & classBit) != 0)
                    && found.size() < 371)
                    found.add(o);
            }
            begin(0, null);
            out.writeInt(found.size());
            for (Obj o : found)
                record(o);
            end();
            if (found.isEmpty())
                return;
            for (Obj o : found)
                out.writeString(o.name);
            end();
            if ((sections & 1) != 0) {
                for (Obj o : found) {
                    descriptorFields(o);
                    out.writeByte(0);
                }
                end();
            }
            if ((sections & 2) != 0) {
                for (Obj o : found)
                    if (o.cls == 1 && o.type == -15360 || o.cls == 2)
                        out.writeCountedBytes(o.scalar instanceof byte[] ? (byte[]) o.scalar : new byte[0]);
                end();
            }
        }

        /** One value of a kind of type; a value never written goes out as "not defined". */
        void value(short kind, Object v) throws IOException {
            if (kind == -15360) out.writeCountedBytes(v == null ? FrdbConstants.stringND : (byte[]) v);
            else if (kind == -11264) out.writeDouble(v == null ? FrdbConstants.doubleND : (Double) v);
            else if (kind == -10240) out.writeFloat(v == null ? FrdbConstants.floatND : (Float) v);
            else if (kind == -14336) out.writeByte(v == null ? -1 : (Byte) v);
            else out.writeInt(v == null ? FrdbConstants.dateND : (Integer) v);
        }

        /** The fixed fields of an object's descriptor; the caller ends it with its attributes. */
        void descriptorFields(Obj o) throws IOException {
            int[] now = now();
            out.writeInt(now[0]); out.writeInt(now[0]); out.writeInt(now[1]); out.writeInt(now[1]);
            out.writeInt(o.basis);
            out.writeInt(o.observed);
            out.writeCountedBytes(o.desc);
            out.writeCountedBytes(o.doc);
            out.writeString(o.alias);
            out.writeString(o.name);
        }

        /** '?' any run of characters, '^' any one, '\' takes the next one as it is. */
        Pattern match(String pattern) {
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '\\' && i + 1 < pattern.length())
                    re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
                else if (c == '?')
                    re.append(".*");
                else if (c == '^')
                    re.append('.');
                else
                    re.append(Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(re.toString());
        }

        /** An object name of an open database gives its value; a number gives a scalar. */
        void evaluate(In r) throws IOException {
            r.str();
            String expr = new String(r.counted(), StandardCharsets.UTF_8).trim();
            Obj o = null;
            for (Db db : channels.values())
                if (o == null)
                    o = db.objects.get(expr.toUpperCase());
            if (o == null) {
                try {
                    o = new Obj();
                    o.cls = 1;
                    o.type = -11264;
                    o.scalar = Double.valueOf(expr);
                } catch (NumberFormatException e) {
                    fail(NOT_FOUND, "stand-in cannot evaluate " + expr);
                    return;
                }
            }
            begin(0, null);
            out.writeInt(o.cls == 0 ? 0 : 1);
            out.writeShort(o.type);
            out.writeShort(o.freq);
            short kind = FrdbHelper.sanitizeFrequency(o.type);
            if (o.cls == 0) {
                int first = o.values.isEmpty() ? 2147483645 : o.values.firstKey();
                out.writeInt(first);
                out.writeInt(o.values.isEmpty() ? 0 : o.values.lastKey());
                if (!o.values.isEmpty())
                    for (int i = first; i <= o.values.lastKey(); i++)
                        value(kind, o.values.get(i));
            } else if (o.type == -13312) {
                String[] names = o.scalar == null ? new String[0] : (String[]) o.scalar;
                out.writeInt(1); out.writeInt(names.length); out.writeInt(0);
                for (String n : names) out.writeString(n);
            } else {
                out.writeInt(1); out.writeInt(1);
                value(kind, o.scalar);
            }
            end();
        }

        // ------------------------------------------------------------ a unit of work

        /** Reads the given number of blocks of queued updates and applies them in order. */
        void batch(int blockCount) throws IOException {
            List<byte[]> items = new ArrayList<>();
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            for (int n = 0; n < blockCount; n++) {
                byte[] h = new byte[7];
                in.readFully(h);
                byte[] data = new byte[((h[0] & 0xFF) << 8) + (h[1] & 0xFF) - 5];
                in.readFully(data);
                item.write(data);
                if (h[5] == 1) {
                    items.add(item.toByteArray());
                    item.reset();
                }
            }
            String error = null;
            for (byte[] b : items)
                if (error == null)
                    error = apply(new In(b));
            for (Client any : clients)
                any.announce(changed);
            changed.clear();
            fail(error == null ? 0 : FAILED, error);
        }

        /**
         * The status event DbStatusEvent reads: kind 0, a channel count, then per channel of a
         * changed database its number, its reference count and the status 1 (open).
         */
        void announce(Set<Db> dbs) {
            List<Short> hit = new ArrayList<>();
            for (Map.Entry<Short, Db> e : channels.entrySet())
                if (dbs.contains(e.getValue()))
                    hit.add(e.getKey());
            if (hit.isEmpty())
                return;
            try {
                blocks.setSequenceNumber((short) 0);
                out.writeInt(0);
                out.writeInt(hit.size());
                for (short channel : hit) {
                    out.writeShort(channel);
                    out.writeInt(channels.get(channel).generation);
                    out.writeByte(1);
                }
                end();
            } catch (IOException gone) {
                // that client's own thread finds its socket closed
            }
        }

        /** Applies one queued update; returns an error text, or null. */
        String apply(In r) {
            short code = r.s();
            Db db = db(r);
            if (changed.add(db))
                db.generation++;
            if (code == 46) {
                int which = r.u8();
                byte[] text = r.counted();
                if (which == 2) db.desc = text; else db.doc = text;
                return null;
            }
            String name = r.str().toUpperCase();
            Obj o = db.objects.get(name);
            if (code == 48) {
                int cls = r.i();
                short type = r.s(), freq = r.s();
                int basis = r.i(), observed = r.i();
                r.i(); r.i(); r.f();
                boolean overwrite = r.i() == 1;
                if (o != null && !overwrite)
                    return name + " exists";
                o = new Obj();
                o.name = name; o.cls = cls; o.type = type; o.freq = freq;
                o.basis = basis; o.observed = observed;
                db.objects.put(name, o);
                return null;
            }
            if (o == null)
                return name + " does not exist";
            switch (code) {
            case 23: db.objects.remove(name); return null;
            case 49: {
                String to = r.str().toUpperCase();
                db.objects.remove(name);
                o.name = to;
                db.objects.put(to, o);
                return null;
            }
            case 26: {
                r.s(); r.s();
                int start = r.i();
                r.i(); r.i();
                short kind = FrdbHelper.sanitizeFrequency(o.type);
                List<Object> vs = new ArrayList<>();
                while (r.left() > 0)
                    vs.add(kind == -11264 ? (Object) r.d() : kind == -10240 ? (Object) r.f()
                        : kind == -14336 ? (Object) (byte) r.u8() : (Object) r.i());
                store(o, start, vs);
                return null;
            }
            case 27: {
                r.s();
                int start = r.i();
                r.i(); r.i();
                List<Object> vs = new ArrayList<>();
                while (r.left() > 0)
                    vs.add(r.counted());
                store(o, start, vs);
                return null;
            }
            case 28: {
                String[] names = new String[0];
                if (r.u8() == 0) {
                    r.i();
                    names = new String[r.i()];
                    r.i();
                    for (int i = 0; i < names.length; i++)
                        names[i] = r.str();
                }
                o.scalar = names;
                return null;
            }
            case 45: {
                int t = r.u8();
                if (t == 100 || t == 101) {
                    if (t == 100) o.basis = r.i(); else o.observed = r.i();
                } else if (t >= 110 && t <= 229) {
                    int high = (t - 110) / 20;
                    r.str();
                    o.user.put(t, high == 3 ? r.raw(1) : high == 4 ? r.raw(6) : high == 1 ? r.raw(4)
                        : high == 2 ? r.raw(8) : r.raw(2 + (r.b.getShort(r.b.position()) & 0xFFFF)));
                } else {
                    byte[] v = r.counted();
                    if (t == 1) o.alias = new String(v, StandardCharsets.UTF_8);
                    else if (t == 2) o.desc = v;
                    else if (t == 3) o.doc = v;
                    else if (t == 5) o.assoc = v;
                }
                return null;
            }
            default: return "update " + code + " is not served by the stand-in";
            }
        }

        /** A series keeps values from start on; a scalar keeps the one value. */
        void store(Obj o, int start, List<Object> vs) {
            if (o.cls != 0) {
                o.scalar = vs.isEmpty() ? null : vs.get(0);
                return;
            }
            for (int i = 0; i < vs.size(); i++)
                o.values.put(start + i, vs.get(i));
        }
    }

    /** FRDB day (1 for 1 January 1850) and second of the day (from 1) of now. */
    private static int[] now() {
        return new int[] {(int) ChronoUnit.DAYS.between(LocalDate.of(1850, 1, 1), LocalDate.now()) + 1,
            LocalTime.now().toSecondOfDay() + 1};
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            new Client(socket).run();
        } catch (IOException | RuntimeException e) {
            // the client went away, was refused, or sent what the stand-in cannot read: the
            // socket is closed
        } finally {
            synchronized (databases) {
                clients.removeIf(c -> c.socket == s);
            }
        }
    }
}
