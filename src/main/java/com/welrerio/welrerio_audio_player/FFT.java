/*
 * Computes an in-place radix-2 complex Fourier transform. The constructor fixes the length and
 * precomputes twiddle factors. fft then reorders both arrays by bit reversal and runs log2(n)
 * butterfly stages over them. x holds real parts and y imaginary parts, and both need at least n
 * entries.
 */
package com.welrerio.welrerio_audio_player;

public class FFT {
    int n, m;
    double[] cos;
    double[] sin;

    public FFT(int n) {
        this.n = n;
        // m is log2(n) rounded down. Any n that is not a power of two fails the check below: n=6
        // gives m=2, and 1<<2=4.
        this.m = (int) (Math.log(n) / Math.log(2));
        if (n != (1 << m)) throw new RuntimeException("FFT length must be power of 2");
        cos = new double[n / 2];
        sin = new double[n / 2];
        for (int i = 0; i < n / 2; i++) {
            // Entry k holds e^(-2πi·k/n) for k below n/2, giving the negative-exponent transform.
            cos[i] = Math.cos(-2 * Math.PI * i / n);
            sin[i] = Math.sin(-2 * Math.PI * i / n);
        }
    }

    public void fft(double[] x, double[] y) {
        // bit-reversal permutation
        int n2 = n / 2;
        // j follows the bit-reversed value of i by adding one at the top bit and carrying
        // downward. For n=8, i=1 gives j=4. Swapping only when i<j exchanges each pair once.
        for (int i = 1, j = 0; i < n - 1; i++) {
            int k = n2;
            while (j >= k) {
                j -= k;
                k /= 2;
            }
            j += k;
            if (i < j) {
                double t = x[i];
                x[i] = x[j];
                x[j] = t;
                t = y[i];
                y[i] = y[j];
                y[j] = t;
            }
        }

        // butterfly stages
        int l1, l2 = 1;
        for (int l = 0; l < m; l++) {
            l1 = l2;
            l2 <<= 1;
            int k = 0;
            for (int j = 0; j < l1; j++) {
                double c = cos[k];
                double s = sin[k];
                // The table index steps by n/l2. Butterfly j of a stage with span l2 therefore
                // uses e^(-2πi·j/l2).
                k += 1 << (m - l - 1);
                for (int i = j; i < n; i += l2) {
                    int i1 = i + l1;
                    double t1 = c * x[i1] - s * y[i1];
                    double t2 = s * x[i1] + c * y[i1];
                    x[i1] = x[i] - t1;
                    y[i1] = y[i] - t2;
                    x[i] += t1;
                    y[i] += t2;
                }
            }
        }
    }
}
