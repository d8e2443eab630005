/*
 * Value type whose arithmetic always returns a new instance.
 */
package math;

/**
 * An immutable complex number, as used by the spectrum FFT.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    public Complex times(Complex b) {
        // The product (a+bi)(c+di) = (ac-bd) + (ad+bc)i, so (1+2i)(3+4i) gives -5 + 10i.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    @Override
    public String toString() {
        // A negative imaginary part is shown with a minus sign, e.g. "1.0 - 2.0i".
        return re + (im < 0 ? " - " + (-im) : " + " + im) + "i";
    }
}
