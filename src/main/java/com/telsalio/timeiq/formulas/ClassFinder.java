package com.telsalio.timeiq.formulas;

import java.util.Vector;

/**
 * Finds a class by its simple name in a list of packages, searched in the order they were
 * given. The package "" stands for a name that is already fully qualified.
 */
final class ClassFinder
{
  private Vector packages = new Vector();


  ClassFinder(String[] packageNames)
  {
      addPackages(packageNames);
  }


  /** Adds a package at the end of the search list; one already listed is not added again. */
  void addPackage(String name)
  {
      if (!packages.contains(name))
	  packages.addElement(name);
  }


  void addPackages(String[] names)
  {
      for (int i = 0; i < names.length; i++)
	  addPackage(names[i]);
  }


  /**
   * Returns the first class named name in the listed packages. The name is taken as written,
   * so case matters.
   *
   * @exception ClassNotFoundException if no listed package holds the class
   */
  Class find(String name) throws ClassNotFoundException
  {
      for (int i = 0; i < packages.size(); i++) {
	  String pkg = (String)packages.elementAt(i);
	  try {
	      return Class.forName(pkg.length() == 0 ? name : pkg + "." + name);
	  }
	  catch (ClassNotFoundException ex) {}
	  catch (LinkageError ex) {}   // e.g. a name differing only in case on some file systems
      }
      throw new ClassNotFoundException(name);
  }
}
