package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A collection of formulas.<p>
 *
 * This class is meant to provide a convenient high-level
 * interface to using formulas to calculate results from TiqViews.
 */

public class TiqFormulas implements Serializable {

    /** UID for serialization. */
    static final long serialVersionUID = 2L;

    
    /** Diagnose mode? */
    private boolean diagnose = false;

    /** This parser. */
    private transient FormulaCompiler parser = null;

    /** The compiled formulas. */
    private Vector formulas = new Vector();

    /** The equations (formulas). */
    private String[] equations = null;

    /** The number of formulas (equations). */
    private int equationCount = 0;

    /** Additional packages to use to find functor classes. */
    private String[] packageNames = null;

    /** mapping from words to the corresponding functor classes. */
    private java.util.Properties functorInfo = null;

    /** Abbreviated words. */
    private java.util.Hashtable abbreviations = null;

    /** Mapping of logical names to default values for views of those names. */
    private java.util.Hashtable defaults = new Hashtable();

    /** The array of all the names for TiqViews which can be used to calculate this. */
    private String logicalNames[] = null;

    /** The set of functor names. */
    private TreeSet functorNameSet = new TreeSet();

    /** The array of functor names. */
    private String functorNames[] = null;

    /** The number of logical names. */
    private int logicalNameCount;

    /** The default prefix for names. */
    private String defaultNamePrefix = "TiqFormulas";

    /** Mapping from names to the corresponding views. */
    private Hashtable viewsByName = new Hashtable();

    /** Left hand sides of the formulas. */
    private String leftHandSides[] = null;

    /** Results for left hand sides. */
    private Hashtable resultsByLhs = new Hashtable();

    /** The results. */
    private TiqView[] results = null;

    /**
     * Common initialization for the constructors.
     * @param equations   The formulas for this group
     * @param functorInfo 'functor-name/class-name' mapping for compilation
     * @param packageNames List of packages which are prefixed to class names in functorInfo
     */
    private void init(String[] equations,
                      java.util.Properties functorInfo,
                      String[] packageNames) {
        // The arrays and maps are kept as given.
        this.equations = equations;
        this.functorInfo = functorInfo;
        this.packageNames = packageNames;
    }

    /**
     * public constructors/initializers
     */

    /** Set up. */
    public TiqFormulas() {
        init(null, null, null);
    }

    /**
     * Set up.
     * @param equations   The formulas for this group
     */
    public TiqFormulas(String[] equations) {
        init(equations, null, null);
    }

    /**
     * Set up; functors defined.
     * @param equations   The formulas for this group
     * @param functorInfo Additional 'functor-name/class-name' mappings for compilation
     */
    public TiqFormulas(String[] equations,
                       java.util.Properties functorInfo) {
        init(equations, functorInfo, null);
    }

    /**
     * Set up; packages defined.
     * @param equations   The formulas for this group
     * @param packageNames List of packages which are prefixed to class names in functorInfo
     */
    public TiqFormulas(String[] equations,
                       String[] packageNames) {
        init(equations, null, packageNames);
    }

    /**
     * Set up; functors and packages defined.
     * @param equations   The formulas for this group
     * @param functorInfo Additional 'functor-name/class-name' mappings for compilation
     * @param packageNames List of packages which are prefixed to class names in functorInfo
     */
    public TiqFormulas(String[] equations,
                       java.util.Properties functorInfo,
                       String[] packageNames) {
        init(equations, functorInfo, packageNames);
    }


    /** Set whether or not to produce debug output. */
    public void setDiagnose(boolean flag) {
        diagnose = flag;
    }

    /** Set equations. */
    public void setEquations(String[] equations) {
        this.equations = equations;
        leftHandSides = null;
        logicalNames = null;
        functorNames = null;
    }

    /** Set functor map info. Overwrites the old info. */
    public void setAdditionalFunctorInfo(java.util.Properties functorInfo) {
        if ( diagnose ) System.out.println("Setting functor info");
        // This takes effect only if set before the first compilation, because the settings reach
        // the parser only when compileFormula creates it.
        this.functorInfo = functorInfo;
    }

    /**
     * Store all user-supplied TiqViews by their logical names.
     * @param views The views to store
     */
    private void storeViews(TiqView[] views) {
        viewsByName = new Hashtable();
        for (int i = 0; i < logicalNameCount; i++)
            viewsByName.put(logicalNames[i], views[i]);
    }

    /**
     * Add package names to functor map class resolution.
     * @param packageNames The packages for which classes should be found
     */
    public void addPackageNames(String[] packageNames) {
        if ( diagnose ) System.out.println("Adding packages: " + packageNames);
        this.packageNames = packageNames;
    }

    /**
     * Set abbreviations.
     * @param abbreviations The abbreviations
     */
    public void setAbbreviations(java.util.Hashtable abbreviations) {
        // Keys are lowercased and values kept; every key must be a String. Keys differing only in
        // case collapse to one entry, and which value survives depends on the enumeration order.
        Hashtable reversedAbbreviations = new Hashtable();
        String key = null;
        for (Enumeration e = abbreviations.keys(); e.hasMoreElements();) {
            key = (String)e.nextElement();
            reversedAbbreviations.put(key.toLowerCase(), abbreviations.get(key));
        }
        this.abbreviations = reversedAbbreviations;
    }

