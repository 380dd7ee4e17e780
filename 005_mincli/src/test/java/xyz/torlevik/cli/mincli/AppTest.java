/*
 * Runs App.main in-process with System.out and System.in swapped, checking one-shot commands given
 * with -c and the help text printed when no arguments are given.
 */
package xyz.torlevik.cli.mincli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AppTest {

    /**
     * Output is captured as UTF-8 with autoflush. Both streams are restored in finally even if
     * main throws, and trim drops the trailing newline.
     */
    private static String run(InputStream in, String... args) throws Exception {
        final var out = new ByteArrayOutputStream();
        final var oldOut = System.out;
        final var oldIn = System.in;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setIn(in);
        try {
            App.main(args);
        } finally {
            System.setOut(oldOut);
            System.setIn(oldIn);
        }
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    private static String cmd(String line) throws Exception {
        // -c passes the whole command line as one argument; System.in is left as it is.
        return run(System.in, "-c", line);
    }

    @Test
    void oneCommandOverloadsByPriority() throws Exception {
        // The same command name takes different argument types: 2 3 gives an integer sum, 2.5 1 a
        // decimal one, a b a concatenation, and mul 3 ab repeats the string three times.
        assertEquals("5", cmd("add 2 3"));
        assertEquals("3.5", cmd("add 2.5 1"));
        assertEquals("ab", cmd("add a b"));
        assertEquals("ababab", cmd("mul 3 ab"));
    }

    @Test
    void twoWordCommandAndArrays() throws Exception {
        // hello world is one command taking Bob. [1,2,3] is parsed as an array (sum 6.0), and a,b
        // as a list printed one item per line after hi:.
        assertEquals("HW: Bob", cmd("hello world Bob"));
        assertEquals("6.0", cmd("sumAll [1,2,3]"));
        assertEquals("hi:\na\nb", cmd("toStack hi a,b"));
    }

    @Test
    void unknownCommandIsAnError() throws Exception {
        assertTrue(cmd("foo 1").startsWith("E: "));
    }

    @Test
    void interactiveTerminalPrintsHelpWithParameterNames() throws Exception {
        final var in = new ByteArrayInputStream("help add\n".getBytes(StandardCharsets.UTF_8));
        // With no arguments, commands are read from stdin; help add must list its parameters as
        // name:type.
        assertTrue(run(in).contains("add a:int b:int"));
    }
}
