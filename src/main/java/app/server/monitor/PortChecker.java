/*
 * Reports whether netstat output mentions a port by running a shell pipeline and reading its
 * one-line answer.
 */
package app.server.monitor;

import app.server.core.PluginBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PortChecker extends PluginBase{

    /**
     *
     * @param Port The port you want to check.
     * @return true if netstat lists the port.
     */
    public static boolean isPortInUse(Integer Port){
        String Out = "x";
        try {
            // The pattern is ':' plus the port plus a space, so port 2556 does not match a line
            // showing :25565; any column, local or remote, can match.
            Process CheckPort = new ProcessBuilder("/bin/sh","-c", "if netstat -anp | grep -q ':"+ Port +" '; then echo 1; else echo x; fi").start();
            BufferedReader brV = new BufferedReader(new InputStreamReader(CheckPort.getInputStream()));
            Out = brV.readLine();
            brV.close();
            if(!Out.equalsIgnoreCase("1")) {
                return false;
            }else {
                return true;
            }
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }

    }
}
