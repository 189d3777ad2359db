package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers: one local HTTP server (JDK com.sun.net.httpserver) on the
 * loopback address, with one handler per area of the app. The app finds it through CommonData's
 * base address, the system property {@link #PROPERTY}.
 */
public final class LocalServer {
    /** The setting CommonData reads its base address from. */
    public static final String PROPERTY = "multiaid.server";

    private final HttpServer server = newServer();

    // The areas, one line each: the path they answer under and their handler.
    public final AccountHandler account = area("/account", new AccountHandler());
    public final FeedbackHandler feedback = area("/feedback", new FeedbackHandler());
    public final UserHandler user = area("/user", new UserHandler());
    public final UpdateHandler update = area("/update", new UpdateHandler());
    public final AdHandler ad = area("/ad", new AdHandler());
    public final AdConfigHandler adConfig = area("/ad/config", new AdConfigHandler());
    public final ActivityIconHandler activityIcons = area("/ad/activity_icons", new ActivityIconHandler());
    public final CloudHandler cloud = area("/cloud", new CloudHandler());
    public final AssistantHandler assistant = area("/assistant", new AssistantHandler());
    public final DebugHandler debug = area("/debug", new DebugHandler());
    public final UpgradeHandler upgrade = area("/upgrade", new UpgradeHandler());
    public final PayHandler pay = area("/pay", new PayHandler());
    public final PageHandler page = area("/page", new PageHandler());

    private LocalServer(int port) throws IOException {
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "LocalServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts a server on the given port, or on a free one for port 0. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    /**
     * Starts a server where the app looks for it: on the port of the {@link #PROPERTY} setting
     * when it is set, else on a free port, which it then writes into the setting. Call it before
     * the app first reads CommonData; later calls in the same JVM reuse that port.
     */
    public static LocalServer startForApp() throws IOException {
        String base = System.getProperty(PROPERTY);
        int port = base == null ? 0 : Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        LocalServer localServer = start(port);
        System.setProperty(PROPERTY, localServer.getBaseUrl());
        return localServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private <T extends HttpHandler> T area(String path, T handler) {
        server.createContext(path, handler);
        return handler;
    }

    private static HttpServer newServer() {
        try {
            return HttpServer.create();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
