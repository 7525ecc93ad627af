package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for a game server's jar, as a Minecraft server cannot be had here: when it starts, it
 * appends its working directory and JVM arguments as one line to logs/latest.log, then reads
 * console lines and exits on stop.
 */
public class GameServer {

    public static void main(String[] args) throws IOException {
        Files.createDirectories(Path.of("logs"));
        String line = System.getProperty("user.dir") + " " + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments());
        Files.writeString(Path.of("logs/latest.log"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
        }
    }
}
