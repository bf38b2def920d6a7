/*
 * Uploads one local file to an HTTP endpoint by splitting it into chunks of at most MAX_CHUNK_SIZE
 * bytes and sending each chunk as its own PUT request, or POST if PUT is refused, with custom
 * headers naming the client ID, file name, chunk index, chunk count, maximum chunk size and file
 * size. main checks the command-line arguments and passes them to the seven-argument TransferFile.
 * That method calls the four-argument TransferFile repeatedly, retrying by count or by elapsed
 * minutes with an optional sleep between tries. The four-argument method streams the file through
 * one 4096-byte buffer, carrying any bytes read past a chunk's end into the next chunk's request.
 * The process exits with 0 on success, 1 on failure and 2 on invalid arguments.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Java client for UploadServlet
 *
 * UploadFile usage: java UploadFile FilePath ServletUrl [v0|v1|v2 [nN|mN [Sleep]]] [Id:XXX]
 *   - java UploadFile "c:/foo" http://localhost:8080/Servlet/Upload
 *   - java UploadFile "c:/foo" http://localhost:8080/Servlet/Upload v2
 *   - java UploadFile "c:/foo" http://localhost:8080/Servlet/Upload v2 n1 60
 *
 * (see [java UploadFile] for full info)
 */

public class UploadFile {
	public static final int BUFFER_SIZE = 4096;

    /**
     * 4,096,000 bytes per chunk, so a 10,000,000-byte file is sent as two full chunks plus one
     * 1,808,000-byte chunk.
     */
    private final static int MAX_CHUNK_SIZE = BUFFER_SIZE * 1000;

	/**
	 * Header names sent with every chunk request; whatever receives the chunks has to read these
	 * exact names.
	 */
	public final static String PARAM_FILE_MAX_CHUNK_SIZE = "Transfer-File-MaxChunkSize";
	public final static String PARAM_FILE_NAME_HEADER = "Transfer-File-Name";
	public final static String PARAM_CLIENT_ID_HEADER = "Transfer-Client-ID";
	public final static String PARAM_FILE_CHUNK_HEADER = "Transfer-File-Chunk";
	public final static String PARAM_FILE_CHUNK_COUNT_HEADER = "Transfer-File-Chunk-Count";
	public final static String PARAM_FILE_SIZE = "Transfer-File-Size";
	/**
	 * Joins a caller-supplied client ID to the random hex suffix added on each upload attempt.
	 */
	public final static String CLIENT_ID_SEPARATOR = ":";

	private static final String TXT_SERVER_RESPONSE = "Server error: ";
	private static final String TXT_UPLOAD_FAILED = "Upload failed";
	private static final String TXT_UPLOAD_DONE = "Upload done";
	private static final String TXT_CLOSE_UPLOAD_PROCESS = "close Upload process...";
	private static final String TXT_UNIT_MB = " MB/sec";
	private static final String TXT_UNIT_KB = " kB/sec";
	private static final String TXT_AVG = "avg: ";
	private static final String TXT_SPEED = "Speed: ";
	private static final String TXT_SENT = "sent: ";
	private static final String TXT_PUT_NOT_SUPPORTED = "The PUT request method is not supported, use POST";
	private static final String TXT_TO = " to ";
	private static final String TXT_SENDING = "Uploading ";
	private static final String TXT_TRY = "Try ";
	private static final String TXT_TRIES = "tries";
	private static final String TXT_WAITING = "Waiting ";
	private static final String TXT_SECOND = " second";
	private static final String TXT_S = "s";
	private static final String TXT_BEFORE_A_NEW_TRY = " before a new try";
	private static final String TXT_RETRY_UPLOAD_LESS_THAN = "Retry upload: less than ";
	private static final String TXT_A = "a";
	private static final String TXT_MINUTE = " minute";
	private static final String TXT_LEFT = " left";


    /**
     * Retry modes: RETRY_MINUTES keeps trying while a time budget lasts, and RETRY_NB allows a
     * fixed number of extra tries.
     */
    public final static int RETRY_NONE = 0;
    public final static int RETRY_MINUTES = 1;
    public final static int RETRY_NB = 2;