    /**
     * Set defaults.
     * @param defaults The defaults
     */
    public void setDefaults(java.util.Hashtable defaults) {
        this.defaults = defaults;
    }

    /**
     * Get left hand sides.
     * @return The left hand sides of the group defined by this set of formulas
     */
    public String[] getLeftHandSides() throws FormulaCompilerChkException {
        // Compilation is lazy and also fills logicalNames and functorNames.
        if ( leftHandSides == null ) {
            compileFormulas();
        }
        return leftHandSides;
    }

    /**
     * Get logical names.
     * @return The names of all views needed for the calculation
     */
    public String[] getLogicalNames() throws FormulaCompilerChkException {
        if ( logicalNames == null ) {
            compileFormulas();
        }
        return logicalNames;
    }

    /**
     * Get functor names.
     * @return The names of functors in these formulas
     */
    public String[] getFunctorNames() throws FormulaCompilerChkException {
        if ( functorNames == null ) {
            compileFormulas();
        }
        return functorNames;
    }
    
  
    /**
     * Get final results of all provided formulas; called once initial views have been set.
     * @param map   The map to get the Tiq views from
     * @return The results of the calculation
     * @exception ObjectAccessChkException, ConnectionFailedChkException, FormulaCompilerChkException
     */
    public TiqView[] getResults(TiqViewMap map)
        throws ObjectAccessChkException, ConnectionFailedChkException, FormulaCompilerChkException {

        LinkedFormula    currentFormula;
        // equations must be set before this call, or sizing these arrays throws
        // NullPointerException.
        LinkedFormula[] resolvedFormulas = new LinkedFormula[equations.length];

        TiqView[] views = new TiqView[equations.length];

        // This view of resultsByLhs is filled as the loop proceeds, so a formula can use only the
        // results of formulas earlier in the array.
        resultsByLhs.clear();
        TiqViewTable intermediates = new TiqViewTable(this, resultsByLhs);

        if (leftHandSides == null) {
            compileFormulas();
        }

        for (int i = 0; i < leftHandSides.length; i++) {
            currentFormula = (LinkedFormula) formulas.elementAt(i);

            if ( diagnose ) System.out.println("Try to resolve: " + leftHandSides[i]);

            // The caller's map is tried first. A null result is resolved again from scratch
            // against earlier results, and a partial one is finished against them.
            LinkedFormula resolved = currentFormula.resolve(map);
            if ( diagnose ) {
                if ( resolved != null ) {
                    System.out.println();
                    resolved.setDiagnose(true);
                    System.out.println("Formula after 1st attempt to resolve: ");
                    resolved.dump("  ");
                    System.out.println();
                }
            }

            if (resolved == null) {
                if ( diagnose ) {
                    System.out.println("Attempt to resolve: " + leftHandSides[i] + " produced null");
                    System.out.println ("Try again using intermediate results");
                }
                resolved = currentFormula.resolve(intermediates);
                if ( diagnose ) {
                    System.out.println("Resolved formula (using intermediates): ");
                    System.out.println();
                    resolved.setDiagnose(true);
                    resolved.dump("  ");
                    System.out.println();
                }
            }

            else if (!resolved.isFullyResolved()) {
                if ( diagnose ) {
                    System.out.println("Formula for: " + leftHandSides[i] + " not fully resolved");
                    System.out.println ("Try to finish resolution using intermediate results");
                }
                resolved = resolved.resolve(intermediates);
                if ( diagnose ) {
                    System.out.println("Resolved formula (using intermediates): ");
                    System.out.println();
                    resolved.setDiagnose(true);
                    resolved.dump("  ");
                    System.out.println();
                }
            }
            
            views[i] = resolved;
            if ( diagnose ) System.out.println("Adding view for: " + leftHandSides[i] + " to LHS map" );
            // A repeated left hand side replaces the earlier result under that name.
            resultsByLhs.put(leftHandSides[i], resolved);
        }

        return views;
    }

