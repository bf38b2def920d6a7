package fr.welsalor.birttools.pdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The server's console: a thread that reads the lines typed on standard input; "quit" ends the
 * server. At the end of the input the thread ends and the server goes on.
 */
class AlmaCommandes implements Runnable {
	private AlmaServer _almaServ;

	/**
	 * Constructor: starts the console thread
	 * @param obj server
	 */
	AlmaCommandes(AlmaServer obj) {
		_almaServ = obj;
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().equalsIgnoreCase("quit"))
					_almaServ.terminate();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