    /**
     * These values match the v0, v1 and v2 arguments, because main parses the digit after 'v'
     * straight into Verbose.
     */
    public final static int VERBOSE_NONE = 0;
    public final static int VERBOSE_MIN = 1;
    public final static int VERBOSE_FULL = 2;

    /**
     * Under Cygwin the usage text leaves out the "java " prefix, and the platform also counts as
     * Windows for file-name handling.
     */
    private static boolean IsCygwin = System.getProperty("os.name").toLowerCase().indexOf("cygwin")>=0;
    private static boolean IsWindows = System.getProperty("os.name").toLowerCase().indexOf("windows")>=0 || IsCygwin;

    public static void main (String[] args) {
        //Check parameters
        int Verbose = VERBOSE_MIN, NbRetryType = RETRY_NONE, RetryParam = 0, RetrySleep = 0;
        String ClientID = null;
        boolean ParametersChecked = false;
        try {
            // Needs at least two arguments. A third must be Id:… or v0–v2, a fourth Id:… or n/m
            // followed by a non-negative integer, and a fifth Id:… or a non-negative integer. An
            // empty argument or a non-numeric value throws, and the catch below turns that into
            // the usage message.
            ParametersChecked = (args.length >= 2)
                && (     args.length < 3      //Servlet URL : already checked
                    ||   args[2].startsWith("Id:")
                    || ( args[2].equalsIgnoreCase("v0") || args[2].equalsIgnoreCase("v1") || args[2].equalsIgnoreCase("v2") )
                )
                && (     args.length<4
                    ||   args[3].startsWith("Id:")
                    || ( args[3].substring(0,1).equalsIgnoreCase("n")
                    ||   args[3].substring(0,1).equalsIgnoreCase("m") )
                    &&   Integer.parseInt(args[3].substring(1))>=0
                )
                && (     args.length<5
                    ||   args[4].startsWith("Id:")
                    || Integer.parseInt(args[4])>=0
                );
        }
        catch (Exception Ignored) {
            ParametersChecked = false;
        }
        if (!ParametersChecked) {
            System.out.println("\nUploadFile usage: " + (IsCygwin? "" : "java ") + "UploadFile FilePath ServerURL [v0|v1|v2 [nN|mN [Sleep]]] [Id:XXX]");
            System.out.println("\nUploadFile parameters:");
            System.out.println(" - FilePath: file to upload\n    e.g.: \"c:/foo.txt\"");
            System.out.println(" - ServerURL: UploadServlet URL\n    e.g.: http://localhost:8080/UploadServlet/Upload");
            System.out.println(" - v0: no verbose, v1: minimal verbose (default), v2: full verbose");
            System.out.println(" - nN: when the upload fails, retry 'N' times, N>=0, default: n0 (no retry)\n    e.g.: n3 to retry 3 times");
            System.out.println(" - mN: when the upload fails, retry 'N' minutes, N>=0, default: m0 (no retry)\n    e.g.: m30 to retry during 30 minutes");
            System.out.println(" - Sleep: time (sec) to wait between 2 tries, Sleep>=0, default: 0 (no wait)");
            System.out.println(" - Id: client ID");
            System.out.println("\nUploadFile exemples (upload the \"c:/foo\" file):");
            System.out.println(" - minimal verbose, 1 try:\n   " + (IsCygwin? "" : "java ") + "UploadFile \"c:/foo\" http://localhost:8080/UploadServlet/Upload");
            System.out.println(" - full verbose, retry 3 times when the upload fails:\n   " + (IsCygwin? "" : "java ") + "UploadFile \"c:/foo\" http://localhost:8080/UploadServlet/Upload v2 n3");
            System.out.println(" - no verbose, retry during 60 minutes when the upload fails:\n   " + (IsCygwin? "" : "java ") + "UploadFile \"c:/foo\" http://localhost:8080/UploadServlet/Upload v0 m60");
            System.out.println(" - full verbose, retry 5 minutes and wait 1 min btwn 2 tries when upload fails:\n   " + (IsCygwin? "" : "java ") + "UploadFile \"c:/foo\" http://localhost:8080/UploadServlet/Upload v2 m5 60");
            // Exit code 2 marks a usage error, so it can be told apart from a failed upload (1).
            System.exit(2);
        }

        else {
            String File = args[0], ServletURL = args[1];
            // args[2] has already been checked, so the digit after 'v' is always 0, 1 or 2 here.
            if (args.length >= 3 && args[2].substring(0,1).equalsIgnoreCase("v")) Verbose = Integer.parseInt(args[2].substring(1));
            if (args.length >= 4 &&
                (args[3].substring(0,1).equalsIgnoreCase("n")
                || args[3].substring(0,1).equalsIgnoreCase("m")
                )
            ) {
                // The letter picks the retry mode and the number after it is either the retry
                // count or the minute budget; "n3" gives RETRY_NB with RetryParam 3.
                NbRetryType = args[3].substring(0,1).equalsIgnoreCase("n")? RETRY_NB : RETRY_MINUTES;
                RetryParam = Integer.parseInt(args[3].substring(1));
            }
            // A fifth argument that does not start with "Id:" is the sleep time in seconds between
            // tries.
            if (args.length >= 5 && (args[4].length() <= 3 || !args[4].substring(0,3).equalsIgnoreCase("Id:"))) RetrySleep = Integer.parseInt(args[4]);
            //Extract the Client ID, if it is the last argument
            if (args.length >= 3 && args[args.length-1].length() > 3
                && args[args.length-1].substring(0, 3).equalsIgnoreCase("Id:")) {
            	// The client ID is taken only from the last argument, and only when text follows
            	// "Id:".
            	ClientID = args[args.length-1].substring(3);
            }

            boolean Done = false;
            try {
                Done = TransferFile(
                    File,
                    ServletURL,
                    Verbose,
                    NbRetryType,
                    RetryParam,
                    RetrySleep,
                    ClientID
                );
                if (Verbose==VERBOSE_FULL) System.out.println(TXT_CLOSE_UPLOAD_PROCESS);
            }
            catch (Exception e) {
                if (Verbose!=VERBOSE_NONE) System.out.println(e);
                if (Verbose==VERBOSE_FULL) e.printStackTrace();
            }

            // Done stays false if TransferFile threw, so an exception also ends with exit code 1.
            System.exit(Done?0:1);
        }
    }   //End of main()


