/*
 * Reads an input stream line by line on its own thread until the end of the stream. Each line is
 * copied to an output stream if one is set. Read errors are queued as a log message on the
 * TaskExecutor.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Drains an input stream on its own thread.
 * 
 */
final class StreamGobbler extends Thread {
    private InputStream input;
    private OutputStream output;

    StreamGobbler(final InputStream in, final String type) {
        this(in, type, null);
        // The thread name carries the type label; nothing else uses type.
        setName("Strame Gobbler " + type + " Thread");
    }

    private StreamGobbler(final InputStream in, final String type, final OutputStream out) {
        this.input = in;
        // output is always null here, so run reads the stream to its end and discards every line.
        this.output = null;
    }

    @Override
    public final void run() {
        try {
            PrintWriter pw = null;
            if (output != null) {
                pw = new PrintWriter(output);
            }
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // readLine returns null only at the end of the stream, so the loop blocks until the
            // stream closes.
            while ((line = br.readLine()) != null) {
                if (pw != null) {
                    pw.println(line);
                }
            }
            if (pw != null) {
                pw.flush();
            }
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(ChatServer.LOG), "Stream gobbler error:" + e, 2));
        }
    }
}
