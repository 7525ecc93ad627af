package app.server.monitor;

/**
 * One managed game server.
 * <ul>
 * <li>directory: absolute and ending with '/', so that rsync and cp -R copy its contents to
 * tempFolder/&lt;screen name&gt;. It holds the jar and a &lt;plug-in name&gt;.yml, which may be
 * empty; the temp starts load and save it.</li>
 * <li>screenName: the name of the server's screen session.</li>
 * <li>jvmArgs: the JVM arguments as one space-separated string.</li>
 * <li>jarName: the server's jar in directory.</li>
 * </ul>
 */
public class ServerInfo {

    private final String directory;
    private final String screenName;
    private final String jvmArgs;
    private final String jarName;

    public ServerInfo(String directory, String screenName, String jvmArgs, String jarName) {
        this.directory = directory;
        this.screenName = screenName;
        this.jvmArgs = jvmArgs;
        this.jarName = jarName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getJvmArgs() {
        return jvmArgs;
    }

    public String getJarName() {
        return jarName;
    }
}
