package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;

/**
 * Test helper: runs stubs/controller.py on a pseudo-terminal, starts the program as main does,
 * picks that port and a baud rate in the port dialog and presses OK. One window per test class;
 * surefire runs every class in a JVM of its own.
 */
abstract class TargetHarness {
    static final String PORT = "/tmp/ttyWelvaRaTest" + ProcessHandle.current().pid();
    static final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    static Process target;
    static PrintWriter typed;
    static WelvaRa app;

    static void start(String baud, String... options) throws Exception {
        target = startTarget(PORT, frames, options);
        typed = new PrintWriter(target.getOutputStream(), true);
        System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
        WelvaRa.main(new String[0]);
        Window selector = await(() -> dialog(" Select Port and baudrate"));
        onEdt(() -> {
            List<JComboBox> combos = find(selector, JComboBox.class);
            combos.get(0).setSelectedItem(PORT);
            combos.get(1).setSelectedItem(baud);
            button(selector, "OK").doClick();
        });
        app = await(() -> (WelvaRa) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof WelvaRa && f.isShowing()).findFirst().orElse(null));
    }

    /** Runs the stand-in at path; each frame it prints, byte for byte, goes to printed. */
    static Process startTarget(String path, BlockingQueue<String> printed, String... options)
            throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/controller.py", path));
        command.addAll(List.of(options));
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT);
        builder.environment().put("PYTHONIOENCODING", "latin-1");
        Process process = builder.start();
        BufferedReader lines = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
        Thread reader = new Thread(() -> lines.lines().forEach(printed::add));
        reader.setDaemon(true);
        reader.start();
        await(() -> new File(path).exists());
        return process;
    }

    @AfterAll
    static void stopTarget() throws Exception {
        typed.close();
        if (!target.waitFor(5, TimeUnit.SECONDS)) target.destroy();
    }

    /** Waits up to 15 s for a value that is neither null nor false. */
    static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        return fail("condition not met in time");
    }

    static void onEdt(Runnable action) throws Exception {
        EventQueue.invokeAndWait(action);
    }

    static Dialog dialog(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                return (Dialog) w;
        return null;
    }

    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    static JButton button(Container c, String text) {
        return find(c, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst()
                .orElse(null);
    }

    static void click(String text) throws Exception {
        onEdt(() -> button(app.control, text).doClick());
    }

    /** Picks a floor layout in the Choice, as a user's pick notifies its listeners. */
    static void chooseLayout(int i) throws Exception {
        Choice choice = find(app.control, Choice.class).get(0);
        onEdt(() -> {
            choice.select(i);
            ItemEvent picked = new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED,
                    choice.getItem(i), ItemEvent.SELECTED);
            for (ItemListener listener : choice.getItemListeners()) listener.itemStateChanged(picked);
        });
    }

    /** Waits until a read-out field's text starts so; the timer thread rewrites them every tick. */
    static void shows(String start) throws Exception {
        await(() -> find(app.control, JTextField.class).stream()
                .anyMatch(f -> f.getText().startsWith(start)));
    }

    /** Puts the stopped robot at a spot and waits until some ticks have passed there. */
    static void place(double x, double y, double angle) throws Exception {
        await(() -> {
            app.floor.car.setPos(new Vector(x, y), angle);
            Thread.sleep(50);
            return at(x, y);
        });
    }

    static boolean at(double x, double y) {
        return app.floor.car.getPos().sub(new Vector(x, y)).mag() < 1e-9;
    }

    static boolean atStart() {
        return at(9.5, 0.5);
    }

    static void send(String text) {
        typed.println(text);
    }

    /** Asserts the next frame the program sent: the text and its checksum char. */
    static void expect(String text) throws Exception {
        String frame = Checksum.add(text, text.length());
        assertEquals(frame.substring(0, frame.length() - 1), next(5));
    }

    static String next(int seconds) throws Exception {
        return frames.poll(seconds, TimeUnit.SECONDS);
    }

    static void expectNothing() throws Exception {
        assertNull(next(1));
    }

    static void clearFrames() throws Exception {
        Thread.sleep(100);
        frames.clear();
    }
}
