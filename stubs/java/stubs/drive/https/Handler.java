/*
 * Routing for the Drive server stand-in: the https handler that java.protocol.handler.pkgs=stubs.drive
 * puts in place, so that the real Drive client's requests for www.googleapis.com reach
 * DriveServer on loopback. No other host is reached from this machine.
 */
package stubs.drive.https;

import stubs.drive.DriveServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"www.googleapis.com".equals(url.getHost())) {
            throw new IOException("No server stands in for " + url.getHost());
        }
        // Unlike the JDK's https handler, this sends plain http to loopback and ignores the URL's
        // port.
        return new URL("http", "127.0.0.1", DriveServer.port(), url.getFile()).openConnection();
    }
}
