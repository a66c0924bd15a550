import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Random;

/**
 * Writes TRAININGDATA.txt, the trained models that barlas.classt reads for classes 5..13 and 23,
 * from synthetic series made with a fixed seed. Each model is left to right: state k is segment k.
 * Its features, means, covariances and likelihoods come from barlas's own code, so the scores
 * that classt computes match the training sample.
 *
 * mvn -q compile exec:java -Dexec.mainClass=TrainingDataGenerator -Dexec.args=src/main/resources/TRAININGDATA.txt
 */
public class TrainingDataGenerator {

    static final int T = 5, N = 5, SAMSZ = 40;                      //segments, states, series a model
    static final int[] SOURCE = {5, 6, 7, 8, 9, 10, 11, 12, 13, 23};  //1-based classes with a model

    public static void main(String[] args) throws IOException {
        Random rnd = new Random(2006);
        barlas bar = new barlas(null);
        StringBuilder out = new StringBuilder();
        out.append("1\n0\n" + T + "\n" + N + "\n" + SOURCE.length + "\n");
        for (int s : SOURCE) out.append(s + "\n");

        for (int model : SOURCE) {
            double[][][] S = new double[SAMSZ][][];
            for (int k = 0; k < SAMSZ; k++) {
                double[] y = series(model, 20 + rnd.nextInt(131), rnd.nextDouble() * 0.05, rnd);
                S[k] = model == 23 ? bar.feat(bar.osprep(y)[0], T) : bar.feat(bar.nrmlz(y), T);
            }
            double[] p = new double[N];
            p[0] = 1;
            double[][] A = new double[N][N * (T - 1)];
            for (int s = 0; s < T - 1; s++) A[s][s * N + s + 1] = 1;
            double[][] m = new double[3][N];
            double[][] V = new double[3][3 * N];
            for (int st = 0; st < N; st++) {
                for (int d = 0; d < 3; d++) {
                    for (int k = 0; k < SAMSZ; k++) m[d][st] += S[k][d][st] / SAMSZ;
                    m[d][st] = round(m[d][st]);
                }
                for (int d = 0; d < 3; d++)
                    for (int e = 0; e < 3; e++) {
                        double c = 0;
                        for (int k = 0; k < SAMSZ; k++) c += (S[k][d][st] - m[d][st]) * (S[k][e][st] - m[e][st]);
                        c /= SAMSZ - 1;
                        if (d == e) c += 1e-4 * (1 + c);
                        V[d][3 * st + e] = round(c);
                    }
            }
            double[] lkd = new double[SAMSZ];
            double[][] path = new double[SAMSZ][T];
            for (int k = 0; k < SAMSZ; k++) lkd[k] = round(bar.viterbi(p, A, m, V, S[k], path[k]));

            out.append(model + "\n");
            for (double v : p) out.append(fmt(v));
            for (int c = 0; c < N * (T - 1); c++) for (int r = 0; r < N; r++) out.append(fmt(A[r][c]));
            for (int c = 0; c < N; c++) for (int r = 0; r < 3; r++) out.append(fmt(m[r][c]));
            for (int c = 0; c < 3 * N; c++) for (int r = 0; r < 3; r++) out.append(fmt(V[r][c]));
            out.append(SAMSZ + "\n");
            for (double v : lkd) out.append(fmt(v));
            for (int c = 0; c < T; c++) for (int k = 0; k < SAMSZ; k++) out.append((int) path[k][c] + "\n");
        }
        Files.write(Paths.get(args.length > 0 ? args[0] : "TRAININGDATA.txt"), out.toString().getBytes());
    }

    /** Six significant digits, as the file prints them. */
    static double round(double v) {
        return Double.parseDouble(fmt(v));
    }

    static String fmt(double v) {
        return (v == (int) v ? Integer.toString((int) v) : String.format(Locale.ROOT, "%.6g", v).trim()) + "\n";
    }

    /**
     * One series of the class (1-based), len points, with Gaussian noise of sd noise times its
     * range, times a random amplitude plus an offset. u runs from 0 to 1.
     */
    static double[] series(int cls, int len, double noise, Random rnd) {
        double[] y = new double[len];
        double tau = 0.04 + 0.36 * rnd.nextDouble();
        double peak = 0.25 + 0.2 * rnd.nextDouble();                 //peak or trough position
        double eq = (cls == 8 || cls == 10) ? -0.1 - 0.4 * rnd.nextDouble() : 0.2 + 0.4 * rnd.nextDouble();
        double mid = 0.2 + 0.6 * rnd.nextDouble(), steep = 6 + 18 * rnd.nextDouble();
        double period = 6 + rnd.nextDouble() * (len / 4.0 - 6), damp = rnd.nextDouble();
        for (int i = 0; i < len; i++) {
            double u = (double) i / (len - 1), d = (u - peak) / (1 - peak);
            switch (cls) {
                case 5: y[i] = (1 - Math.exp(-u / tau)) / (1 - Math.exp(-1 / tau)); break;
                case 6: y[i] = 1 / (1 + Math.exp(-steep * (u - mid))); break;
                case 7: y[i] = (Math.exp(u / tau) - 1) / (Math.exp(1 / tau) - 1); break;
                case 8: case 9:                                         //gr1da, gr1db
                    y[i] = u <= peak ? (1 - Math.exp(-3 * u / peak)) / (1 - Math.exp(-3))
                            : eq + (1 - eq) * Math.exp(-Math.pow(3 * d, 2)); break;
                case 10: case 11:                                       //gr2da, gr2db
                    y[i] = u <= peak ? 1 / (1 + Math.exp(-12 * (u / peak - 0.5)))
                            : eq + (1 - eq) * Math.exp(-Math.pow(3 * d, 2)); break;
                case 12:                                                //d1peg
                    y[i] = u <= peak ? 1 - (Math.exp(u / (peak * tau)) - 1) / (Math.exp(1 / tau) - 1)
                            : eq * (Math.exp(d / tau) - 1) / (Math.exp(1 / tau) - 1); break;
                case 13:                                                //d2peg
                    y[i] = u <= peak ? 1 - 1 / (1 + Math.exp(-12 * (u / peak - 0.5)))
                            : eq * (Math.exp(d / tau) - 1) / (Math.exp(1 / tau) - 1); break;
                default:                                                //oscct
                    y[i] = Math.exp(-damp * u) * Math.sin(2 * Math.PI * i / period);
            }
        }
        double amp = 1 + 99 * rnd.nextDouble(), offset = amp * rnd.nextDouble();
        for (int i = 0; i < len; i++) y[i] = offset + amp * (y[i] + noise * rnd.nextGaussian());
        return y;
    }
}
