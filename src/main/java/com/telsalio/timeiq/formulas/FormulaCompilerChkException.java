package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

/**
 * Thrown when a formula cannot be compiled. The code name given to the constructor selects the
 * error code: ParseException (the argument is the parser's message, which names the line and
 * column), CouldNotInvokeMethod and NoDefaultValueSupplied (the arguments are the setter or
 * argument name and the functor name) and DefaultValueMustBeScalar.
 */
public class FormulaCompilerChkException extends TiqCheckedException implements Serializable {
  static final long serialVersionUID = 2L;

  public FormulaCompilerChkException(Object source, String codeName, Object[] params) {
    super(source, codeName, params);
    if (codeName.equals("ParseException")) {
      code = PARSE_EXCEPTION;
    } else if (codeName.equals("CouldNotInvokeMethod")) {
      code = COULD_NOT_INVOKE_METHOD;
    } else if (codeName.equals("NoDefaultValueSupplied")) {
      code = NO_DEFAULT_VALUE_SUPPLIED;
    } else if (codeName.equals("DefaultValueMustBeScalar")) {
      code = DEFAULT_VALUE_MUST_BE_SCALAR;
    }
  }
}
