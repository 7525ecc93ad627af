/*
 * Runs a server from a copy at tempFolder/screenName. restoreFromTemp waits until the screen
 * session of that name is gone, points the server's plugin-named YAML file at the copy, copies the
 * server directory there and starts java inside the copy in a detached screen session.
 * stopScreenSession types "stop" into the session, and deleteTempCopy removes the copy.
 */
package app.server.control;

import app.server.core.PluginBase;
import app.server.monitor.ServerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class TempRestoreControl extends PluginBase {
    /**
     *
     * @param Server The server which you want to start from a temporary copy.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void restoreFromTemp(ServerInfo Server){
        String VerzeichnisTemp = tempFolder + "/" + Server.getScreenName();
        try {
            // Prints 1 while any screen -list line contains the name; grep matches substrings, so
            // a session lobby2 also holds back lobby.
            ProcessBuilder checkScreen = new ProcessBuilder("/bin/sh","-c", "if screen -list | grep -q -e \"$1\"; then echo 1; else echo x; fi", "sh", String.valueOf(Server.getScreenName()));
            Process StartCheck = checkScreen.start();
            BufferedReader brV = new BufferedReader(new InputStreamReader(StartCheck.getInputStream()));
            String check = brV.readLine();
            // Polls every 500 ms, starting a fresh check process each time, until the session is
            // no longer listed.
            while (check.equals("1")){
                Thread.sleep(500);
                StartCheck = checkScreen.start();
                brV = new BufferedReader(new InputStreamReader(StartCheck.getInputStream()));
                check = brV.readLine();
            }
            brV.close();
            File STOPP = new File(VerzeichnisTemp);
            // Waits while tempFolder/screenName exists as a regular file; a directory at that path
            // does not block.
            while(STOPP.isFile()){
                Thread.sleep(500);
            }
            // TempDir and reload=false are written before the copy, so the copied tree already
            // carries them.
            Configuration BSS = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Server.getDirectory(), getPlugin().getDescription().getName()+".yml"));
            BSS.set("TempDir", VerzeichnisTemp);
            BSS.set("reload", false);
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(BSS, new File(Server.getDirectory(), getPlugin().getDescription().getName()+".yml"));
            // The copy must finish before java starts from it, hence the waitFor below; an
            // interrupt there returns without starting the server.
            Process kopieren = new ProcessBuilder("/bin/sh","-c", "cp -R \"$1\" \"$2\"/\"$3\"/", "sh",
                    String.valueOf(Server.getDirectory()), String.valueOf(tempFolder), String.valueOf(Server.getScreenName())).start();
            try {
                kopieren.waitFor();

            } catch (InterruptedException e) {

                e.printStackTrace();
                return;
            }
        } catch (IOException | InterruptedException e) {
            // Any failure above, including an interrupt while polling, is printed, and the server
            // is not started.
            e.printStackTrace();
            return;
        }
        // Starts the jar from the copy, not the original directory; $3 is unquoted, so the JVM
        // arguments split into separate words.
        ProcessBuilder server = new ProcessBuilder("/bin/sh", "-c", "cd \"$1\" && screen -AmdS \"$2\" java $3 -jar \"$4\"", "sh",
                VerzeichnisTemp, String.valueOf(Server.getScreenName()), String.valueOf(Server.getJvmArgs()), String.valueOf(Server.getJarName()));
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server for which you want to stop the temporary.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void stopScreenSession(ServerInfo Server) {
        try {
            Process server = new ProcessBuilder("/bin/sh", "-c","screen -S \"$1\" -X stuff \"\\nstop\\n\"", "sh", String.valueOf(Server.getScreenName())).start();
            // Waits only for the screen command to deliver the input, not for the server to shut
            // down.
            server.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param Server The server for which you want to delete the temporary.
     * @see ServerInfo ServerInfo for required server entries.
     */
    public static void deleteTempCopy(ServerInfo Server) {
        try {
            // Deletes tempFolder/screenName recursively and waits, so the copy is gone when this
            // returns.
            Process loeschen = new ProcessBuilder("/bin/sh", "-c","rm -rf \"$1\"/\"$2\"", "sh", String.valueOf(tempFolder), String.valueOf(Server.getScreenName())).start();
            loeschen.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

}