	/**
	 * Convenience overload without a client ID; the per-attempt method then uses only its random
	 * hex suffix as the ID.
	 */
	public static boolean TransferFile(
        String FileName,
        String ServletURLString,
        int Verbose,
        int NbRetryType,
        int RetryParam,
        int RetrySleep) {
	    return TransferFile(FileName, ServletURLString, Verbose, NbRetryType, RetryParam, RetrySleep, null);
	}

    /**
     * Retry driver: each pass is one complete upload attempt, and the loop repeats only while the
     * attempt failed and the retry rule still allows another try.
     */
    public static boolean TransferFile(
        String FileName,
        String ServletURLString,
        int Verbose,
        int NbRetryType,
        int RetryParam,
        int RetrySleep,
        String ClientID) {

	    boolean Done = false;
	    boolean Retry = false;
	    // StartTime and NumTry cover all attempts, so the minute budget includes sleeps and
	    // earlier tries.
	    long
	        StartTime = new Date().getTime(),
	        NumTry = 1;

	    do {
	        Retry = false;
		    if (Verbose==VERBOSE_FULL && NumTry==1) System.out.println(TXT_SENDING+FileName+TXT_TO+ServletURLString);
			if (Verbose==VERBOSE_FULL && (NbRetryType==RETRY_NB)) System.out.println(TXT_TRY+NumTry + ":");

	        Done = TransferFile(
	            FileName,
	            ServletURLString,
	            Verbose,
				ClientID
	        );

	        if (!Done && NbRetryType != RETRY_NONE) {
	            switch (NbRetryType) {
	                case RETRY_MINUTES :
	                    // With "m5" a retry is allowed while less than 300,000 ms have passed
	                    // since the first try; "m0" never retries.
	                    Retry = (new Date().getTime()-StartTime) < RetryParam*60*1000;
	                    break;
	                case RETRY_NB :
	                    // With "n3" a retry is allowed after tries 1, 2 and 3 but not after try 4,
	                    // giving N+1 tries in all.
	                    Retry = NumTry < RetryParam + 1;
	                    break;
	            }
	            if (Retry) {
	                NumTry++;
	                try {
	                    if (Verbose==VERBOSE_FULL && RetrySleep>0) System.out.println(TXT_WAITING + RetrySleep + TXT_SECOND + (RetrySleep > 1 ? TXT_S : "") + TXT_BEFORE_A_NEW_TRY);
	                    // Sleep is in seconds; zero means the next try starts at once.
	                    Thread.sleep(RetrySleep*1000);
	                } catch(Exception ignored) {}
	            }
	        }

	        if (Verbose==VERBOSE_FULL && NbRetryType==RETRY_MINUTES && !Done) {
	            // Integer division truncates, so the message shows MinutesLeft+1. After 90 s of an
	            // m5 budget, (300000-90000)/1000/60 = 3, which prints "less than 4 minutes left";
	            // under one minute it prints "a minute".
	            long MinutesLeft = (RetryParam*60*1000 - (new Date().getTime()-StartTime)) / 1000 / 60;
                System.out.println(TXT_RETRY_UPLOAD_LESS_THAN + (MinutesLeft>0? ""+(MinutesLeft+1) : TXT_A) + TXT_MINUTE + (MinutesLeft+1>1? TXT_S : "") + TXT_LEFT);
	        }
	    }
	    while (Retry && !Done);

	    //Build the result message
	    String NbTries = "";
        // The try count is added to the summary only when more than one attempt was made.
        if (Verbose!=VERBOSE_NONE && NumTry>1) NbTries = " ( " + NumTry + " " + (NumTry > 1? TXT_TRIES : TXT_TRY) + ")";
        // Elapsed time across all attempts, rounded to whole seconds.
        String SecondsUsed = Verbose!=VERBOSE_NONE? (" ( " + Math.round((new Date().getTime() - StartTime)/1000.) + TXT_SECOND + (TXT_S) + " )") : "";
		if (Done) {
            if (Verbose!=VERBOSE_NONE) System.out.println(TXT_UPLOAD_DONE + SecondsUsed + NbTries);	//"Upload done" message
		}
		else {
            if (Verbose!=VERBOSE_NONE) System.out.println(TXT_UPLOAD_FAILED + SecondsUsed + NbTries);	//"Upload failed" message
        }

	    return Done;
	}


