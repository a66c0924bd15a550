/**
 * Dense matrix of doubles with the linear algebra that barlas uses: sums, products, transpose,
 * inverse, determinant and column or row extraction. Every operation returns a new Matrix.
 */
public class Matrix
{

public double[][] data;

public Matrix(double[][] a)
{
    data = a;
}

// A vector becomes a column: v.length x 1.
public Matrix(double[] v)
{
    data = new double[v.length][1];
    for (int i = 0; i < v.length; i++) data[i][0] = v[i];
}

public Matrix plus(Matrix b)
{
    double[][] r = new double[data.length][data[0].length];
    for (int i = 0; i < r.length; i++)
        for (int j = 0; j < r[0].length; j++) r[i][j] = data[i][j] + b.data[i][j];
    return new Matrix(r);
}

public Matrix minus(Matrix b)
{
    double[][] r = new double[data.length][data[0].length];
    for (int i = 0; i < r.length; i++)
        for (int j = 0; j < r[0].length; j++) r[i][j] = data[i][j] - b.data[i][j];
    return new Matrix(r);
}

public Matrix times(Matrix b)
{
    double[][] r = new double[data.length][b.data[0].length];
    for (int i = 0; i < r.length; i++)
        for (int j = 0; j < r[0].length; j++)
            for (int k = 0; k < b.data.length; k++) r[i][j] += data[i][k] * b.data[k][j];
    return new Matrix(r);
}

public Matrix transpose()
{
    double[][] r = new double[data[0].length][data.length];
    for (int i = 0; i < data.length; i++)
        for (int j = 0; j < data[0].length; j++) r[j][i] = data[i][j];
    return new Matrix(r);
}

// Gauss-Jordan elimination with partial pivoting on [A | I]; a singular matrix gives
// infinite or NaN entries.
public Matrix invert()
{
    int n = data.length;
    double[][] a = new double[n][2 * n];
    for (int i = 0; i < n; i++) {
        System.arraycopy(data[i], 0, a[i], 0, n);
        a[i][n + i] = 1;
    }
    for (int c = 0; c < n; c++) {
        int piv = c;
        for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[piv][c])) piv = r;
        double[] tmp = a[c]; a[c] = a[piv]; a[piv] = tmp;
        double d = a[c][c];
        for (int j = 0; j < 2 * n; j++) a[c][j] /= d;
        for (int r = 0; r < n; r++) {
            if (r == c || a[r][c] == 0) continue;
            double f = a[r][c];
            for (int j = 0; j < 2 * n; j++) a[r][j] -= f * a[c][j];
        }
    }
    double[][] r = new double[n][n];
    for (int i = 0; i < n; i++) System.arraycopy(a[i], n, r[i], 0, n);
    return new Matrix(r);
}

// Product of the pivots of an elimination with partial pivoting, the sign following the row swaps.
public double determinant()
{
    int n = data.length;
    double[][] a = new double[n][];
    for (int i = 0; i < n; i++) a[i] = data[i].clone();
    double det = 1;
    for (int c = 0; c < n; c++) {
        int piv = c;
        for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[piv][c])) piv = r;
        if (a[piv][c] == 0) return 0;
        if (piv != c) { double[] tmp = a[c]; a[c] = a[piv]; a[piv] = tmp; det = -det; }
        det *= a[c][c];
        for (int r = c + 1; r < n; r++) {
            double f = a[r][c] / a[c][c];
            for (int j = c; j < n; j++) a[r][j] -= f * a[c][j];
        }
    }
    return det;
}

// Columns from..to, both included.
public Matrix getColumnRange(int from, int to)
{
    double[][] r = new double[data.length][to - from + 1];
    for (int i = 0; i < data.length; i++) System.arraycopy(data[i], from, r[i], 0, to - from + 1);
    return new Matrix(r);
}

// Column j as an n x 1 matrix; the callers pass true.
public Matrix getColumn(int j, boolean asColumn)
{
    double[][] r = new double[data.length][1];
    for (int i = 0; i < data.length; i++) r[i][0] = data[i][j];
    return new Matrix(r);
}

// Row i turned into an n x 1 column, so that it adds to a getColumn result; the callers pass true.
public Matrix getRow(int i, boolean asColumn)
{
    return new Matrix(data[i].clone());
}

}
