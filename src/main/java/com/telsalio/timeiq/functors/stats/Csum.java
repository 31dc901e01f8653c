/*
 * Computes a running total over one input series, with one calculate overload for each element
 * array type, and writes a byte flag next to each result. Negative input flags mark entries that
 * take no part in the total. Each overload makes one pass over naFlags and keeps three locals: the
 * total, ofst (the highest non-negative flag so far) and orst (the lowest negative flag so far).
 * When AgrRate.checkFlag2 is zero, annotated series blank their leading flagged entries and then
 * carry the last total across gaps, while plain series stop adding for good at the first flagged
 * entry. The "ignoreAddition" option maps to the inherited ignoreMissing field.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

public class Csum extends AbstractUnarySeriesFunctor
{

   static final long serialVersionUID = 2;

   public Csum()
   {
      super();
      // ignoreMissing is forced to false after super(), so every constructor starts from false
      // whatever the base class sets.
      this.ignoreMissing = false;
   }

   public Csum(TiqView series)
   {
      super(series);
      this.ignoreMissing = false;
   }

   public Csum(Properties options)
   {
      super();
      this.ignoreMissing = false;
      // setOptions runs after the flag is forced to false, so an "ignoreAddition" entry in options
      // overrides that default.
      setOptions(options);
   }
   
   public Csum(TiqView series, Properties options)
   {
      super(series);
      this.ignoreMissing = false;
      setOptions(options);
   }

   /**
    * Builds a fresh Csum over the given series and copies ignoreMissing onto it; this method
    * copies no other setting.
    */
   public Csum copy(TiqView series)
   {
      Csum result = new Csum(series);
      result.ignoreMissing = this.ignoreMissing;

      return result;
   }

   @Override
   protected TiqClass getResultTiqClass(TiqClass resType)
   {
      // Only a regular series yields a result class; every other input class maps to UNDEFINED.
      if (resType == TiqClass.REGULAR_SERIES) {
         return TiqClass.REGULAR_SERIES;
      } else {
         return TiqClass.UNDEFINED;
      }
   }

   @Override
   protected TiqType getResultTiqType(TiqType resType)
   {
      // Codes 1, 2 and 3 all map to INTEGER, so their totals go through the int overload; any code
      // outside 1 to 7 gives UNDEFINED.
      switch (resType.getCode()) {
      case 1:
      case 2:
      case 3:
         return TiqType.INTEGER;

      case 4:
         return TiqType.LONG;

      case 5:
         return TiqType.FLOAT;

      case 6:
         return TiqType.DOUBLE;

      case 7:
         return TiqType.STRING;

      default:
         return TiqType.UNDEFINED;
      }
   }

   @Override
   public void setOptions(Properties opts)
   {
    // With null opts nothing is applied, not even the base-class options.
    if (opts != null) {
        super.setOptions(opts);
        // The current ignoreMissing is passed as the fallback value, so a call can switch the flag
        // or keep it but never reset it.
        ignoreMissing = FunctorHelper.getBooleanOption(this, opts, "ignoreAddition", ignoreMissing);
    }
        
   }

   @Override
   public Properties getOptions()
   {
      Properties opts = super.getOptions();
      // The value is stored as the text "true" or "false" under the same key that setOptions
      // reads, so a getOptions result can be passed back to setOptions.
      opts.put("ignoreAddition", ignoreMissing ? "true" : "false");
      return opts;
   }

   public void setIgnoreAddition(boolean shouldIgnore)
   {
      // resetChecked runs only on a real change, so setting the current value again leaves the
      // checked state as it is.
      if (shouldIgnore != this.ignoreMissing) {
         this.ignoreMissing = shouldIgnore;
         this.resetChecked();
      }
   }

   public boolean getIgnoreAddition()
   {
      return this.ignoreMissing;
   }

   // A flag of -8 is passed through unchanged; other negative flags propagate as the
   // running minimum, non-negative flags as the running maximum.
   @Override
   protected void calculate(int[] values, byte[] naFlags, int[] resultValues, byte[] resultNaFlags, boolean isSeriesAnnotated)
   {
      // validityFilter is read once per call. The notes below follow the path where it is zero,
      // where every loop runs to the end of the arrays.
      int validityFilter = AgrRate.checkFlag2;
      // The length comes from naFlags, so values, resultValues and resultNaFlags must be at least
      // this long or indexing throws. Empty arrays lead to no writes at all.
      int len = naFlags.length;
      int sum = 0;
      // Both flag trackers start at 0, so flag 0 is the baseline: ofst only rises above it and
      // orst only falls below it.
      byte ofst = 0;
      byte orst = 0;
      int i;

      // Annotated series take this two-phase path and return from inside the do loop, so the plain
      // loop below never runs for them.
      if (isSeriesAnnotated) {
         i = 0;
         // The leading phase takes the prefix of negative flags and gives each entry the value 0.
         // Example: flags [-2,-8,0] give result flags [-2,-8] for the first two entries, and the
         // phase stops at index 2.
         while (i < len && ((naFlags[i] < 0) || validityFilter != 0)) {
            resultValues[i] = 0;
            leading: {
               if (naFlags[i] == -8) {
                  resultNaFlags[i] = -8;
                  if (validityFilter == 0) {
                     break leading;
                  }
               }
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
            }
            i++;
            if (validityFilter != 0) break;
         }
         // The second phase runs from the first non-negative flag to the end and returns once i
         // reaches len.
         do {
            if (i >= len) {
               return;
            }
            step: {
               if (naFlags[i] != -8) {
                  if (naFlags[i] >= 0) {
                     // An int total wraps around without error when it overflows.
                     sum += values[i];
                     resultValues[i] = sum;
                     if (naFlags[i] > ofst) {
                        ofst = naFlags[i];
                     }
                     resultNaFlags[i] = ofst;
                     if (validityFilter == 0) {
                        break step;
                     }
                  }
                  // Reached for a negative flag other than -8, so the entry repeats the last total
                  // and ofst. Example: values [7,8,9] with flags [0,-3,1] give totals [7,7,16] and
                  // flags [0,0,1].
                  resultValues[i] = sum;
                  resultNaFlags[i] = ofst;
                  if (validityFilter != 0) {
                     resultValues[i] = 0;
                     resultNaFlags[i] = -8;
                  }
               } else {
                  // A -8 entry writes 0 and -8 and leaves sum and ofst unchanged, so the next
                  // present entry continues the earlier total.
                  resultValues[i] = 0;
                  resultNaFlags[i] = -8;
               }
            }
            i++;
         } while (validityFilter == 0);
      }
      // The plain path handles series that are not annotated.
      i = 0;
      while (i < len) {
         step: {
            if (naFlags[i] != -8) {
               // orst == 0 works as a latch. Once any flag below zero other than -8 appears, orst
               // stays negative, and every later entry that is not -8 gets 0 and the orst flag,
               // even when its own flag is non-negative. Example: values [1,2,3,4] with flags
               // [0,2,-3,0] give [1,3,0,0] and flags [0,2,-3,-3].
               if (naFlags[i] >= 0 && orst == 0) {
                  sum += values[i];
                  resultValues[i] = sum;
                  if (naFlags[i] > ofst) {
                     ofst = naFlags[i];
                  }
                  resultNaFlags[i] = ofst;
                  if (validityFilter == 0) {
                     break step;
                  }
               }
               // Reached for a negative flag or once the latch has closed. The value is blanked,
               // and the flag becomes the lowest negative flag seen so far.
               resultValues[i] = 0;
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
               if (validityFilter != 0) {
                  resultValues[i] = 0;
                  resultNaFlags[i] = -8;
               }
            } else {
               resultValues[i] = 0;
               resultNaFlags[i] = -8;
            }
         }
         i++;
         if (validityFilter != 0) break;
      }
   }

   @Override
   protected void calculate(long[] values, byte[] naFlags, long[] resultValues, byte[] resultNaFlags, boolean isSeriesAnnotated)
   {
      // Same flow as the int overload, with the total held in a long.
      int validityFilter = AgrRate.checkFlag2;
      int i;
      int len = naFlags.length;
      long sum = 0;	
      byte ofst = 0;
      byte orst = 0;

      if (isSeriesAnnotated) {
         i = 0;
         while (i < len && ((naFlags[i] < 0) || validityFilter != 0)) {
            resultValues[i] = 0;
            leading: {
               if (naFlags[i] == -8) {
                  resultNaFlags[i] = -8;
                  if (validityFilter == 0) {
                     break leading;
                  }
               }
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
            }
            i++;
            if (validityFilter != 0) break;
         }
         do {
            if (i >= len) {
               return;
            }
            step: {
               if (naFlags[i] != -8) {
                  if (naFlags[i] >= 0) {
                     // The long total also wraps on overflow, but much later than the int one.
                     sum += values[i];
                     resultValues[i] = sum;
                     if (naFlags[i] > ofst) {
                        ofst = naFlags[i];
                     }
                     resultNaFlags[i] = ofst;
                     if (validityFilter == 0) {
                        break step;
                     }
                  }
                  // A gap entry repeats the last long total and the ofst flag.
                  resultValues[i] = sum;
                  resultNaFlags[i] = ofst;
                  if (validityFilter != 0) {
                     resultValues[i] = 0;
                     resultNaFlags[i] = -8;
                  }
               } else {
                  resultValues[i] = 0;
                  resultNaFlags[i] = -8;
               }
            }
            i++;
         } while (validityFilter == 0);
      }
      i = 0;
      while (i < len) {
         step: {
            if (naFlags[i] != -8) {
               // Same latch as the int plain path: after the first negative flag other than -8, no
               // later value is added.
               if (naFlags[i] >= 0 && orst == 0) {
                  sum += values[i];
                  resultValues[i] = sum;
                  if (naFlags[i] > ofst) {
                     ofst = naFlags[i];
                  }
                  resultNaFlags[i] = ofst;
                  if (validityFilter == 0) {
                     break step;
                  }
               }
               resultValues[i] = 0;
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
               if (validityFilter != 0) {
                  resultValues[i] = 0;
                  resultNaFlags[i] = -8;
               }
            } else {
               resultValues[i] = 0;
               resultNaFlags[i] = -8;
            }
         }
         i++;
         if (validityFilter != 0) break;
      }
   }

   @Override
   protected void calculate(float[] values, byte[] naFlags, float[] resultValues, byte[] resultNaFlags, boolean isSeriesAnnotated)
   {
      // Same flow as the int overload, with NaN in place of 0 for blanked entries.
      int validityFilter = AgrRate.checkFlag2;
      int i;
      int len = naFlags.length;
      float sum = 0.0f;
      byte ofst = 0;
      byte orst = 0;

      if (isSeriesAnnotated) {
         i = 0;
         while (i < len && ((naFlags[i] < 0) || validityFilter != 0)) {
            // Leading flagged entries get NaN rather than 0, so a blank is never mistaken for a
            // zero total.
            resultValues[i] = Float.NaN;
            leading: {
               if (naFlags[i] == -8) {
                  resultNaFlags[i] = -8;
                  if (validityFilter == 0) {
                     break leading;
                  }
               }
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
            }
            i++;
            if (validityFilter != 0) break;
         }
         do {
            if (i >= len) {
               return;
            }
            step: {
               if (naFlags[i] != -8) {
                  if (naFlags[i] >= 0) {
                     // One NaN among the added values makes every later total NaN, and float
                     // addition rounds as the total grows.
                     sum += values[i];
                     resultValues[i] = sum;
                     if (naFlags[i] > ofst) {
                        ofst = naFlags[i];
                     }
                     resultNaFlags[i] = ofst;
                     if (validityFilter == 0) {
                        break step;
                     }
                  }
                  // A gap entry repeats the last float total, which is not NaN unless NaN was
                  // already added.
                  resultValues[i] = sum;
                  resultNaFlags[i] = ofst;
                  if (validityFilter != 0) {
                     resultValues[i] = Float.NaN;
                     resultNaFlags[i] = -8;
                  }
               } else {
                  resultValues[i] = Float.NaN;
                  resultNaFlags[i] = -8;
               }
            }
            i++;
         } while (validityFilter == 0);
      }
      i = 0;
      while (i < len) {
         step: {
            if (naFlags[i] != -8) {
               if (naFlags[i] >= 0 && orst == 0) {
                  sum += values[i];
                  resultValues[i] = sum;
                  if (naFlags[i] > ofst) {
                     ofst = naFlags[i];
                  }
                  resultNaFlags[i] = ofst;
                  if (validityFilter == 0) {
                     break step;
                  }
               }
               // A plain-path entry that is flagged or after the latch gets NaN, with the orst
               // flag.
               resultValues[i] = Float.NaN;
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
               if (validityFilter != 0) {
                  resultValues[i] = Float.NaN;
                  resultNaFlags[i] = -8;
               }
            } else {
               resultValues[i] = Float.NaN;
               resultNaFlags[i] = -8;
            }
         }
         i++;
         if (validityFilter != 0) break;
      }
   }

   @Override
   protected void calculate(double[] values, byte[] naFlags, double[] resultValues, byte[] resultNaFlags, boolean isSeriesAnnotated)
   {
      // Same flow as the float overload, with a double total and Double.NaN for blanked entries.
      int validityFilter = AgrRate.checkFlag2;
      int len = naFlags.length;
      double sum = 0.0;
      byte ofst = 0;
      byte orst = 0;
      int i;

      if (isSeriesAnnotated) {
         i = 0;
         while (i < len && ((naFlags[i] < 0) || validityFilter != 0)) {
            resultValues[i] = Double.NaN;
            leading: {
               if (naFlags[i] == -8) {
                  resultNaFlags[i] = -8;
                  if (validityFilter == 0) {
                     break leading;
                  }
               }
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
            }
            i++;
            if (validityFilter != 0) break;
         }
         do {
            if (i >= len) {
               return;
            }
            step: {
               if (naFlags[i] != -8) {
                  if (naFlags[i] >= 0) {
                     // A NaN value spreads to every later total here as well.
                     sum += values[i];
                     resultValues[i] = sum;
                     if (naFlags[i] > ofst) {
                        ofst = naFlags[i];
                     }
                     resultNaFlags[i] = ofst;
                     if (validityFilter == 0) {
                        break step;
                     }
                  }
                  // A gap entry repeats the last double total and ofst.
                  resultValues[i] = sum;
                  resultNaFlags[i] = ofst;
                  if (validityFilter != 0) {
                     resultValues[i] = Double.NaN;
                     resultNaFlags[i] = -8;
                  }
               } else {
                  resultValues[i] = Double.NaN;
                  resultNaFlags[i] = -8;
               }
            }
            i++;
         } while (validityFilter == 0);
      }
      i = 0;
      while (i < len) {
         step: {
            if (naFlags[i] != -8) {
               if (naFlags[i] >= 0 && orst == 0) {
                  sum += values[i];
                  resultValues[i] = sum;
                  if (naFlags[i] > ofst) {
                     ofst = naFlags[i];
                  }
                  resultNaFlags[i] = ofst;
                  if (validityFilter == 0) {
                     break step;
                  }
               }
               // Entries after the latch are blanked with NaN and carry the lowest negative flag.
               resultValues[i] = Double.NaN;
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
               if (validityFilter != 0) {
                  resultValues[i] = Double.NaN;
                  resultNaFlags[i] = -8;
               }
            } else {
               resultValues[i] = Double.NaN;
               resultNaFlags[i] = -8;
            }
         }
         i++;
         if (validityFilter != 0) break;
      }
   }

   @Override
   protected void calculate(String[] values, byte[] naFlags, String[] resultValues, byte[] resultNaFlags, boolean isSeriesAnnotated)
   {
      int validityFilter = AgrRate.checkFlag2;
      int len = naFlags.length;
      // For text the running total is concatenation, starting from the empty string.
      String sum = "";	
      byte ofst = 0;
      byte orst = 0;
      int i;

      if (isSeriesAnnotated) {
         i = 0;
         while (i < len && ((naFlags[i] < 0) || validityFilter != 0)) {
            // Blanked text entries get the empty string.
            resultValues[i] = "";
            leading: {
               if (naFlags[i] == -8) {
                  resultNaFlags[i] = -8;
                  if (validityFilter == 0) {
                     break leading;
                  }
               }
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
            }
            i++;
            if (validityFilter != 0) break;
         }
         do {
            if (i >= len) {
               return;
            }
            step: {
               if (naFlags[i] != -8) {
                  if (naFlags[i] >= 0) {
                     // Each present value is appended in order. Example: "a" then "b" gives totals
                     // "a" and "ab". A null element is appended as the text "null", as Java
                     // concatenation does.
                     sum = sum + values[i];
                     resultValues[i] = sum;
                     if (naFlags[i] > ofst) {
                        ofst = naFlags[i];
                     }
                     resultNaFlags[i] = ofst;
                     if (validityFilter == 0) {
                        break step;
                     }
                  }
                  // A gap entry repeats the text built so far.
                  resultValues[i] = sum;
                  resultNaFlags[i] = ofst;
                  if (validityFilter != 0) {
                     resultValues[i] = "";
                     resultNaFlags[i] = -8;
                  }
               } else {
                  // A -8 entry gets the empty string and leaves the built text unchanged.
                  resultValues[i] = "";
                  resultNaFlags[i] = -8;
               }
            }
            i++;
         } while (validityFilter == 0);
      }
      i = 0;
      while (i < len) {
         step: {
            if (naFlags[i] != -8) {
               // After the latch closes, no more text is appended. Later entries that are not -8
               // get the empty string and the orst flag.
               if (naFlags[i] >= 0 && orst == 0) {
                  sum = sum + values[i];
                  resultValues[i] = sum;
                  if (naFlags[i] > ofst) {
                     ofst = naFlags[i];
                  }
                  resultNaFlags[i] = ofst;
                  if (validityFilter == 0) {
                     break step;
                  }
               }
               resultValues[i] = "";
               if (naFlags[i] < orst) {
                  orst = naFlags[i];
               }
               resultNaFlags[i] = orst;
               if (validityFilter != 0) {
                  resultValues[i] = "";
                  resultNaFlags[i] = -8;
               }
            } else {
               resultValues[i] = "";
               resultNaFlags[i] = -8;
            }
         }
         i++;
         if (validityFilter != 0) break;
      }
   }

}
