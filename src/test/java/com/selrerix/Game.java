package com.selrerix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import standin.launch.Launcher;

/**
 * Drives the stand-in game through its typed commands: in this JVM through the console handle
 * (the game boots once per JVM, so once per test class), or as a process started like the start
 * command. Game classes are never loaded in the test's own class loader here.
 */
public final class Game {
    private static Function<String, String> console;
    private static Path gameDir;

    private Game() {
    }

    /** Boots the game in a new, empty game folder, once per JVM. */
    public static synchronized Function<String, String> console() {
        if (console == null) {
            gameDir = newGameDir();
            System.setProperty("standin.gameDir", gameDir.toString());
            console = Launcher.console();
        }
        return console;
    }

    /** Runs the commands one by one and returns what each printed, joined. */
    public static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            String printed = console().apply(command);
            System.out.print("> " + command + "\n" + printed);
            out.append(printed);
        }
        return out.toString();
    }

    public static Path gameDir() {
        console();
        return gameDir;
    }

    public static Path newGameDir() {
        try {
            return Files.createTempDirectory("selrerix-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the game as its own process in the game folder, feeds it the commands and returns all it printed. */
    public static String runProcess(Path gameDir, String... commands) {
        try {
            Path input = Files.writeString(gameDir.resolve("commands.txt"), String.join("\n", commands) + "\n");
            Process process = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), Launcher.class.getName())
                    .directory(gameDir.toFile())
                    .redirectErrorStream(true)
                    .redirectInput(input.toFile())
                    .start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
            System.out.print(out);
            return out + "exit " + process.exitValue() + "\n";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The lines of the output that contain the text. */
    public static List<String> lines(String output, String containing) {
        return output.lines().filter(line -> line.contains(containing)).toList();
    }
}
