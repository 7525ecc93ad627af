package app.server.control;

import app.server.core.PluginBase;
import app.server.monitor.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Runs a server from a copy under tempFolder/<screen name> instead of from its own directory.
 */
public class TempServerControl extends PluginBase{
    /**
     *
     * @param Server The server which you want to start for TempFiles.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void startInTemp(ServerInfo Server) {
        String VerzeichnisTemp = tempFolder + "/" + Server.getScreenName();
        try {
            // Saved into the server directory before the copy, so the copy carries TempDir and
            // reload=false.
            Configuration BSS = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Server.getDirectory(), getPlugin().getDescription().getName()+".yml"));
            BSS.set("TempDir", VerzeichnisTemp);
            BSS.set("reload", false);
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(BSS, new File(Server.getDirectory(), getPlugin().getDescription().getName()+".yml"));
            // logs/ is left out of the copy, and its listing is discarded so that no full pipe
            // holds rsync up. The wait below keeps the start from running on a half-copied tree.
            Process kopieren = new ProcessBuilder("/bin/sh", "-c", "rsync -av --progress \"$1\" \"$2\"/\"$3\"/ --exclude logs/", "sh",
                    String.valueOf(Server.getDirectory()), String.valueOf(tempFolder), String.valueOf(Server.getScreenName())).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                kopieren.waitFor();

            } catch (InterruptedException e) {

                e.printStackTrace();
                return;
            }
        } catch (IOException e) {
            // A config write or copy that throws is printed, and the server is not started.
            e.printStackTrace();
            return;
        }
        // With &&, RESTART.util is removed only after STOPP.util was removed.
        ProcessBuilder loeschen = new ProcessBuilder("/bin/sh", "-c", "cd \"$1\" && rm STOPP.util && rm RESTART.util", "sh", VerzeichnisTemp);
        // Besides the usual start arguments, the script gets the screen name, the original
        // directory and tempFolder as $3, $6 and $7.
        ProcessBuilder server = new ProcessBuilder("/bin/sh", "-c", "cd \"$1\"/utils && export Dir=$(pwd) && cd \"$2\" && screen -AmdS \"$3\" \"$Dir\"/AutoStartTemp.sh \"$2\" $4 \"$5\" \"$3\" \"$6\" \"$7\"", "sh",
                String.valueOf(dataFolder), VerzeichnisTemp, String.valueOf(Server.getScreenName()), String.valueOf(Server.getJvmArgs()), String.valueOf(Server.getJarName()), String.valueOf(Server.getDirectory()), String.valueOf(tempFolder));
        try {
            // Marker removal finishes before the start, so the markers are gone before the session
            // begins.
            Process warten = loeschen.start();
            warten.waitFor();
            server.start();
        } catch (IOException | InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server for which you want to stop the temporary.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void stopScreenSession(ServerInfo Server) {
        // Waits only until screen has taken the command, not until the server has stopped.
        ProcessBuilder ServerStop = new ProcessBuilder("/bin/sh","-c", "screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName()));
        try {
            Process ServerWarten = ServerStop.start();
            ServerWarten.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server for which you want to stop the temporary.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void stopInTemp(ServerInfo Server) {
        try{
            String VerzeichnisTemp = tempFolder + "/" + Server.getScreenName();
            ProcessBuilder Datei = new ProcessBuilder("/bin/sh", "-c","cd \"$1\" && echo 'Dieser text ist irrelevant herzlichen glueckwunsch du hast ein secret gefunden! aber dadurch starten deine server nicht mehr :L' > STOPP.util && chmod +xrw STOPP.util", "sh", VerzeichnisTemp);
            ProcessBuilder ServerStoppen = new ProcessBuilder("/bin/sh", "-c", "screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName()));
            Process warten = Datei.start();
            warten.waitFor();
            // One more second between writing STOPP.util and sending stop.
            TimeUnit.SECONDS.sleep(1);
            ServerStoppen.start();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
