/*
 * Runs each of the plug-in's four control classes against a real screen session and a jar built
 * around GameServer, checking the log lines the server leaves and, for the temporary copies, the
 * TempDir and reload keys in ServerControl.yml. Each test has its own session name and directory
 * under servers/, and quits its session in finally, so a failed assertion leaves no screen
 * running.
 */
package app.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.GameServer;

import static app.server.LoadedPlugin.await;
import static app.server.LoadedPlugin.base;
import static app.server.LoadedPlugin.call;
import static app.server.LoadedPlugin.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job runs the stand-in game server in a real screen session and is checked on the lines it
 * wrote to logs/latest.log: its working directory and JVM arguments.
 */
class ServerControlIT {

    /**
     * GameServer logs its working directory, a space and its JVM arguments, so each expected line
     * is the directory followed by " " and ARGS.
     */
    static final String ARGS = "-Xmx64m -Dstandin=yes";

    @Test
    void screenControlRestartsTheServerUntilItIsMarkedStopped() throws Exception {
        Path dir = serverDir("it-screen");
        Object server = info(dir, "it-screen");
        try {
            call("control.ScreenControl", "startServer", server);
            // The first start writes one line; stopServer is expected to bring the server back in
            // the same directory, which writes the second.
            assertEquals(dir + " " + ARGS, awaitLog(dir, 1).get(0));
            call("control.ScreenControl", "stopServer", server);
            assertEquals(dir + " " + ARGS, awaitLog(dir, 2).get(1));
            // After markStopped the session must end instead of restarting: no STOPP.util may
            // remain in the server directory and no third line may appear.
            call("control.ScreenControl", "markStopped", server);
            await("the session to end", () -> !running("it-screen"));
            assertFalse(Files.exists(dir.resolve("STOPP.util")));
            assertEquals(2, awaitLog(dir, 2).size());
        } finally {
            // The exit code of the quit is not checked, so a session that already ended does no
            // harm here.
            quit("it-screen");
        }
    }

    @Test
    void simpleScreenControlRunsJavaInTheSessionUntilStopped() throws Exception {
        Path dir = serverDir("it-simple");
        Object server = info(dir, "it-simple");
        try {
            call("control.SimpleScreenControl", "startScreen", server);
            assertEquals(dir + " " + ARGS, awaitLog(dir, 1).get(0));
            // Stopping this session ends the server after its one run, so exactly one log line is
            // expected.
            call("control.SimpleScreenControl", "stopScreenSession", server);
            await("the session to end", () -> !running("it-simple"));
            assertEquals(1, awaitLog(dir, 1).size());
        } finally {
            quit("it-simple");
        }
    }

    @Test
    void tempServerControlRunsARefreshedCopyUntilItIsMarkedStopped() throws Exception {
        Path dir = serverDir("it-temp");
        Files.createDirectories(dir.resolve("logs"));
        // old.log exists only in the source; the test later expects it to be absent from the copy.
        Files.writeString(dir.resolve("logs/old.log"), "old\n");
        // Enough files that rsync's listing fills more than a pipe's buffer.
        for (int i = 0; i < 1000; i++) {
            Files.writeString(dir.resolve("data" + i), "x\n");
        }
        Object server = info(dir, "it-temp");
        // The copy lives at tempFolder/<screen name>, and tempFolder is absolute, so this path
        // matches the working directory the copied server logs.
        Path copy = ((File) base("tempFolder")).toPath().resolve("it-temp");
        try {
            // A process whose output is left unread blocks once the pipe buffer fills, and 1000
            // files make rsync's listing larger than that; the preemptive timeout turns such a
            // hang into a failure after 30 seconds.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> call("control.TempServerControl", "startInTemp", server));
            assertEquals(copy + " " + ARGS, awaitLog(copy, 1).get(0));
            // The source's and the copy's ServerControl.yml must both name the copy as TempDir,
            // with reload false.
            assertSavedForTemp(dir, copy);
            assertSavedForTemp(copy, copy);
            // new.txt is written to the source after the start. The second log line must come from
            // the copy, and the copy must then hold new.txt, so stopScreenSession is expected to
            // refresh the copy from the source and start the server there again.
            Files.writeString(dir.resolve("new.txt"), "new\n");
            call("control.TempServerControl", "stopScreenSession", server);
            assertEquals(copy + " " + ARGS, awaitLog(copy, 2).get(1));
            assertTrue(Files.exists(copy.resolve("new.txt")));
            assertFalse(Files.exists(copy.resolve("logs/old.log")));
            call("control.TempServerControl", "stopInTemp", server);
            await("the session to end", () -> !running("it-temp"));
            // Unlike ScreenControl, where STOPP.util must be gone from the server directory,
            // stopInTemp is expected to leave the marker in the copy.
            assertTrue(Files.exists(copy.resolve("STOPP.util")));
        } finally {
            quit("it-temp");
        }
    }

