/*
 * Drives the VensimApp2 window through its own listener methods instead of real clicks. press
 * sends an ActionEvent whose source is a button read by reflection from a private field, and
 * choose selects a Choice item and fires its ItemEvent by hand. pick runs a button on a second
 * thread so the test can find the modal FileDialog it opens, fill it in and hide it. start opens a
 * fresh window before each test and close disposes every frame after it, so no window carries over
 * between tests. loadSample presses mode, open, load, simulate and variables in the order a user
 * would.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the window as main starts it, on the Vensim stand-in and the sample model. */
class VensimApp2Test {

    /**
     * Made absolute so that pick can pass its parent directory to the FileDialog whatever
     * directory the tests run from.
     */
    static final File MODEL = new File("stubs/population.vmf").getAbsoluteFile();
    /**
     * Reassigned after a restart, because jrestartbutton replaces the window held in
     * VensimApp2.vensimApp.
     */
    VensimApp2 app;
    @TempDir Path tmp;

    @BeforeEach
    void start() {
        // main has no return value, so the window it started is read from the static vensimApp
        // field.
        VensimApp2.main(new String[0]);
        app = VensimApp2.vensimApp;
    }

    @AfterEach
    void close() {
        // Disposes every frame, including the All Patterns JFrame and the old window after a
        // restart, so the next test sees only its own window.
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    /**
     * Reads a private field by name, bypassing access with setAccessible. Only fields declared on
     * o's own class are found, not inherited ones. A missing name becomes an
     * IllegalStateException, so a renamed control fails the test at once.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void press(String button) {
        // The button object is the event's only identification, since the command string is empty.
        app.actionPerformed(new ActionEvent(field(app, button), ActionEvent.ACTION_PERFORMED, ""));
    }

    void choose(Choice ch, String item) {
        // Choice.select called from code fires no item listener, so itemStateChanged is called by
        // hand with the same item marked SELECTED.
        ch.select(item);
        app.itemStateChanged(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    void mode(int m) {
        // Index m of the usage Choice. 0 is the entry shown after a restart, and mode 4 is the one
        // that loads input data.
        choose(app.usage, app.usage.getItem(m));
    }

    TextField text(String name, String value) {
        TextField tf = (TextField) field(app, name);
        tf.setText(value);
        return tf;
    }

    String results() {
        return ((TextArea) field(app, "ta1")).getText();
    }

    float[] drawn(String canvas) {
        // Reads the y copy that OutputCanvas.draw keeps, so the test checks the series handed to
        // the canvas, not the painted pixels.
        return (float[]) field(field(app, canvas), "y");
    }

    /** Presses a button that opens a file dialog and picks file in it, as the user does. */
    void pick(String button, File file) throws Exception {
        // press runs on its own thread because the FileDialog it opens is modal and would block
        // this thread until it closes.
        Thread t = new Thread(() -> press(button));
        t.start();
        FileDialog d = null;
        // Polls up to 200 times at 50 ms, about ten seconds, for a FileDialog that is showing.
        for (int i = 0; d == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) d = (FileDialog) w;
        }
        assertNotNull(d, "no file dialog");
        // Directory and file are set before the dialog is hidden, so the blocked handler reads
        // them as the user's choice.
        d.setDirectory(file.getParent() + File.separator);
        d.setFile(file.getName());
        // Hiding the dialog ends its modal show and lets the button's thread continue.
        d.setVisible(false);
        // Waits for the handler to finish, so the caller's assertions see its output.
        t.join();
    }

    /** Mode chosen, sample model opened, loaded and simulated, its variables listed. */
    void loadSample(int m) throws Exception {
        mode(m);
        pick("bopen", MODEL);
        press("bload");
        press("bsimulate");
        press("bvariables");
    }

    /**
     * Selects a parameter, fills its min, max and count of values, and confirms them with range. A
     * count of 3 over 500 to 1500 lists 500, 1000 and 1500.
     */
    void confirmRange(String param, String min, String max, String n) {
        choose(app.parameter, param);
        text("tfparMIN", min);
        text("tfparMAX", max);
        text("tfstep", n);
        press("range");
    }

    @Test
    void startShowsTheWindowWithItsControls() {
        assertTrue(app.isShowing());
        assertEquals(Color.white, ((OutputCanvas) field(app, "oc")).getBackground());
        assertEquals(Color.white, ((OutputCanvas) field(app, "oc2")).getBackground());
        // The usage Choice holds 5 entries: index 0 plus the four modes.
        assertEquals(5, app.usage.getItemCount());
        assertEquals(27, app.hypothesis.getItemCount());
        assertTrue(Arrays.stream(app.getWindowListeners()).anyMatch(l -> l instanceof CloseWindowAndExit));
    }

