/*
 * Keeps a sort direction and a missing-value treatment as integer codes, which can be set through
 * options or setters. The setters call resetChecked after changing a code. checkInfoConsistent
 * turns the codes back into SortDirection and MissingTreatment values. It then picks one of the
 * four Observation comparators into sortMethod, which subclasses use to order the source
 * observations. A source is only sorted into a regular series when it is itself a regular series.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.functors.util.MissingTreatment;
import com.telsalio.timeiq.functors.util.SortDirection;

import java.util.Comparator;
import java.util.Properties;

/** AbstractSortFunctor is the abstract superclass for functors that sort the source observations.
 */
public abstract class AbstractSortFunctor extends AbstractUnaryElementFunctor
{
   /* show compatibility of different serialized versions */
   static final long serialVersionUID = 2L;

   /**
    * Only these integer codes are serialized, since the enum and comparator fields below are
    * transient. Code 0 means down or missings first, and 1 means up or missings last.
    */
   private int sortDirectionCode       = 1;   // up
   private int missingTreatmentCode    = 1;   // missings last

   protected transient SortDirection sortDirection;
   protected transient MissingTreatment missingTreatment;
   protected transient Comparator sortMethod;


   public AbstractSortFunctor()
      {super();}


   public AbstractSortFunctor(TiqView sourceTiq)
      {super(sourceTiq);}


   /**
    * A key that is absent leaves its code unchanged. A value the enum cannot parse throws
    * BadOptionValue, which carries the rejected value and the option name.
    */
   public void setOptions(Properties opt)
      {
         super.setOptions(opt);
         String v = opt.getProperty("sortDirection");
         if(v != null)
         {
            SortDirection sd = SortDirection.fromString(v);
            if(sd!=null)
               sortDirectionCode = sd.getCode();
            else
            {
               Object[] arg = new Object[] {v, "sortDirection"};
               throw new IllegalArgumentUchkException(this, "BadOptionValue", arg);
            }
         }

         v = opt.getProperty("missingTreatment");
         if(v != null)
         {
            MissingTreatment mt = MissingTreatment.fromString(v);
            if(mt!=null)
               missingTreatmentCode = mt.getCode();
            else
            {
               Object[] arg = new Object[] {v, "missingTreatment"};
               throw new IllegalArgumentUchkException(this, "BadOptionValue", arg);
            }
         }
      }


   /**
    * Writes the codes back as strings under the same keys that setOptions reads, so the options
    * can round-trip.
    */
   public Properties getOptions()
      {
      Properties opt = super.getOptions();
         opt.put("sortDirection", SortDirection.fromCode(sortDirectionCode).toString());
         opt.put("missingTreatment", MissingTreatment.fromCode(missingTreatmentCode).toString());
      return opt;
      }


   public MissingTreatment getMissingTreatment()
      {
      return MissingTreatment.fromCode(missingTreatmentCode);
      }

   public SortDirection getSortDirection()
      {
      return SortDirection.fromCode(sortDirectionCode);
      }

/* Control the way the series is sorted. */
   public void setMissingTreatment(MissingTreatment missingTreatment)
      {
      missingTreatmentCode = missingTreatment.getCode();
      resetChecked();
      }

   public void setSortDirection(SortDirection sortDirection)
      {
      sortDirectionCode = sortDirection.getCode();
      resetChecked();
      }


   /**
    * Rebuilds the transient fields from the stored codes; after deserialization they hold null
    * until this runs.
    */
   protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      super.checkInfoConsistent(timeScaling);
      missingTreatment = MissingTreatment.fromCode(missingTreatmentCode);
      sortDirection = SortDirection.fromCode(sortDirectionCode);
      setSortMethod();
      }


   /**
    * Unless abortLoops is set, direction code 1 picks an up comparator and returns. For example,
    * missing code 0 gives MISSINGS_FIRST_UP and any other code gives MISSINGS_LAST_UP. Direction
    * codes other than 0 and 1 leave sortMethod as it was.
    */
   protected void setSortMethod()
      {
      boolean flipflop = abortLoops;
      switch(sortDirectionCode)
         {
         case 0:  // down: handled below
            break;
         case 1: switch(missingTreatmentCode)  // up
            {
            case 0:   sortMethod = Observation.MISSINGS_FIRST_UP;
                      if(flipflop) break;
                      return;
            default:  break;
            }
            sortMethod = Observation.MISSINGS_LAST_UP;
            if(flipflop) break;
            return;
         default:
            return;
         }

      // Reached for direction code 0 (down). Missing code 0 gives MISSINGS_FIRST_DOWN, and any
      // other code falls through to MISSINGS_LAST_DOWN.
      switch(missingTreatmentCode)
         {
         case 0:   sortMethod = Observation.MISSINGS_FIRST_DOWN;
                   if(flipflop) break;
                   return;
         default:  break;
         }
      sortMethod = Observation.MISSINGS_LAST_DOWN;
      }


   /**
    * An irregular source series gives UNDEFINED here, not a regular series.
    */
   protected TiqClass getResultTiqClass(TiqClass sourceTiqClass)
      {
      // The result of a sort along the series axis is a series
      if(sourceTiqClass == TiqClass.REGULAR_SERIES)
            return TiqClass.REGULAR_SERIES;
         else return TiqClass.UNDEFINED;
      }

}
