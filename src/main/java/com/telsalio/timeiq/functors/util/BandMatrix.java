package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.PrintWriter;
import java.text.NumberFormat;

/**
 * A matrix with zero elements outside a sub-matrix band.
 */

final class BandMatrix {
    /**
     * Each row stores colCount entries starting at its leading band column rather than at matrix
     * column 0, so col is an offset into the band. With two or more blocks, firstRows +
     * (blockCount - 2) * rowCount + overlap always equals totalRows.
     */
    private int blockCount;     // block count (one block per segment)
    private int colCount;        // matrix column count in working block
    private int rowCount;        // row count in working block
    private int totalRows;         // row count for entire matrix
    private int firstRows;        // first block row count
    private int overlap;         // last block row count

    private double[] values;  // row array, length ncols * totalRows
    private double[] rhs;     // right hand sides, length totalRows

    /**
     * While this is null, every trace call returns without output. The writer is shared by all
     * instances.
     */
    private static PrintWriter debugWriter = null;
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    static {
        numberFormat.setMaximumFractionDigits(4);
        numberFormat.setMinimumFractionDigits(4);
    }

    /**
    Set the debugging output stream.
    */

    static void setDebugWriter(PrintWriter writer) {
        debugWriter = writer;
    }

    /**
    Send the current matrix to the debug file.
    @param label    text label
    */

    private void trace(String label) {
        trace(label, 0, totalRows, null);
    }

    /**
    Send the current matrix to the debug file.
    @param label    text label
    @param row0     first row to trace
    @param row1     last row + 1 to trace
    */

    private void trace(String label, int row0, int row1) {
        trace(label, row0, row1, null);
    }

    /**
    Format a double for the trace output.
    @param d    double to format
    */

    private static String formatValue(double d) {
        // Builds a nine-character column: three pad spaces, then up to two of them are trimmed.
        // With four fixed decimals a value is at least six characters, so 6 to 8 characters give
        // exactly 9. Longer values keep one leading space and overflow; 10 characters give 11.
        String s = "   " + numberFormat.format(d);
        int excess = s.length() - 9;
        if (excess > 0) {
            if (excess > 2)
                excess = 2;
            s = s.substring(excess);
        }
        return s;
    }

    /**
    Send the current matrix to the debug file.
    @param label    text label
    @param row0     first row to trace
    @param row1     last row + 1 to trace
    @param col      extra column to add to trace
    */

    private void trace(String label, int row0, int row1, double[] col) {
        boolean trace = TimeScale.debugFlag != 0;

        if (debugWriter == null) {
            return;
        }

        debugWriter.println(label);
        debugWriter.println("rows " + row0 + " through " + (row1 - 1));
        for (int i = row0; i < row1; ++i) {
            for (int j = 0; j < colCount; ++j) {
                debugWriter.print(formatValue(get(i, j)));
                if (trace) {
                    break;
                }
            }
            debugWriter.print(formatValue(rhs[i]));
            if (col != null) {
                debugWriter.println(formatValue(col[i]));

                // Skip lines if breakpoint
                if (trace) {
                    debugWriter.println();
                }
            } else {
                debugWriter.println();
            }

            // Break out of loop if debugging
            if (trace) {
                break;
            }
        }
        debugWriter.println();
        debugWriter.flush();
    }

    /**
    Create a block band matrix with the specified block sizes.
    @param    nblocks     Total number of sub-matrices through diagonal
    @param    firstRows   Number of rows in first sub-matrix
    @param    ncols       Number of columns in all sub-matrices
    @param    nrows       Number of rows in all sub-matrices other than first and last
    */

    BandMatrix(int nblocks, int firstRows, int ncols, int nrows) {
        this.blockCount = nblocks;
        this.firstRows = firstRows;
        // A single block is a dense firstRows square. The band checks below do not apply to it.
        if (nblocks == 1) {
            if (firstRows <= 0) {
                Object args[] = {"nblocks", "1", "firstRows", new Integer(firstRows)};
                throw new IllegalArgumentUchkException(this, "InvalidValuePair", args);
            }

            rowCount = firstRows;
            colCount = firstRows;
            overlap = 0;
            totalRows = firstRows;

            if (TimeScale.debugFlag == 0) {
                values = new double[colCount * totalRows];
                rhs = new double[totalRows];
                return;
            }

            // If debugging is on, just fall through the if sequence
            // below, checking for range errors also.
        }

        // The checks run in this order and report only the first failure. The rules are ncols >
        // nrows and firstRows > nrows.
        if (nblocks <= 0) {
            Object args[] = {"nblocks", new Integer(nblocks)};
            throw new IllegalArgumentUchkException(this, "InvalidValue", args);
        } else if (nrows <= 0) {
            Object args[] = {"nrows", new Integer(nrows)};
            throw new IllegalArgumentUchkException(this, "InvalidValue", args);
        } else if (ncols <= nrows) {
            Object args[] = {"ncols", new Integer(ncols), "nrows", new Integer(nrows)};
            throw new IllegalArgumentUchkException(this, "InvalidValuePair", args);
        } else if (firstRows <= nrows) {
            Object args[] = {"firstRows", new Integer(firstRows), "nrows", new Integer(nrows)};
            throw new IllegalArgumentUchkException(this, "InvalidValuePair", args);
        }

        this.colCount = ncols;
        rowCount = nrows;
        // Example: nblocks 4, firstRows 5, ncols 6 and nrows 2 give totalRows 3 * 2 + 6 = 12 and
        // overlap 2 + 6 - 5 = 3, so the blocks hold 5, 2, 2 and 3 rows.
        totalRows = (nblocks - 1) * nrows + ncols;
        overlap = nrows + ncols - firstRows;

        values = new double[colCount * totalRows];
        rhs = new double[totalRows];
    }

