/*
 * Checks how chart models are read and written: CSV from files, from readers and as crosstabs, XML
 * round trips of text that needs escaping, and JDBC queries against an in-memory H2 database.
 * sample() builds a 2 by 2 model whose labels and description hold XML and CSV special characters
 * plus one NaN, and assertSample checks all of these after a round trip. salesDb() fills a new
 * table for each database test. assertRow compares values column by column, and JUnit's double
 * comparison treats NaN as equal to NaN, so missing values can be asserted directly.
 */
package com.gp.api.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.api.model.io.MxCsvModelReader;
import com.gp.api.support.MxRuntimeException;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelIoTest {
  /**
   * JUnit gives each test its own temporary directory.
   */
  @TempDir
  Path dir;

  /**
   * Only the first values.length columns of the row are compared; any columns after them are not
   * checked.
   */
  private static void assertRow(MxChartModel m, int row, double... values) {
    for (int c = 0; c < values.length; c++) {
      assertEquals(values[c], m.valueAt(row, c), "row " + row + " col " + c);
    }
  }

  /**
   * The values fill the model row by row: row 0 holds 1 and 2, row 1 holds 3 and NaN, as
   * assertSample expects.
   */
  private static MxStandardChartModel sample() {
    MxStandardChartModel m = new MxStandardChartModel(new ArrayList(Arrays.asList("R&D", "b")),
        new ArrayList(Arrays.asList("<q1>", "q\"2")), new double[] {1, 2, 3, Double.NaN});
    // The description mixes an ampersand, double quotes and a tab, which all need escaping in XML.
    m.setDescription(0, 0, "a & \"b\"\tc");
    return m;
  }

  private static void assertSample(MxChartModel m) {
    assertArrayEquals(new String[] {"R&D", "b"}, m.getRowLabels());
    assertArrayEquals(new String[] {"<q1>", "q\"2"}, m.getColLabels());
    assertRow(m, 0, 1, 2);
    assertRow(m, 1, 3, Double.NaN);
    assertEquals("a & \"b\"\tc", m.getDescription(0, 0));
  }

  @Test
  void csvDescriptorLoadsFileWithLabelsAndMissingValues() throws Exception {
    Path csv = dir.resolve("d.csv");
    // Row B has an empty middle field and row C is one field short; both gaps must come out as
    // NaN.
    Files.write(csv, "Name,Q1,Q2,Q3\nA,1,2,3\nB,4,,6\nC,7,8\n".getBytes(StandardCharsets.UTF_8));
    // The CSV path is placed inside an XML descriptor attribute, with UTF-8 as the encoding and
    // both label flags set to true.
    MxChartModel m = MxChartModel.load("<csv location=\"" + csv + "\" encoding=\"UTF-8\""
        + " hasColLabels=\"true\" hasRowLabels=\"true\"/>", null);
    assertArrayEquals(new String[] {"Q1", "Q2", "Q3"}, m.getColLabels());
    assertArrayEquals(new String[] {"A", "B", "C"}, m.getRowLabels());
    assertRow(m, 1, 4, Double.NaN, 6);
    assertRow(m, 2, 7, 8, Double.NaN);
  }

  @Test
  void quotedCsvKeepsSeparatorInsideField() {
    // The quoted row label "A;x" must stay one field even though ';' is the separator.
    MxChartModel m = MxChartModel.load(new StringReader("\"N\";\"Q1\";\"Q2\"\n\"A;x\";\"1\";\"2\"\n"),
        ';', '"', false, true, true);
    assertArrayEquals(new String[] {"A;x"}, m.getRowLabels());
    assertRow(m, 0, 1, 2);
  }

  @Test
  void headerOnlyCsvGivesEmptyModelWithColumnLabels() {
    // With only a header line, the model has no rows, and the header's first field is not taken as
    // a column label.
    MxChartModel m = MxCsvModelReader.load(new StringReader("Name,Q1,Q2\n"), ',', (char) 0, false, true, 1, null);
    assertEquals(0, m.getRowCount());
    assertArrayEquals(new String[] {"Q1", "Q2"}, m.getColLabels());
  }

  @Test
  void csvCrosstabPlacesValuesByLabels() {
    // Each line gives a row label, a column label and a value, and labels appear in the order they
    // are first seen: r/c=1, s/d=3, r/d=2, so the pair s/c never occurs and stays NaN.
    MxChartModel m = MxCsvModelReader.load(new StringReader("r,c,1\ns,d,3\nr,d,2\n"),
        ',', (char) 0, true, false, 0, null);
    assertArrayEquals(new String[] {"r", "s"}, m.getRowLabels());
    assertArrayEquals(new String[] {"c", "d"}, m.getColLabels());
    assertRow(m, 0, 1, 2);
    assertRow(m, 1, Double.NaN, 3);
  }

  @Test
  void csvCrosstabRowWithAnEmptyLastFieldIsAMissingValue() {
    // An empty last field still creates column d and gives NaN there, both unquoted and as an
    // empty quoted field.
    MxChartModel plain = MxCsvModelReader.load(new StringReader("r,c,1\nr,d,\n"), ',', (char) 0, true, false, 0, null);
    assertArrayEquals(new String[] {"c", "d"}, plain.getColLabels());
    assertRow(plain, 0, 1, Double.NaN);
    MxChartModel quoted = MxCsvModelReader.load(new StringReader("\"r\",\"c\",\"1\"\n\"r\",\"d\",\"\"\n"), ',', '"', true, false, 0, null);
    assertRow(quoted, 0, 1, Double.NaN);
  }

  @Test
  void missingCsvFileGivesRuntimeException() {
    // Opening a file that does not exist must be wrapped in MxRuntimeException, with
    // FileNotFoundException kept as the cause.
    MxRuntimeException e = assertThrows(MxRuntimeException.class,
        () -> MxCsvModelReader.newReader(null, dir.resolve("none.csv").toString()));
    assertTrue(e.getCause() instanceof FileNotFoundException);
  }

  @Test
  void xmlRoundTripKeepsEscapedLabelsAndDescriptions() {
    assertSample(MxChartModel.fromXML(sample().toXML(null), null));
  }

  @Test
  void crosstabXmlRoundTripKeepsEscapedLabelsAndDescriptions() {
    // The crosstab form of the same model must be marked with type="crosstab" and still read back
    // to the same labels and values.
    String xml = sample().toXML(true, null);
    assertTrue(xml.contains("type=\"crosstab\""));
    assertSample(MxChartModel.fromXML(xml, null));
  }

  @Test
  void xmlRoundTripKeepsTrailingBackslashInDescription() {
    MxStandardChartModel m = sample();
    // A description that ends in a backslash must survive the round trip without that backslash
    // escaping the closing quote.
    m.setDescription(0, 1, "C:\\");
    assertEquals("C:\\", MxChartModel.fromXML(m.toXML(null), null).getDescription(0, 1));
  }

  @Test
  void ganttXmlRoundTripKeepsQuotesMarkupAndBackslashesInNames() {
    // The gantt item name mixes an ampersand, quotes, angle brackets and backslashes.
    String name = "R&D \"x\" <y> C:\\dir";
    MxGanttModel m = new MxGanttModel(new ArrayList(Arrays.asList(new MxGanttModel.GanttElement(name, "t", 0, 0))));
    assertEquals(name, ((MxGanttModel) MxGanttModel.fromXML(m.toXML(null), null)).getItem(0).name);
  }

  @Test
  void badXmlValueCountIsRejected() {
    // A crosstab ROW that has both labels but no value must be rejected.
    assertThrows(MxRuntimeException.class, () -> MxChartModel.fromXML(
        "<XML type=\"crosstab\"><ROW rowLabel=\"a\" colLabel=\"b\"/></XML>", null));
  }

  private static Connection salesDb() throws Exception {
    // An unnamed H2 in-memory URL gives a database private to this connection, so every call
    // starts with an empty database.
    Connection con = DriverManager.getConnection("jdbc:h2:mem:");
    con.createStatement().execute(
        "create table sales(region varchar(10), quarter varchar(5), amount double, units int, note varchar(10))");
    PreparedStatement ps = con.prepareStatement("insert into sales values(?, ?, ?, ?, ?)");
    // Sorted by amount, the rows are N 1.5, N 2.5 and S 4.0; this order is what the query test
    // relies on.
    Object[][] rows = {{"N", "Q1", 2.5, 1, "x"}, {"S", "Q2", 4.0, 3, "y"}, {"N", "Q2", 1.5, 2, "z"}};
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length; j++) {
        ps.setObject(j + 1, rows[i][j]);
      }
      ps.executeUpdate();
    }
    ps.close();
    return con;
  }

  @Test
  void dbQueryGivesRowsByColumnsAndNaNForText() throws Exception {
    Connection con = salesDb();
    try {
      // The first column supplies row labels and the others become columns named as H2 reports
      // them, in upper case; the text column NOTE gives NaN, so row 0 is 1.5, 2, NaN.
      MxChartModel m = MxChartModel.load(con,
          "select region, amount, units, note from sales order by amount", false, true);
      assertArrayEquals(new String[] {"N", "N", "S"}, m.getRowLabels());
      assertArrayEquals(new String[] {"AMOUNT", "UNITS", "NOTE"}, m.getColLabels());
      assertRow(m, 0, 1.5, 2, Double.NaN);
      assertRow(m, 2, 4.0, 3, Double.NaN);
    } finally {
      con.close();
    }
  }

  @Test
  void dbCrosstabDescriptorPivotsThreeColumns() throws Exception {
    Connection con = salesDb();
    try {
      MxChartModel m = MxChartModel.load(con,
          "<sql isCrosstab=\"true\">select region, quarter, amount from sales</sql>", null);
      assertArrayEquals(new String[] {"N", "S"}, m.getRowLabels());
      assertArrayEquals(new String[] {"Q1", "Q2"}, m.getColLabels());
      assertRow(m, 0, 2.5, 1.5);
      assertRow(m, 1, Double.NaN, 4.0);
      // A crosstab query with only two columns must throw.
      assertThrows(RuntimeException.class, () -> MxChartModel.load(con,
          "<sql isCrosstab=\"true\">select region, amount from sales</sql>", null));
    } finally {
      con.close();
    }
  }
}
