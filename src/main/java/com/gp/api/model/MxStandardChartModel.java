/*
 * Keeps a chart's values in one row-major array, with cell (r, c) at r * columnCount + c,
 * alongside row and column label lists and an optional parallel description array. Insert and
 * delete methods shift cells in place to keep labels, values and descriptions in step. The array
 * only grows, to exactly rows times columns, so it can be longer than the cells in use.
 * Externalizable support writes labels, cells and descriptions and reads them back in the same
 * order.
 */
package com.gp.api.model;

import com.gp.MxResourceRepository;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

/**
*<b>MxStandardChartModel</b>.<br>The default model.
@see MxChartModel
*/
public class MxStandardChartModel extends MxChartModel implements Externalizable {

	/**
	 * Deletes shift cells toward the front without shrinking this array.
	 */
	private double[] matrix;
	/**
	 * Shares indexes with matrix; it is null unless passed to the constructor, read from a stream,
	 * or created by setDescription.
	 */
	private String[] desc;
	private ArrayList cols;
	private ArrayList rows;

	public MxStandardChartModel(ArrayList rows, ArrayList cols, double[] matrix) {
		this.matrix = matrix;
		this.cols = cols;
		this.rows = rows;
	}
	public MxStandardChartModel(ArrayList rows, ArrayList cols, double[] matrix, String[] desc) {
		this.matrix = matrix;
		this.cols = cols;
		this.rows = rows;
		this.desc = desc;
	}

	/**
	 * Externalizable builds the object through this constructor before readExternal fills the
	 * lists.
	 */
	public MxStandardChartModel() {
		cols = new ArrayList();
		rows = new ArrayList();
		matrix = new double[0];
	}

	public int getColCount() {
		return cols.size();
	}
	public int getRowCount() {
		return rows.size();
	}
	public double valueAt(int rowIndex, int colIndex) {
		// Unlike setValueAt, reads are checked against the label counts, and the message shows the
		// bad index in hexadecimal.
		if (rowIndex < 0 || rowIndex >= rows.size()) {
			throw new ArrayIndexOutOfBoundsException(
                MxResourceRepository.formatLocalString("%Error.Invalid.RowIndex", "Invalid rowIndex: %", Integer.toHexString(rowIndex)));
		}
        if (colIndex < 0 || colIndex >= cols.size()) {
			throw new ArrayIndexOutOfBoundsException(
                MxResourceRepository.formatLocalString("%Error.Invalid.ColIndex", "Invalid colIndex: %", Integer.toHexString(colIndex)));
		}
		return matrix[rowIndex * cols.size() + colIndex];
	}
	public String getColLabelAt(int index) {
		return (String)cols.get(index);
	}
	public String getRowLabelAt(int index) {
		return (String)rows.get(index);
	}

	public void setRowLabelAt(int index, String value) {
		rows.set(index, value);
	}
	public void setColLabelAt(int index, String value) {
		cols.set(index, value);
	}
	public void setValueAt(int row, int col, double value) {
		matrix[row * cols.size() + col] = value;
	}

	public String getDescription(int row, int col) {
		final String str = desc == null
            ? (String)null
            : desc[row * cols.size() + col];

		return str == null
			? super.getDescription(row, col)
			: str;
	}
	public void setDescription(int row, int col, String description) {
		if (desc == null) {
			// Sized to match the value array so both use the same indexes.
			desc = new String[matrix.length];
		}
		desc[row * cols.size() + col] = description;
	}

	public double[] getRow(int row) {
		final double[] values = new double[getColCount()];
		System.arraycopy(matrix, row * getColCount(), values, 0, values.length);
		return values;
	}

	public double[] getCol(int col) {
        final double[] values = new double[getRowCount()];  
        // Starts at the column's offset in row 0 and steps one row width at a time; if the array
        // ends first, the remaining entries stay zero.
        for (int i = 0, colCount = getColCount(); i < values.length && col < matrix.length; i++, col += colCount) {
			values[i] = matrix[col];
        }
		return values;
	}

