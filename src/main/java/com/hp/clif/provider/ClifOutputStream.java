/*
 * Sends the bytes a command writes to a session's standard output or standard error, chosen once
 * at construction. Each write passes the session a fresh array holding just the written range, and
 * close tells the session that this stream is finished.
 */
package com.hp.clif.provider;

import com.hp.clif.server.SessionAccessor;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

public class ClifOutputStream extends OutputStream {
    
    private boolean stdOut;
    private SessionAccessor session;

    public ClifOutputStream(SessionAccessor aSession, boolean standardOut)
    {
        this.session = aSession;
        this.stdOut = standardOut;
    }

    public void close()
    throws IOException, RemoteException {
        if (this.stdOut) {
            this.session.closeOut();
        } else {
            this.session.closeErr();
        }
        super.close();
    }

    public void write(int data)
    throws RemoteException {
        byte[] dataArray = new byte[1];
        dataArray[0] = (byte)data;
        write(dataArray, 0, dataArray.length);
    }

    public void write(byte[] data, int offset, int length)
    throws RemoteException {
        // Copies only the range from offset to offset+length, so the session gets exactly the
        // written bytes; for example, offset 2 and length 3 sends three bytes.
        byte[] dataArray = new byte[length];
        System.arraycopy(data, offset, dataArray, 0, length);
        if (this.stdOut) {
            this.session.writeOut(dataArray);
        } else {
            this.session.writeErr(dataArray);
        }
    }

}
