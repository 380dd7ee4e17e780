/*
 * Starts a command terminal for a detector. The first argument picks the connection, which is
 * wrapped in a Detector; then either one command given after -c runs and its result is printed, or
 * commands are read from standard input until the terminal ends. termCommander registers
 * Detector's argument parsers and offers the methods of the Detector and of Shell as commands.
 * Shell keeps the commander so help can print its list. openInterface chooses USB search, the
 * emulator or TCP from the argument's form.
 */
package ru.solvetra.uavclient;

import java.io.IOException;

import xyz.torlevik.cli.mincli.TermCmd;
import xyz.torlevik.cli.mincli.TermCommander;

/**
 * Терминал детектора: App [emul | HOST:PORT] [-c "команда"].
 * Без указания устройства ищет детектор на последовательных портах.
 */
public class App {

    public static void main(String[] args) throws IOException {
        // "App host:5000 -c readState" gives iArg 1 with the command at args[2]; "App -c
        // readState" gives iArg 0 with it at args[1].
        int iArg = args.length > 0 && !args[0].equals("-c") ? 1 : 0;
        SerialInterface dev = null;
        try {
            // A failure to open is only printed; dev stays null and the isReady check below
            // decides whether to exit.
            dev = openInterface(iArg == 1 ? args[0] : null);
        } catch (IOException e) {
            System.err.println(e);
        }
        final var det = new Detector(dev);
        if (!det.isReady()) {
            System.err.println("Устройство не найдено");
            System.exit(1);
        }
        final var tc = termCommander(det);
        if (args.length > iArg + 1 && args[iArg].equals("-c")) {
            final var result = tc.doCmd(args[iArg + 1]);
            if (result != null) {
                System.out.println(result);
            }
        } else {
            tc.doTerminal(System.in, System.out);
        }
        det.close();
    }

    static TermCommander termCommander(Detector det) {
        Detector.getArgParsers().forEach(TermCommander::addArgParser);
        final var shell = new Shell();
        shell.tc = new TermCommander(new Object[]{det, shell}, System.getProperty("user.name") + "@det");
        return shell.tc;
    }

    /** Команды самого терминала (класс public: TermCommander вызывает методы из другого пакета) */
    public static class Shell {
        TermCommander tc;

        @TermCmd(desc = "Список команд")
        public void help() {
            tc.printHelp(System.out);
        }

        @TermCmd(desc = "Выход")
        public void exit() {
            System.exit(0);
        }
    }

    static SerialInterface openInterface(String dev) throws IOException {
        if (dev == null) {
            return UsbInterface.search(1000);
        }
        if (dev.equals("emul")) {
            return new EmulInterface();
        }
        // Everything before the last colon is the host; with no colon iPort is -1, substring(0,
        // -1) throws, and the message below names the expected forms.
        int iPort = dev.lastIndexOf(':');
        try {
            return new TcpInterface(dev.substring(0, iPort), Integer.parseInt(dev.substring(iPort + 1)));
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException("Устройство задается как emul или HOST:PORT, а не \"" + dev + "\"", e);
        }
    }
}
