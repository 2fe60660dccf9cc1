/*
 * Stand-in for the console server of the larger program that CommandLineClient talks to; that
 * program is not part of this library. It knows HELP and ECHO, nothing more.
 *
 * Run from the project root with the JDK alone: java stubs/ConsoleServer.java
 * It listens on localhost, on Watchdog/ListenPort of config/yosemite_config.xml.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;

public class ConsoleServer {

	private static final String PROMPT = "INlogic Console.  Type 'HELP' for a list of available commands\n> ";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("config/yosemite_config.xml"))
				.getElementsByTagName("ListenPort").item(0).getTextContent().trim());
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Console stand-in listening on port " + port);
		while (true) {
			try (Socket sock = server.accept()) {
				serve(sock);
			} catch (IOException ex) {
				System.err.println("Connection ended: " + ex.getMessage());
			}
		}
	}

	private static void serve(Socket sock) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		OutputStream out = sock.getOutputStream();
		out.write(PROMPT.getBytes());
		out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			out.write((answer(line.trim()) + "\n" + PROMPT).getBytes());
			out.flush();
		}
	}

	private static String answer(String line) {
		String[] parts = line.split("\\s+", 2);
		String command = parts[0].toUpperCase();
		if (command.equals("HELP")) {
			return "Commands: HELP, ECHO <text>";
		} else if (command.equals("ECHO")) {
			return parts.length > 1 ? parts[1] : "";
		}
		return "Unknown command: " + parts[0];
	}
}