    /**
     * One upload attempt. Every chunk goes in a separate request on a fresh connection, and the
     * first failed chunk ends the attempt with false.
     */
    public static boolean TransferFile(String FilePath, String UrlServletString, int Verbose, String ClientID) {
        boolean Done = true;
        byte[] Buffer = new byte[BUFFER_SIZE];

        if (ClientID != null) {
        	ClientID += UploadFile.CLIENT_ID_SEPARATOR;
        }
        else {
        	ClientID = "";
        }
        // Each call creates a new random hex suffix, so every chunk of one attempt shares the same
        // ID and a retried attempt gets a different one.
        ClientID += Long.toHexString((long) (Long.MIN_VALUE * Math.random()));

        URL ServletURL = null;
        FileInputStream in = null;
        OutputStream out = null;
        try {
            // A malformed URL ends the attempt before the file is opened.
            ServletURL = new URL(UrlServletString);
        } catch (Exception e) {
            Done = false;
            if (Verbose!=VERBOSE_NONE) e.printStackTrace();
            return Done;
        }

        try {
            //Open the sender Connection to the Servlet
            File FileToUpload = new File(FilePath);
            // BytesRemaining is reduced by each chunk's planned size, and the progress output uses
            // it.
            long FileSize = FileToUpload.length(), BytesRemaining = FileSize;
            // Ceiling division: a partial remainder adds one chunk. An empty file gives zero
            // chunks, so no request is sent and Done stays true.
            int NbChunks = (int) (FileSize/UploadFile.MAX_CHUNK_SIZE);
            if (FileSize % UploadFile.MAX_CHUNK_SIZE > 0) NbChunks++;
            String FileName = FileToUpload.getName();
            // On Windows only the text after the last backslash is kept as the name sent in the
            // header.
            if (IsWindows) {
            	int Index = 0;
            	while ((Index = FileName.indexOf("\\")) >= 0) FileName = FileName.substring(Index+1);
            }
            in = new FileInputStream(FileToUpload);
            long StartTime = new Date().getTime();
            // Carry-over state: when a read goes past the current chunk's end, these record where
            // the extra bytes sit in Buffer and how many there are, so the next chunk sends them
            // first.
            int
            	BufferOffsetToSendNextChunk = 0,
            	NbBytesToSendNextChunk = 0;
	        // The loop also stops once Done is false, so no later chunks are sent after a failed
	        // one.
	        for (int NumChunk = 0; NumChunk < NbChunks && Done; NumChunk++) {
	            long ChunkStartTime = new Date().getTime();
	        	// Every chunk is MAX_CHUNK_SIZE bytes except the last, which takes whatever
	        	// remains.
	        	int ChunkSize = BytesRemaining > UploadFile.MAX_CHUNK_SIZE ? UploadFile.MAX_CHUNK_SIZE : (int)BytesRemaining;
	            BytesRemaining -= ChunkSize;
	            // Each chunk gets its own connection, opened here and disconnected at the end of
	            // the iteration.
	            HttpURLConnection Connection = (HttpURLConnection)ServletURL.openConnection();	//Open the connection
	            try {
	                // setRequestMethod throws ProtocolException if the method is not accepted; the
	                // catch falls back to POST and reports it only on the first chunk.
	                Connection.setRequestMethod("PUT");
	            }
	            catch (Exception e) {
	                if (Verbose==VERBOSE_FULL && NumChunk==0) System.out.println(TXT_PUT_NOT_SUPPORTED);
	                Connection.setRequestMethod("POST");
	            }
	            Connection.setDoOutput(true);
	            Connection.setDoInput(true);
	            Connection.setUseCaches(false);
	            // A long read timeout so getResponseCode can wait a long time for the server to
	            // answer a chunk.
	            Connection.setReadTimeout(10*60*60*1000);	//10 hours (in milliseconds)
	    		Connection.setRequestProperty("Content-Type", "application/octet-stream");	//MIME type
	    		// Content-Length is the chunk size, so the body written below must total exactly
	    		// ChunkSize bytes.
	    		Connection.setRequestProperty("Content-Length", String.valueOf(ChunkSize));	//Chunk size
	    		//Specific headers for chunked transfer
	            Connection.setRequestProperty(UploadFile.PARAM_CLIENT_ID_HEADER, ClientID);
	    		Connection.setRequestProperty(UploadFile.PARAM_FILE_NAME_HEADER, FileName);
	    		Connection.setRequestProperty(UploadFile.PARAM_FILE_CHUNK_COUNT_HEADER, String.valueOf(NbChunks));
	    		Connection.setRequestProperty(UploadFile.PARAM_FILE_CHUNK_HEADER, String.valueOf(NumChunk));
	            Connection.setRequestProperty(UploadFile.PARAM_FILE_MAX_CHUNK_SIZE, String.valueOf(UploadFile.MAX_CHUNK_SIZE));
	            Connection.setRequestProperty(UploadFile.PARAM_FILE_SIZE, String.valueOf(FileSize));
	            // Getting the output stream starts the request, so every header has to be set
	            // before this line.
	            out = Connection.getOutputStream();

	            //Read and send file data
	            int BytesRead = 0;
	            //Use the last data read, if any
	            if (NbBytesToSendNextChunk > 0) {
	            	// The carried bytes are written first and counted in BytesRead, so the read
	            	// loop only tops the chunk up to ChunkSize.
	            	if (BufferOffsetToSendNextChunk > 0) {
		            	out.write(Buffer, BufferOffsetToSendNextChunk, NbBytesToSendNextChunk);
		            	out.flush();
	            	}
	            	BytesRead = NbBytesToSendNextChunk;
	            	BufferOffsetToSendNextChunk = 0;
	            	NbBytesToSendNextChunk = 0;
	            }
	            //Read and send
	            for ( ; BytesRead < ChunkSize; ) {
	                int Read = in.read(Buffer);
	                if (Read == -1) break;
	                if (Read > 0) {
		                BytesRead += Read;
		            	// Overflow example: ChunkSize 10, BytesRead 8, Read 4 gives BytesRead 12,
		            	// 2 bytes to carry at offset 2; Buffer[0..2) is written now and
		            	// Buffer[2..4) opens the next chunk.
		            	if (BytesRead > ChunkSize) {
		            		NbBytesToSendNextChunk = BytesRead - ChunkSize;
		            		BufferOffsetToSendNextChunk = Read - NbBytesToSendNextChunk;
		            	}
	                    // NbBytesToSendNextChunk is reset to zero before this loop, so it is
	                    // nonzero only on the read that overflowed, and only this chunk's share is
	                    // written.
	                    out.write(Buffer, 0, Read - NbBytesToSendNextChunk);
		            	out.flush();
	                }
	            }
	            //If all chunk data were not read, transfer failed
	            Done &= BytesRead >= ChunkSize;

	            //Check response
	            boolean ConnectionSuccess = Connection.getResponseCode() == HttpURLConnection.HTTP_OK;
	            // getResponseCode waits for the server's reply to this chunk; any status other
	            // than 200 fails the attempt.
	            if (!ConnectionSuccess && Verbose!=VERBOSE_NONE) System.out.println(TXT_SERVER_RESPONSE + Connection.getResponseMessage());

	            //Close the output stream
	            Done &= ConnectionSuccess;
	            // Closing the stream and clearing the reference stops the cleanup at the end from
	            // closing it again.
	            out.close();
	            out = null;
				if (Verbose==VERBOSE_FULL) {
					//Display progression
					double InstantSpeed = (double)Math.round(BytesRead*10.*1000. / (new Date().getTime()-ChunkStartTime) / 1024.) / 10.;
					String InstantSpeedUnit = TXT_UNIT_KB;
					if (InstantSpeed > 2000) {
						InstantSpeed = (double)Math.round(InstantSpeed*100. / 1024.) / 100.;
						InstantSpeedUnit = TXT_UNIT_MB;
					}
					// Average speed counts all chunk bytes handled so far against the time since
					// this attempt started, with the same kB-to-MB switch.
					double AvgSpeed = (double)Math.round((FileSize-BytesRemaining)*10.*1000. / (new Date().getTime()-StartTime) / 1024.) / 10.;
					String AvgSpeedUnit = TXT_UNIT_KB;
					if (AvgSpeed > 2000) {
						AvgSpeed = (double)Math.round(AvgSpeed*100. / 1024.) / 100.;
						AvgSpeedUnit = TXT_UNIT_MB;
					}
					// The percentage has two decimals and is left out for an empty file, which
					// avoids dividing by zero.
					System.out.println(TXT_SENT + (FileSize-BytesRemaining) + "/" + FileSize + (FileSize > 0? " (" + ((double)Math.round((FileSize-BytesRemaining)*10000. / FileSize) / 100.) + "%)" : "") + " - " + TXT_SPEED + InstantSpeed + InstantSpeedUnit + ", " + TXT_AVG + AvgSpeed + AvgSpeedUnit);
				}
		        // A failed chunk also sends the server's reason phrase to standard error.
		        if (!Done && Verbose!=VERBOSE_NONE) System.err.println(TXT_SERVER_RESPONSE + Connection.getResponseMessage()) ;
		        Connection.disconnect();
	        }
            // Nulling the stream after closing keeps the cleanup below from closing it a second
            // time.
            in.close();
            in = null;
        }
        catch (IOException e) {
            // Any I/O error, such as a missing file or a refused connection, fails the attempt
            // instead of being thrown to the retry driver.
            Done=false;
            if (Verbose!=VERBOSE_NONE) System.out.println(e);
            if (Verbose==VERBOSE_FULL) e.printStackTrace();
        }
        catch (Exception e) {
            Done=false;
            if (Verbose!=VERBOSE_NONE) System.out.println(e);
            if (Verbose==VERBOSE_FULL) e.printStackTrace();
        }
        // Closes streams left open when an exception stopped the chunk loop partway through.
        if (out != null) {
            try {
            	out.close();
            } catch (Exception e) {
                if (Verbose!=VERBOSE_NONE) e.printStackTrace();
            }
        }
        if (in != null) {
            try {
            	in.close();
            } catch (Exception e) {
                if (Verbose!=VERBOSE_NONE) e.printStackTrace();
            }
        }

        // True only if every chunk was read in full and answered with HTTP 200, or if the file was
        // empty.
        return Done;
    }   //End of TransferFile()


}   //End of UploadFile class
