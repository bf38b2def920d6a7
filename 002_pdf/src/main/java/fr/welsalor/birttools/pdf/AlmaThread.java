package fr.welsalor.birttools.pdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * This class is a thread that wait for connection to the socket of the applet or 
 * local server and when starting receives the command or parameter of document and
 * call the document generation procedure
 *
 */
class AlmaThread implements Runnable {
	private Thread _t;

	private Socket _s;

	private PrintWriter _out;

	private BufferedReader _in;

	private AlmaServer _almaServ;

	/**
	 * Constructor
	 * @param s socket
	 * @param obj server
	 */
	AlmaThread(Socket s, AlmaServer obj) {
		_almaServ = obj;
		_s = s;
		// If the streams cannot be opened the exception is ignored and the thread still starts;
		// run then fails and the socket is closed.
		try {
			_out = new PrintWriter(_s.getOutputStream());
			_in = new BufferedReader(new InputStreamReader(_s.getInputStream()));
		}
		catch (IOException e) {
		}
		_t = new Thread(this);
		_t.start();
	}

	/**
	 * Thread run method that receives the command, calls the generation and then send
	 * terminated as an answer and closes the connection to the socket
	 */
	public void run() {
		String command = "";
		try {
			// Reads one line per connection; a closed stream makes readLine return null and the
			// call fails, so no report is generated.
			command = _in.readLine().trim();
			// QUIT exits the whole process before any answer is sent.
			if (command.equalsIgnoreCase("QUIT"))
				_almaServ.terminate();

			_almaServ.sgenerateReport(command);
			// The client waits for this reply; it is only sent when generation returns normally.
			_out.println("terminated");
			_out.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				_s.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
