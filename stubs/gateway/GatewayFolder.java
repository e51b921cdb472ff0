/*
 * Part of the stand-ins for the gateway clients (packages SMCPPAPI and com.jasson.im.api): the
 * gateway is a folder on this machine, set by the system property gateway.dir (default: gateway,
 * under the working folder). Messages sent are lines appended to an outbox file there; messages
 * received are lines an operator puts in an inbox file. A send's report is handed out only
 * REPORT_DELAY after the send, as a network's report comes; report lines written by hand at once.
 * See README.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayFolder {

    public static final long REPORT_DELAY = 2000;

    /** report lines queued by a send, with the time take may hand them out */
    private static final Map<String, Long> reportsDue = new HashMap<String, Long>();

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

    /** appends a send's report line to a file of the folder, due REPORT_DELAY from now */
    public static synchronized boolean report(String file, String line) {
        reportsDue.put(line, System.currentTimeMillis() + REPORT_DELAY);
        return append(file, line);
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

    /** takes up to max lines that are due out of a file of the folder, in their order */
    public static synchronized List<String> take(String file, int max) {
        List<String> taken = new ArrayList<String>();
        List<String> kept = new ArrayList<String>();
        long now = System.currentTimeMillis();
        for (String line : lines(file)) {
            Long due = reportsDue.get(line);
            if (taken.size() < max && (due == null || due <= now)) {
                taken.add(line);
                reportsDue.remove(line);
            } else {
                kept.add(line);
            }
        }
        if (!taken.isEmpty()) {
            try {
                Files.write(new File(dir(), file).toPath(), kept, Charset.defaultCharset());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return taken;
    }
}
