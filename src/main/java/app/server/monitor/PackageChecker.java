package app.server.monitor;

import app.server.core.PluginBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PackageChecker extends PluginBase {

    /**
     *
     * @param Packet The package you want to check.
     * @return true if dpkg lists the package for install or on hold.
     */
    public static boolean isPackageInstalled(String Packet){
        String Out = "x";
        try {
            // The name is passed as $1, and dpkg lists only the package of that name; grep then
            // wants it selected for install or on hold. A null name is searched as "null".
            Process CheckPaket = new ProcessBuilder("/bin/sh","-c", "if dpkg --get-selections \"$1\" | grep -q -E '\\s(install|hold)$'; then echo 1; else echo x; fi", "sh", String.valueOf(Packet)).start();
            BufferedReader brV = new BufferedReader(new InputStreamReader(CheckPaket.getInputStream()));
            Out = brV.readLine();
            brV.close();
            // Only an exact "1" counts as installed; the script prints x otherwise.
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
