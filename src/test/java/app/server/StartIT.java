/*
 * Tests what enabling the plug-in leaves behind and how its web server answers, comparing each
 * body with the matching page read from the website folder of the plug-in jar.
 */
package app.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static app.server.LoadedPlugin.PLUGIN;
import static app.server.LoadedPlugin.base;
import static app.server.LoadedPlugin.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartIT {

    @Test
    void enablingCopiesTheFilesOutAndServesTheWebsite() throws Exception {
        // The request waits until the web server thread listens; onEnable copies the files before
        // it starts that thread, so they are already in place.
        String response = request("GET / HTTP/1.1");
        Path data = PLUGIN.getDataFolder().toPath();
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isExecutable(data.resolve("utils/AutoStart.sh")));
        assertTrue(Files.isExecutable(data.resolve("utils/AutoStartTemp.sh")));
        // The expected folder is temp below the working directory, made absolute.
        assertEquals(new File("temp").getAbsoluteFile(), base("tempFolder"));
        assertTrue(new File("temp").isDirectory());
        assertTrue(response.startsWith("HTTP/1.1 200 OK"), response);
        assertTrue(response.endsWith(page("index.html")), response);
    }

    @Test
    void webServerAnswersMissingForeignAndUnsupportedRequests() throws Exception {
        String missing = request("GET /missing.html HTTP/1.1");
        assertTrue(missing.startsWith("HTTP/1.1 404") && missing.endsWith(page("404.html")), missing);
        // A path that climbs out of the site with ".." must get the 404 page, not the plug-in's
        // config.yml.
        String outside = request("GET /../../config.yml HTTP/1.1");
        assertTrue(outside.startsWith("HTTP/1.1 404") && outside.endsWith(page("404.html")), outside);
        // A POST must get 501 with the not_supported page.
        String post = request("POST / HTTP/1.1");
        assertTrue(post.startsWith("HTTP/1.1 501") && post.endsWith(page("not_supported.html")), post);
    }

    private static String page(String name) throws Exception {
        return new String(PLUGIN.getResourceAsStream("website/" + name).readAllBytes(), StandardCharsets.UTF_8);
    }
}
