package fr.welsalor.birttools.pdf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * This class launches the pipe to the printing server and launches the server in
 * local mode if necessary and executes the command sent as a parameter
 *
 */
public class AlmaServer 
{
	private AlmaReportRunner _reportRunner;
	
	/**
	 * Process line of command
	 * 
	 * @param args port followed by the command line
	 */
	public static void main(String[] args) throws InterruptedException
	{
		int i;
		Integer port = new Integer(args[0]);
		String command = "";
		// Rebuilds the command line from the arguments after the port; an argument containing a
		// space past its first character is wrapped in double quotes so it stays one token, and no
		// trailing space follows the last plain argument.
		for (i=1 ;i<args.length;i++)
		{
			if (args[i].indexOf(" ")>0)
					command += "\"" + args[i] + "\" ";
			else
			    command += args[i] + (i<args.length-1 ? " " : "");
		}
		
		// only a port: runs as the printing server
		if (args.length==1) 
		{
			// A zero or negative port with no command exits without opening any socket.
			if (port<=0)
					System.exit(0);
			AlmaServer obj = new AlmaServer();
			try {
			    new AlmaCommandes(obj);
			    // Backlog of 50, bound to the loopback address only, so only local processes can
			    // connect.
			    ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		
			    printWelcome(port);
	
			    // Successively listen to the socket and when accepting connection starts an
			    // attached thread
			    while(true) new AlmaThread(s.accept(),obj);
			} catch (Exception e) { e.printStackTrace(); }
			return;
		}
		
		int atLaunch=0;
		int attempt=0;
		// asks the printing server to quit
		if (args.length==2 && args[1].equalsIgnoreCase("quit"))
		{
			// With a non-positive port there is no server to stop, so only the exit happens.
			if (port > 0)
			    new AlmaClient(port,command);
			System.exit(0);
		}
		// checks that the port can be opened
		else if (args.length==2 && args[1].equalsIgnoreCase("INSTPORT"))
		{
			try {
				if (port > 0)
					new ServerSocket(port).close();
			} catch (Exception e) { e.printStackTrace(); }
			System.exit(0);
		}
		else if (port<0)
		{
			AlmaReportRunner reportRunner = new AlmaReportRunner(command);
			String almaPath = System.getProperty("ALMA_PATH");
			reportRunner.setResourcePath(almaPath+"/modeles");
			reportRunner.setCommand(command);
			reportRunner.execute();
			System.exit(0);
		}
		else
		{
			// send a command to the printing server and if in error of reception, 
			// launches a local printing server
			AlmaClient client;
			// Retries the connection; on the first failure the pipe is closed and a local server
			// started, and after the sixth failure the report is generated in this process
			// instead.
			while(!(client = new AlmaClient(port,command)).launched())
			{
				if (++attempt>5)
				{
					AlmaServer server = new AlmaServer();
					server.generateReport(command);
					System.exit(0);
				}
				// The server is launched at most once; later failures just wait 100 ms before
				// retrying.
				if (atLaunch==0)
				{
					client.terminatePipe();
					Thread.sleep(200);
					launchServer();
					Thread.sleep(200);
					atLaunch++;
				}
				else
					Thread.sleep(100);
			}
			System.exit(0);
		}
	}
	
	/**
	 * Launch local server
	 * 
	 * calls launchServer.bat that launches the server within javaw mode
	 */
	protected static void launchServer( )
	{
		// Runs the batch file on a separate thread and echoes its error output, then its standard
		// output; the error stream is read to its end before standard output is read.
		Thread thr = new Thread()
		{
			  public void run()
			  {				  
				  try {				
			        String almaPath = System.getProperty("ALMA_PATH");
					Process p = Runtime.getRuntime().exec(new String[] { almaPath+"/bin/launchServer.bat" });
					InputStream err = p.getErrorStream();
			        BufferedReader in = new BufferedReader(new InputStreamReader(err));
			        String line;
			        while ((line = in.readLine()) != null)
			        	System.out.println(line);			        
			        InputStream out = p.getInputStream();
			        in = new BufferedReader(new InputStreamReader(out));
			        while ((line = in.readLine()) != null)
			        	System.out.println(line);			        
				  } catch (Exception e) { e.printStackTrace(); }
			  }
		};
		thr.start();
	}
		
	/**
	 * Prints the welcome message
	 * @param port
	 */
	private static void printWelcome(Integer port) {
		System.out.println("--------");
		System.out.println("AlmaServer : ");
		System.out.println("--------");
	    System.out.println("starts to the port : "+port.toString());
		System.out.println("--------");
		System.out.println("To Quit : indicates \"quit\"");
		System.out.println("--------");
	}

	/** 
	 * Empty constructor
	 */
	AlmaServer()
	{
	}

	/**
	 * This method generates a report
	 * @param command command line
	 * @return boolean result
	 */
	public boolean generateReport(String command)
	{
		// The runner is created once with the first command and reused; later calls only change
		// its command.
		if (_reportRunner==null)
		{
			_reportRunner = new AlmaReportRunner(command);
			String almaPath = System.getProperty("ALMA_PATH");
			_reportRunner.setResourcePath(almaPath+"/modeles");
		}
		_reportRunner.setCommand(command);
		_reportRunner.execute();
		return true;
	}
	/**
	 * This method uses {@link #generateReport} and synchronizes the access to this method
	 * (uses the synchronized keyword)
	 * @param command the command line that launches the report
	 * @return always true
	 */
	synchronized public boolean sgenerateReport(String command) {
		return generateReport(command);
	}

	/**
	 * Properly terminates the application
	 */
	public synchronized void terminate()
	{
		System.exit(0);
	}
}
