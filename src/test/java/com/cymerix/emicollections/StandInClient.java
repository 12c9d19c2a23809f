/*
 * Launches the mod in a child JVM with its config directory set to the given path, feeds it a
 * command script on standard input and returns everything it printed. It can also write config
 * files before a session and parse the saved emicollections.json after one. Each call to play is a
 * fresh process, so only files carry state between calls.
 */
package com.cymerix.emicollections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the mod as the README does, plays the commands and returns what the client printed. */
final class StandInClient {
    /**
     * The directory shared by write, stored and the child's fml.configDir.
     */
    private final Path config;

    StandInClient(Path config) {
        this.config = config;
    }

    String play(String... commands) throws Exception {
        // The compiled classes plus the dependency path listed in target/classpath.txt; play
        // throws if that file has not been produced.
        String classPath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
        // Uses the same Java as the test, with standard error inherited so the child's errors show
        // in the test log.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfml.configDir=" + config, "-cp", classPath, "net.neoforged.fml.loading.StandInLauncher")
                .redirectError(Redirect.INHERIT).start();
        // One command per line, always followed by quit so the session ends.
        process.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        // Closing the input tells the child no more commands are coming.
        process.getOutputStream().close();
        // Reading all output before waitFor keeps the child from blocking on a full output pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test, with the printed output as the message.
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    void write(String file, String json) throws Exception {
        // Creating the directory lets write run before any session.
        Files.createDirectories(config);
        Files.writeString(config.resolve(file), json);
    }

    JsonObject stored() throws Exception {
        // Throws if the file is missing or is not a JSON object.
        return JsonParser.parseString(Files.readString(config.resolve("emicollections.json"))).getAsJsonObject();
    }
}
