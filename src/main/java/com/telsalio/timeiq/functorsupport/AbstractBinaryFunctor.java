/*
 * Holds the two operand views of a binary functor and keeps its cached derived state in step with
 * them. Only the views and ignoreMissing are serialized; the operand version numbers and the
 * result calendar, scaling, classes and types are transient and are filled in by subclass code
 * such as checkInfoConsistent. The functor registers as a change listener on its operands only
 * while hasListeners reports listeners of its own, and getVersionNumber polls the operands'
 * versions, calling resetChecked when either has moved. The accessor implementations either return
 * the cached result fields or delegate to the operands according to which of them are series.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Abstract functor superclass for functors which receive two tiqs
 * into their calculations.
 */
public abstract class AbstractBinaryFunctor
   extends AbstractFunctor
   implements Cloneable
{

    static final long serialVersionUID = 2L;

    /// declare serialized member variables
    protected TiqView xTiqView;
    protected TiqView yTiqView;


    // transient member variables follow

    private transient int   xVersion;
    /**
     * Last operand version numbers seen. getVersionNumber compares against them to notice changes.
     */
    private transient int   yVersion;

    /**
     * Not transient, so it is restored on deserialization; the constructors set it from
     * supportsIgnore.
     */
    protected boolean ignoreMissing;

    /**
     * Transient, so these are null after deserialization until the consistency check runs again.
     */
    protected transient        RegularCalendar resultCalendar;
    transient         TimeScaling    timeScaling;
    transient         TiqClass       xTiqClass;
    transient         TiqClass       yTiqClass;
    protected transient        TiqClass       resultTiqClass;
    transient         TiqType        xTiqType;
    transient         TiqType        yTiqType;
    protected transient        TiqType        resultTiqType;
    protected transient        TiqType        inputTiqType;

    private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException
    {
   	// The views must be restored before attachViews can register on them and record their
   	// versions.
   	in.defaultReadObject();
	attachViews(xTiqView, yTiqView);
    }

    private void attachViews(TiqView xView, TiqView yView)
    {
        if (xView != null) {
            // A functor without listeners does not register; firstListener does so once listeners
            // appear.
            if (hasListeners())
               xView.addTiqViewChangeListener(this);
	    xVersion = xView.getVersionNumber();
	}
        if (yView != null) {
            if (hasListeners())
                yView.addTiqViewChangeListener(this);
	    yVersion = yView.getVersionNumber();
	}
    }

    /**
    * Constructor for persistence.
    */
    public AbstractBinaryFunctor()
    {
        // The value comes from the subclass's supportsIgnore override.
        ignoreMissing = supportsIgnore();
    }

    /**
     * Constructor
     *
     * @param xTiqView the left side argument
     * @param yTiqView the right side argument
     */
    public AbstractBinaryFunctor(TiqView xTiqView, TiqView yTiqView)
    {
        this.xTiqView = xTiqView;
        this.yTiqView = yTiqView;
        ignoreMissing = supportsIgnore();
        // Recording the versions now keeps the first getVersionNumber call from triggering a
        // needless resetChecked.
        attachViews(xTiqView, yTiqView);
    }



    /**
     * Explicitly sets xTiqView property on this AbstractBinaryFunctor.
     *
     * @param xTiqView the new value for the property
     */
    public void setXTiqView(TiqView xTiqView)
    {
        // The old view is unregistered first so that it stops notifying this functor.
        if (this.xTiqView != null && hasListeners())
            this.xTiqView.removeTiqViewChangeListener(this);
        this.xTiqView = xTiqView;
        if (xTiqView != null) {
            if (hasListeners())
               xTiqView.addTiqViewChangeListener(this);
	    xVersion = xTiqView.getVersionNumber();
	}
        // Changing an operand invalidates the cached calendar, class and type.
        resetChecked();
    }

    public TiqView getXTiqView()
    {
        return xTiqView;
    }

    /**
     * Explicitly sets yTiqView property on this AbstractBinaryFunctor.
     *
     * @param yTiqView the new value for the property
     */
    public void setYTiqView(TiqView yTiqView)
    {
        if (this.yTiqView != null && hasListeners())
            this.yTiqView.removeTiqViewChangeListener(this);
        this.yTiqView = yTiqView;
        if (yTiqView != null) {
            if (hasListeners())
                yTiqView.addTiqViewChangeListener(this);
	    yVersion = yTiqView.getVersionNumber();
	}
        resetChecked();
    }


    
    public TiqView getYTiqView()
    {
        return yTiqView;
    }


    //
    // TiqViewChangeListener Support
    //
    


    protected void firstListener()
    {
        // Together with the hasListeners checks in attachViews and the setters, this pair keeps
        // operand registration matched to whether this functor has listeners.
        if (xTiqView != null)
            xTiqView.addTiqViewChangeListener(this);
        if (yTiqView != null)
            yTiqView.addTiqViewChangeListener(this);
    }


    
    protected void noMoreListeners()
    {
        if (xTiqView != null)
            xTiqView.removeTiqViewChangeListener(this);
        if (yTiqView != null)
            yTiqView.removeTiqViewChangeListener(this);
    }


    //
    // implementation of accessor methods
    //

    protected RegularCalendar getCalendarImpl( TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
	// Returns the value cached by the consistency check, not one computed from the operands.
	return resultCalendar;
    }

    protected TiqClass getTiqClassImpl( TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
	return resultTiqClass;
    }

    protected TiqType getTiqTypeImpl( TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
	return resultTiqType;
    }

    protected RegularCalendar getBasisImpl( TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
        // A non-series x defers to y's basis without checking y. Only when both are series are the
        // two bases conformed.
        if ( ! xTiqView.isSeries( timeScaling ) )
            return yTiqView.getBasis( timeScaling );
        else if ( ! yTiqView.isSeries( timeScaling ) )
            return xTiqView.getBasis( timeScaling );
        else  {
            return RegularCalendar.conformBasis(
                xTiqView.getBasis( timeScaling ),
                yTiqView.getBasis( timeScaling ) );
	}
    }

    protected TiqObserved getObservedImpl( TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
	/* basically same logic as in getBasisImpl() */
        if ( ! xTiqView.isSeries( timeScaling ) )
            return yTiqView.getObserved( timeScaling );
        else if ( ! yTiqView.isSeries( timeScaling ) )
            return xTiqView.getObserved( timeScaling );
        else  {
	    TiqObserved xObserved = xTiqView.getObserved(timeScaling);
            // Identity comparison: equal observed kinds pass through, and any mismatch yields
            // UNDEFINED.
            if (xObserved == yTiqView.getObserved(timeScaling))
		return xObserved;
	    else
		return TiqObserved.UNDEFINED;
	}
    }

    /**
     * Selects version number
     */
    public final int getVersionNumber() {
	// Each operand whose version differs from the recorded one updates it and calls resetChecked;
	// the functor's own version is returned afterwards.
	if (xTiqView != null) {
	     int newVersion = xTiqView.getVersionNumber();
	     if (newVersion != xVersion) {
		xVersion = newVersion;
		resetChecked();
		}
	}
	if (yTiqView != null) {
	     int newVersion = yTiqView.getVersionNumber();
	     if (newVersion != yVersion) {
		yVersion = newVersion;
		resetChecked();
		}
	}
	return getVersion();
    }

    public boolean hasMoreValues(WhichEnd whichEnd)
        throws FunctorConsistencyChkException
    {
        boolean xMoreValues, yMoreValues;

        xMoreValues = xTiqView.hasMoreValues(whichEnd);
        yMoreValues = yTiqView.hasMoreValues(whichEnd);

        // More values exist only when both operands have more at that end.
        return  xMoreValues && yMoreValues;
    }

    /**
     * Sets the initial ignoreMissing value in both constructors.
     */
    protected abstract boolean supportsIgnore();

}