    @Test
    void usageModeShowsItsControlsAndOpenNeedsAMode() {
        // Before a mode is chosen, bopen only writes a warning to the results area.
        press("bopen");
        assertTrue(results().contains("You should select the Usage Mode first!"));
        mode(1);
        assertTrue(((Button) field(app, "bopen")).isEnabled());
        // Mode 1 hides the value field and shows runbutton. Mode 4 relabels bopen, hides the
        // hypothesis Choice and swaps runbutton for runcalibration.
        assertFalse(((TextField) field(app, "tfparMIN")).isVisible());
        assertTrue(((Button) field(app, "runbutton")).isVisible());
        mode(4);
        assertEquals("Load Input Data", ((Button) field(app, "bopen")).getLabel());
        assertFalse(app.hypothesis.isVisible());
        assertTrue(((Button) field(app, "runcalibration")).isVisible());
        assertFalse(((Button) field(app, "runbutton")).isVisible());
    }

    @Test
    void openAndLoadModel() throws Exception {
        mode(1);
        // Load needs a chosen file first. A file that is not a model ends the results with its
        // name and failed, and after that the sample model still loads.
        press("bload");
        assertTrue(results().contains("You should select the .vmf file first!!"));
        File bad = Files.writeString(tmp.resolve("bad.vmf"), "not a model").toFile();
        pick("bopen", bad);
        press("bload");
        assertTrue(results().endsWith("bad.vmf -- failed"));
        pick("bopen", MODEL);
        assertEquals("population.vmf", ((TextField) field(app, "filename")).getText());
        press("bload");
        assertTrue(results().contains("---Vensim loaded model"));
    }

    @Test
    void simulateStoresRunSIS() throws Exception {
        mode(1);
        pick("bopen", MODEL);
        press("bload");
        press("bsimulate");
        assertTrue(results().contains("---Simulation completed successfully"));
        Vensim vensim = (Vensim) field(app, "vensim");
        // get_data reads Population back from the run stored as SIS and returns its point count,
        // 101 here.
        assertEquals(101, vensim.get_data("SIS.vdf", "Population", "time", new float[500], new float[500], 0));
        assertTrue(((Button) field(app, "bvariables")).isEnabled());
    }

    @Test
    void listVariables() throws Exception {
        loadSample(1);
        // Parameters and variables are numbered in one list, so the model's names start at 5.
        assertTrue(results().contains("5.  Population\n6.  births\n7.  growth fraction\n8.  capacity\n"));
        assertEquals(8, app.variable.getItemCount());
    }

    @Test
    void graphAVariableAndAConstant() throws Exception {
        loadSample(1);
        press("bgraph");
        assertTrue(results().contains("You should select a variable."));
        choose(app.variable, "Population");
        press("bgraph");
        assertTrue(results().contains("x-values: 0.0\t1.0\t2.0"));
        assertTrue(results().contains("y-values: 10.0\t"));
        float[] y = drawn("oc");
        assertEquals(101, y.length);
        assertTrue(y[100] > 990);
        // The array length follows what the window hands to draw. A variable and a constant differ
        // here: 101 points against all 500 slots of the buffers.
        choose(app.variable, "capacity");
        press("bgraph");
        y = drawn("oc");
        assertEquals(500, y.length);
        assertEquals(1000f, y[499]);
        assertEquals(999.9f, y[0], 1e-3);
    }

    @Test
    void relatedVariables() throws Exception {
        loadSample(1);
        choose(app.variable, "births");
        press("brelated");
        // The whole results text is compared, so the header and the order of the related names are
        // fixed.
        assertEquals("RESULTS SCREEN  \n1. growth fraction\n2. Population\n3. capacity\n", results());
    }

    @Test
    void listAndChooseParameters() throws Exception {
        loadSample(2);
        choose(app.variable, "Population");
        // The parameter listing leaves out the variable chosen for the test.
        press("bparameter");
        assertTrue(results().contains("5.  growth fraction\n6.  capacity\n"));
        assertFalse(results().contains("Population"));
        press("bgraph");
        assertTrue(results().contains("x-values: 0.0\t1.0\t2.0"));
        assertEquals(101, drawn("oc").length);
        assertEquals(6, app.parameter.getItemCount());
        choose(app.parameter, "growth fraction");
        assertEquals("growth fraction", ((TextField) field(app, "parname")).getText());
        text("tfparMIN", "0.2");
        press("range");
        // Choosing a parameter already confirmed with range writes a warning and disables range,
        // so no value is set twice.
        choose(app.parameter, "growth fraction");
        assertTrue(results().contains("You cannot set the same parameter twice!!"));
        assertFalse(((Button) field(app, "range")).isEnabled());
    }

