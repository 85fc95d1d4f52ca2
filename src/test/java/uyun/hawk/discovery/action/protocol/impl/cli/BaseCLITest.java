/*
 * Unit tests for the command-line helpers: splitting a prompt setting into prompt strings, ending
 * the in-memory byte streams after close, and the control-code filter that drains a
 * ReadableOutputStream into a buffer.
 */
package uyun.hawk.discovery.action.protocol.impl.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import uyun.hawk.discovery.action.protocol.impl.cli.util.ControlCodeFilter;
import uyun.hawk.discovery.action.protocol.impl.cli.util.ReadableOutputStream;
import uyun.hawk.discovery.action.protocol.impl.cli.util.WritableInputStream;

public class BaseCLITest {

    @Test
    public void convertPromptEscapes() {
        // convertPrompt splits on semicolons, and a backslash escapes the next character. So a\;b
        // keeps its semicolon, a\\ keeps one backslash, and a trailing semicolon adds no empty
        // entry.
        assertArrayEquals(new String[]{"$", "#"}, BaseCLI.convertPrompt("$;#"));
        assertArrayEquals(new String[]{"a;b", "c"}, BaseCLI.convertPrompt("a\\;b;c"));
        assertArrayEquals(new String[]{"a\\", "b"}, BaseCLI.convertPrompt("a\\\\;b"));
        assertArrayEquals(new String[]{"a"}, BaseCLI.convertPrompt("a;"));
        assertArrayEquals(new String[]{"> "}, BaseCLI.convertPrompt("> "));
    }

    /** A read after close, with nothing left, ends the stream instead of waiting for a write. */
    @Test
    public void streamsEndAfterClose() {
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            ReadableOutputStream out = new ReadableOutputStream();
            out.close();
            assertEquals(-1, out.read(new byte[8]));
            WritableInputStream in = new WritableInputStream();
            in.close();
            assertEquals(-1, in.read());
        });
    }

    @Test
    public void controlCodeFilterKeepsTextAroundSequences() throws Exception {
        ReadableOutputStream out = new ReadableOutputStream();
        // The input holds two escape sequences. The colour code ESC[01;34m is removed, and ESC[K
        // stays in the expected text.
        out.write("ab\u001b[01;34mc\u001b[Kd".getBytes(StandardCharsets.US_ASCII));
        out.close();
        ControlCodeFilter filter = new ControlCodeFilter();
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[64];
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            // process returns how many bytes it put in buffer. The loop stops once that is zero or
            // -1, which happens only because the stream was closed above.
            for (int n; (n = filter.process(out, buffer)) > 0; ) {
                text.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
            }
        });
        assertEquals("abc\u001b[Kd", text.toString());
    }
}