    /**
    Set a matrix element.
    @param    row         Row number (0-based)
    @param    col         Column number (0-based, relative to main block)
    @param    d           Value
    */

    void set(int row, int col, double d) {
        // Only the column is checked. A row outside 0..totalRows-1 gives an index below 0 or at
        // least values.length, so the array access throws instead.
        if (col < 0 || col >= colCount) {
            throw new IndexOutOfBoundsException();
        }
        values[row * colCount + col] = d;
    }

    /**
    Get a matrix element.
    @param    row         Row number (0-based)
    @param    col         Column number (0-based, relative to main block)
    @return                Current value
    */

    double get(int row, int col) {
        if (col < 0 || col >= colCount) {
            throw new IndexOutOfBoundsException();
        }
        return values[row * colCount + col];
    }

    /**
    Set a right hand side value.
    @param    row         Row number (0-based)
    @param    d           Value
    */

    void setRhs(int row, double d) {
        rhs[row] = d;
    }

    /**
    Get the row count for a specified sub-matrix.
    @param    index        Matrix number (1-based)
    @return                Row count of matrix
    */

    private int rowsInBlock(int index) {
        // Block 1 is tested first, so a single-block matrix reports firstRows rather than overlap,
        // which is 0 there.
        if (index == 1)
            return firstRows;
        else if (index == blockCount)
            return overlap;
        else
            return rowCount;
    }

    /**
    Get the column count for a specified sub-matrix.
    @param    index        Matrix number (1-based)
    @return                column count of matrix
    */

    private int colsInBlock(int index) {
        // This is the number of pivots eliminated in the block: rowCount in every block but the
        // last, which takes colCount. The pivot total therefore equals totalRows.
        return index == blockCount ? colCount : rowCount;
    }

    /**
    Solve for the right hand sides.
    @return     Array of coefficients
    @throws FunctorStateException if the matrix cannot be inverted
    */

