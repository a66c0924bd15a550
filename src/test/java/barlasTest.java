/*
 * Checks barlas's pattern tests on generated series. series reuses TrainingDataGenerator.series
 * with a fixed seed per class, and logistic gives an S-shaped curve from about 20 to about 520
 * over 100 points. testhy returns the pass code and the best-fit class, and leaves the class
 * scores in table and the outcome text in rMessage. Only the first test builds barlas from
 * TRAININGDATA.txt on the classpath; the rest share one built with a null stream.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class barlasTest {

    /**
     * Shared by most tests, so table and rMessage are read right after the call that set them.
     */
    private final barlas bar = new barlas(null);

    /** A series of the 1-based class cls, 100 points with 1% noise, made like the training ones. */
    static double[] series(int cls) {
        // Seed 100 + cls gives each class the same series on every run, with 100 points and noise
        // of 1% of the range.
        return TrainingDataGenerator.series(cls, 100, 0.01, new Random(100 + cls));
    }

    static double[] logistic() {
        double[] y = new double[100];
        for (int i = 0; i < y.length; i++) y[i] = 20 + 500 / (1 + Math.exp(-(i - 45) / 6.0));
        return y;
    }

    private int bestFit(double[] y, int cls) {
        // Index 1 of testhy's result is the best-fit class. The last argument 0 asks for an
        // equilibrium at zero, as the convergence test shows.
        return bar.testhy(y, cls, 0)[1];
    }

    @Test
    void patternTestCallScoresAllClassesAndNamesTheOutcome() {
        InputStream stream = getClass().getResourceAsStream("/TRAININGDATA.txt");
        barlas b = new barlas(stream);
        int[] result = b.testhy(logistic(), 6, 1);
        assertEquals(25, b.table.length);
        assertEquals(6, result[1]);                                      //SSHGR
        assertEquals(1, result[0]);
        assertEquals("PASSED", b.rMessage);
        assertTrue(b.table[5] > -3.5 && b.table[5] < 10);
    }

    @Test
    void constCodes() {
        // Codes: 1 for all zeros, 2 for an exact nonzero constant, 3 for values that stay close,
        // whatever their sign, and 0 otherwise. The spread from 9.7 to 11 already gives 0.
        assertEquals(1, bar.Const(new double[] {0, 0, 0}));
        assertEquals(2, bar.Const(new double[] {5, 5, 5}));
        assertEquals(3, bar.Const(new double[] {10, 10.4, 9.7}));
        assertEquals(3, bar.Const(new double[] {-10, -10.4, -9.7}));
        assertEquals(0, bar.Const(new double[] {10, 11, 9.7}));
    }

    @Test
    void ruleClassesScoreTenAndNeedNoModel() {
        assertEquals(1, bestFit(new double[50], 1));
        double[] c = new double[50];
        Arrays.fill(c, 4);
        assertEquals(2, bestFit(c, 2));
        assertEquals(-10, bar.table[5]);                                 //classt not run for a constant
        double[] up = new double[50], down = new double[50];
        for (int i = 0; i < 50; i++) { up[i] = 3 + 2 * i; down[i] = 100 - i; }
        // linear gives 1 for a rising line, 2 for a falling one and 0 for the logistic.
        assertEquals(1, bar.linear(up));
        assertEquals(2, bar.linear(down));
        assertEquals(0, bar.linear(logistic()));
        assertEquals(3, bestFit(up, 3));
        assertEquals(4, bestFit(down, 4));
    }

    @Test
    void messages() {
        assertEquals("PASSED", bar.message(1, 0));
        assertEquals("INCONCLUSIVE due to nonzero slope", bar.message(2, 1));
        assertEquals("SIM. FURTHER due to zero equlibrium", bar.message(3, 3));
        assertEquals("FAILED due to nonzero equilibrium", bar.message(0, 2));
        assertEquals("FAILED one of its precedents found", bar.message(0, 4));
    }

    @Test
    void convergenceDecisionFollowsTheChosenEquilibrium() {
        double[] nexgr = series(5);                                      //settles above zero
        // The second entry of chconv is 1 for a series settling above zero and 0 for one settling
        // at zero.
        assertArrayEquals(new int[] {0, 1}, bar.chconv(nexgr));
        bar.testhy(nexgr, 5, 0);
        assertEquals("FAILED due to nonzero equilibrium", bar.rMessage);
        bar.testhy(nexgr, 5, 1);
        assertEquals("PASSED", bar.rMessage);

        double[] toZero = new double[100];                               //nexdc settling at zero
        for (int i = 0; i < 100; i++) toZero[i] = 50 * Math.exp(-i / 6.0);
        assertArrayEquals(new int[] {0, 0}, bar.chconv(toZero));
        assertEquals(14, bar.testhy(toZero, 14, 0)[1]);
        assertEquals("PASSED", bar.rMessage);
        bar.testhy(toZero, 14, 1);
        assertEquals("FAILED one of its precedents found", bar.rMessage);
    }

    @Test
    void aFailedHypothesisNamesTheBetterClass() {
        int[] result = bar.testhy(logistic(), 13, 0);                    //D2PEG
        assertEquals(0, result[0]);
        assertEquals(6, result[1]);
        assertTrue(bar.rMessage.startsWith("FAILED"));
    }

    @Test
    void trainedClassesAreFoundAsBestFit() {
        for (int cls : new int[] {5, 6, 7, 8, 9, 10, 11, 12, 13, 23})
            assertEquals(cls, bestFit(series(cls), cls), bar.IDS[cls - 1]);
    }

    @Test
    void declinesAreFoundThroughTheirMirroredGrowthModels() {
        for (int cls = 14; cls <= 22; cls++) {
            double[] y = series(cls - 9);
            double mx = bar.max(y), mn = bar.min(y);
            // Mirroring as mx + mn - y keeps the range and turns growth classes 5 to 13 into the
            // declines 14 to 22.
            for (int i = 0; i < y.length; i++) y[i] = mx + mn - y[i];
            assertEquals(cls, bestFit(y, cls), bar.IDS[cls - 1]);
        }
    }

    @Test
    void oscillationsAroundATrendAreScoredOnTheDetrendedRow() {
        for (int cls = 24; cls <= 25; cls++) {
            double[] y = series(23);
            double range = bar.max(y) - bar.min(y);
            // Adds a trend of plus or minus the whole range over the 100 points, giving class 24
            // when rising and 25 when falling.
            for (int i = 0; i < y.length; i++) y[i] += (cls == 24 ? 1 : -1) * range * i / 99;
            assertEquals(cls, bestFit(y, cls), bar.IDS[cls - 1]);
        }
    }

    @Test
    void fpeakFindsTheFirstPeak() {
        double[] sine = new double[60];
        for (int i = 0; i < 60; i++) sine[i] = Math.sin(2 * Math.PI * i / 12);
        // A sine with period 12 peaks at index 3. On the flat top 2, 2, 2 at indices 2 to 4, the
        // result is 3.
        assertEquals(3, bar.fpeak(sine));
        assertEquals(4, bar.fpeak(new double[] {0, 1, 2, 3, 4, 3, 2, 1, 0, 1}));
        assertEquals(3, bar.fpeak(new double[] {0, 1, 2, 2, 2, 1, 0, 0}));  //flat top
    }

    @Test
    void viterbi0AgreesWithViterbiOnARepeatedMatrix() {
        double[] p = {0.6, 0.4};
        double[][] a = {{0.7, 0.3}, {0.2, 0.8}}, aTl = new double[2][4];
        // aTl repeats the 2 x 2 matrix once for each of the T - 1 = 2 steps, the side-by-side
        // layout viterbi reads, while viterbi0 takes the single matrix.
        for (int i = 0; i < 2; i++) for (int j = 0; j < 4; j++) aTl[i][j] = a[i][j % 2];
        double[][] m = {{0, 1}, {0, 1}, {0, 1}}, v = new double[3][6];
        // Identity covariances, one 3 x 3 block per state, set along the diagonal.
        for (int k = 0; k < 6; k++) v[k % 3][k] = 1;
        double[][] s = {{0, 1, 0.2}, {0.1, 0.9, 0}, {0, 1, 0.1}};
        double[] seq = new double[3], seq0 = new double[3];
        assertEquals(bar.viterbi(p, aTl, m, v, s, seq), bar.viterbi0(p, a, m, v, s, seq0), 1e-9);
        assertArrayEquals(seq, seq0);
    }

    @Test
    void pfit1GivesBackALine() {
        double[][] a = new double[2][1], fit = new double[5][1];
        // On t from 0 to 1 the points lie on 3 + 8t, giving 3 at i = 0 and 11 at i = 4.
        bar.pfit1(new double[] {3, 5, 7, 9, 11}, 1, 5, a, fit);
        assertEquals(3, a[0][0], 1e-9);                                  //intercept
        assertEquals(8, a[1][0], 1e-9);                                  //slope on t = i/(N-1)
        assertEquals(11, fit[4][0], 1e-9);
    }
}
