package app.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import standin.StandInProxy;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plug-in, loaded once for all tests from its packaged jar by the stand-in proxy, as the proxy
 * does. Its classes come from the plug-in's class loader only, so the tests reach them by name.
 */
final class LoadedPlugin {

    static final Plugin PLUGIN;

    static {
        try {
            Files.createDirectories(Path.of("plugins"));
            Files.copy(Path.of("../ServerControl.jar"), Path.of("plugins/ServerControl.jar"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInProxy.start();
        PLUGIN = ProxyServer.getInstance().getPluginManager().getPlugin("ServerControl");
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return PLUGIN.getClass().getClassLoader().loadClass("app.server." + name);
    }

    /** Calls a public static method of a plug-in class, such as "control.ScreenControl". */
    static Object call(String className, String method, Object... args) throws Exception {
        for (Method candidate : type(className).getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    static Object base(String field) throws Exception {
        return type("core.PluginBase").getField(field).get(null);
    }

    /** A private field of an object, looked up in its class and those above. */
    static Object hidden(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Sends one request line to the plug-in's web server, once it listens, and returns the answer. */
    static String request(String requestLine) throws Exception {
        String[] answer = new String[1];
        await("the web server on port 8080", () -> {
            try (Socket socket = new Socket("localhost", 8080)) {
                socket.getOutputStream().write((requestLine + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                answer[0] = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                return true;
            } catch (ConnectException e) {
                return false;
            }
        });
        return answer[0];
    }

    /** Polls the condition until it holds, for 30 seconds at the most. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.call()) {
            assertTrue(System.nanoTime() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