    double[] solve() throws FunctorStateException {
        // Gaussian elimination with scaled partial pivoting, block by block, then back
        // substitution. values and rhs are overwritten by the reduction.
        boolean breakpoint = TimeScale.debugFlag != 0;
        int row0 = 0;    // first row of submatrix
        int row1 = 0;    // last row + 1 of submatrix
        int row = 0;     // current pivot row, carried from one submatrix to the next
        int col;

        double[] coef = new double[totalRows];   // result array
        double[] sf = new double[totalRows];     // scale factors by row

        // Get space for one row worth of spare values
        double[] linEq = new double[colCount];
        double factor;

        trace("initial matrix");

        // Phase 1
        // -------
        // Reduce the band matrix to triangular form and leave it in
        // the original storage.

        for (int n = 1; n <= blockCount; ++n) {
            row0 = row1;
            row1 = row0 + rowsInBlock(n);

            // Scale each row
            for (int k = row0; k < row1; ++k) {
                double tmax = 0.0;
                for (col = 0; col < colCount; ++col) {
                    factor = Math.abs(get(k, col));
                    if (factor > tmax) {
                        tmax = factor;
                    }

                    // Break out of loop for debugging
                    if (breakpoint)
                        break;
                }
                // A row with no nonzero entry makes the system singular.
                if (tmax == 0.0) {
                    trace("singular #1", 0, totalRows, sf);
                    throw new FunctorStateException();
                }
                sf[k] = tmax;

                // Break out of loop for debugging
                if (breakpoint)
                    break;
            }

            // row is carried over from earlier blocks and may lie before row0. Rows between row
            // and row0 still take part in this block's pivot search and elimination.
            int lshift = colsInBlock(n);
            // ncol shrinks by one per pivot, because each elimination shifts the rows below one
            // column to the left.
            int ncol = colCount;
            int last = row + lshift;

            while (row < last) {

                // Retrieve right hand side and scale factor
                double rhsv = rhs[row];
                double rtmp = factor = sf[row];

                // Copy current row into linEq
                for (col = 0; col < ncol; ++col) {
                    linEq[col] = get(row, col);

                    // Break out of loop for debugging
                    if (breakpoint)
                        break;
                }

                // In the last row of the submatrix there is nothing to
                // pivot with; only check that the pivot is not negligible.

                if (row >= row1 - 1) {
                    // A pivot is negligible when adding it to the row's scale factor leaves that
                    // factor unchanged in double precision. With sizes the constructor accepts,
                    // this branch is reached only on row totalRows - 1. The break leaves row there
                    // for phase 2.
                    if (Math.abs(linEq[0]) + rtmp > rtmp && !breakpoint) {
                        break;
                    }
                    trace("singular #2", 0, totalRows, sf);
                    throw new FunctorStateException();
                }

                // Find the pivotal row
                int rowP = row;
                double rowx = Math.abs(linEq[0]) / rtmp;
                for (int k = row + 1; k < row1; ++k) {
                    double rowxk = Math.abs(get(k, 0)) / sf[k];
                    if (rowxk > rowx) {
                        rowx = rowxk;
                        rowP = k;
                    }

                    // Break out of loop for debugging
                    if (breakpoint) {
                        break;
                    }
                }

                // If the matrix is numerically singular reject it.
                if (Math.abs(get(rowP, 0)) + sf[rowP] == sf[rowP]) {
                    trace("singular #3", 0, totalRows, sf);
                    throw new FunctorStateException();
                }

                // Else if the pivotal row is different then interchange
                // the current and pivotal row.

                else if (rowP != row) {
                    // Swap the scale factor, rhs and row contents. Afterwards rtmp, rhsv and linEq
                    // describe the new pivot row.
                    sf[row] = sf[rowP];
                    sf[rowP] = rtmp;
                    rtmp = sf[row];

                    rhs[row] = rhs[rowP];
                    rhs[rowP] = rhsv;
                    rhsv = rhs[row];

                    for (col = 0; col < ncol; ++col) {
                        set(row, col, get(rowP, col));
                        set(rowP, col, linEq[col]);
                        linEq[col] = get(row, col);

                        // Break out of loop for debugging
                        if (breakpoint)
                            break;
                    }
                }

                // Now subtract that proportion of the current row from
                // the rows below in order to reduce their array elements
                // in the under the diagonal columns to zero.

                for (int k = row + 1; k < row1; ++k) {
                    // Each row below loses its leading entry and shifts one column left, so column
                    // 0 again holds the entry for the next pivot. The freed last column is zeroed.
                    factor = get(k, 0) / linEq[0];
                    for (col = 1; col < ncol; ++col) {
                        set(k, col - 1, get(k, col) - factor * linEq[col]);

                        // Break out of loop for debugging
                        if (breakpoint)
                            break;
                    }
                    set(k, ncol - 1, 0.0);

                    // The right hand side gets the same row operation.
                    rhs[k] = rhs[k] - factor * rhsv;

                    // Break out of loop for debugging
                    if (breakpoint)
                        break;
                }

                ncol -= 1;
                row += 1;

                // Break out of loop for debugging
                if (breakpoint)
                    break;
            }

            // Break out of loop for debugging
            if (breakpoint)
                break;
        }
        trace("end phase 1");

        // Phase 2
        // -------
        // Starting with the last submatrix, extract the solutions
        // and put them in array coef.

        for (int n = blockCount; n > 0; --n) {
            // In row k, get(k, c) multiplies coef[k + c]. nshift counts the solved neighbours a
            // row reaches. It starts at colCount - ncol and grows to colCount - 1 at the block's
            // top row, the widest row the storage holds. With colCount 6 and rowCount 2, the last
            // block runs nshift 0 to 5 and the others 4 to 5.
            int ncol = colsInBlock(n);
            int nshift = colCount - ncol;
            row0 = row - ncol + 1;
            int k = row;
            while (k >= row0) {
                double sum = 0.0;
                for (col = 1; col <= nshift; ++col) {
                    sum += coef[k + col] * get(k, col);

                    // Break out of loop for debugging
                    if (breakpoint)
                        break;
                }
                coef[k] = (rhs[k] - sum) / get(k, 0);
                nshift += 1;
                k -= 1;

                // Break out of loop for debugging
                if (breakpoint)
                    break;
            }
            // row now points at the last pivot row of the previous block.
            row -= ncol;

            // Break out of loop for debugging
            if (breakpoint)
                break;
        }

        trace("final matrix with x", 0, totalRows, coef);
        return coef;
    }
}
