// Stand-in for the message server that the main screen asks (classes/ServerMessage), which can't be had
// here. It serves the files of a folder over HTTP on this machine: a request for /servernotification/<name>
// answers with the file <folder>/servernotification/<name> as it is on disk, or 404 where there is none.
// The sample message is stubs/messageserver/servernotification/message_ez.xml. Point the system property
// serverMessage.host at getAddress().
package messageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MessageServer {
    public static final String FOLDER = "stubs/messageserver";

    private final HttpServer mServer;

    /**
     * Starts serving the folder's files on a free port of this machine.
     */
    public MessageServer(File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/servernotification/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] content = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, content.length);
                exchange.getResponseBody().write(content);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    /**
     * The server's address, in the form the system property serverMessage.host takes.
     */
    public String getAddress() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
