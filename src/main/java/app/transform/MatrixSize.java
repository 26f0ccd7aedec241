package app.transform;

import android.graphics.Matrix;
import android.util.Size;

/**
 * Holds a matrix and an image-size.
 */
public final class MatrixSize {
    /**
     * Both fields keep the objects as passed, so a caller that later changes the Matrix also
     * changes this one.
     */
    public final Matrix matrix;
    public final Size size;

    /**
     * Constructs matrix size from a {@link Matrix} and {@link Size}.
     */
    public MatrixSize(Matrix matrix, Size size) {
        this.matrix = matrix;
        this.size = size;
    }
}