    @Test
    void hypothesisShowsItsPatternAndAllPatterns() {
        choose(app.hypothesis, "SSHGR");
        // clsIndex is 5 for SSHGR, while barlas numbers SSHGR 6 from one, so this index counts
        // from zero. PEXGR gives 6 after the restart.
        assertEquals(5, app.clsIndex);
        assertTrue(((TextArea) field(app, "ta2")).getText().endsWith("S-shaped growth"));
        assertSame(app.imsshgr, ((JButton) field(app, "jgraphbutton")).getIcon());
        choose(app.hypothesis, "Show All Patterns");
        JFrame all = (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> "All Patterns".equals(f.getTitle()) && f.isShowing()).findFirst().get();
        // The All Patterns frame holds 25 components, as many as the classes that barlas scores.
        assertEquals(25, all.getContentPane().getComponentCount());
    }

    @Test
    void testWithDefaultParameters() throws Exception {
        loadSample(1);
        choose(app.variable, "Population");
        choose(app.hypothesis, "SSHGR");
        choose(app.convergence, "Convergence to nonzero");
        press("runbutton");
        assertTrue(results().contains("PASSED    [ Best fit class is SSHGR ]"));
        // objArr holds the 25 scores in seven rows. Score ia goes to row ia % 7 and odd column ia
        // / 7 * 2 + 1, so ia = 24 lands at [3][7]. ia = 5, SSHGR's score, lands at [5][1].
        for (int ia = 0; ia < 25; ia++) assertNotNull(app.objArr[ia % 7][ia / 7 * 2 + 1]);
        assertTrue((Double) app.objArr[5][1] > -3.5);
    }

    @Test
    void testWithSetValues() throws Exception {
        loadSample(2);
        choose(app.variable, "Population");
        press("bgraph");
        press("bparameter");
        choose(app.parameter, "growth fraction");
        // An empty value, and then a value that is not a number, each turn the field red and leave
        // f at 0. 0.05 is accepted and turns it white.
        TextField value = text("tfparMIN", "");
        press("range");
        assertEquals(Color.red, value.getBackground());
        assertTrue(results().contains("WARNING> Enter the parameter value!"));
        text("tfparMIN", "fast");
        press("range");
        assertEquals(Color.red, value.getBackground());
        assertTrue(results().contains("WARNING> Exception"));
        assertEquals(0, app.f);
        text("tfparMIN", "0.05");
        press("range");
        assertEquals(Color.white, value.getBackground());
        assertTrue(results().contains("The value set for 1. parameter 'growth fraction' is: 0.05"));
        choose(app.hypothesis, "SSHGR");
        press("runbutton");
        assertTrue(results().contains("Outcome of the Hypothesis"));
        // oc keeps the base run and oc2 the rerun with growth fraction 0.05, whose midpoint value
        // is below half the base value.
        float[] base = drawn("oc"), rerun = drawn("oc2");
        assertEquals(101, rerun.length);
        assertTrue(rerun[50] < base[50] / 2);
    }

    @Test
    void calibrateToAPatternOverEveryCombination() throws Exception {
        loadSample(3);
        choose(app.variable, "Population");
        press("bparameter");
        choose(app.parameter, "growth fraction");
        // Confirming a range with the three fields empty marks all three red.
        press("range");
        for (String f : new String[] {"tfparMIN", "tfparMAX", "tfstep"})
            assertEquals(Color.red, ((TextField) field(app, f)).getBackground());
        choose(app.hypothesis, "SSHGR");
        press("runcalibration");
        assertTrue(results().contains("You should confirm a parameter range."));
        // A count of 21 over 500 to 1500 is refused, marking tfstep red. A count of 3 is accepted.
        confirmRange("capacity", "500", "1500", "21");
        assertEquals(Color.red, ((TextField) field(app, "tfstep")).getBackground());
        confirmRange("capacity", "500", "1500", "3");
        assertTrue(results().contains("1. 500.0\n2. 1000.0\n3. 1500.0"));
        assertFalse(((Button) field(app, "range")).isEnabled());
        confirmRange("growth fraction", "0.1", "0.2", "2");
        press("runcalibration");
        // Three capacities times two fractions give 6 sets. Each row of set holds one pair, in the
        // order the parameters were confirmed: capacity first.
        assertEquals(6, app.setN);
        Set<String> combos = new HashSet<>(), capacities = new HashSet<>(), fractions = new HashSet<>();
        for (float[] s : app.set) {
            combos.add(s[0] + "/" + s[1]);
            capacities.add("" + s[0]);
            fractions.add("" + s[1]);
        }
        assertEquals(Set.of("500.0", "1000.0", "1500.0"), capacities);
        assertEquals(Set.of("0.1", "0.2"), fractions);
        assertEquals(6, combos.size());
        assertTrue(results().contains("set 6. "));
        // res indexes the set with the highest likelihood, gr2 equals its row, and the results
        // name it counting from one.
        double best = Arrays.stream(app.likelihoods).max().getAsDouble();
        assertEquals(best, app.likelihoods[app.res]);
        assertArrayEquals(app.set[app.res], app.gr2);
        assertTrue(results().contains("Best parameter set is " + (app.res + 1)));
        press("bgraph2");
        assertEquals(101, drawn("oc2").length);
        assertTrue(results().contains("1. capacity: " + app.gr2[0] + "\n2. growth fraction: " + app.gr2[1]));
    }

