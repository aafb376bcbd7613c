/*
 * Presents a remote SessionAccessor as a local ClifSession. Session properties are fetched from
 * the remote side once, cached, and read by the typed getters under fixed keys such as ARGS,
 * ENCODING, LOCALE and SYNTAX_MATCH. The stdin, stdout and stderr streams and their readers or
 * writers are built on first request and then reused; they wrap ClifInputStream and
 * ClifOutputStream objects bound to the current session. Setters send values straight to the
 * remote session and leave the local cache as it is. Remote and I/O failures are logged rather
 * than thrown.
 */
package com.hp.clif.provider;

import com.hp.clif.ClifSession;
import com.hp.clif.server.SessionAccessor;
import com.hp.clif.server.SyntaxMatch;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.io.MessageWriter;
import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This adapter object wraps an instance of a SessionAccessor object, which is
 * remote, and presents the object as if it were local.
 * 
 */
class SessionAdapter implements ClifSession
{
   /**
    * Used to log state information.
    */
   private DebugSubsystem logger;
   
   /** Session related information and objects. */
   private SessionAccessor        session;
   /**
    * Cache of the remote session properties. It stays null until a fetch succeeds, so a failed
    * fetch is retried on the next access.
    */
   private Map                    properties;
   /** Input objects. */
   private BufferedInputStream    input;
   private BufferedReader       inputReader;
   /**
    * Poll period in milliseconds, passed to the ClifInputStream built in getStdIn.
    */
   private long                 inputStreamPollPeriod;
   /** Output objects. */
   private BufferedOutputStream   output;
   /**
    * Each writer wraps the stream declared beside it, which is why the close helpers close the
    * writer when one exists and fall back to the raw stream otherwise.
    */
   private MessageWriter        outputWriter;
   private BufferedOutputStream   error;
   private MessageWriter        errorWriter;


   /**
    * No stream is opened here; all channels stay null until a getter first asks for them.
    */
   SessionAdapter(SessionAccessor session)
   {
      this.logger = new DebugSubsystem(SessionAdapter.class);
      this.input = null;
      this.inputReader = null;
      this.output = null;
      this.outputWriter = null;
      this.error = null;
      this.errorWriter = null;
      this.session = session;
      // One second, handed to the ClifInputStream that getStdIn creates.
      this.inputStreamPollPeriod = 1 * 1000;
   }



   /**
    * Closes an output stream. The writer is closed if present, otherwise the
    * underlying stream.
    */
   private void close(PrintWriter pw, BufferedOutputStream os)
   {
      try
      {
         if (pw != null)
            pw.close();
         else if (os != null)
            os.close();
      }
      catch (IOException e)
      {
         logger.severe("Unable to close output stream: " + e);
      }
   }



   /**
    * Closes an input stream. The reader is closed if present, otherwise the
    * underlying stream.
    */
   private void close(BufferedReader ir, BufferedInputStream is)
   {
      try
      {
         if (ir != null)
            ir.close();
         else if (is != null)
            is.close();
      }
      catch (IOException e)
      {
         logger.severe("Unable to close input stream: " + e);
      }
   }



   /**
    * Closes stdout, then stderr, then stdin. Each helper catches and logs its own IOException, so
    * a failure on one channel does not stop the others from being closed.
    */
   public void close()
   {
      close(outputWriter, output);
      close(errorWriter, error);
      close(inputReader, input);
   }



   public String[] getArgs()
   {
      // Returns null when the properties cannot be fetched or the key is absent.
      return (String[])getProperty("ARGS");
   }



   public String getEncoding()
   {
      return (String)getProperty("ENCODING");
   }



   public Locale getLocale()
   {
      return (Locale)getProperty("LOCALE");
   }



   public Parameters getParameters()
   {
      // A single SYNTAX_MATCH entry carries both the matched syntax and its parameters, so this
      // method and getSyntax both return null when no match is stored.
      SyntaxMatch match = (SyntaxMatch)getProperty("SYNTAX_MATCH");
      return match != null
            ? match.getParameters()
            : null;
   }



   public Syntax getSyntax()
   {
      SyntaxMatch match = (SyntaxMatch)getProperty("SYNTAX_MATCH");
      return match != null
            ? match.getSyntax()
            : null;
   }


   public long getPollPeriod()
   {
      Long pp = (Long)getProperty("MX_POLL_PERIOD");
      // A missing MX_POLL_PERIOD is reported as 0.
      return pp != null
            ? pp.longValue()
            : 0L;
   }



   
   public Serializable getProperty(String key)
   {
      // Called only to fill the cache; its return value is not needed because the field is read
      // directly afterwards.
      getProperties();
      return properties != null
            ? (Serializable)properties.get(key)
            : null;
   }



