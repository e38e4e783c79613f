// The start, in the stand-in: runs the game with the mod, ticking 20 times a second and taking the player's typed lines from standard input.
package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Start {
    private static final String END = "\u0000end";

    private Start() {
    }

    /**
     * Lines starting with "/" are commands; "press KEY" presses a key (e.g. V), "look TYPE|none" puts the
     * crosshair on the nearest entity of that type, "hidegui" and "screen" toggle the hidden GUI and an open
     * screen, "respawn" respawns the player as after death, "wait N" lets N ticks pass before the next line;
     * "stop" or the end of input ends the game. One line is taken each tick.
     */
    public static void main(String[] args) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add(END);
        }, "Console");
        reader.setDaemon(true);
        Game game = Game.start(Path.of(""));
        reader.start();
        Console console = new Console(game);
        int waiting = 0;
        while (true) {
            long next = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            String line = waiting > 0 ? null : lines.poll();
            waiting = Math.max(0, waiting - 1);
            if (END.equals(line) || "stop".equals(line)) {
                System.out.println("Stopping the game");
                System.exit(0);
            } else if (line != null && line.startsWith("wait ")) {
                waiting = Integer.parseInt(line.substring(5).trim());
            } else if (line != null) {
                console.run(line);
            }
            game.tick();
            console.report();
            long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }
}
