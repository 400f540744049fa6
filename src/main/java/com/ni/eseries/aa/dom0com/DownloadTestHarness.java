package com.ni.eseries.aa.dom0com;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.internal.FixedLengthInputStream;
import com.ni.eseries.aa.devicemgt.model.HeaderProperties;
import com.ni.eseries.aa.dom0com.messages.AbortMsg;
import com.ni.eseries.aa.dom0com.messages.DataTransferHeader;
import com.ni.eseries.aa.dom0com.messages.HelloMsg;
import com.ni.eseries.aa.dom0com.messages.HelloResponse;
import com.ni.eseries.aa.dom0com.messages.InitiateDownload;
import com.ni.eseries.aa.dom0com.messages.InitiateDownloadResponse;
import com.ni.eseries.aa.dom0com.messages.StatusMessage;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This simulates the DownloadManager executing a sequence of file upload operations.
 * Takes a cfw package file as input, validates its preamble and lists its header properties.
 * Also contains the handshake and streaming logic used to talk to the download manager.
 */
public class DownloadTestHarness 
{
    private final static String FILE_MANIFEST = "fileManifest";
    @SuppressWarnings("unused")
    private final static int HEADER_VERSION_4 = 4;
    private final static String COMBINED_CONTENT = "combined_content";
    /**
     * The chunk size used for EOS reads, both from the tar entry and from the data socket.
     */
    private final static int MAX_FW_CHUNK = 32768;
    private String m_FileName;
    private int m_HeaderLength;
    private ByteBuffer m_Buffer = null;
    private HeaderProperties m_HeaderProperties;
    private int m_PreambleLength = -1;
    private List<String> m_CurrentFileManifestEntry = null;
    @SuppressWarnings("unused")
    private static String m_PathToLibrary = null;
    private static ObjectMapper m_Mapper = new ObjectMapper();
    private static FirmwareUpgradePlugin m_FirmwarePlugin; 
    private Socket dlmCommandSocket;
    private ServerSocket m_ClientDataSock;
    private String m_DownloadManagerHost = "dom0-a";
    private Socket m_ClientEventSock;
    private Socket m_DlmDataSock;
    private Charset m_UTF8 = Charset.forName("UTF-8");
    Thread m_ClientEventThread;
    Thread m_EOSStreamThread;
    Logger m_Logger =  LoggerFactory.getLogger("DownloadTestHarness");


