package erp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ERP server that momo2 talks to, which can't be had here. It speaks the app's
 * protocol (shared/PROTOCOL.md): greets, checks ID and PW at login, runs the SQL of each EXEC on an
 * embedded SQLite database loaded from stubs/erp.sql and sends the rows back, sends the SMS orders
 * and END typed on its console, and prints what the app sends. It listens on 127.0.0.1 only.
 *
 * Settings (system properties): erp.port (55501), erp.name (momo), erp.id (admin), erp.pw (1234),
 * erp.key (the app's Global.SEC), erp.sql (stubs/erp.sql).
 */
public class ErpServer {
    static final char STX = 2, ETX = 3;
    static final String SSP1 = "\u0011", SSP2 = "\u000e", SSP3 = "\u0012";
    static final Charset EUC_KR = Charset.forName("EUC-KR");

    private final String name, id, pw, key;
    private final Connection db;
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private int orderId = 0;
    /** Every message the app sent, decrypted, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public ErpServer(int port, String name, String id, String pw, String key, String sqlFile)
            throws IOException, SQLException {
        this.name = name;
        this.id = id;
        this.pw = pw;
        this.key = key;
        db = DriverManager.getConnection("jdbc:sqlite::memory:");
        String script = new String(Files.readAllBytes(Paths.get(sqlFile)), StandardCharsets.UTF_8);
        try (Statement st = db.createStatement()) {
            for (String sql : script.split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) st.executeUpdate(sql);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "erp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        for (Client c : clients) c.socket.close();
    }

    /** Orders every connected app to send an SMS; returns the order id. */
    public synchronized String sms(String number, String text) {
        String order = String.valueOf(++orderId);
        sendAll("SMS" + SSP1 + order + SSP1 + "SEND" + SSP1 + number + SSP1 + text);
        return order;
    }

    public void end() {
        sendAll("END");
    }

    private void sendAll(String msg) {
        for (Client c : clients) c.send(msg);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(c, "erp-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The rows in the app's table format: labels, then SSP3 + values of each row. */
    private synchronized String query(String sql) {
        StringBuilder table = new StringBuilder();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                table.append(i > 1 ? SSP2 : "").append(meta.getColumnLabel(i));
            }
            while (rs.next()) {
                table.append(SSP3);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String v = rs.getString(i);
                    table.append(i > 1 ? SSP2 : "").append(v == null ? "" : v);
                }
            }
        } catch (SQLException e) {
            System.out.println("sql error: " + e.getMessage());
            return "error" + SSP3 + e.getMessage();
        }
        return table.toString();
    }

    // The app's Global.encrypt: time stamp in front, bytes chained, XORed with the key, Base64
    String encrypt(String msg) {
        String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        byte[] b = (time + msg).getBytes(EUC_KR);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 1; i < b.length; i++) b[i] ^= b[i - 1];
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    String decrypt(String msg) {
        byte[] b = Base64.getDecoder().decode(msg);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        for (int i = b.length - 1; i > 0; i--) b[i] ^= b[i - 1];
        return new String(b, EUC_KR).substring(12);
    }

    private class Client implements Runnable {
        final Socket socket;
        private OutputStream out;
        private boolean loggedIn = false;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                send("NAME" + SSP1 + name + SSP1 + "A");
                InputStream in = new BufferedInputStream(s.getInputStream());
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b == STX) {
                        frame.reset();
                    } else if (b == ETX) {
                        handle(new String(frame.toByteArray(), EUC_KR));
                    } else {
                        frame.write(b);
                    }
                }
            } catch (IOException e) {
                System.out.println("connection: " + e.getMessage());
            } finally {
                clients.remove(this);
            }
        }

        synchronized void send(String msg) {
            try {
                out.write((STX + "*" + encrypt(msg) + ETX).getBytes(EUC_KR));
                out.flush();
            } catch (IOException e) {
                System.out.println("send: " + e.getMessage());
            }
        }

        private void handle(String msg) {
            if (msg.startsWith("*")) msg = decrypt(msg.substring(1));
            System.out.println("app: " + msg.replace(SSP1, " | "));
            received.add(msg);
            String[] f = msg.split(SSP1, -1);
            if (f[0].equals("NAME") && f.length > 4 && f[2].equals("LOGIN")) {
                loggedIn = f[3].equals(id) && f[4].equals(pw);
                send(loggedIn ? "NAME" + SSP1 + name + SSP1 + "LOGIN" : "END");
            } else if (f[0].equals("EXEC") && f.length > 4 && loggedIn) {
                send("EXEC" + SSP1 + f[1] + SSP1 + "SQL" + SSP1 + f[4] + SSP1 + query(f[3]));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ErpServer erp = new ErpServer(Integer.getInteger("erp.port", 55501),
                System.getProperty("erp.name", "momo"), System.getProperty("erp.id", "admin"),
                System.getProperty("erp.pw", "1234"), System.getProperty("erp.key", "momo2"),
                System.getProperty("erp.sql", "stubs/erp.sql"));
        System.out.println("ERP server on 127.0.0.1:" + erp.port()
                + "; type 'sms <number> <text>' or 'end'");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split(" ", 3);
            if (w[0].equals("sms") && w.length == 3) {
                System.out.println("order " + erp.sms(w[1], w[2]));
            } else if (w[0].equals("end")) {
                erp.end();
            }
        }
        erp.close();
    }
}
