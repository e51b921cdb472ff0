/*
 * Part of the stand-ins for the gateway clients (packages SMCPPAPI and com.jasson.im.api): the
 * gateway is a folder on this machine, set by the system property gateway.dir (default: gateway,
 * under the working folder). Messages sent are lines appended to an outbox file there; messages
 * received are lines an operator puts in an inbox file. See README.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class GatewayFolder {

    public static File dir() {
        return new File(System.getProperty("gateway.dir", "gateway"));
    }

    /** connects: makes the folder when it is missing */
    public static boolean connect() {
        return dir().isDirectory() || dir().mkdirs();
    }

    /** appends one line to a file of the folder; false when it can't be written */
    public static synchronized boolean append(String file, String line) {
        try {
            Files.write(new File(dir(), file).toPath(), (line + "\n").getBytes(Charset.defaultCharset()),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** the non-empty lines of a file of the folder */
    public static synchronized List<String> lines(String file) {
        List<String> lines = new ArrayList<String>();
        File f = new File(dir(), file);
        if (f.isFile()) {
            try {
                for (String line : Files.readAllLines(f.toPath(), Charset.defaultCharset())) {
                    if (line.trim().length() > 0) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lines;
    }

    /** takes up to max lines out of the front of a file of the folder */
    public static synchronized List<String> take(String file, int max) {
        List<String> lines = lines(file);
        List<String> taken = new ArrayList<String>(lines.subList(0, Math.min(max, lines.size())));
        if (!taken.isEmpty()) {
            try {
                Files.write(new File(dir(), file).toPath(), lines.subList(taken.size(), lines.size()),
                        Charset.defaultCharset());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return taken;
    }
}
