/*
 * Lays out legend elements in a grid with a given number of columns inside maxWidth, setting each
 * element's left, top and width and the overall required size. doLayout seeds equal column widths,
 * then alternates layout(), which wraps elements into rows and records the columns each one covers
 * as cells, with adjust(), which shrinks columns to their content and passes the freed width to
 * the next pass. setup() turns the cells into positions, and isValid reports whether content was
 * clipped or ran past maxWidth.
 */
package com.gp.client.text.legend;

public class MxLegendLayout {

/**
 * One column slot taken by an element; an element spanning several columns owns several
 * consecutive cells.
 */
private static class Cell {
    public int width;
    public MxLegendElement src;
    public int row, col;
}

/**
 * Pool of cells reused across passes: reset() clears the used cells but keeps them, and next()
 * doubles the array when it is full.
 */
private static class Matrix {
    private Cell[] list;
    private int count;

    public Matrix(int c) {
        list = new Cell[c];
    }

    public void reset() {
        for (int i = 0; i < count; i++) {
            list[i].src = null;
            list[i].width = 0;
            list[i].row = list[i].col = 0;
        }
        count = 0;
    }

    public Cell next() {
        if (count == list.length) {
            Cell[] nl = new Cell[count * 2];
            for (int i = 0; i < count; i++) {
                nl[i] = list[i];
            }
            list = nl;
        }
        if (list[count] == null)
            list[count] = new Cell();
        return list[count++];
    }

    public int size() {
        return count;
    }

    public Cell get(int n) {
        return list[n];
    }

