/*
 * Adapts a session's remote standard input to an InputStream. Data is fetched from the session in
 * chunks, kept in a buffer and handed out from there. The session is asked again only once the
 * buffer is used up. Between empty fetches the stream sleeps for the poll period, until data
 * arrives or the session reports its input closed.
 */
package com.hp.clif.provider;

import com.hp.clif.server.SessionAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Reads the standard input of a CLIF session, polling the session
 * until data arrives or the input is closed.
 */
public class ClifInputStream extends InputStream {
    
    private SessionAccessor session;

    /**
     * Set once the session reports its input closed; after the buffer drains, reads return -1
     * without contacting the session again.
     */
    private boolean endReached;
    private byte[] buffer;
    private int position;
    private long pollPeriod;

    public ClifInputStream(SessionAccessor aSession, long aPollPeriod) {
        this.endReached = false;
        this.buffer = new byte[0];
        this.position = 0;
        this.session = aSession;
        this.pollPeriod = aPollPeriod;
    }
    
    public int available() {
        return this.buffer.length - this.position;
    }

    public int read()
    throws IOException, RemoteException {
        byte[] data = new byte[1];
        int returnCode = read(data, 0, data.length);
        if (returnCode != -1) {
            // Masks the byte to 0..255 so that a byte of -1 is not mistaken for end of stream; for
            // example, 0xFF becomes 255.
            returnCode = data[0] & 0xff;
        }
        return returnCode;
    }

    public int read(byte[] data, int offset, int length)
    throws IOException, RemoteException {
        int returnCode = -1;
        if (this.position < this.buffer.length) {
            returnCode = readBuffer(data, offset, length);
        } else if (!this.endReached) {
            returnCode = readSession(data, offset, length);
        }
        return returnCode;
    }
    
    private int readBuffer(byte[] data, int offset, int length) {
        int copyLength = this.buffer.length - this.position;
        if (copyLength > length) {
            copyLength = length;
        }
        System.arraycopy(this.buffer, this.position, data, offset, copyLength);
        this.position += copyLength;
        return copyLength;
    }
    
    private int readSession(byte[] data, int offset, int length)
    throws IOException, RemoteException {
        this.buffer = this.session.readIn();
        this.endReached = this.session.isInClosed();
        this.position = 0;
        // Loops while the fetch is empty and the input is still open; an interrupt during the
        // sleep surfaces as an IOException.
        while ((this.buffer.length == 0) && !this.endReached) {
            try {
                Thread.sleep(this.pollPeriod);
                this.buffer = this.session.readIn();
                this.endReached = this.session.isInClosed();
            }
            catch(InterruptedException exception) {
                throw new IOException("Interrupted while polling session");
            }
        }
        // An empty fetch with the input closed means end of stream, whereas a final non-empty
        // chunk that arrives together with the close is still handed out first.
        if (this.buffer.length == 0 && this.endReached) {
            return -1;   
        }
        return readBuffer(data, offset, length);                               
    }
            
}
