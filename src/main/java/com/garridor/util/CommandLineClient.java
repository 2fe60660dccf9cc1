/*
 * Sends one command line to a console server over TCP and collects its reply. connect opens the
 * socket and reads up to the first prompt, so the banner is consumed before any command; send
 * writes a line and again reads up to the prompt, leaving that command's output in a shared buffer
 * for the getResponse methods. main reads the listen port from an XML config, joins its arguments
 * into one command, and prints the reply.
 */
package com.garridor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** For debugging on the command line. For usage, see main().
*/
public class CommandLineClient
	{
	
	public CommandLineClient()
		{
		}
	
	public void connect(String host, int port) throws IOException
		{
		connect( host, port, 0);
		}
	
	public void connect(String host, int port, int timeoutSeconds) throws IOException
		{
		socket = new Socket(host,port);
		// A timeout of 0 seconds becomes 0 ms, which Socket treats as no timeout; otherwise a read
		// that waits too long throws SocketTimeoutException.
		socket.setSoTimeout(timeoutSeconds*1000);
		is = new BufferedInputStream(socket.getInputStream());
		os = new BufferedOutputStream(socket.getOutputStream());
		expectPrompt();
		}
	
	
	public void close()
		{
		try
			{
			if(socket!=null) socket.close();
			}
		catch(IOException ex)
			{
			}
		}
	
	public void send(String command) throws IOException
		{
		if(!command.endsWith("\n")) command=command+"\n";
		os.write(command.getBytes());
		os.flush();
		expectPrompt();
		}
	
	/**
	 * Decodes with the platform default charset and trims surrounding whitespace.
	 */
	public String getResponseAsString()
		{
		return new String(responseData.toByteArray()).trim();
		}
	
	public byte[] getResponseAsBytes()
		{
		return responseData.toByteArray();
		}
	
	public static void main(String[] args) throws Exception
		{
		IProperty config = new XMLFileProperty("config/yosemite_config.xml");
		int port = config.get("Watchdog").getIntProperty("ListenPort");
		if(port<1)
			{
			System.err.println("Cannot read port from config file");
			System.exit(1);
			}
		
		StringBuffer message = new StringBuffer();
		for(int i=0; i<args.length; i++)
			{
				if(i>0) message.append(" ");
				message.append(args[i]);
			}
		message.append('\n');
		CommandLineClient client = new CommandLineClient();
		client.connect("localhost", port, 90);
		try
			{
			System.out.println(message);
			client.send(message.toString());
			System.out.println(client.getResponseAsString());
			}
		catch(SocketTimeoutException ex)
			{
			System.err.println("Timeout waiting for response");
			System.exit(1);
			}
		}
	
	// Reads the response until the console prompt is seen; the prompt itself is not kept
	private void expectPrompt() throws IOException
		{
		responseData.reset();
		int matchSize=0;
		byte[] endTarget = "INlogic Console.  Type 'HELP' for a list of available commands\n> ".getBytes();
		int ch;
		while((ch=is.read())>=0)
			{
			// Bytes matching the next prompt byte are held back; on a mismatch the held prefix is
			// written out before the current byte, and at end of stream a held prefix is not
			// written.
			if(endTarget[matchSize]==ch)
				{
				matchSize++;
				if(matchSize==endTarget.length) break;
				}
			else
				{
				if(matchSize>0)
					{
					responseData.write(endTarget, 0, matchSize);
					matchSize=0;
					}
				responseData.write(ch);
				}
			}
		}

	private ByteArrayOutputStream responseData = new ByteArrayOutputStream();
	private InputStream is;
	private OutputStream os;
	private Socket socket;
	}
