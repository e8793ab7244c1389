package com.galsatix.sudoku.host;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for an NTP server: an SNTP responder on loopback that answers each client
 * request with this machine's clock. Tests and runs bind it (port 0 takes a free port), point
 * NetworkTime at it with System.setProperty("ntp.server", responder.address()) and start() it;
 * requests sent before start() wait in the socket until then.
 */
public class SntpResponder implements Closeable {

    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final AtomicInteger requests = new AtomicInteger();

    public SntpResponder(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    /** Starts answering on a background thread. */
    public SntpResponder start() {
        Thread thread = new Thread(this::serve, "SntpResponder");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** "host:port" of this responder, for the "ntp.server" property. */
    public String address() {
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** Requests answered so far. */
    public int requests() {
        return requests.get();
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                Instant received = Instant.now();
                if (request.getLength() < 48 || (buffer[0] & 0x07) != 3) {
                    continue;
                }
                byte[] reply = new byte[48];
                reply[0] = (byte) ((buffer[0] & 0x38) | 4); // LI 0, the client's version, mode 4 (server)
                reply[1] = 1;                                // stratum 1: a reference clock
                reply[2] = buffer[2];                        // poll interval as asked
                reply[3] = (byte) -20;                       // precision about 1 microsecond
                System.arraycopy("LOCL".getBytes(), 0, reply, 12, 4);
                putTimestamp(reply, 16, received);                 // reference
                System.arraycopy(buffer, 40, reply, 24, 8);        // originate = client's transmit
                putTimestamp(reply, 32, received);                 // receive
                putTimestamp(reply, 40, Instant.now());            // transmit
                requests.incrementAndGet(); // counted before the client can have the answer
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad exchange: the loop ends or serves the next request
            }
        }
    }

    private static void putTimestamp(byte[] packet, int offset, Instant time) {
        long seconds = time.getEpochSecond() + SECONDS_1900_TO_1970;
        long fraction = ((long) time.getNano() << 32) / 1_000_000_000L;
        for (int i = 0; i < 4; i++) {
            packet[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            packet[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
