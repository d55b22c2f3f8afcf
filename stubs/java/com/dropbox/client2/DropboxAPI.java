/*
 * Stand-in for the Dropbox Android SDK, which no registry here serves. It does the real work
 * over a local folder that stands for the Dropbox account, named by the system property
 * "dropbox.folder" and read at each call. Paths are Dropbox paths from "/".
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** The entry at path and, for a folder listed with list, its children in contents. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = existing(path);
        Entry entry = new Entry(file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            for (File child : children(file)) {
                if (entry.contents.size() < fileLimit) {
                    entry.contents.add(new Entry(child));
                }
            }
        }
        return entry;
    }

    /** Entries below path whose names contain query, ignoring case. */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        List<Entry> found = new ArrayList<Entry>();
        collect(existing(path), query.toLowerCase(Locale.ROOT), fileLimit, found);
        return found;
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        File file = existing(path);
        if (file.isDirectory()) {
            throw new DropboxException(path + " is a folder");
        }
        try {
            Files.copy(file.toPath(), os);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return new DropboxFileInfo(new Entry(file));
    }

    private static void collect(File folder, String query, int fileLimit, List<Entry> found) {
        for (File child : children(folder)) {
            if (found.size() >= fileLimit) {
                return;
            }
            if (child.getName().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(new Entry(child));
            }
            if (child.isDirectory()) {
                collect(child, query, fileLimit, found);
            }
        }
    }

    private static File[] children(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File root() {
        return new File(System.getProperty("dropbox.folder", "dropbox"));
    }

    private static File existing(String path) throws DropboxException {
        File file = new File(root(), path);
        if (!file.exists()) {
            throw new DropboxException("Path not found: " + path);
        }
        return file;
    }

    public static class Entry {
        public String path;
        public String modified;
        public String size;
        public String mimeType;
        public String rev;
        public List<Entry> contents;

        Entry(File file) {
            String relative = root().toURI().relativize(file.toURI()).getPath();
            path = "/" + (relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative);
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            modified = format.format(new Date(file.lastModified()));
            long bytes = file.isDirectory() ? 0 : file.length();
            size = readableSize(bytes);
            if (!file.isDirectory()) {
                mimeType = URLConnection.guessContentTypeFromName(file.getName());
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
            }
            rev = Long.toHexString(file.lastModified());
        }

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        private static String readableSize(long bytes) {
            String[] units = {"bytes", "KB", "MB", "GB"};
            double value = bytes;
            int unit = 0;
            while (value >= 1024 && unit < units.length - 1) {
                value /= 1024;
                unit++;
            }
            return unit == 0 ? bytes + " bytes" : String.format(Locale.US, "%.1f %s", value, units[unit]);
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }
}