    @Test
    void calibrateToInputData() throws Exception {
        StringBuilder data = new StringBuilder();
        // A logistic from 1000 / (1 + 99) = 10 rising towards 1000 over 101 points, so the input
        // falls in the S-shaped class.
        for (int i = 0; i <= 100; i++) data.append(1000 / (1 + 99 * Math.exp(-0.15 * i))).append('\n');
        File input = Files.writeString(tmp.resolve("input.txt"), data).toFile();
        mode(4);
        // A blank line gets the file rejected with the one-number-a-line message, and calibration
        // then repeats that message instead of running.
        pick("bopen", Files.writeString(tmp.resolve("blank.txt"), "1\n\n3\n").toFile());
        assertTrue(results().contains("one number a line"));
        press("runcalibration");
        assertTrue(results().contains("one number a line"));
        pick("bopen", input);
        // In mode 4, bopen takes the input data and bload asks for the model through its own
        // dialog.
        pick("bload", MODEL);
        assertTrue(results().contains("---Vensim loaded model"));
        press("bsimulate");
        press("bvariables");
        choose(app.variable, "Population");
        press("bparameter");
        confirmRange("growth fraction", "0.05", "0.2", "4");
        press("runcalibration");
        assertTrue(results().contains("Input Data is in class 'SSHGR' (S-shaped growth)"));
        assertTrue(results().contains("set 4. "));
        assertTrue(results().contains("Best Parameter Set: \n1. growth fraction: " + app.gr2[0]));
        press("bgraph2");
        assertEquals(101, drawn("oc2").length);
    }

    @Test
    void changeAfterATestWarnsUntilRestart() throws Exception {
        loadSample(1);
        choose(app.variable, "Population");
        choose(app.hypothesis, "SSHGR");
        press("runbutton");
        // After a test has run, changing the hypothesis or the mode only warns and keeps clsIndex
        // unchanged.
        choose(app.hypothesis, "PEXGR");
        assertTrue(results().contains("You should press 'restart' button"));
        assertEquals(5, app.clsIndex);
        mode(2);
        assertTrue(results().contains("You should press 'restart' button"));
        VensimApp2 old = app;
        // Restart disposes the old window and makes a new one with mode 0 and f 0, which then
        // accepts the hypothesis change.
        press("jrestartbutton");
        app = VensimApp2.vensimApp;
        assertNotSame(old, app);
        assertFalse(old.isDisplayable());
        assertEquals(0, app.usage.getSelectedIndex());
        assertEquals(0, app.f);
        choose(app.hypothesis, "PEXGR");
        assertEquals(6, app.clsIndex);
    }

    @Test
    void max2KeepsTheFirstOfEqualValues() {
        // max2 returns the first index holding the largest value and leaves that value in MAXX.
        // With NaN first and -1e21 after it, the result is 0.
        assertEquals(1, app.max2(new double[] {0.2, 0.7, 0.7}));
        assertEquals(0.7, app.MAXX);
        assertEquals(0, app.max2(new double[] {Double.NaN, -1e21}));
    }

    @Test
    void processInputReturnsNullForALineThatIsNotANumber() throws Exception {
        Files.writeString(tmp.resolve("good.txt"), "1\n2.5\n");
        Files.writeString(tmp.resolve("bad.txt"), "1\nabc\n");
        Field path = VensimApp2.class.getDeclaredField("dataInputFilePath"), name = VensimApp2.class.getDeclaredField("modelname");
        path.setAccessible(true);
        name.setAccessible(true);
        // processInput reads a file through the private dataInputFilePath and modelname fields, so
        // the test sets them by reflection, with the path ending in a separator.
        path.set(app, tmp + File.separator);
        name.set(app, "good.txt");
        assertArrayEquals(new double[] {1, 2.5}, app.processInput());
        name.set(app, "bad.txt");
        assertNull(app.processInput());
    }
}
