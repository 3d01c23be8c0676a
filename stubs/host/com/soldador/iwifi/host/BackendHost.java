// Host stand-in: starts the replacement backend (stubs/java/backend) in this JVM, outside the Robolectric
// sandbox, unless one already serves this machine's port 80.
package com.soldador.iwifi.host;

import java.net.InetSocketAddress;
import java.net.Socket;

import backend.BackendServer;

public final class BackendHost {
    private static boolean started;

    private BackendHost() {}

    public static synchronized void ensureStarted() {
        if (started) return;
        started = true;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 80)), 300);
            return; // already served by a running BackendServer
        } catch (Exception notRunning) {
            // start our own below
        }
        try {
            BackendServer.start(System.getProperty("backend.seed", "stubs/seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the replacement backend", e);
        }
    }
}
