package com.telsalio.cfm;

public class Cfmfame
{
  public int    status = 0;

  String command;

  private native void ncfmfame();

  /**
   * The command string is stored in a field before the native call runs.
   */
  public void cfmfame(String _command)
  {
    command = _command;
    ncfmfame();
  }
}