   public Map getProperties()
   {
      // The remote call is made only while the cache is empty, so after one success every later
      // lookup is local.
      if (properties == null)
      {
         try
         {
            properties = session.getProperties();
         }
         catch (RemoteException e)
         {
            logger.severe("Unable to obtain session properties: ", new Object[] {e});
            // The cache stays null, so a later call tries the remote fetch again.
            return null;
         }
      }
      return properties;
   }



   public void setPollPeriod(long period)
   {
      setProperty("MX_POLL_PERIOD", new Long(period));
   }



   public BufferedReader getStdInReader()
   {
      // Built once and then reused; getStdIn supplies the cached stream in both branches.
      if (inputReader == null)
      {
         InputStreamReader iReader = null;
         try
         {
            iReader = new InputStreamReader(getStdIn(), getEncoding());
         }
         catch (UnsupportedEncodingException exception)
         {
            logger.warning("Failed to create input stream reader for encoding '" + getEncoding() + "'. Defaulting to local encoding.");
            // Falls back to the platform default charset when the session's encoding name is not
            // supported.
            iReader = new InputStreamReader(getStdIn());
         }
         inputReader = new BufferedReader(iReader);
      }

      return inputReader;
   }



   public BufferedInputStream getStdIn()
   {
      if (input == null)
         input = new BufferedInputStream(new ClifInputStream(session, inputStreamPollPeriod));
      return input;
   }



   public MessageWriter getStdOutWriter()
   {
      if (outputWriter == null)
      {
         Writer w;
         try
         {
            w = new OutputStreamWriter(getStdOut(), (String)getProperty("ENCODING"));
         }
         catch (UnsupportedEncodingException e)
         {
            StringBuffer sb = new StringBuffer();
            sb.append("SessionAdapter::getStdOutWriter: ");
            sb.append("Client has requested an unsupported encoding: \"");
            sb.append((String)getProperty("ENCODING"));
            sb.append("\". Using default encoding.");
            logger.warning(sb.toString());
            w = new OutputStreamWriter(getStdOut());
         }
         // The syntax's resource bundle is dereferenced, so a SYNTAX_MATCH property must be
         // present before the first writer request. The locale and LINE_END property are also
         // fixed at this point for the writer's whole lifetime.
         outputWriter = new MessageWriter( w, false,
                                           getSyntax().getResourceBundle(),
                                           new HashMap(),
                                           getLocale(),
                                           (String)getProperty("LINE_END"));
      }
      return outputWriter;
   }



   public BufferedOutputStream getStdOut()
   {
      // The flag passed to ClifOutputStream is true here and false in getStdErr; that flag is the
      // only difference between the two output channels.
      if (output == null)
         output = new BufferedOutputStream(new ClifOutputStream(session, true));
      return output;
   }



   public MessageWriter getStdErrWriter()
   {
      if (errorWriter == null)
      {
         Writer w;
         try
         {
            w = new OutputStreamWriter(getStdErr(), (String)getProperty("ENCODING"));
         }
         catch (UnsupportedEncodingException e)
         {
            StringBuffer sb = new StringBuffer();
            sb.append("SessionAdapter::getStdErrWriter: ");
            sb.append("Client has requested an unsupported encoding: \"");
            sb.append((String)getProperty("ENCODING"));
            sb.append("\". Using default encoding.");
            logger.warning(sb.toString());
            w = new OutputStreamWriter(getStdErr());
         }
         // Built the same way as the stdout writer, but on top of the stderr stream.
         errorWriter = new MessageWriter( w, false,
                                          getSyntax().getResourceBundle(),
                                          new HashMap(),
                                          getLocale(),
                                          (String)getProperty("LINE_END"));
      }
      return errorWriter;
   }



   public BufferedOutputStream getStdErr()
   {
      if (error == null)
         error = new BufferedOutputStream(new ClifOutputStream(session, false));
      return error;
   }


   
   public void setExitCode(int code)
   {
      // The exit code is sent before the session is marked completed. A failure here is only
      // logged by setProperty, so completion is still signalled.
      setProperty("EXIT_CODE", new Integer(code));
      try
      {
         session.setCompleted();
      }
      catch (RemoteException e)
      {
         logger.severe("Unable to mark the session as having been completed.", new Object[] {e});
      }
   }


   private void setProperty(String key, Serializable value)
   {
      try
      {
         // A RemoteException is logged and swallowed, so callers get no sign that the value was
         // not stored.
         session.setProperty(key, value);
      }
      catch (RemoteException e)
      {
         logger.severe( "Unable to set property '" + key + "' with value '" +
                        value + "'. Related exception: " + e);
      }
   }



   void setSession(SessionAccessor session)
   {
      // Only later calls use the new session. Streams already created keep the old session, and
      // the cached properties are not cleared.
      this.session = session;
   }
}
