/*
 * Compiles CLIF syntax package descriptions into a set of SyntaxPackage objects for one locale. On
 * creation it reads the syntaxPath setting from the component environment. A path ending in .jar
 * is opened as a JAR, from the class path or the file system, and any other path as a directory.
 * compile then feeds every JAR entry, or every .xml file of the directory, through one
 * SyntaxCompiler, logging and skipping a package that fails. The opened source serves a single
 * call: compile drops it afterwards, and the next call opens it again.
 */
package com.hp.clif.provider;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.ejb.EJBHomeFactory;
import com.hp.util.syntax.BadSyntaxException;
import com.hp.util.syntax.SyntaxCompiler;
import com.hp.util.syntax.SyntaxPackage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.NamingException;

import org.xml.sax.SAXParseException;

/**
 * Compiles the syntax packages found in a JAR or a directory.
 */
public class CompilerBean implements SessionBean {
    
    public static final String SYNTAX_JAR = "clif-syntax.jar";

    private DebugSubsystem logger;
    
    private SyntaxCompiler compiler;
    /**
     * At most one of these two is non-null after an open; compile uses whichever is set and then
     * clears both.
     */
    private ContinuousJarInputStream syntaxJarStream;
    private File syntaxDirectory;
    private String syntaxPath;
    
    public CompilerBean() {
        this.logger = new DebugSubsystem(CompilerBean.class);
        this.compiler = null;
        this.syntaxJarStream = null;
        this.syntaxDirectory = null;
        this.syntaxPath = null;
    }
    
    /**
     * @throws CreateException
     * @see javax.ejb.EnterpriseBean
     */
    public void ejbCreate()
    throws CreateException {
        
        // One SyntaxCompiler is reused for every package this bean compiles.
        this.compiler = new SyntaxCompiler();
        
        try {
            Context ic = EJBHomeFactory.getInstance().getInitialContext();
            Context env = (Context)ic.lookup("java:comp/env");
            this.syntaxPath = (String)env.lookup("syntaxPath");
        }
        catch(NamingException exception) {
            // Without the setting, the current directory is used; since "./" does not end in .jar,
            // the source is treated as a directory.
            this.syntaxPath = "./";    
            this.logger.severe(
                "Missing 'syntaxPath' configuration, assuming default value: " + this.syntaxPath
            );
        }
        
        createSyntaxJarStreamOrDirectory();
    }
    
    private void createSyntaxJarStreamOrDirectory() throws CreateException {
        
        // A .jar path is tried first as a class-path resource and then as a file; any other path
        // must name an existing directory, or creation fails.
        if (this.syntaxPath.endsWith(".jar")) {
            
            InputStream sis = getClass().getClassLoader().getResourceAsStream(this.syntaxPath);
            
            if (sis != null) {
                try {
                    this.syntaxJarStream = new ContinuousJarInputStream(sis);
                }
                catch(IOException exception) {
                    throw new CreateException(
                        this.syntaxPath + " is not a valid JAR entry"
                    );
                }
            }
            else {
                try {
                    this.syntaxJarStream = new ContinuousJarInputStream(
                        new FileInputStream(this.syntaxPath)
                    );
                }
                catch(IOException exception) {
                    throw new CreateException(
                        this.syntaxPath + " is not a valid JAR file"
                    );
                }
            }
        }
        else {
            this.syntaxDirectory = new File(this.syntaxPath);
            if (!this.syntaxDirectory.exists() || !this.syntaxDirectory.isDirectory()) {
                throw new CreateException(
                    this.syntaxPath + " is not a valid directory"
                );
            }
            this.logger.fine("Syntax Directory: " + this.syntaxDirectory.getAbsolutePath());
        }
    }
    
    public Set compile(Locale locale) {
            
        // Reopens the source when an earlier call has used it; a failure to reopen is not passed
        // on to the caller.
        if (this.syntaxJarStream == null && this.syntaxDirectory == null) {
            try {
                createSyntaxJarStreamOrDirectory();
            }
            catch(CreateException exception) {}
        }
        
        Set syntaxPackageSet;
        if (this.syntaxDirectory != null) {
            syntaxPackageSet = compileDirectory(this.syntaxDirectory, locale);
        }
        else {
            syntaxPackageSet = compileJarStream(this.syntaxJarStream, locale);
        }
        
        // The JAR stream can be read only once, so both sources are dropped here and the next call
        // reopens them.
        this.syntaxJarStream = null;
        this.syntaxDirectory = null;
        
        return syntaxPackageSet;
    }

    private Set compileJarStream(ContinuousJarInputStream jar, Locale locale) {
        
        Set packages = new HashSet();
        
        try {
            JarEntry je;
            // After getNextJarEntry, reads from the stream return just that entry's bytes, so the
            // entry object itself is not needed.
            while ((je = jar.getNextJarEntry()) != null) {
                try {
                    // The wrapper is handed over, and its close does nothing, so the JAR stays
                    // open for the next entry even if compilation closes its input.
                    SyntaxPackage sp = this.compiler.compile(jar, locale);
                    packages.add(sp);
                } catch(BadSyntaxException exception) {
                    this.logger.severe("Package contains bad syntax: " + exception);
                } catch (SAXParseException exception) {
                    this.logger.severe("Unable to compile syntax package: " + exception);
                    // We will continue with other syntax packages.
                }
            }
            // Closes the underlying stream once every entry has been read.
            jar.reallyClose();
        }
        catch(Exception exception) {
            this.logger.severe("Unable to compile syntax packages: " + exception);
            // The loop stopped early, so the underlying stream is closed here; there is nothing
            // more to do when that fails or no stream was opened.
            try {
                jar.reallyClose();
            }
            catch(Exception closeException) {}
        }
        
        return packages; 
        
    }
    
    /**
     * Compiles every .xml file of the given directory.
     */
    private Set compileDirectory(File directory, Locale locale) {
            
        Set packages = new HashSet();
        
        FileFilter xmlFiles = new FileFilter() {
            public boolean accept(File path) {
                return path.getName().endsWith(".xml");
            }
        };
        
        File[] files = directory.listFiles(xmlFiles);
        // Each file is compiled on its own, so a bad file is logged and the remaining files still
        // compile.
        for (int i = 0; i < files.length; i++) {
            
            try {
                FileInputStream fis = new FileInputStream(files[i]);
                SyntaxPackage sp = this.compiler.compile(fis, locale);
                packages.add(sp);
            }
            catch(Exception exception) {
                this.logger.severe("Unable to compile syntax: " + exception);
            }
        }
        return packages; 
        
    }
    
    /**
     * These container callbacks keep no state and do nothing.
     */
    public void setSessionContext(SessionContext sessionContext)
    throws EJBException, RemoteException {
    }
    
    public void ejbRemove()
    throws EJBException, RemoteException {
    }
    
    public void ejbActivate()
    throws EJBException, RemoteException {
    }
    
    public void ejbPassivate()
    throws EJBException, RemoteException {
    }

    /**
     * Wraps the JAR source so compileJarStream can hand the same stream to the compiler for every
     * entry.
     */
    private class ContinuousJarInputStream extends JarInputStream {

        public ContinuousJarInputStream(InputStream in)
        throws IOException {
            super(in);
        }

        public void close()
        throws IOException {
            // Keeps the stream open while each entry is compiled;
            // reallyClose closes it.
        }
        
        public void reallyClose()
        throws IOException {
            super.close();
        }
    }

}
