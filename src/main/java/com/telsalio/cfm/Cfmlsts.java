/*
 * Saves dbkey, objnam and range, sizes lenary from range, then calls the native method; objnam and
 * lenary are public.
 */
package com.telsalio.cfm;

public class Cfmlsts
{
   public int status;
   int dbkey;
   // I
   public String objnam;
   // O
   int[] range;
   public int[] lenary;

   public void cfmlsts(int dbkey, String objnam, int[] range)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.range = range;
      // Allocates one slot per position from range[1] to range[2] inclusive, so range {0, 5, 9}
      // gives 9 - 5 + 1 = 5 entries. range must have at least three elements, and range[2] below
      // range[1] - 1 throws NegativeArraySizeException.
      this.lenary = new int[range[2]-range[1]+1]; 
      ncfmlsts();
   }

   private native void ncfmlsts();
}
