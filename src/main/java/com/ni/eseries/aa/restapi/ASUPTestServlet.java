/*
 * Test servlet: GET writes a fixed "ASUP Test" line, and POST is passed to PUT. PUT saves each
 * part of a multipart upload to its own temporary file, then writes the part's client name, the
 * temp file path and every request header back as plain text. It replies 200 when at least one
 * part was saved and 422 otherwise. Exceptions are printed to standard error and are not reported
 * to the client.
 */
package com.ni.eseries.aa.restapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 *  ASUP Test Servlet
 */
public class ASUPTestServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		resp.setContentType("text/plain");
		PrintStream out = new PrintStream(resp.getOutputStream(), false, "UTF-8");
		
        out.println("ASUP Test");
        
        return;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		
		// Forward to PUT
		doPut(req, resp);
		
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		
		resp.setContentType("text/plain");
		PrintStream out = new PrintStream(resp.getOutputStream(), false, "UTF-8");
		
		FileOutputStream oStream = null;
		      
		try {
			boolean foundOneFile = false;

			// A non-multipart body skips the loop, so foundOneFile stays false and, after the
			// headers are listed, the reply is 422.
			if (ServletFileUpload.isMultipartContent(req)) {

				ServletFileUpload upload = new ServletFileUpload();
				// Items are streamed straight from the request body, so each one must be read
				// fully before the iterator advances.
				FileItemIterator iterator = upload.getItemIterator(req);
		        
				File writtenFile = null;

				if (iterator != null) {
					while (iterator.hasNext()) {

						FileItemStream item = iterator.next();
						// getName gives the client-side file name and is null for plain form
						// fields, which are still written to a temp file.
						String name = item.getName();
						InputStream istream = item.openStream();

						// The empty suffix is used as given, so the name is "asupbundle_" followed
						// by generated characters, with no extension.
						File tempFile = File.createTempFile("asupbundle_", "");
						oStream = new FileOutputStream(tempFile);

						copyFile(istream, oStream);

						// Closing and clearing oStream here means the finally block only closes a
						// stream left open when copyFile throws partway through a part.
						oStream.close();
						oStream = null;

						foundOneFile = true;
						
						out.println("In File:" + name );
						out.println("Out File:" + tempFile.getAbsolutePath() );

					}
				}
			}

			
			// Headers are echoed whether or not any file arrived.
			Enumeration<String> headerNames = req.getHeaderNames();
			
			while( headerNames.hasMoreElements() ) {
				String header = headerNames.nextElement();
				String val = req.getHeader(header);
				out.println(header + ":" + val);
			}
			
			if( foundOneFile ) {
				resp.setStatus(200);
			}
			else {
				// Unprocessable entity: no file was uploaded
				resp.setStatus(422);
			}

			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (oStream != null) {
				oStream.close();
			}

		}

        return;
    }
	
	
    private void copyFile( InputStream istream, FileOutputStream out) throws IOException {
		
        // Copies in 8192-byte chunks.
        byte[] buf = new byte[8192];
        
		// The loop stops on the -1 returned at end of stream; read on a non-empty buffer never
		// returns 0, so no data is cut off.
		for (int n = istream.read(buf); n > 0; n = istream.read(buf)) {
			out.write(buf, 0, n);
		}

		out.flush();
		
	}
}
