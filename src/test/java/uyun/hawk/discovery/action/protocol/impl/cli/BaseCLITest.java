package uyun.hawk.discovery.action.protocol.impl.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class BaseCLITest {

    @Test
    public void convertPromptEscapes() {
        assertArrayEquals(new String[]{"$", "#"}, BaseCLI.convertPrompt("$;#"));
        assertArrayEquals(new String[]{"a;b", "c"}, BaseCLI.convertPrompt("a\\;b;c"));
        assertArrayEquals(new String[]{"a\\", "b"}, BaseCLI.convertPrompt("a\\\\;b"));
        assertArrayEquals(new String[]{"a"}, BaseCLI.convertPrompt("a;"));
        assertArrayEquals(new String[]{"> "}, BaseCLI.convertPrompt("> "));
    }
}
