package com.telsalio.timeiq.tools.datamodels;

/**
 * Interface for classes that want to listen for simple data model changes.
 */
public interface TimeIQSimpleDataModelChangeListener {
  //------------------------------------------------------------------------------------
  /**
   * Inform the listener that its TimeIQSimpleDataModel object has changed.
     */
  public void timeIQSimpleDataModelChanged(TimeIQSimpleDataModelChangeEvent e);
  }
