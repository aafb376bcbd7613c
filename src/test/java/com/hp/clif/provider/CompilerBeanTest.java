/*
 * Points the java:comp/env/syntaxPath entry at packages written to a directory or a jar, lets a
 * CompilerBean created by hand compile them, and compares the resulting command names with those
 * of the good packages. The helper puts Host.SYNTAX_PATH back afterward, since other tests compile
 * from the same shared entry.
 */
package com.hp.clif.provider;

import static org.junit.Assert.assertEquals;

import com.hp.util.syntax.Syntax;
import com.hp.util.syntax.SyntaxPackage;

import ejbhost.Host;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The compiler bean compiles the packages that its syntaxPath
 * entry names and skips bad ones.
 */
public class CompilerBeanTest {

    /**
     * The two good packages use the two action forms, a class name and handler:method.
     */
    private static final String GOOD_ONE = "<package name='one'><syntax command='one' action='a.B'/></package>";
    private static final String GOOD_TWO = "<package name='two'><syntax command='two' action='h:m'/></package>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryPackagesCompileAndAMalformedOneIsSkipped() throws Exception {
        Path directory = this.folder.newFolder().toPath();
        Files.writeString(directory.resolve("one.xml"), GOOD_ONE);
        Files.writeString(directory.resolve("two.xml"), GOOD_TWO);
        // A truncated file and a non-.xml file sit beside the good ones; only one and two are
        // expected back.
        Files.writeString(directory.resolve("broken.xml"), "<package name='broken'><syntax");
        Files.writeString(directory.resolve("notes.txt"), "<package><bad/></package>");
        assertEquals(Set.of("one", "two"), commands(directory.toString()));
    }

    @Test
    public void jarPackagesCompileFromTheClassPathOrAFileAndABadOneIsSkipped() throws Exception {
        // The test classes directory is on the class path, so a jar written there is named by file
        // name alone; finally deletes it so it does not stay on the class path.
        Path classes = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Path onClassPath = classes.resolve("test-" + CompilerBean.SYNTAX_JAR);
        writeJar(onClassPath);
        try {
            assertEquals(Set.of("one", "two"), commands(onClassPath.getFileName().toString()));
        } finally {
            Files.delete(onClassPath);
        }
        // This jar lies outside the class path and is named by its full path.
        Path file = this.folder.getRoot().toPath().resolve("file-" + CompilerBean.SYNTAX_JAR);
        writeJar(file);
        assertEquals(Set.of("one", "two"), commands(file.toString()));
    }

    private static void writeJar(Path path) throws Exception {
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(path.toFile()))) {
            // The bad entries, one without an action and one truncated, come before two.xml, so
            // skipping them must not stop the entries after them.
            String[][] entries = {
                {"syntax/one.xml", GOOD_ONE},
                {"syntax/no-action.xml", "<package name='bad'><syntax command='bad'/></package>"},
                {"syntax/broken.xml", "<package"},
                {"syntax/two.xml", GOOD_TWO},
            };
            for (String[] entry : entries) {
                jar.putNextEntry(new JarEntry(entry[0]));
                jar.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The commands of the packages that a bean, created as a container creates it, compiles from
     * the path.
     */
    private static Set<String> commands(String syntaxPath) throws Exception {
        Host.deploy();
        InitialContext jndi = new InitialContext();
        // Bound before the bean is created, and restored in finally even when compilation throws.
        jndi.rebind("java:comp/env/syntaxPath", syntaxPath);
        Set packages;
        try {
            CompilerBean bean = new CompilerBean();
            // Lifecycle calls in container order: context first, then ejbCreate, then use.
            bean.setSessionContext(null);
            bean.ejbCreate();
            packages = bean.compile(Locale.GERMAN);
        } finally {
            jndi.rebind("java:comp/env/syntaxPath", Host.SYNTAX_PATH);
        }
        Set<String> commands = new TreeSet<String>();
        for (Object syntaxPackage : packages) {
            for (Syntax syntax : ((SyntaxPackage) syntaxPackage).getSyntaxes()) {
                commands.add(syntax.getCommand());
            }
        }
        return commands;
    }
}