    static
    {
        // Null fields are left out of every JSON message instead of being sent as null.
        m_Mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);	
    }

    public static void main(String[] args)
    {
        DownloadTestHarness harness = new DownloadTestHarness();
        harness.parseCmdLine(args);
        try
        {
            harness.testFileUpload();
        } catch (Exception e)
        {
            System.out.printf("Error uploading file %s%n", e);
            e.printStackTrace();
            // Any failure during the upload ends the process with a non-zero status.
            System.exit(-1);
        }
        System.exit(0);
    }    
    
    public static void printHelp()
    {
        final String[] help =
            {
                "usage: java -cp . devmgr.cfwUpgrade.DownloadTestHarness -f <input-file> ",
                "  -f - the path to the cfw download file to process",
            };

        for (String s : help) 
        {
            System.out.printf("%s%n", s);
        }
    }    

    @SuppressFBWarnings(
            value="DM_EXIT",
            justification="01/30/15:Intentional:jdoe" )
    private void parseCmdLine(String[] args)
    {
        if( args.length == 0)
        {
            printHelp();
            System.exit(0);
        }

        for(int i=0; i<args.length; i++)
        {
            String arg = args[i];
            // -f takes the following argument, and the last -f on the command line wins.
            if( arg.equals("-f") && i + 1 < args.length )
            {
                m_FileName = args[i+1];
            }
            // Help exits at once, even when -f has already been given.
            if( arg.equals("-h") || arg.equals("-help"))
            {
                printHelp();
                System.exit(0);                
            }
        }
    }

    void testFileUpload() throws Exception
    {
        File f = new File(m_FileName);
        BufferedInputStream bis = null;
        boolean processFailed = false;

        if (!f.isFile()) throw new Exception("Input not a file");

        if (!f.canRead()) throw new Exception("Unable to read input file");

        // An empty file is rejected before it is opened, rather than failing later on the
        // signature check.
        if (f.length() == 0)
        {
            throw new Exception("Input file length is zero");
        }

        // open the cfw package file and process the contents.
        bis = openInputStream(f);
        try
        {
            processHeaderEntries(bis);  // throws if any error condition exists
        }
        catch (Exception e)
        {
            bis.close();
            throw e;
        }

        bis.close();
        closeAll();
        }

    void closeAll()
    {
        // Interrupting a thread does not unblock socket accept or read calls. The closes below are
        // what make those calls throw and let the threads finish.
        shutDown();
        try
        {
            // The null and isClosed checks let this run before any socket is opened, or after
            // ReadEOSStream has already closed some of them.
            if (dlmCommandSocket != null && !dlmCommandSocket.isClosed()) dlmCommandSocket.close();
            if (m_ClientDataSock != null && !m_ClientDataSock.isClosed()) m_ClientDataSock.close();
            if (m_ClientEventSock != null && !m_ClientEventSock.isClosed()) m_ClientEventSock.close();
            if (m_DlmDataSock != null && !m_DlmDataSock.isClosed()) m_DlmDataSock.close();
        } catch (Exception e){}
    }
    
    @SuppressWarnings("unchecked")
    String serializeObject(Object obj)
    {
        try{
            // Returns null on failure, and sendReceiveMessage then sends nothing.
            return m_Mapper.writeValueAsString(obj);
        }catch (IOException e){
            System.out.printf("serializeObject exception: %s%n", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    <T> T deserializeObject(byte[] input, Class clazz)
    {
        T value = null;
        
        try{
            // Returns null on any parse failure, so callers have to check the result. A class that
            // does not match T shows up as a ClassCastException in the caller.
            value = (T)m_Mapper.readValue(input, clazz); 
        }catch (IOException e){
            System.out.printf("deserializeObject exception %s%n", e);
        }
        
        return value;
    }
    
    void streamContent(InputStream is, long length)
    {
        DataTransferHeader header = new DataTransferHeader();
        int bytesRead = 0;
        byte[] xferBuf = new byte[8192];
        
        header.name = "data-transfer-header";
        header.dataSize = length;
        header.payloadType = DataTransferHeader.PayloadEnum.veos_dlp;
        header.staged = "true";
        m_Logger.info("Sending bundle to download manager");

        try
        {
            DataOutputStream os = new DataOutputStream(m_DlmDataSock.getOutputStream());
            int bytesWritten = 0;

            // The header frame goes first, and then the raw bytes follow without their own length
            // prefix. The receiver takes the byte count from dataSize.
            sendReceiveMessage(m_DlmDataSock, header, false, null);
                        
            // now stream the image
            while((bytesRead = is.read(xferBuf)) > 0)
            {
                os.write(xferBuf, 0, bytesRead);
                bytesWritten += bytesRead;
            }
            m_Logger.info("Wrote {} bytes to download manager", bytesWritten);
            os.flush();
        }
        catch(Exception e)
        {
            // Failures are logged only; the method returns normally either way.
            m_Logger.error("Exception caught", e);
        }
        
        return;
    }
    
    /**
     * Steps in order: open the command socket, exchange hello, start the EOS thread, initiate the
     * download, then open the data socket.
     */
    void performInitialHandshake() throws Exception
    {
        int counter = 0;        
        final String protocolVersion = "1";
        
        HelloMsg hello = new HelloMsg();
        openDlmCommandSock();  // this function initiates the command sock.

        hello.name = "Hello";
        hello.version = protocolVersion;
        
        m_Logger.info("Sending hello message");
        HelloResponse helloResp = (HelloResponse)sendReceiveMessage(this.dlmCommandSocket, hello, true, HelloResponse.class);
        
        HelloResponse.StatusEnum status = helloResp.status;
        HelloResponse.StatusEnum error = HelloResponse.StatusEnum.error;
        if( status != HelloResponse.StatusEnum.success || !helloResp.version.equalsIgnoreCase(protocolVersion))
        {
            m_Logger.error("Illegal Hello message");
            throw new Exception("Hello message failure: " + helloResp.toString());
        }
        else
        {
            // before sending the initiate download message (which will result in the images being transferred)
            // set up the socket connection for receiving the status messages and the eos file request
            // this socket must be created before the image download begins as it is technically server mode
            // performing an accept on a created socket.  This allows the dlp message to be received when 
            // the eos image is requested.
            startEOSStream();
        }
        
        InitiateDownloadResponse idResp;
        // After a failure, an abort is sent and the request is retried once. A second non-success
        // response throws with counter at 2.
        while (true)
        {
            InitiateDownload id = new InitiateDownload();

            m_Logger.info("Sending initiate download message");
            idResp = (InitiateDownloadResponse)sendReceiveMessage(this.dlmCommandSocket, id, true, InitiateDownloadResponse.class);
            
            if (idResp.status == InitiateDownloadResponse.StatusEnum.success)
            {
                break;
            }
            else
            {
                m_Logger.error("Non success response to initiate download {}", idResp.status);
                AbortMsg abort = new AbortMsg();
                abort.name = "Abort";
                try
                {
                    sendReceiveMessage(dlmCommandSocket, abort, true, AbortMsg.class);
                } catch (Exception e){}
                
                if (++counter > 1)
                {
                    throw new Exception("Unable to cancel in progress download");
                }
            }
        }
        
        // The data port comes from the successful response, so the data socket is opened only
        // after initiate download succeeds.
        openDlmDataSock(idResp.dataPort);
        m_Logger.info("Initial handshake complete");
        
    }
    
    void openDlmCommandSock() throws UnknownHostException, IOException
    {
        final int dlmEvent = 53162;
        
        // An existing socket is reused, so calling this again does not open a second connection.
        if (this.dlmCommandSocket != null) return;
        
        this.dlmCommandSocket = new Socket(this.m_DownloadManagerHost,  dlmEvent);
        m_Logger.info("Opened connection to DLM event port: {}", dlmEvent);
    }

    boolean openDlmDataSock(int dlmDataPort) throws UnknownHostException, IOException
    {
        if (this.m_DlmDataSock == null)
        {
            this.m_DlmDataSock = new Socket(this.m_DownloadManagerHost, dlmDataPort);
        }
        m_Logger.info("Opened connection to DLM data port: {}", dlmDataPort);
        return true;
    }
    
    /**
     * sendReceiveMessage - sends the given type M object, to the given socket, and
     * attempts to, optionally, read a type R from the socket.  The send and receive 
     * methods are synchronous; the socket timeout is reset to none afterwards.
     * 
     * @param sock - the socket on which to send/recv the message
     * @param msg - the type M message object to serialize and send across the socket
     * @param respNeeded - set to true if an response object is expected.
     * @param respClass - The class type of the response object to deserialize.
     * @return the response object if a response is expected.
     * @throws Exception on socket I/O or deserialization errors.
     */
    <M, R> R sendReceiveMessage(Socket sock, M msg, boolean respNeeded, Class respClass) throws Exception
    {
        R resp = null;
        DataInputStream is;
        DataOutputStream os;
        
        if (sock.isClosed()) 
        {
            m_Logger.error("Can't send on closed socket, port: {}", sock.getLocalPort());
            throw new Exception("Illegal closed socket");
        }
        
        try
        {
            
            is = new DataInputStream(sock.getInputStream());
            os = new DataOutputStream(sock.getOutputStream());
            String serialMsg = serializeObject(msg);
    
            // If serialization fails, nothing is written to the socket and the caller gets null
            // even when a response was requested.
            if (serialMsg == null) return resp;
            
            // the serialized message is sent prefixed with its length
            byte[] message = serialMsg.getBytes( m_UTF8);
            // Frame layout: a 4-byte big-endian length (the ByteBuffer default), then the UTF-8
            // JSON bytes. The length counts bytes, not characters. For example, a 17-byte body
            // goes out as 21 bytes starting 00 00 00 11.
            ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
            buf.putInt(message.length);
            buf.put(message);
            m_Logger.info(new String(message, m_UTF8));
            // The buffer is allocated to exactly the frame size, so array() holds the whole frame
            // and nothing more.
            buf.flip();
            os.write(buf.array());
            os.flush();
               
            if(respNeeded)
            {
                // DataInputStream.readInt throws EOFException at end of stream, unlike this
                // class's readInt, which returns -1.
                int msgLen = is.readInt();
                byte[] respBytes = readMessage(is, msgLen);
                
                resp = deserializeObject(respBytes, respClass);        
            }
            
            return resp;
            
        } catch (Exception e)
        {
            m_Logger.error("Error transacting message:", e);
            throw e;
        }finally{
            // Runs on success and on failure, so any timeout a caller set on the socket applies to
            // this one exchange only.
            sock.setSoTimeout(0);
        }
        
    }
    
    /**
     * Reads a message of the given length from the stream, growing the buffer
     * only as the data actually arrives.
     * @param is the data input stream to read from
     * @param length the announced message length
     * @return the message bytes
     * @throws IOException on a negative length, end of stream or I/O errors
     */
    private byte[] readMessage(DataInputStream is, int length) throws IOException
    {
        // Guards against a corrupt prefix with the high bit set. The -1 end-of-stream value of
        // readInt is checked by the callers before they get here.
        if (length < 0) throw new IOException("Invalid message length: " + length);
        // The initial capacity is capped so that a large announced length does not allocate memory
        // up front; the buffer grows only with bytes that actually arrive. For example, a length
        // of 2,147,483,647 followed by 10 bytes and then end of stream allocates about 8 KB before
        // throwing EOFException.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            // A single read may return fewer bytes than asked for, so the loop continues until
            // exactly the announced length has been consumed. It never reads past the frame, and a
            // length of zero returns an empty array without reading.
            int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    void startEOSStream()
    {
        m_EOSStreamThread = new ReadEOSStream();
        m_EOSStreamThread.start();
    }
    
    /**
     * shutDown - universal shutdown method to kill any/all active threads
     * that are performing socket associated tasks - typically socket reads
     * and/or socket accepts.
     */
    void shutDown()
    {
        // Only sets the interrupt flag. Threads blocked in socket calls keep waiting until
        // closeAll closes their sockets.
        if(m_EOSStreamThread != null) m_EOSStreamThread.interrupt();
        if(m_ClientEventThread != null) m_ClientEventThread.interrupt();
        m_Logger.info("Shutdown complete");
        
    }
    /**
     * Processes the preamble & header entries.
     * @param bis - a buffered input stream for the package file.
     * @throws Exception on IO errors
     */
    private void processHeaderEntries(BufferedInputStream bis) throws Exception
    {
        // The preamble must be read first, because it sets m_HeaderLength and m_PreambleLength,
        // which processHeader relies on.
        processPreamble(bis);
        processHeader(bis);
    }

    /**
     * Formats the given date for human readable output.
     * @param date The date to format
     * @return the formatted date
     */
    public String formatDate(Date date) 
    {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:SS").format(date); //$NON-NLS-1$
    }    
    

    /**
     * Processes the preamble of the package file.
     * @param bis - a buffered input stream of the package file.
     * @throws Exception on IO errors
     */
    private void processPreamble(BufferedInputStream bis) throws Exception
    {
        int offset = 0;
        int bytesRead;
        int totalBytes = 0;

        // read the signature.
        byte[] signature = new byte[16];
        // Loops until all 16 bytes arrive or the stream ends. If the stream ends early, the unread
        // bytes stay zero and the signature will not match.
        while ((bytesRead = bis.read(signature, offset, signature.length - offset)) != -1)
        {
            offset += bytesRead;
            if (offset >= signature.length) break;
        }

        String sig = createString(signature);
        // "combined_content" is exactly 16 characters, so the raw bytes are compared with no
        // trimming.
        if (!sig.equals(DownloadTestHarness.COMBINED_CONTENT)) throw new Exception("Invalid file signature: " + sig);
        totalBytes += signature.length;

        // read the package version
        byte[] version = new byte[4];
        offset = 0;
        while ((bytesRead = bis.read(version, offset, version.length - offset)) != -1)
        {
            offset += bytesRead;
            if (offset >= version.length) break;
        }

        Integer ver = ByteBuffer.wrap(version).getInt();
        if (ver.intValue() != DownloadTestHarness.HEADER_VERSION_4) throw new Exception("Invalid file header version: " + ver);
        totalBytes += version.length;

        byte[] lenbytes = new byte[4];
        offset = 0;
        while ((bytesRead = bis.read(lenbytes, offset, lenbytes.length - offset)) != -1)
        {
            offset += bytesRead;
            if (offset >= lenbytes.length) break;
        }
        totalBytes += lenbytes.length;
        // Big-endian, and counted from the start of the file including the preamble, since
        // processHeader subtracts m_PreambleLength.
        m_HeaderLength = ByteBuffer.wrap(lenbytes).getInt();
        // 24 once the preamble is read: 16 signature bytes, 4 version bytes and 4 length bytes.
        m_PreambleLength = totalBytes;
    }

    /**
     * Process the header section of the package file.  Uses a fixed length input stream
     * to confine the reads to the length of the header.  Used to prevent and assist in
     * correctly processing/ignoring bytes that are padded to the header.
     * @param bis - a buffered input stream for the package file.
     * @throws Exception on IO errors
     */
    private void processHeader(BufferedInputStream bis) throws Exception
    {
        m_HeaderProperties = new HeaderProperties();

        // limit the buffered input stream to the length of the header
        // we want to ignore any padded bytes as well as any header payload
        m_HeaderProperties.load(new FixedLengthInputStream(bis, m_HeaderLength - m_PreambleLength));
        System.out.printf("Header property list:%n");
        m_HeaderProperties.list(System.out);
    }    
        
    /**
     * Processes the tar file entries.  As each entry in the list, the file name
     * is extracted and the file size is made available for use in deciding whether
     * to pass the file to the download manager to send to EOS, send to the driver 
     * for firmware update, or simply ignore the file.  
     * @param tis - a tar input stream to read the tar file entries.
     * @throws Exception on IO errors.
     */
    private void processFileEntries(TarArchiveInputStream tis) throws Exception
    {
        TarArchiveEntry entry = null;
        // getNextTarEntry skips whatever is left of the previous entry, so entries that are
        // skipped here need not be read.
        while ((entry = tis.getNextTarEntry()) != null)
        {
            long entrySize = entry.getSize();
            String fileName = entry.getName();
            System.out.printf("Processing file:%s, size:%d%n", fileName, entrySize);

            // decide whether to process the entry or not
            int fileDisposition = getDisposition(entrySize, fileName);

            switch(fileDisposition)
            {
                case 
                    42: // send to driver

                    processDownloadMgrInputFile(tis);
                break;
    
                case 
                    41: // send to EOS

                    processEOSInputFile(tis, m_CurrentFileManifestEntry.get(0));
                    break;

                case 
                    40: // unknown file type
                    System.out.printf("\tUnknown file name, skipping%n");
                    break;

                case 
                    43: // skip
                        System.out.printf("\tSkipping file%n");
                    break;
                    
                default:
                    System.out.printf("Unknown file disposition, skipping: %d%n", fileDisposition);
                    break;
            }
        }
    }

    /**
     * Processes input files for EOS. NOTE: In the initial implementation, only 
     * processes cfw and nvsram files.
     * @param tis - the tar input stream positioned at the entry to process
     * @param fileName - the symbolic name of the file
     * @throws Exception on IO errors or an illegal file type
     */
    private void processEOSInputFile(TarArchiveInputStream tis, String fileName) throws Exception
    {
        int totalBytesRead = 0;
        int numberBytesToRead = 0;
        int bytesRead = 0;
        // Taken before any bytes of the entry are consumed, so it holds the entry's full remaining
        // size.
        int entrySize = tis.available();  //for uncompressed contents
        boolean lastRead = false;  // indicates whether this is the last buffer to be sent
        
        numberBytesToRead = MAX_FW_CHUNK;

        byte [] tempBuf = new byte[numberBytesToRead]; 
        System.out.printf("\tProcessing EOS file: %s", fileName);
        
        // read and process EOS input file segments
        // all data should be in the tar entry beyond the header and padding
        // that is part of the tar file spec.
        while (totalBytesRead < entrySize && !lastRead)
        {
            bytesRead = fillBuffer(tis, tempBuf);
            if(bytesRead == -1){
                // break out of the loop since we encountered end of stream
                lastRead = true;
                bytesRead = 0;
            }
            else if ((totalBytesRead + bytesRead) >= entrySize){
                // we've reached the end of the record
                lastRead = true;
            }

            // The type is checked per chunk, so an unsupported type throws after its first chunk
            // has already been read.
            switch(fileName)
            {
                case "cfw":
                case "nvsram":
    
                    System.out.printf(".");
                    totalBytesRead += bytesRead;
                    break;
    
                default:
                    throw new Exception("Illegal file type sent to EOS: " + fileName);
            }
        }
        
        System.out.printf("%n");
    }

    private void processDownloadMgrInputFile(TarArchiveInputStream tis) throws Exception
    {
        int totalBytesRead = 0;
        int numberBytesToRead = 0;
        int bufferOffset = 0;
        boolean lastRead = false;
        int bytesRead = 0;
        
        int bytesInRecord = tis.available();  //for uncompressed contents
        
        // read all firmware specific segments from input file, loads into
        // buffers and passes the buffers to the download plugin.
        // all data should be in the tar entry beyond the header and padding
        // that is part of the tar file spec.
        m_Buffer.clear();
        // Sized to m_Buffer's capacity so that one fill can always be put into m_Buffer without
        // overflow.
        byte [] tempBuf = new byte[m_Buffer.capacity()]; 
        while (totalBytesRead < bytesInRecord && !lastRead)
        {
            bytesRead = fillBuffer(tis, tempBuf);
            if(bytesRead == -1)
            {
                // if end of stream is reached, we may have a zero read at this point
                lastRead = true;
                bytesRead = 0;
            }
            else if ((totalBytesRead + bytesRead) >= bytesInRecord)
            {
                // we've reached the end of the record
                lastRead = true;
            }
            
            // copy the data read in this loop iteration to the member buffer
            m_Buffer.put(tempBuf, 0, bytesRead);
            // After the flip, the plugin sees position 0 and a limit of bytesRead. The clear
            // afterwards makes room for the next chunk.
            m_Buffer.flip();
            
            // The offset argument is the number of bytes sent before this chunk, so the first
            // chunk goes out at offset 0.
            m_FirmwarePlugin.sendChunk(m_Buffer, bytesRead, totalBytesRead, lastRead);
            System.out.printf(".");
            totalBytesRead += bytesRead;
            m_Buffer.clear();
        }
        
        System.out.printf("%n");
    }

    /**
     * Reads the given input stream buffer for the specified tar file entry, plugs the
     * buffer with data until the data is exhausted, or the buffer is full.  Returns
     * the number of bytes added to the returned buffer.
     * @param tis - the tar input stream positioned, based on getNextTarEntry()
     * @param buffer - the byte buffer to which data is read
     * @return the number of bytes added to the returned buffer
     * @throws Exception on IO errors
     */
    private int fillBuffer(TarArchiveInputStream tis, byte[] buffer) throws Exception
    {
        int totalBytesRead = 0;
        int recordSize = tis.getRecordSize();
        int bufSize = buffer.length;
        int bytesToRead = 0;
        int bytesRead = -1;
        
        while (totalBytesRead < bufSize)
        {
            // Each read asks for at most one tar record, and the loop stops when the buffer is
            // full or a read yields nothing.
            bytesToRead = Math.min(recordSize, (bufSize - totalBytesRead));
            bytesRead = tis.read(buffer, totalBytesRead, bytesToRead);
            // TarArchiveInputStream.read returns -1 at the end of the current entry. A fill
            // therefore stops at the entry boundary and returns a short count, or 0 if nothing was
            // left; this method never returns -1.
            if(bytesRead <=0) break;
            totalBytesRead += bytesRead;
        }
        
        return totalBytesRead;
    }

    /**
     * Extracts info for the given file from the file manifest entry of the header properties
     * and invokes the get disposition method of the plugin.
     * @param entrySize the size of the tar entry
     * @param fileName the name of the tar entry
     * @return the file disposition reported by the plugin
     * @throws Exception if the file manifest is invalid
     */
    private int getDisposition(long entrySize, String fileName) throws Exception
    {
        int returnVal = -1;

        // get the entry/entries for the given file.
        Map<String,String> map = m_HeaderProperties.getMap(FILE_MANIFEST);
        String entry = map.get(fileName);

        // 4 fields are required - sym name, version, MD5, target domain
        List<String> values = decodeManifestEntry(entry);
        // Kept so that the EOS case in processFileEntries can pass the manifest's symbolic name,
        // index 0, instead of the tar entry name.
        m_CurrentFileManifestEntry = values; // save it for later use
        
        // An unknown domain name throws before the plugin is consulted.
        Integer targetDomain = FirmwareUpgradePlugin.DOMAIN_TYPES.get(values.get(3));

        if(targetDomain == null)
        {
            throw new Exception("Invalid target domain specified, file: " + fileName + ": " + values.get(3));
        }
        
        returnVal = m_FirmwarePlugin.getFileDisposition(values.get(0), values.get(1), values.get(2), 
                                             targetDomain, entrySize);

        System.out.printf("\tsymbolic name: %s, version: %s, MD5: %s, domain:%s%n",
                          values.get(0), values.get(1), values.get(2), values.get(3));
        return returnVal;
    }

    /**
     * Splits the header property entry for manifest data for a given file.
     * @param manifestEntry the manifest entry to decode
     * @return a List of strings containing the manifest fields for the file.
     * @throws Exception if the file manifest entry has invalid data
     */
    private List<String> decodeManifestEntry(String manifestEntry) throws Exception
    {        
        // [symbolic_name]|[version]|[MD5]|[target_domain]
        String[] values = manifestEntry.split("[|]");
        if(values.length != 4)
        {
            throw new Exception("Invalid file manifest data for: " + manifestEntry);
        }
        // The list is a fixed-size view of the array; indexes 0 to 3 are symbolic name, version,
        // MD5 and target domain.
        return Arrays.asList(values);
    }

    /**
     * Opens a buffered input stream for the upgrade file.
     * @param f the file object used to open the input stream
     * @return a BufferedInputStream object
     * @throws Exception on IO errors
     */
    private BufferedInputStream openInputStream(File f) throws Exception
    {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        fis = new FileInputStream(f);
        bis = new BufferedInputStream( fis);
        return bis;
    }

    /**
     * Checks for a compressed input file and returns a TAR archive stream
     * to read the tar entries, or throws an exception if the input file is not a
     * compressed TAR file.
     * @param bis the buffered input stream
     * @return the TAR input stream if the file is of the correct format
     * @throws Exception on IO errors or the file not being compressed/TAR format.
     */
    private TarArchiveInputStream openTarInputStream(BufferedInputStream bis) throws Exception
    {
        ArchiveInputStream ais = null;
        // attempt to decompress the file, throws if it is not compressed.
        BufferedInputStream bis2 =  new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(bis));
        // if the stream is not tar, then this will also throw.
        ais = new ArchiveStreamFactory().createArchiveInputStream(bis2);

        if(!(ais instanceof TarArchiveInputStream))
        {
            throw new Exception("Input file is not of type TAR");
        }
        return (TarArchiveInputStream)ais;
    }

    
    /**
     * Creates a string instance for the given bytes.
     * @param bytes an array containing characters to place into the new string
     * @return the new string.
     */
    private String createString(byte[] bytes)
    {
        StringBuffer retVal = new StringBuffer();
        // Each byte is cast to a char with sign extension, so only ASCII bytes map to the matching
        // character.
        for (int x = 0, length = bytes.length; x < length; x++)
        {
            retVal.append((char) bytes[x]);
        }
        return retVal.toString();
    }
    
    /**
     * A thread that accepts data connections from EOS, reads the transferred
     * payloads and reports a status message to the download manager for each one.
     */
    class ReadEOSStream extends Thread
    {

        public void run()
        {
           Socket dataSock = null;
           DataInputStream is = null;
           
           try{
                while (true)
                {
                    // accept a client data connection if none is open, then process the input
                    if (dataSock == null || dataSock.isClosed())
                    {
                        // we were closed
                        dataSock = m_ClientDataSock.accept();
                        m_Logger.info("Client data port socket connect detected\n");
                    }
                    // The stream is rebuilt on every pass of the loop, and each pass reads one
                    // length-prefixed frame from it.
                    if (is != null) is.close();  // there may be data left in the buffer when the socket was closed
                    is = new DataInputStream(dataSock.getInputStream());
    
                    int size = readInt(is);
                    // readInt returns -1 on end of stream, on a read error, and for a prefix of FF
                    // FF FF FF, so all three end this thread.
                    if( size == -1) break;
                    
                    byte[] message = readMessage(is, size);
                    DataTransferHeader header = (DataTransferHeader)deserializeObject(message, DataTransferHeader.class);
                    
                    if (header != null)
                    {
                        m_Logger.info("New EOS payload request: {}\n", header.payloadType);
            
                        processInputFile(is, header);
                    }
                    
                    // now we need to send the status message to the download manager.
                    StatusMessage status = new StatusMessage();
                    // The status goes out after every framed message, including one whose header
                    // failed to parse.
                    status.time = formatDate(new Date());
                    status.name = "status-update";
                    status.statusIndicator = StatusMessage.StatusIndicatorEnum.transfer_success;
                    status.type = StatusMessage.TypeEnum.type_package;
                    
                    m_Logger.info("Completed processing EOS image, sending return status");
                    sendReceiveMessage(dlmCommandSocket,  status, false, null);
                }
           }catch (Exception e){
                m_Logger.error("Exception processing input:", e);
           }finally{
               // These sockets are shared with the main thread. Once this thread ends for any
               // reason, later sends on dlmCommandSocket fail with "Illegal closed socket".
               try{
                   dlmCommandSocket.close();
                   m_ClientDataSock.close();
                   if(dataSock != null) dataSock.close();
                   if(is != null) is.close();
                   m_Logger.info("ReadEOSStream finally, closing sockets");
               } catch (IOException e){
                   m_Logger.info("ReadEOSStream finally, socket close exception");
               }
           }
     
        }
    
        /**
         * Reads and discards exactly header.dataSize bytes, or fewer if the stream ends first.
         */
        void processInputFile(InputStream is, DataTransferHeader header) throws Exception
        {
            int currentPos = 0;
            int transferSize = 0;
            int lastRead = 0;
            
            byte[] inputBuf = new byte[MAX_FW_CHUNK];  // 32k max
            
            // A mismatched name is only reported, and the payload is still read using dataSize.
            if(!header.name.equalsIgnoreCase("data-transfer-header"))
            {
                System.out.printf("process EOS Input, illegal message type: %s%n", header.name);
            }
    
            transferSize = (int)header.dataSize;
            m_Logger.info("Preparing to read EOS file type: {}, size: {}", header.payloadType, transferSize);
            
            // read the data in chunks of at most the buffer size
            while(currentPos < transferSize)
            {
                int toRead;
                
                // Never asks for more than the bytes remaining in this payload, so the read does
                // not consume data that follows on the same socket. For example, 100,000 bytes
                // arrive as three 32,768-byte chunks and one of 1,696.
                if (transferSize >= (currentPos + inputBuf.length))
                    toRead = inputBuf.length;
                else{
                    toRead = transferSize - currentPos;
                }
                
                lastRead = is.read(inputBuf, 0, toRead);
                if (lastRead < 0) break;
                currentPos += lastRead;
                m_Logger.info("\tRead EOS chunk size {}\n", lastRead);
            }
            m_Logger.info("Total bytes read: {}", currentPos);
        }
        
    }

    class ReadClientEventStream extends Thread
    {
        public void run()
        {
            DataInputStream is = null;
            
            try
            {
                // read length-prefixed status messages until the socket closes
                while(!m_ClientEventSock.isClosed())
                {
                    is = new DataInputStream(m_ClientEventSock.getInputStream());
                    int msgSize = 0;
                    
                    msgSize = readInt(is);
                    if(msgSize == -1) break;
                    
                    m_Logger.info("bytes read: " +  msgSize);
                    byte[] buf = readMessage(is, msgSize); 
                    
                    StatusMessage status = (StatusMessage)deserializeObject(buf, StatusMessage.class);
                    
                    if (status != null) m_Logger.info("Download Manager status message: {}", status.statusIndicator);
                    buf = null;
                }
    
            } catch (IOException e)
            {
                m_Logger.error("Exception:", e);
            }
            
        }
    }

    /**
     * Returns a big-endian integer data value read from the stream.
     * @param is the data input stream from socket.
     * @return integer data value read from input stream, or -1 on end of stream or error
     */
    int readInt(InputStream is)
    {
        int ret = -1;
        byte[] data = new byte[4];
        int val;
        int idx = 0;
        
        try {
            // Reads exactly four bytes, one at a time. If the stream ends before the fourth byte,
            // the method returns -1 and any partial prefix is dropped.
            while (idx <= 3)
            {
                val = is.read();
                if (val == -1) return ret;
                data[idx++] = (byte) val;
            }
            
            // Big-endian: bytes 00 00 01 00 give 256.
            ret = ByteBuffer.wrap(data).getInt();
            
        } catch (Exception e)
        {
            // A read timeout still yields -1, but it is not logged.
            if(!(e instanceof SocketTimeoutException))
            {
                m_Logger.error("Exception reading message length", e);
            }
        }
     
        
        return ret;
    }
}
