/*
 * Base for binary element functors whose inputs and results are both boolean. Each calculateSeries
 * overload and calculateScalar reads values and status bytes from the operands, passes every
 * element pair to the abstract calculate, and wraps what it writes into a BooleanList-backed
 * ObservationList or a TiqValue. All four depend on inputTiqType and resultTiqType having been set
 * to BOOLEAN by checkInfoConsistent in the superclass; any other combination ends in
 * InternalErrorUchkException. supportsIgnore returns false here, so ignoreMissing starts false for
 * these functors.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.Serializable;

/**
 * Element functor which calculates boolean result values from corresponding
 * boolean element values of two tiqs.
*/
public abstract class AbstractBinaryElementLogicalFunctor
    extends AbstractBinaryElementFunctor implements Serializable, Cloneable
{

    static final long serialVersionUID = 2L;

    /**
    * Constructor for persistence.
    */
    public AbstractBinaryElementLogicalFunctor()
    {
    }


    /**
     * Constructor.
     *
     * @param xTiqView  the left side argument
     * @param yTiqView  the right side argument
     */
    public AbstractBinaryElementLogicalFunctor(TiqView xTiqView, TiqView yTiqView)
    {
        super(xTiqView, yTiqView);
    }


    //
    // Template methods.
    //


    protected ObservationList calculateSeries(ObservationList lList, ObservationList rList)
        throws FunctorConsistencyChkException
    {
        byte[] iStatuses;
        byte[] jStatuses;
        byte[] oStatuses;

        iStatuses = lList.getStatuses();
        jStatuses = rList.getStatuses();
        // result statuses are written into the left list's status array
        oStatuses = iStatuses;
        // The output length comes from the left list. The loop reads the right list at the same
        // positions, so it relies on the right list having at least as many elements; a shorter
        // one throws ArrayIndexOutOfBoundsException.
        boolean[] oValues = new boolean[oStatuses.length];
        // Both types are checked, so a non-boolean operand fails here instead of at
        // getBooleanArray.
        if (resultTiqType == TiqType.BOOLEAN && inputTiqType == TiqType.BOOLEAN) {
            boolean[] iValues = lList.getValues().getBooleanArray();
            boolean[] jValues = rList.getValues().getBooleanArray();
            for (int i = 0; i < oValues.length; i++) {
                // calculate fills oValues[i] and oStatuses[i]. Because oStatuses aliases
                // iStatuses, slot i is overwritten only after its left status has been passed in,
                // and later slots stay unread until their turn.
                calculate(iValues[i], iStatuses[i],
                          jValues[i], jStatuses[i],
                          oValues, oStatuses, i);
                // The static abortLoops flag is polled after every element. When it is set, the
                // call throws, even though the statuses written so far already sit in the left
                // list's array.
                if (AbstractFunctor.abortLoops) {
                    Object[] msgParms = { "calculateSeries" };
                    throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
                }
            }
            // The calendar is taken from the left list, or from the right one when the left has
            // none. With a calendar, the result spans the left list's first to last index; without
            // one, it reuses the left list's explicit indexes and frequency.
            BooleanList booleanList = new BooleanList(oValues);
            RegularCalendar calendar = lList.getCalendar();
            if (calendar == null)
                calendar = rList.getCalendar();
            if (calendar != null)
                return new ObservationList(
                    calendar, lList.getFirstIndex(), lList.getLastIndex(), booleanList, oStatuses);
            else
                return new ObservationList(
                    lList.getIndexes(), booleanList, oStatuses, lList.getFrequency());
        } else  {
            Object[] msgParms = { "calculateSeries" };
            throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
        }
    }


    /**
     * The right operand is a scalar, so its status and boolean value are read once and paired with
     * every left element.
     */
    protected ObservationList calculateSeries(ObservationList lList, TiqValue rValue)
        throws FunctorConsistencyChkException
    {
        byte[] iStatuses;
        byte   jStatus;
        byte[] oStatuses;

        iStatuses = lList.getStatuses();
        jStatus = rValue.getStatus();
        oStatuses = iStatuses;

        boolean[] oValues = new boolean[oStatuses.length];

        if (resultTiqType == TiqType.BOOLEAN && inputTiqType == TiqType.BOOLEAN) {
            boolean[] iValues = lList.getValues().getBooleanArray();
            boolean jValue = rValue.getBooleanValue();
            for (int i = 0; i < oValues.length; i++) {
                calculate(iValues[i], iStatuses[i],
                          jValue, jStatus,
                          oValues, oStatuses, i);
                if (AbstractFunctor.abortLoops) {
                    Object[] msgParms = { "calculateSeries" };
                    throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
                }
            }
            BooleanList booleanList = new BooleanList(oValues);
            // Only the left list can supply a calendar, since the scalar operand has none.
            RegularCalendar calendar = lList.getCalendar();
            if (calendar != null)
                return new ObservationList(
                    calendar, lList.getFirstIndex(), lList.getLastIndex(), booleanList, oStatuses);
            else
                return new ObservationList(
                    lList.getIndexes(), booleanList, oStatuses, lList.getFrequency());
        }  else  {
            Object[] msgParms = { "calculateSeries" };
            throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
        }
    }


    /**
     * Mirror of the previous overload with the scalar on the left. The result's shape, statuses
     * array and calendar all come from the right list.
     */
    protected ObservationList calculateSeries(TiqValue lValue, ObservationList rList)
        throws FunctorConsistencyChkException
    {
        byte   iStatus;
        byte[] jStatuses;
        byte[] oStatuses;

        iStatus = lValue.getStatus();
        jStatuses = rList.getStatuses();
        oStatuses = jStatuses;

        boolean[] oValues = new boolean[oStatuses.length];

        if (resultTiqType == TiqType.BOOLEAN && inputTiqType == TiqType.BOOLEAN) {
            boolean iValue = lValue.getBooleanValue();
            boolean[] jValues = rList.getValues().getBooleanArray();
            for (int i = 0; i < oValues.length; i++) {
                calculate(iValue, iStatus,
                          jValues[i], jStatuses[i],
                          oValues, oStatuses, i);
                if (AbstractFunctor.abortLoops) {
                    Object[] msgParms = { "calculateSeries" };
                    throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
                }
            }
            BooleanList booleanList = new BooleanList(oValues);
            RegularCalendar calendar = rList.getCalendar();
            if (calendar != null)
                return new ObservationList(
                    calendar, rList.getFirstIndex(), rList.getLastIndex(), booleanList, oStatuses);
            else
                return new ObservationList(
                    rList.getIndexes(), booleanList, oStatuses, rList.getFrequency());
        }  else  {
            Object[] msgParms = { "calculateSeries" };
            throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
        }
    }


    /**
     * One-element arrays let the same calculate serve a single pair, with index 0. Because there
     * is no loop, abortLoops is not checked. The result is a boxed Boolean carrying the computed
     * status.
     */
    protected TiqValue calculateScalar(TiqValue lValue, TiqValue rValue)
        throws FunctorConsistencyChkException
    {
        byte   iStatus;
        byte   jStatus;
        byte[] oStatuses = new byte [1];

        iStatus = lValue.getStatus();
        jStatus = rValue.getStatus();

        if (resultTiqType == TiqType.BOOLEAN && inputTiqType == TiqType.BOOLEAN) {
            boolean iValue = lValue.getBooleanValue();
            boolean jValue = rValue.getBooleanValue();
            boolean[] oValue = new boolean[1];
            calculate(iValue, iStatus, jValue, jStatus, oValue, oStatuses, 0);
            return new TiqValue(new Boolean(oValue[0]), oStatuses[0]);
        } else  {
            Object[] msgParms = { "calculateScalar" };
            throw new InternalErrorUchkException( this, "AlgorithmConsistency", msgParms );
        }
    }


    /**
     * Method that returns if this tiq supports the IGNORE_MISSING facet of conforming.
     */
    protected boolean supportsIgnore()
    {
        // Returning false makes the superclass intersect the operands' index ranges and treat a
        // position as NIC when either operand is NIC.
        return false;
    }


    //
    // Template methods.
    //


    protected abstract void calculate(
        boolean iValue,  byte iStatus,
        boolean jValue,  byte jStatus,
        boolean[] oValue, byte oStatus[], int index )
        throws FunctorConsistencyChkException;

}
