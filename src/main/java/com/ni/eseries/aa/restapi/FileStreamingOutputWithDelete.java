package com.ni.eseries.aa.restapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NamedStreamingOutput that streams a file's contents and deletes the
 * file after its contents are transferred to the client.
 */
public class FileStreamingOutputWithDelete implements NamedStreamingOutput {

    private static final Logger LOG = LoggerFactory.getLogger(FileStreamingOutputWithDelete.class);

    private static final int BUFFER_SIZE = 8192;

    private File file;

    public FileStreamingOutputWithDelete(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public void write(OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;

        // Read and write errors are logged and rethrown, so a partial transfer ends in an error.
        // The file is deleted either way, so a second write finds no file.
        try (FileInputStream input = new FileInputStream(this.file)) {
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        } catch (Exception e) {
            LOG.warn("Exception writing file: {}", this.file.getName(), e);
            throw e;
        } finally {
            boolean deleted = this.file.delete();
            if (!deleted) {
                LOG.warn("Unable to delete file: {}, the file is locked!", this.file.getName());
            }
        }

    }

}
