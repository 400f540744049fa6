/*
 * Gives subclass resources the storage side of a file area under the working directory. uploadFile
 * saves multipart file parts, getFiles lists the area, getFile streams one file and can delete it
 * afterwards, and deleteFile removes one. Every name a client supplies is cut to its last path
 * segment and checked for illegal characters before a File is built. Each operation goes through
 * initializeScratchDir, so the directory exists first. Subclasses implement handleGet and
 * handleGetFile and may override inspectFileBlock to vet uploads block by block.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared handling of the file areas under the data directory that clients upload to, list, fetch
 * and delete by name. Subclasses are the resources of one area each.
 */
public abstract class FileUploadImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(FileUploadImpl.class);
    /**
     * Size of each read from an upload stream, and so the most bytes inspectFileBlock sees in one
     * call.
     */
    private static final int BLOCK_SIZE = 8192;

    /**
     * The file areas, each a directory under the data directory.
     */
    public enum ScratchFileType {
        /**
         * Each area pairs a directory relative to the working directory with the error type
         * reported when that directory cannot be created.
         */
        generic("scratch", ExceptionTypes.scratchDirAccess),
        driveFirmware("scratch/drive", ExceptionTypes.driveFirmwareDirAccess);

        private final String directory;
        private final ExceptionTypes accessError;

        ScratchFileType(String directory, ExceptionTypes accessError) {
            this.directory = directory;
            this.accessError = accessError;
        }
    }

    public abstract Response handleGet() throws SanModelException;

    public abstract Response handleGetFile(String filename, boolean delete) throws SanModelException;

    /**
     * Called for every block of an upload as it is written, so a subclass can reject a file by its
     * content. The default accepts everything.
     */
    protected void inspectFileBlock(String filename, long offset, byte[] block, int count) throws SanModelException {
    }

    /**
     * The area's directory, created when missing.
     */
    protected static File initializeScratchDir(ScratchFileType type) throws SanModelException {
        File dir = new File(InitServlet.getWorkingDirectory(), type.directory);
        // mkdirs also creates missing parents, so "scratch/drive" works on a fresh working
        // directory. A path that exists but is not a directory fails both tests and raises the
        // area's access error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw SanModelException.mkAndThrowDevlibException(type.accessError, null);
        }
        return dir;
    }

    /**
     * The regular files of the area, or null when the directory cannot be listed.
     */
    protected static File[] getFiles(ScratchFileType type) throws SanModelException {
        // The filter leaves out subdirectories, so the generic area does not list its "drive"
        // subdirectory as a file.
        return initializeScratchDir(type).listFiles(File::isFile);
    }

    /**
     * Streams the named file of the area. Only the file name is used; any path is ignored.
     */
    protected NamedStreamingOutput getFile(ScratchFileType type, String filename, boolean delete) throws SanModelException {
        // The file is found and checked now, so a bad name fails before any response starts.
        // Reading happens later, when the container calls write.
        final File file = findFile(type, filename);
        return new NamedStreamingOutput() {
            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public void write(OutputStream out) throws IOException {
                try (InputStream in = new FileInputStream(file)) {
                    IOUtils.copyLarge(in, out);
                } finally {
                    // Runs in finally, so fetch-and-delete removes the file even when the copy
                    // fails partway. A failed delete is only logged because the response is
                    // already being written.
                    if (delete && !file.delete()) {
                        LOG.warn("Unable to delete file {} after retrieval.", file.getName());
                    }
                }
            }
        };
    }

    protected void deleteFile(ScratchFileType type, String filename) throws SanModelException {
        File file = findFile(type, filename);
        // File.delete returns false rather than throwing, so a failure becomes an
        // errorDeletingFile exception that names the file.
        if (!file.delete()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorDeletingFile, null, file.getName());
        }
    }

    /**
     * Saves every file part of a multipart request into the area under its own file name, replacing
     * a file of that name. Form fields are ignored.
     *
     * @return the size and name of each saved file
     */
    protected List<FileInfo> uploadFile(ScratchFileType type, HttpServletRequest request)
            throws SanModelException, IOException, FileUploadException {
        // A missing request or a body that is not multipart is reported as no file specified
        // rather than as a format error.
        if (request == null || !ServletFileUpload.isMultipartContent(request)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }
        File dir = initializeScratchDir(type);
        List<FileInfo> ret = new ArrayList<>();
        FileItemIterator iterator = new ServletFileUpload(new DiskFileItemFactory()).getItemIterator(request);
        while (iterator.hasNext()) {
            FileItemStream item = iterator.next();
            if (item.isFormField()) {
                continue;
            }
            // getName keeps only the last path segment, so a client name such as "C:\dir\fw.bin"
            // or "../fw.bin" is saved as "fw.bin" inside the area.
            String filename = FilenameUtils.getName(item.getName());
            if (filename == null || filename.isEmpty()) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
            }
            checkFileNameForIllegalCharacters(filename, UPLOAD_FORM_DATA_PARAM_FILE);
            // An existing file of the same name is overwritten. Two parts with the same name in
            // one request leave the last one's content, and both are listed in the result.
            File target = new File(dir, filename);
            boolean saved = false;
            try (InputStream in = item.openStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] block = new byte[BLOCK_SIZE];
                long offset = 0;
                int count;
                // IOUtils.read fills the block unless the stream ends. A 20000-byte file arrives
                // as counts 8192, 8192 and 3616 at offsets 0, 8192 and 16384, and a return of 0
                // ends the loop.
                while ((count = IOUtils.read(in, block)) > 0) {
                    // Inspection comes before the write, so a block that a subclass rejects never
                    // reaches the disk, and its exception skips saved = true.
                    inspectFileBlock(filename, offset, block, count);
                    out.write(block, 0, count);
                    offset += count;
                }
                saved = true;
            } finally {
                // Any failure, whether an I/O error or a rejected block, leaves saved false. The
                // partly written file is then removed, so no truncated file stays in the area.
                if (!saved && target.exists() && !target.delete()) {
                    LOG.warn("Unable to remove the partial upload {}.", filename);
                }
            }
            // Measured after the try block has closed the output stream, so the size is that of
            // the complete saved file.
            ret.add(new FileInfo(target.length(), filename));
        }
        // A multipart body with only form fields saves nothing and is treated as no file
        // specified.
        if (ret.isEmpty()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }
        return ret;
    }

    private static File findFile(ScratchFileType type, String filename) throws SanModelException {
        String name = FilenameUtils.getName(filename);
        checkFileNameForIllegalCharacters(name, "filename");
        // File(File, String) rejects a null child, so an empty name is used only to build the
        // object; the check below then reports the file as not found.
        File file = new File(initializeScratchDir(type), name == null ? "" : name);
        // Empty names and names of directories, such as "drive" in the generic area, are reported
        // as not found, using the name exactly as the client sent it.
        if (name == null || name.isEmpty() || !file.isFile()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileNotFound, null, filename);
        }
        return file;
    }
}