	public void insertRow(String key, double[] values, int index) {
		// An index of -1 appends after the last row.
		if (index == -1) {
			index = rows.size();
		}
		if (index < 0 || index > rows.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + rows.size());
		}
		// Cell count before the new label is added; every cell from start up to here moves down
		// one row.
		final int length = rows.size() * cols.size();
		rows.add(index, key);
		if (cols.size() == 0) {
			return;
		}
		ensureCapacity();
		final int start = index * getColCount();
		// With 2 rows of 3 columns inserted at index 1, start is 3, so cells 3 to 5 move to 6 to 8
		// and free cells 3 to 5 for the new row.
		System.arraycopy(matrix, start, matrix, start + getColCount(), length - start);
		if (values != null) {
			replaceRow(values, index);
		}
		if (desc != null) {
			System.arraycopy(desc, start, desc, start + getColCount(), length - start);
			// The new row's descriptions are cleared so it does not inherit those of the row it
			// displaced.
			Arrays.fill(desc, start, start + getColCount(), null);
		}
	}

	public void replaceRow(double[] values, int row) {

		final int start = row * getColCount();
        // At most one row width is copied; positions not covered by values become NaN, so a null
        // or short array blanks the rest of the row.
        final int valueCount = values == null ? 0 : values.length;
        if (valueCount != 0) {
		    System.arraycopy(values, 0, matrix, start, Math.min(getColCount(), values.length));
        }

		for (int i = valueCount; i < getColCount(); i++) {
			matrix[start + i] = Double.NaN;
		}
	}

	public void replaceCol(double[] values, int col) {
		// Walks the column with a stride equal to the column count; rows beyond the end of values
		// become NaN.
		for (int i = 0, index = col; i < rows.size(); i++, index += cols.size()) {
			matrix[index] = values == null || i >= values.length
				? Double.NaN
				: values[i];
		}
	}

	public void insertCol(String key, double[] values, int index) {
		if (index == -1) {
			index = cols.size();
		}
		if (index < 0 || index > cols.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + cols.size());
		}
		cols.add(index, key);
		if (rows.size() == 0) {
			return;
		}
		ensureCapacity();
		int i, j, size = cols.size(), len = rows.size();
		// walk backwards from the end, shifting old cells into their widened positions
		int row = len * size - 1;
		int old = len * size - len - 1;
		for (i = len - 1; i >= 0; i--) {
			for (j = size - 1; j >= 0; j--) {
				if (index == j) {
					if (desc != null) {
						desc[row] = null;
					}
					matrix[row--] = values == null || i >= values.length
						? Double.NaN
						: values[i];
				} else {
					if (desc != null) {
						desc[row] = desc[old];
					}
					matrix[row--] = matrix[old--];
				}
			}
		}
	}

	public void deleteRow(int index) {
		if (index < 0 || index >= rows.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + rows.size());
		}
		rows.remove(index);
		// Counts the cells after the removed row, once its label is gone; moving them up one row
		// width closes the gap.
		final int length = (rows.size() - index) * cols.size();
		if (length > 0) {
			System.arraycopy(matrix, (index + 1) * cols.size(), matrix, index * cols.size(), length);
			if (desc != null) {
				System.arraycopy(desc, (index + 1) * cols.size(), desc, index * cols.size(), length);
			}
		}
	}

	public void deleteCol(int index) {
		if (index < 0 || index >= cols.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + cols.size());
		}
		cols.remove(index);
		int i, j, size = cols.size(), len = rows.size();
		// Mirrors insertCol going forward, because each new position is at or before its old one.
		// j runs over the old column count (size + 1), and the removed column's cells are just
		// skipped.
		int row = 0;
		int old = 0;
		for (i = 0; i < len; i++) {
			for (j = 0; j <= size; j++) {
				if (index == j) {
					old++;
				} else {
					if (desc != null) {
						desc[row] = desc[old];
					}
					matrix[row++] = matrix[old++];
				}
			}
		}
	}

	private void ensureCapacity() {
		// Grows to exactly rows * columns and keeps the old contents; desc grows with it only if
		// it already exists.
		final int capacity = rows.size() * cols.size();
		if (capacity > matrix.length) {
			double[] newArray = new double[capacity];
			System.arraycopy(matrix, 0, newArray, 0, matrix.length);
			matrix = newArray;
			if (desc != null) {
				final String[] newDesc = new String[capacity];
				System.arraycopy(desc, 0, newDesc, 0, desc.length);
				desc = newDesc;
			}
		}
	}

	protected void dump() {
		int row, col;
		System.out.print("     \t ");
		for (col = 0; col < getColCount(); col++) {
			System.out.print(getColLabelAt(col) + "\t ");
		}
		System.out.println("");
		for (row = 0; row < getRowCount(); row++) {
			System.out.print(getRowLabelAt(row) + "\t ");
			for (col = 0; col < getColCount(); col++) {
				System.out.print(valueAt(row, col) + "\t ");
			}
			System.out.println("");
		}
	}

	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException {
		int len;
		// Fills the lists made by the no-argument constructor; the read order must match
		// writeExternal.
		cols.clear();
		len = is.readInt();
		while (len-- > 0) {
			cols.add(is.readUTF());
		}
		rows.clear();
		len = is.readInt();
		while (len-- > 0) {
			rows.add(is.readUTF());
		}
		matrix = new double[is.readInt()];
		for (int i = 0; i < matrix.length; i++) {
			matrix[i] = is.readDouble();
		}
		// A nonzero flag byte means descriptions follow, and empty strings become null again.
		if (is.read() != 0) {
			desc = new String[matrix.length];
			for (int i = 0; i < matrix.length; i++) {
				final String s = is.readUTF();
				desc[i] = s.length() == 0 ? null : s;
			}
		}
	}
	public void writeExternal(ObjectOutput os) throws IOException {
		final int length;
		os.writeInt(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			os.writeUTF((String)cols.get(i));
		}
		os.writeInt(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			os.writeUTF((String)rows.get(i));
		}
		// Only rows * columns cells are written, so any spare length in the array is dropped on
		// the round trip.
		os.writeInt(length = cols.size() * rows.size());
		for (int i = 0; i < length; i++) {
			os.writeDouble(matrix[i]);
		}
		if (desc == null) {
			os.write(0);
		} else {
			os.write(1);
			for (int i = 0; i < length; i++) {
				// writeUTF does not accept null, so an unset description is written as an empty
				// string.
				os.writeUTF(desc[i] == null ? "" : desc[i]);
			}
		}
	}
}
