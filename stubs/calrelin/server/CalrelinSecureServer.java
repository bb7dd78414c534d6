/*
 * STAND-IN: this is not the Calrelin translation server, which is not part of
 * this project. It speaks the clients' line protocol over SSL so that they can
 * run, and does no real translation, no translation memory and no billing: a
 * segment's "translation" is the target language code in brackets and the text.
 */
package calrelin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLServerSocketFactory;

import calrelin.api.CalrelinSecureClient;

/**
 * Stand-in CalrelinSecureServer: one account, one thread a connection, one
 * answer line a request line. Its key comes from the javax.net.ssl.keyStore
 * and javax.net.ssl.keyStorePassword properties.
 */
public class CalrelinSecureServer implements Runnable {

    private static final String FIELD_DELIMITER = "_#!_";

    private final ServerSocket serverSocket;

    private final String account;

    public CalrelinSecureServer(int port, String companyName, String password) throws IOException {
        serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(port, 50,
                InetAddress.getLoopbackAddress());
        account = companyName + FIELD_DELIMITER + password + FIELD_DELIMITER;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections until the server socket is closed.
     */
    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            System.out.println("CalrelinSecureServer stopped: " + e.getMessage());
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
            boolean versionChecked = false;
            boolean loggedIn = false;
            String[] document = null;
            int segments = 0;
            int billable = 0;
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(FIELD_DELIMITER);
                if (!versionChecked) {
                    versionChecked = line.equals(CalrelinSecureClient.VERSION_NUMBER);
                    out.println(versionChecked ? "OK"
                            : "ERROR: protocol version " + CalrelinSecureClient.VERSION_NUMBER + " expected");
                } else if (!loggedIn) {
                    loggedIn = line.equals(account);
                    out.println(loggedIn ? "OK" : "ERROR: invalid company name or password");
                } else if (fields[0].equals(CalrelinSecureClient.DOCUMENT_HEADER) && fields.length == 6) {
                    boolean valid = fields[3].matches("[A-Za-z]+-[A-Za-z]+");
                    document = valid ? fields : null;
                    segments = 0;
                    billable = 0;
                    out.println(valid ? "OK" : "ERROR: invalid language pair " + fields[3]);
                } else if (line.equals(CalrelinSecureClient.DOCUMENT_FOOTER + FIELD_DELIMITER) && document != null) {
                    System.out.println("Document: client=" + document[1] + " company=" + document[2]
                            + " langPair=" + document[3] + " useTMem=" + document[4]
                            + " testingMode=" + document[5] + " segments=" + segments
                            + " billable=" + billable);
                    document = null;
                    out.println("OK");
                } else if (document != null && line.endsWith(FIELD_DELIMITER) && fields.length >= 2) {
                    String text = line.substring(0, line.lastIndexOf(FIELD_DELIMITER,
                            line.length() - FIELD_DELIMITER.length() - 1));
                    segments++;
                    billable += fields[fields.length - 1].equals("true") ? 1 : 0;
                    out.println("[" + document[3].split("-")[1] + "] " + text);
                } else {
                    out.println("ERROR: unexpected request outside a document");
                }
            }
        } catch (IOException e) {
            System.out.println("Connection ended: " + e.getMessage());
        }
    }

    /**
     * Starts the stand-in: java calrelin.server.CalrelinSecureServer PORT COMPANY PASSWORD
     */
    public static void main(String[] args) throws IOException {
        CalrelinSecureServer server = new CalrelinSecureServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("CalrelinSecureServer stand-in listening on localhost:" + server.getPort());
        server.run();
    }
}
