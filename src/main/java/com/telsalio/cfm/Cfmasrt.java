package com.telsalio.cfm;

public class Cfmasrt
{
  public int    status = 0;
 
  int    connkey;
  int    assert_type;
  String assertion;
  int    perspective;
  int    grouping;
  int    dblist;

  private native void ncfmasrt();

  /**
   * The parameters shadow the fields, so each assignment needs this; without it the fields would
   * stay unset.
   */
  public void cfmasrt(int connkey, int assert_type, String assertion,
                       int perspective, int grouping, int dblist)
  {
    this.connkey     = connkey;
    this.assert_type = assert_type;
    this.assertion   = assertion;
    this.perspective = perspective;
    this.grouping    = grouping;
    this.dblist      = dblist;
    ncfmasrt();
  }

}
