package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StrengthCommandTest extends ServerTest {

    @Test
    void statsNameTheHighestWhenEveryStrengthIsNegative() {
        run("join Alice", "join Bob", "strength set Alice -3", "strength set Bob -5", "strength stats");
        assertTrue(server.getTranscript().contains("[console] Highest: -3 (Alice)"), String.join("\n", server.getTranscript()));
    }
}
