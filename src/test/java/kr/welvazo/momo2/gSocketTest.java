/*
 * Runs gSocket against a local ServerSocket on a free port. A peer's reset must end in a
 * disconnect message. Sending after a refused connect must throw on no thread. A file that follows
 * a header line must arrive byte for byte. What gSocket posts is recorded by each message's what
 * code.
 */
package kr.welvazo.momo2;

import static kr.welvazo.momo2.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.welvazo.global.Global.MessageTypeClass;
import kr.welvazo.global.gSocket;

/** The socket's ends: a peer's reset, a failed connect, and a file after a header line. */
@RunWith(RobolectricTestRunner.class)
public class gSocketTest {
    final List<Integer> posted = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> posted.add(msg.what));

    @Test
    public void aResetByThePeerEndsTheConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new gSocket(handler, "127.0.0.1", server.getLocalPort()).start();
            Socket peer = server.accept();
            waitFor(() -> posted.contains(MessageTypeClass.SOCK_CONNECTED));
            // Linger on with a zero timeout makes close send a TCP reset instead of an orderly
            // close, which is the case this test is named for.
            peer.setSoLinger(true, 0);
            peer.close();
            waitFor(() -> posted.contains(MessageTypeClass.SOCK_DISCONNECTED));
        }
    }

    @Test
    public void sendingAfterAFailedConnectStaysQuiet() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            int port;
            // Binding a server socket and then closing it leaves a local port with no listener, so
            // the connect fails.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
            gSocket socket = new gSocket(handler, "127.0.0.1", port);
            // run() is called on the test thread instead of start(), so the failed connect is over
            // before sendString is called.
            socket.run();
            socket.sendString("x");
            // Gives any thread that sendString starts time to fail. The default handler set above
            // collects whatever it throws.
            Thread.sleep(300);
            assertTrue(thrown.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aFileAfterAHeaderLineIsSavedWhole() throws Exception {
        byte[] image = new byte[3000];
        // The cast wraps every 256, so the payload holds every byte value, including the newline
        // byte that ends the header.
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        File file = File.createTempFile("recv", ".bin");
        try (ServerSocket server = new ServerSocket(0)) {
            gSocket socket = new gSocket(handler);
            assertTrue(socket.connect("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept(); OutputStream out = peer.getOutputStream()) {
                // The header and the payload go out on one stream, and closing the peer ends it.
                // The saved file must therefore start exactly after the header's newline.
                out.write("FILE 3000\n".getBytes());
                out.write(image);
            }
            socket.recvSocImage(file.getPath(), "3000");
        }
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }
}
