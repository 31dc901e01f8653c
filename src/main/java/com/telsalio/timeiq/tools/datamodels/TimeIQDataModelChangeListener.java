package com.telsalio.timeiq.tools.datamodels;

/**
 * Interface for classes that want to listen for data model changes.
 */
public interface TimeIQDataModelChangeListener {
  //------------------------------------------------------------------------------------
	/**
	 * Inform the listener that its TimeIQDataModel object has changed.
     */
  public void timeIQDataModelChanged(TimeIQDataModelChangeEvent e);
  }
