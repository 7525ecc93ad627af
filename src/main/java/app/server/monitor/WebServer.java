/*
 * Serves static pages from the plugin's utils/website folder over plain HTTP on port 8080. main
 * puts the bundled pages in place when the folder is missing, then accepts connections forever and
 * hands each socket to a new WebServer on its own thread. run reads only the request line and
 * answers GET and HEAD from the folder. Any other method gets a 501 page, while files it cannot
 * open and paths outside the folder fall back to send404.
 */
package app.server.monitor;

import app.server.core.PluginBase;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class WebServer implements Runnable {

    /**
     * Built from PluginBase.dataFolder when the class initializes, so dataFolder must be set
     * before WebServer is first touched.
     */
    static final File websiteDir = new File(PluginBase.dataFolder + "/utils/website");
    static final String indexFileName = "index.html";
    static final String notFoundFileName = "404.html";
    static final String notSupportedFileName = "not_supported.html";
    /**
     * The port is fixed; if it is taken, the ServerSocket constructor throws, and main prints the
     * error and returns.
     */
    static final int port = 8080;

    private Socket clientSocket;

    public WebServer(Socket socket) {
        clientSocket = socket;
    }

    public static void main(String[] args) {
        try {

            //Copy the site if it does not exist.
            if(!websiteDir.exists()) {
                websiteDir.mkdirs();
                ArrayList<File> websites = new ArrayList<>();
                websites.add(new File(websiteDir, indexFileName));
                websites.add(new File(websiteDir, notFoundFileName));
                websites.add(new File(websiteDir, notSupportedFileName));
                for(File website:websites){
                    if(!website.exists()) {
                        website.createNewFile();
                        // createNewFile leaves an empty file, so the length check is true and the
                        // bundled copy from /website/<name> in the plugin jar overwrites it.
                        if(website.length() == 0) {
                            Files.copy(
                                    PluginBase.getPlugin().getClass().getResourceAsStream("/website/" + website.getName()),
                                    Paths.get(website.getPath()),
                                    StandardCopyOption.REPLACE_EXISTING
                            );
                        }
                    }
                }
            }

            ServerSocket serverConnect = new ServerSocket(port);
            if(PluginBase.debugMode)System.out.println("Server started.\nListening for connections on port : " + port + " ...\n");

            // Never returns except through an IOException; each connection gets its own thread,
            // with no limit on their number.
            while (true) {
                WebServer myServer = new WebServer(serverConnect.accept());

                if(PluginBase.debugMode)System.out.println("Connecton opened. (" + new Date() + ")");

                Thread thread = new Thread(myServer);
                thread.start();
            }

        } catch (IOException e) {
            System.err.println("Server Connection error : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        BufferedReader in = null; PrintWriter out = null; BufferedOutputStream dataOut = null;
        String fileRequested = null;

        try {
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            out = new PrintWriter(clientSocket.getOutputStream());
            dataOut = new BufferedOutputStream(clientSocket.getOutputStream());

            String input = in.readLine();
            if (input == null) return; // the client closed without a request
            StringTokenizer parse = new StringTokenizer(input);
            // Only the first line is read, and headers after it are ignored. The path is
            // lowercased, so /Index.HTML is served from index.html.
            String method = parse.nextToken().toUpperCase();
            fileRequested = parse.nextToken().toLowerCase();

            // Any method other than GET or HEAD, for example POST, gets the 501 page with its
            // body.
            if (!method.equals("GET")  &&  !method.equals("HEAD")) {
                if(PluginBase.debugMode)System.out.println("501 Not Implemented : " + method + " method.");

                File file = new File(websiteDir, notSupportedFileName);
                int fileLength = (int) file.length();
                String contentMimeType = "text/html";
                //read content to return to client
                byte[] fileData = readFileBytes(file, fileLength);

                // Headers go through the PrintWriter and the body through dataOut, both over the
                // same socket stream, so out must be flushed before the body bytes are written.
                out.println("HTTP/1.1 501 Not Implemented");
                out.println("Server: Java HTTP Server from ExampleDev : 1.0");
                out.println("Date: " + new Date());
                out.println("Content-type: " + contentMimeType);
                out.println("Content-length: " + fileLength);
                out.println(); // blank line between headers and content, very important !
                out.flush(); // flush character output stream buffer

                dataOut.write(fileData, 0, fileLength);
                dataOut.flush();

            } else {
                // GET / becomes /index.html; the leading slash still resolves under websiteDir
                // because File(parent, child) joins the two.
                if (fileRequested.endsWith("/")) {
                    fileRequested += indexFileName;
                }

                File file = new File(websiteDir, fileRequested);
                // only serve files inside the website folder
                if (!file.getCanonicalPath().startsWith(websiteDir.getCanonicalPath() + File.separator)) {
                    throw new FileNotFoundException(fileRequested);
                }
                // A file that does not exist has length 0, and readFileBytes then fails to open it
                // with FileNotFoundException, which leads to the 404 page.
                int fileLength = (int) file.length();
                String content = getContentType(fileRequested);

                byte[] fileData = readFileBytes(file, fileLength);

                // send HTTP Headers
                out.println("HTTP/1.1 200 OK");
                out.println("Server: Java HTTP Server from ExampleDev : 1.0");
                out.println("Date: " + new Date());
                out.println("Content-type: " + content);
                out.println("Content-length: " + fileLength);
                out.println(); // blank line between headers and content, very important !
                out.flush(); // flush character output stream buffer

                // HEAD gets the same headers, including the length, but no body.
                if (method.equals("GET")) { //GET method so we return content
                    dataOut.write(fileData, 0, fileLength);
                    dataOut.flush();
                }

                if(PluginBase.debugMode)System.out.println("File " + fileRequested + " of type " + content + " returned" );
            }

        } catch (FileNotFoundException fnfe) {
            try {
                send404(out, dataOut, fileRequested);
            } catch (IOException ioe) {
                System.err.println("Error with file not found exception : " + ioe.getMessage());
            }

        } catch (IOException ioe) {
            System.err.println("Server error : " + ioe);
        } finally {
            try {
                in.close();
                out.close();
                dataOut.close();
                clientSocket.close(); // we close socket connection
            } catch (Exception e) {
                System.err.println("Error closing stream : " + e.getMessage());
            }

            if(PluginBase.debugMode)System.out.println("Connection closed.\n");
        }
    }

    /**
     * Allocates exactly fileLength bytes, taken from File.length() by the caller, and fills them
     * with one read call.
     */
    private byte[] readFileBytes(File file, int fileLength) throws IOException {
        FileInputStream fileIn = null;
        byte[] fileData = new byte[fileLength];

        try {
            fileIn = new FileInputStream(file);
            fileIn.read(fileData);
        } finally {
            if (fileIn != null)
                fileIn.close();
        }
        return fileData;
    }

    private String getContentType(String fileRequested) {
        // Only .htm and .html count as HTML; every other path, including .css or .js, goes out as
        // text/plain.
        if (fileRequested.endsWith(".htm")  ||  fileRequested.endsWith(".html"))
            return "text/html";
        else
            return "text/plain";
    }

    /**
     * Sends the 404 page with status 404; unlike the 200 path, it writes the body even for HEAD.
     */
    private void send404(PrintWriter out, OutputStream dataOut, String fileRequested) throws IOException{
        File file = new File(websiteDir, notFoundFileName);
        int fileLength = (int) file.length();
        String content = "text/html";
        byte[] fileData = readFileBytes(file, fileLength);

        out.println("HTTP/1.1 404 File Not Found");
        out.println("Server: Java HTTP Server from ExampleDev : 1.0");
        out.println("Date: " + new Date());
        out.println("Content-type: " + content);
        out.println("Content-length: " + fileLength);
        out.println(); // blank line between headers and content, very important !
        out.flush(); // flush character output stream buffer

        dataOut.write(fileData, 0, fileLength);
        dataOut.flush();

        if (PluginBase.debugMode)
            System.out.println("File " + fileRequested + " not found" );
    }
}
