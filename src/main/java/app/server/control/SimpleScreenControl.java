/*
 * Starts a server jar in a named, detached screen session and stops it by typing "stop" into that
 * session's console.
 */
package app.server.control;

import app.server.core.PluginBase;
import app.server.monitor.ServerInfo;

import java.io.IOException;

public class SimpleScreenControl extends PluginBase{

    public static void startScreen(ServerInfo Server) {
        // Values go in as $1 to $4, not into the script text; $3 is unquoted, so the JVM arguments
        // split into separate words.
        ProcessBuilder server = new ProcessBuilder("/bin/sh", "-c","cd \"$1\" && screen -AmdS \"$2\" java $3 -jar \"$4\"", "sh",
                String.valueOf(Server.getDirectory()), String.valueOf(Server.getScreenName()), String.valueOf(Server.getJvmArgs()), String.valueOf(Server.getJarName()));
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopScreenSession(ServerInfo Server) {
        ProcessBuilder server = new ProcessBuilder("/bin/sh","-c", "screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName()));
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