    @Test
    void tempRestoreControlRunsACopyThatCanBeDeleted() throws Exception {
        Path dir = serverDir("it-restore");
        Object server = info(dir, "it-restore");
        Path copy = ((File) base("tempFolder")).toPath().resolve("it-restore");
        try {
            // The test creates no copy itself, so the copy the server logs from must come from
            // restoreFromTemp.
            call("control.TempRestoreControl", "restoreFromTemp", server);
            assertEquals(copy + " " + ARGS, awaitLog(copy, 1).get(0));
            assertSavedForTemp(copy, copy);
            call("control.TempRestoreControl", "stopScreenSession", server);
            await("the session to end", () -> !running("it-restore"));
            // The copy is deleted only after the session has ended, and the whole directory must
            // be gone.
            call("control.TempRestoreControl", "deleteTempCopy", server);
            assertFalse(Files.exists(copy));
        } finally {
            quit("it-restore");
        }
    }

    /** A server directory with the stand-in game server's jar and an empty ServerControl.yml. */
    private static Path serverDir(String name) throws IOException {
        // toRealPath resolves symlinks and makes the path absolute, so it equals the user.dir that
        // the server logs and meets ServerInfo's rule that the directory is absolute.
        Path dir = Files.createDirectories(Path.of("servers", name)).toRealPath();
        // An empty file is allowed; the temp starts fill in TempDir and reload.
        Files.writeString(dir.resolve("ServerControl.yml"), "");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Main-Class lets java -jar server.jar start GameServer without a class path.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, GameServer.class.getName());
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("server.jar")), manifest)) {
            // The entry name must match GameServer's package path, or the class could not be
            // loaded from the jar.
            jar.putNextEntry(new JarEntry("standin/GameServer.class"));
            jar.write(GameServer.class.getResourceAsStream("GameServer.class").readAllBytes());
        }
        return dir;
    }

    private static Object info(Path dir, String name) throws Exception {
        // Adding "/" gives ServerInfo's trailing slash, so rsync and cp -R copy the directory's
        // contents rather than the directory itself.
        return type("monitor.ServerInfo").getConstructor(String.class, String.class, String.class, String.class)
                .newInstance(dir + "/", name, ARGS, "server.jar");
    }

    /** The lines that the game server wrote in dir, once there are at least count. */
    private static List<String> awaitLog(Path dir, int count) throws Exception {
        Path log = dir.resolve("logs/latest.log");
        // The existence check comes first because readAllLines throws on a missing file, and that
        // exception would escape await instead of letting it poll again.
        await(count + " lines in " + log, () -> Files.exists(log) && Files.readAllLines(log).size() >= count);
        return Files.readAllLines(log);
    }

    private static void assertSavedForTemp(Path dir, Path copy) throws IOException {
        Configuration saved = ConfigurationProvider.getProvider(YamlConfiguration.class).load(dir.resolve("ServerControl.yml").toFile());
        assertEquals(copy.toString(), saved.getString("TempDir"));
        // With true as the default, a missing reload key fails the check, so the key must be
        // present and false.
        assertFalse(saved.getBoolean("reload", true));
    }

    private static boolean running(String name) throws IOException {
        Process list = new ProcessBuilder("screen", "-list").start();
        // screen -list shows each session as pid.name followed by a tab, so the leading dot and
        // the trailing tab stop a longer name that contains this one from matching.
        return new String(list.getInputStream().readAllBytes()).contains("." + name + "\t");
    }

    private static void quit(String name) throws Exception {
        new ProcessBuilder("screen", "-S", name, "-X", "quit").start().waitFor();
    }
}
