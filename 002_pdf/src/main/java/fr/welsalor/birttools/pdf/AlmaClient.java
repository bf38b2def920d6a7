/*
 * Opens a socket to a local server on the given port, sends one command line and then reads the
 * server's replies until it answers "terminated", closes the connection, or the command was
 * "quit". All of this happens inside the constructor, which blocks until then, so the object is
 * only a record of the outcome. launched() tells the caller whether the "terminated" reply
 * arrived. terminatePipe() closes the socket and clears mPipe, and the read loop checks that field
 * to know the connection is gone.
 */
package fr.welsalor.birttools.pdf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class AlmaClient  
{
	private Integer port;
	/**
	 * Becomes true only when the server replies "terminated"; every other exit, including caught
	 * errors, leaves it false.
	 */
	private boolean isLaunched=false;
	
	public boolean launched()
	{
		return isLaunched;
	}
	
	/**
	 * Errors are printed and swallowed rather than thrown, so callers must check launched() to
	 * learn whether the command succeeded.
	 */
	AlmaClient(Integer port, String commande)
    {
        String host = "";
        try
        {
            InetAddress.getLocalHost();
        }
        catch (UnknownHostException e)
        {
        	System.err.println("error InetAddress" + e.getMessage());
            return;
        }
        // A host written as name:port would take its port from the text after the colon, for
        // example "x:9000" gives 9000, instead of using the port argument.
        int index = host.indexOf(':');
        if (index != -1)
        {
            this.port = Integer.parseInt(host.substring(index + 1));
            host = host.substring(0, index);
        }
        else
        {
            this.port = port;
        }
        try
        {
            // With an empty host name the socket targets the loopback address. A null port fails
            // on unboxing and is caught by the outer handler.
            mPipe = new Socket(host, this.port);
            try
            {
                if (!mPipe.isBound())
                {
                    terminatePipe();
                    return;
                }
                int waitCnt = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(mPipe.getInputStream()));
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(mPipe.getOutputStream()));
                
                if (reader != null && writer != null)
                {
                    writer.println(commande);
                    writer.flush();

                    // Read the server's lines until it answers "terminated"
                    while (true)
                    {
                        waitCnt++;
                        if (waitCnt == 1) System.err.println(" ");
                        // readLine waits for the server; null means it closed the connection
                        // without answering "terminated", and the closed-socket check below ends
                        // the loop.
                        String result = reader.readLine();
                        if (result == null) terminatePipe();
                        else if (result.equalsIgnoreCase("terminated"))
                        {
                            terminatePipe();
                            isLaunched = true;
                            System.out.print(" client terminated");
                            return;
                        }

                        if (mPipe == null)
                        {
                            terminatePipe();
                            return;
                        }

                        // A "quit" command gets no "terminated" reply: the server closes the
                        // connection, or the loop gives up on the second pass.
                        if (waitCnt == 2 && commande.equalsIgnoreCase("quit"))
                        {
                            terminatePipe();
                            return;
                        }
                        // Pauses 100 ms between reads so the loop does not spin.
                        Thread.sleep(100);
                    }
                }
                if (mPipe.isBound()) terminatePipe();               
            }
            catch (Exception e)
            {
            	System.err.println(e.getMessage());
            }
        }
        catch (Exception e)
        {
        	System.err.println(e.getMessage());
        }
        terminatePipe();
    }

    /**
     * Can be called repeatedly: after the first close mPipe is null and later calls do nothing.
     */
    public void terminatePipe()
    {
        if (mPipe != null)
        {
            try
            {
                mPipe.close();
            }
            catch (Exception e)
            {
            	System.err.println(e.getMessage());
            }
            mPipe = null;
        }
    }
    
    /**
     * Holds the open connection, or null once it has been closed.
     */
    private Socket mPipe;
}
