/*
 * Sample command holders mark methods with @TermCmd; main then registers them with a
 * TermCommander. CalcTerm goes in as a class and the other holders as object instances. More
 * anonymous objects and classes are added afterwards through addCommands. Finally main either runs
 * the single command line that follows "-c" or hands stdin and stdout to an interactive loop.
 */
package xyz.torlevik.cli.mincli;

import java.io.IOException;
import java.util.Date;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

public class App {

    public static class PrintTerm {
        @TermCmd
        public void print(final String str) {
            System.out.println(str);
        }

        @TermCmd
        public void nprint(final int count, final String str) {
            // Prints str once per value in the range, so a count of zero or less prints nothing.
            IntStream.range(0, count).forEach(i -> System.out.println(str));
        }
    }

    public static class CalcTerm {

        /**
         * Three overloads share the name add and differ only in parameter types and priority (2, 1
         * and the default 0).
         */
        @TermCmd(priority = 2)
        public int add(final int a, final int b) {
            return a + b;
        }

        @TermCmd(priority = 1)
        public float add(final float a, final float b) {
            return a + b;
        }

        @TermCmd
        public String add(final String a, final String b) {
            return a + b;
        }

        @TermCmd(desc = "вычитание")
        public float sub(
            @TermArg(name = "a", desc = "уменьшаемое") final float a,
            @TermArg(name = "b", desc = "вычитаемое") final float b) {
            return a - b;
        }

        @TermCmd(
            desc = "Умножить a на b",
            priority = 1)
        public static float mul(
            @TermArg(name = "a", desc = "множитель") final float a,
            @TermArg(name = "b", desc = "множитель") final float b) {
            return a * b;
        }

        @TermCmd(desc = "Повторить строку n раз")
        public static String mul(
            @TermArg(name = "n", desc = "кол-во повторений") final int n,
            @TermArg(name = "str", desc = "Строка для повторения") final String str) {
            // Joins n copies of str onto an empty start, so n=3 and "ab" give "ababab", and n of
            // zero or less gives "".
            return IntStream.range(0, n).mapToObj(i -> str).reduce("", (s1, s2) -> s1 + s2);
        }

        @TermCmd(desc = "Повторить строку n раз")
        public static String mul(
            @TermArg(name = "str", desc = "Строка для повторения") final String str,
            @TermArg(name = "n", desc = "кол-во повторений") final int n) {
            // Offers the same repetition with the arguments in reverse order by delegating to the
            // int-first overload.
            return mul(n, str);
        }

        @TermCmd
        public static float div(final float a, final float b) {
            // Float division never throws here: a zero divisor gives infinity or NaN.
            return a / b;
        }

    }

    public static class DateTerm {

        @TermCmd
        public static Date date() {
            return new Date();
        }

    }

    public static class MultipleCmd {

        /**
         * This command name contains a space.
         */
        @TermCmd(name = "hello world")
        public static String hw(final String name) {
            return "HW: " + name;
        }

    }

    public static class MultipleLastArgs {

        @TermCmd
        public String toStack(final String greeting, final String[] values) {
            var g = greeting + ":";
            // Puts each value on its own line after "greeting:", so "hi" with ["a","b"] gives
            // "hi:\na\nb".
            for (var i = 0; i < values.length; i++) {
                g += "\n" + values[i];
            }
            return g;
        }

        @TermCmd
        public String sumAll(final double[] nums) {
            // An empty array sums to 0.0, returned as "0.0".
            return "" + DoubleStream.of(nums).sum();
        }

    }

    public static void main(String[] args) throws IOException {
        final var print = new PrintTerm();
        final var calc = new CalcTerm();
        final var multiLastArgs = new MultipleLastArgs();
        final var termInst = new Object() {
            @TermCmd
            public void exit() {
                // Ends the whole JVM with status 0.
                System.exit(0);
            }
        };

        // Only CalcTerm is passed as a class here; DateTerm and MultipleCmd are added as classes
        // further down.
        final var clazz = new Class[] { CalcTerm.class };
        final var instances = new Object[] { print, calc, multiLastArgs, termInst };
        final var tc = new TermCommander(clazz, instances, System.getProperty("user.name") + "@term");
        // These help commands call methods on tc, so they can only be registered after tc is
        // constructed.
        tc.addCommands(new Object() {
            @TermCmd
            public void help() {
                tc.printHelp(System.out);
            }

            @TermCmd
            public void ehelp() {
                System.out.println(tc.getExtendedHelp());
            }

            @TermCmd
            public void help(String cmd) {
                for (String h : tc.getHelp(cmd, true)) {
                    System.out.println(h);
                }
            }
        });
        tc.addCommands(DateTerm.class);
        tc.addCommands(new Object() {
            @TermCmd
            public void clear() {
                try {
                    // Runs the external "clear" program and copies its output to stdout; if it
                    // cannot start, only the message is printed to stderr.
                    new ProcessBuilder("clear").start().getInputStream().transferTo(System.out);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
            }
        });
        tc.addCommands(MultipleCmd.class);
        // A "-c" flag with a following argument runs that one command string; any other arguments
        // start the interactive loop.
        if (args.length > 1 && args[0].equals("-c")) {
            final var result = tc.doCmd(args[1]);
            // The result is printed only when it is non-null, which includes skipping void
            // commands.
            if (result != null) {
                System.out.println(result);
            }
        } else {
            tc.doTerminal(System.in, System.out);
        }
    }
}
