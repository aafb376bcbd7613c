package com.hp.clif.example;

import com.hp.clif.ClifCommand;
import com.hp.clif.ClifConstants;
import com.hp.clif.ClifSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * The command "echo", a ClifCommand: copies the session's standard input to its standard output,
 * line by line as it comes, until the client closes the input.
 */
public class EchoCommand implements ClifCommand {

    public int execute(ClifSession session) {
        BufferedReader in = session.getStdInReader();
        PrintWriter out = session.getStdOutWriter();
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                out.println(line);
                out.flush();
            }
        } catch (IOException exception) {
            // The executor prints the trace on standard error and ends with ERROR.
            throw new UncheckedIOException(exception);
        }
        return ClifConstants.OK;
    }
}