    /**
     * A column is as wide as the widest cell placed in it; cleared cells are skipped.
     */
    public int getColWidth(int n) {
        int ret = 0;
        for (int i = 0; i < count; i++) {
            if (list[i].src == null)
                continue;
            if (list[i].col == n)
                ret = Math.max(ret, list[i].width);
        }
        return ret;
    }
}

protected final MxLegendElement[] rdrs;
private final Matrix matrix;

/**
 * Width freed by adjust() and not yet given back; layout() spends it on columns whose content is
 * wider than they are.
 */
private int extra;
private boolean isValid;


protected final int[] colWidths;
protected final int[] rowHeights;
public int maxWidth;
public int maxHeight;
public int requiredWidth, requiredHeight;
protected int labelsPerRow;

public boolean bAllowSpan, bEqualCols;

public MxLegendLayout(MxLegendElement[] rdrs) {
    this.rdrs = rdrs;
    colWidths = new int[rdrs.length];
    rowHeights = new int[rdrs.length];
    matrix = new Matrix(2 * rdrs.length);
}

public void doLayout(int count) {
    isValid = true;
    labelsPerRow = count;
    seed(count);
    extra = 0;
    // re-layout while adjust() frees width, at most four passes
    int n = 3;
    do {
        isValid = true;
        layout();
        adjust();
    } while (extra != 0 && n-- > 0);
    setup();
    // If a single column still clips, the required width becomes the widest cell instead.
    if (!isValid && count == 1) {
        requiredWidth = 0;
        for (int i = 0; i < matrix.size(); i++) {
            requiredWidth = Math.max(requiredWidth, matrix.get(i).width);
        }
    }
}

public boolean isValid() {
    return isValid;
}

private void seed(int count) {
    // Splits maxWidth evenly and gives the remainder to the last column: 100 over 3 gives 33, 33
    // and 34.
    int avg = maxWidth / count;
    for (int i = 0; i < count - 1; i++)
        colWidths[i] = avg;
    colWidths[count - 1] = maxWidth - avg * (count - 1);
    requiredHeight = 0;
    requiredWidth = maxWidth;
}

private void setup() {
    int x = 0, y = 0;
    requiredWidth = 0;
    Cell c = null;

    int i = 0;
    while (i < matrix.size()) {
        c = matrix.get(i);
        c.src.left = x;
        c.src.top = y;
        c.src.width = 0;
        // Consecutive cells with the same element form one entry, as wide as the columns it covers
        // added together.
        while (i < matrix.size() && matrix.get(i).src == c.src) {
            final int cw = colWidths[matrix.get(i).col];
            c.src.width += cw;
            i++;
        }
        if (i == matrix.size())
            break;
        // A row change closes the line: its right edge is checked against maxWidth, x goes back to
        // 0 and y moves down by the row's height.
        if (matrix.get(i).row != c.row) {
            int right = c.src.left + c.src.width;
            if (right > maxWidth) isValid = false; // has clipped columns
            requiredWidth = Math.max(requiredWidth, right);
            x = 0;
            y += rowHeights[c.row];
            c = null;
        } else
            x += c.src.width;
    }
    // The loop ends only through the break, so the last entry's right edge is checked here.
    if (null != c) {
        int right = c.src.left + c.src.width;
        if (right > maxWidth) isValid = false; // has clipped columns
        requiredWidth = Math.max(requiredWidth, right);
    }
}

private void layout() {
    int row = 0, col = 0;
    boolean makeNewRow;
    int w2nd = maxWidth;
    requiredHeight = 0;
    rowHeights[0] = 0;
    matrix.reset();

    for (int i = 0; i < rdrs.length; i++) {
        // A row is full once col reaches labelsPerRow; with spanning, an element needing more than
        // the row's remaining width also wraps and is recomputed for the first column.
        makeNewRow = col == labelsPerRow;
        if (!makeNewRow) {
            rdrs[i].setMaximumWidth(colWidths[col]);
            rdrs[i].compute();
            if (bAllowSpan && col > 0 && rdrs[i].requiredWidth() > w2nd)
                makeNewRow = true;
        }
        if (makeNewRow) {
            requiredHeight += rowHeights[row];
            row++;
            col = 0;
            w2nd = maxWidth;
            rowHeights[row] = 0;
            rdrs[i].setMaximumWidth(colWidths[col]);
            rdrs[i].compute();
        }
        int width = rdrs[i].requiredWidth();
        rowHeights[row] = Math.max(rowHeights[row], rdrs[i].requiredHeight());
        while (width > 0) {
            Cell m = matrix.next();
            m.row = row;
            m.col = col;
            m.src = rdrs[i];
            // Borrows freed width up to the shortfall: content 60 in a 50 column with extra 15
            // grows the column to 60 and leaves 5.
            int dw = Math.min(width - colWidths[col], extra);
            if (dw > 0) {
                extra -= dw;
                colWidths[col] += dw;
            }
            // With spanning, an element fills columns left to right until its width is used; the
            // last column, or any column without spanning, takes all that is left.
            if (bAllowSpan && col != labelsPerRow - 1) {
                if (width < colWidths[col])
                    m.width = width;
                else
                    m.width = colWidths[col];
                w2nd -= m.width;
                width -= colWidths[col];
                col++;
            } else {
                if (width > colWidths[col])
                    isValid = false; // clipping
                m.width = width;
                width = 0;
                col++;
            }
        }
    }
    requiredHeight += rowHeights[row];
}


private void adjust() {
    extra = 0;
    // Widths 50, 50 with content 30, 40 become 30, 40 with extra 30; with bEqualCols both become
    // 40 and extra is 20.
    if (bEqualCols) {
        int maxWidth = 0;
        for (int i = 0; i < labelsPerRow; i++)
            maxWidth = Math.max(matrix.getColWidth(i), maxWidth);
        for (int i = 0; i < labelsPerRow; i++) {
            if (maxWidth < colWidths[i]) { // extra width !
                extra += colWidths[i] - maxWidth;
                colWidths[i] = maxWidth;
            }
        }
    } else {
        for (int i = 0; i < labelsPerRow; i++) {
            int maxWidth = matrix.getColWidth(i);
            if (maxWidth < colWidths[i]) { // extra width !
                extra += colWidths[i] - maxWidth;
                colWidths[i] = maxWidth;
            }
        }
    }
}

}
