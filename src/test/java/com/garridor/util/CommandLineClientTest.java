/*
 * Runs a fake console on a loopback server socket. It checks that the client sends each command as
 * a line and returns the reply text up to, but not including, the next full prompt. The fake
 * server writes the prompt on connect. For every line it reads, it answers with an echo and a line
 * holding only the start of the prompt, so the client must match the whole prompt to find the end.
 * A second case shows connect failing with a timeout when no prompt ever arrives.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class CommandLineClientTest {

    private static final String PROMPT = "INlogic Console.  Type 'HELP' for a list of available commands\n> ";

    @Test
    public void sendsCommandsAndReadsEachReplyUpToThePrompt() throws Exception {
        // Port 0 lets the system choose a free port, which the client learns from getLocalPort.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread console = new Thread(() -> {
            try (Socket sock = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                OutputStream out = sock.getOutputStream();
                out.write(PROMPT.getBytes());
                String line;
                while ((line = in.readLine()) != null) {
                    // a partial prompt inside the reply stays part of it
                    out.write(("got " + line + "\nINlogic Con\n" + PROMPT).getBytes());
                }
            } catch (Exception ex) { }
        });
        console.start();
        CommandLineClient client = new CommandLineClient();
        client.connect("localhost", server.getLocalPort(), 10);
        client.send("HELP");
        // The prompt sent on connect is consumed by connect, so the first reply starts with got.
        assertEquals("got HELP\nINlogic Con", client.getResponseAsString());
        // A command that already ends in a newline reads back the same as one without.
        client.send("ECHO hi\n");
        assertEquals("got ECHO hi\nINlogic Con", client.getResponseAsString());
        client.close();
        server.close();
    }

    @Test(expected = SocketTimeoutException.class)
    public void silentConsoleTimesOut() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            // The server accepts nothing and writes nothing, so connect gives up once the timeout
            // passed as 1 runs out.
            new CommandLineClient().connect("localhost", server.getLocalPort(), 1);
        } finally {
            server.close();
        }
    }
}
