package com.gp.design.designer.options;

import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxText;

/**
 * How a project reads its data with an SQL query over JDBC. Stored in the project file, all but
 * the password, which lives only for the session.
 */
public class DxDatabaseOption extends MxStructure
{
  public String driver = "";
  public String connection = "";
  public String username = "";
  /** The query; the text of the element in the project file */
  public MxText.CData sql = new MxText.CData();
  public boolean isCrosstab = false;
  public boolean hasRowLabels = true;

  /**
   * Transient and never null: setPassword turns null into an empty string.
   */
  private transient String password = "";

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password == null ? "" : password;
  }

  public boolean equalsTo(DxDatabaseOption that)
  {
    // The password is not compared, so options that differ only in it are equal; null and empty
    // strings match.
    if(that == null)
      return false;
    return DxImportOption.same(driver, that.driver) && DxImportOption.same(connection, that.connection)
      && DxImportOption.same(username, that.username)
      && DxImportOption.same(sql == null ? null : sql.toString(), that.sql == null ? null : that.sql.toString())
      && isCrosstab == that.isCrosstab && hasRowLabels == that.hasRowLabels;
  }
}
