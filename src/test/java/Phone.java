import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet `jump` once per test JVM in MicroEmulator's headless mode, on the
 * system class loader, presses keys through the emulator's display and reads GameScreen's state.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /** Starts the MIDlet; the splash is left running, so the caller sees it first. */
    static synchronized void boot() throws Exception {
        if (!started) {
            started = true;
            Thread emulator = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "jump"}));
            emulator.setDaemon(true);
            emulator.start();
            waitFor(() -> display() != null && display().getCurrent() != null);
        }
    }

    /** Starts the MIDlet once and waits through the splash for the title screen. */
    static void start() throws Exception {
        if (started) {
            return;
        }
        boot();
        waitFor(() -> display().getCurrent() instanceof GameScreen && (Integer) get("currentScreen") == 1);
        // initMenu sets currentScreen first and loads within the same frame
        frames(1);
    }

    /** Back to the title; from a zone through the pause menu, which reloads the menu images. */
    static void toTitle() throws Exception {
        if (num("currentScreen") == 2) {
            set("gameState", 9);
            press(SOFT_RIGHT);
        }
        set("showingHud", false);
        set("currentScreen", 1);
        set("gameState", 0);
    }

    /** From the title, opens the zone select and starts the zone; zone 0's opening story is skipped. */
    static void playZone(int zone) throws Exception {
        set("nextUnlock", Math.max(zone, (Integer) get("nextUnlock")));
        toTitle();
        press(SELECT);
        set("menuCursor", 0);
        press(SELECT);
        press(DOWN, zone);
        press(SELECT);
        if (zone == 0) {
            press(SOFT_LEFT);
        }
        waitFor(() -> num("currentScreen") == 2 && num("gameState") == 2);
        // the first play tick acts as if select were held
        frames(2);
    }

    /** Runs a static or instance method of GameScreen with arguments of type int. */
    static Object call(String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method method = GameScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : display().getCurrent(), values);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds the key for two game frames, then releases it for two more. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        frames(2);
        if (display() != null) {
            display().keyReleased(key);
            frames(2);
        }
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Waits for n more passes of the game loop's 100 ms logic step. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            final Object before = get("lastFrameTime");
            waitFor(() -> !get("lastFrameTime").equals(before));
        }
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + get("currentScreen") + "/" + get("gameState"));
            }
            Thread.sleep(10);
        }
    }

    static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static boolean flag(String name) throws Exception {
        return (Boolean) get(name);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    private static Field field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
