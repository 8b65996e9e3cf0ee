package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Test helper: runs one stand-in of the repository's stubs/ folder as its own process
 * ("java stubs/NAME.java ARGS", as the README starts it), collects what it prints and writes lines
 * to its standard input.
 */
public final class Stub implements AutoCloseable {

    private final Process process;
    private final PrintWriter input;
    private final List<String> lines = new ArrayList<>();

    public Stub(String source, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                new File("../stubs", source).getPath()));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        input = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null;) {
                    System.out.println("[" + source + "] " + line);
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (Exception e) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String line) {
        input.println(line);
    }

    /**
     * Waits until the stand-in has printed a line that matches, and returns it (null on time-out).
     * Lines already returned stay in the list; {@link #count} counts them.
     */
    public String await(Predicate<String> match, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            while (true) {
                for (String line : lines) {
                    if (match.test(line)) {
                        return line;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                lines.wait(left);
            }
        }
    }

    public int count(Predicate<String> match) {
        return lines(match).size();
    }

    public List<String> lines(Predicate<String> match) {
        synchronized (lines) {
            return lines.stream().filter(match).collect(Collectors.toList());
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