    /** Compile all user-provided formulas. */
    private void compileFormulas() throws FormulaCompilerChkException {
        Hashtable logicalNamesTable = new Hashtable();
        LinkedFormula currentFormula = null;
        equationCount = equations.length;
        formulas.removeAllElements();
        functorNameSet.clear();

        leftHandSides = new String[equationCount];
        currentFormula = null;
        for (int i = 0; i < equationCount; i++) {
            if ( diagnose ) System.out.println("Compiling " + equations[i]);
            currentFormula = compileFormula(equations[i], i);
            formulas.addElement(currentFormula);
            // The left hand side reported by the compiled formula replaces the one compileFormula
            // derived from the text.
            leftHandSides[i] = currentFormula.getLeftHandSide();
            functorNameSet.addAll(currentFormula.getFunctorNameSet());

            Object obj = logicalNamesTable.get(leftHandSides[i]);
            // Redefining a name used earlier is not an error; it is only reported in diagnose
            // mode.
            if (obj != null) {
                if ( diagnose ) System.out.println("left hand side redefines a dummy argument");
            }

            for (Enumeration e = currentFormula.getLogicalNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                logicalNamesTable.put(name, name);
            }
        }

        if ( diagnose ) System.out.println("all logical names as calculated: " + logicalNamesTable);
        // Names produced by any formula are removed, so logicalNames lists only inputs the caller
        // must supply. Example: if the formulas name a, b and c and define c and d, logicalNames
        // is {a, b}.
        for (int i = 0; i < equationCount; i++) {
            logicalNamesTable.remove(leftHandSides[i]);
        }
        if ( diagnose ) System.out.println("all logical names after lhs removal: " + logicalNamesTable);

        Enumeration keys = logicalNamesTable.keys();
        // TreeSet puts the names in natural String order, so the array order does not depend on
        // hash order.
        TreeSet sortedNames = new TreeSet();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            sortedNames.add(key);
            if ( diagnose ) System.out.println("Add logical name: " + key);
        }

        logicalNames = new String[sortedNames.size()];
        logicalNames = (String[]) sortedNames.toArray(logicalNames);
        functorNames = new String[functorNameSet.size()];
        functorNames = (String[]) functorNameSet.toArray(functorNames);
    }

    /**
     * Get a specific final result.  The result object is found by its name; this version is very inefficient
     * when multiple results are being obtained, due to the evaluation of the entire formula group
     * with each call.
     * @param name Name of the result to get
     * @param map   The map from which to get the intermediates
     * @return The resulting TiqView
     * @exception ObjectAccessChkException, ConnectionFailedChkException, FormulaCompilerChkException
     */
    public TiqView getResult(String name, TiqViewMap map)
        throws ObjectAccessChkException, ConnectionFailedChkException, FormulaCompilerChkException {

        if (results == null) {
            getResults(map);
        }

        // Returns null when name is not a left hand side.
        return (TiqView)resultsByLhs.get(name);
    }


    /**
     * Get all formulas in the group.
     * @return The formulas
     */
    public String[] getEquations() {
        return equations;
    }

    /**
     * Compile one equation.
     * @param equation The equation
     * @param number The equation number
     * @return The compiled formula
     */
    private LinkedFormula compileFormula(String equation, int number) throws FormulaCompilerChkException {
        LinkedFormula    ret = null;
        String    assignment;
        String    rhs;
        String    lhs;
        boolean    lhsLess = false;
        Vector    logicalNames;
        char      cont;
        int       line = -1;

        lhsLess = false;
        assignment = "";
        lhs = "";
        rhs = "";
        cont = 0;
        line = -1;

        // The parser is created once and reused for every equation. It is transient, so after
        // deserialization it is rebuilt here with the current settings.
        if (parser == null) {
            parser = new FormulaCompiler(System.in);
            if ( diagnose ) parser.setDiagnose(true);
            if (functorInfo != null) parser.setAdditionalFunctorInfo(functorInfo);
            if (packageNames != null) parser.addPackageNames(packageNames);
            if (abbreviations != null) parser.setAbbreviations(abbreviations);
            if (defaults != null) parser.setDefaults(defaults);
        }

        // Only the first '=' is examined.
        int i = equation.indexOf("=");

        // see whether true assignment or clause; example ax <= b
        if (( i != -1 ) && (( equation.charAt(i - 1) == '<' ) || ( equation.charAt(i - 1) == '>' ) ||
                            ( equation.charAt(i - 1) == '!' ) || ( equation.charAt(i + 1) == '=' ))) {
            lhsLess = true;
            // The generated name is the prefix plus the equation index, e.g. "TiqFormulas2" for
            // the third equation, so "x <= b" compiles as "TiqFormulas2 = x <= b".
            lhs = defaultNamePrefix + number;
            rhs = equation;
        } else if ( i != -1 ) {
            assignment = equation;
            // Example: "y = a + b" gives lhs "y" and rhs "a + b", and the original text is
            // compiled unchanged.
            lhs = equation.substring(0, i).trim();
            rhs = equation.substring(i + 1).trim();
        } else {
            lhsLess = true;
            lhs = defaultNamePrefix + number;
            rhs = equation;
        }

        // formulas without a left hand side get a generated one
        if ( lhsLess ) {
            assignment = lhs + " = " + rhs;
        }

        leftHandSides[number] = lhs;
        ret = parser.compile(assignment);

        if ( parser.getDiagnose() ) {
            logicalNames = parser.getFormulaLogicalNames();
            if ( diagnose ) {
                System.out.println("formula names are: " + logicalNames);
                System.out.println("assignment: " + assignment);
                System.out.println("   rhs: |" + rhs + "|");
                System.out.println("   lhs: |" + lhs + "|");
            }    
        }

        if ( diagnose ) ret.setDiagnose (true);
        return ret;
    }
}
