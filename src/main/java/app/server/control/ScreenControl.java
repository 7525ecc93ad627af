package app.server.control;

import app.server.core.PluginBase;
import app.server.monitor.ServerInfo;

import java.io.IOException;

/**
 * Starts and stops servers inside named screen sessions through /bin/sh. The literal "sh" after
 * each script becomes $0, so the values that follow arrive as $1, $2, … and the shell does not
 * parse them.
 */
public class ScreenControl extends PluginBase {

    /**
     *
     * @param Server The server you want to start
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void startServer(ServerInfo Server){
        // Dir holds the absolute utils path before the shell changes into the server directory. $4
        // stays unquoted so the JVM arguments split into separate words.
        ProcessBuilder server = new ProcessBuilder("/bin/sh", "-c", "cd \"$1\"/utils && export Dir=$(pwd) && cd \"$2\" && screen -AmdS \"$3\" \"$Dir\"/AutoStart.sh \"$2\" $4 \"$5\"", "sh",
                String.valueOf(dataFolder), String.valueOf(Server.getDirectory()), String.valueOf(Server.getScreenName()), String.valueOf(Server.getJvmArgs()), String.valueOf(Server.getJarName()));
        try {

            // Not waited for, so returning does not mean the server is up; a start failure is only
            // printed.
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server you want to stop
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void stopServer(ServerInfo Server){
        ProcessBuilder server = new ProcessBuilder("/bin/sh", "-c", "screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName()));

        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server you want to stop
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void markStopped(ServerInfo Server){
        ProcessBuilder Datei = new ProcessBuilder("/bin/sh", "-c", "cd \"$1\" && echo 'Dieser text ist irrelevant herzlichen glueckwunsch du hast ein secret gefunden! aber dadurch starten deine server nicht mehr :L' > STOPP.util && chmod +xrw STOPP.util", "sh", String.valueOf(Server.getDirectory()));
        if(debugMode)System.out.println("STOPP created: " + Server.getDirectory());
        ProcessBuilder ServerStop = new ProcessBuilder("/bin/sh", "-c", "screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName()));
        try {
            // The marker must exist before the stop command goes out, so its write is waited for
            // first.
            Process warten = Datei.start();
            warten.waitFor();
            ServerStop.start();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }


}
