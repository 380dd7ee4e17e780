/*
 * Parses command-line options with picocli and, unless help was asked for, starts the Swing
 * window. main hands an App to CommandLine, which fills the annotated fields and then calls run.
 */
package ru.solvetra.AlissumDesktop;

import java.awt.EventQueue;
import java.awt.RenderingHints;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

import ru.solvetra.AlissumDesktop.model.MainModel;
import ru.solvetra.AlissumDesktop.ui.MainFrame;

public class App implements Runnable {

    private static final Logger log = LoggerFactory.getLogger("App");

    @CommandLine.Option(names = {"-g", "--gui"}, description = "run in gui mode")
    boolean gui = true;

    @CommandLine.Option(names = {"-h", "--help"}, description = "print help")
    boolean help;

    public static void main(String[] args) {
        new CommandLine(new App()).execute(args);
    }


    @Override
    public void run() {
        if (help) {
            // Help is checked first, so it wins over gui and returns before any Swing setup.
            CommandLine.usage(this, System.out);
            return;
        }

        // gui starts true, so the window opens when no option is given.
        if (gui) {
            UIManager.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The model is built on the calling thread, and only the frame creation is queued to
            // the event dispatch thread.
            MainModel mainModel = new MainModel();
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainFrame mf = new MainFrame(mainModel);
                    mf.setVisible(true);
                }
            });
        }
    }
}
