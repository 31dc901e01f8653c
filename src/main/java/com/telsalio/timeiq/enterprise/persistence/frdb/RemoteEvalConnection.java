/*
 * Adds remote evaluation to the database connection: an expression string is sent to the server as
 * a blob request, and the typed reply is turned into a regular series, a scalar or a name list.
 * Before any evaluation the server is probed with a plain command. The constructor and remEval
 * both send that probe and set remEvalChecked once its reply succeeds or carries code 29026, so a
 * failed probe is retried on the next remEval call, which then raises EvaluationChkException.
 * Series replies are cut down to the requested index range before their values are copied, and
 * string values are decoded with the connection's character encoding.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.EvaluationChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.Session;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class handles REM_EVALs for the database
 */
class RemoteEvalConnection extends FrdbConnection implements FrdbConstants {

  /**
   * Set once the server has accepted the remote evaluation probe.
   */
  private boolean remEvalChecked;

  /**
   * A probe reply that neither succeeds nor carries code 29026 does not stop construction;
   * remEvalChecked stays false and remEval repeats the probe. An ObjectAccessChkException from the
   * probe is rethrown as an unchecked internal error.
   */
  RemoteEvalConnection(FrdbConnection2 dataIntro, Session sess, String computer, String id, String userName, String startLine, int serverId, Properties props) throws ConnectionFailedChkException, PropertyUnsupportedChkException {
    super(dataIntro, sess, computer, id, userName, startLine, serverId, props);
    if (!remEvalChecked) {
      SimpleCommandRequest request = new SimpleCommandRequest();
      RemEvalReply reply = null;
      try {
        reply = (RemEvalReply) sendWithTimeOutCheck(request);
      } catch (ObjectAccessChkException e) {
        throw new InternalErrorUchkException("RemEvalHelper", "UnexpectedException", new Object[] {e.toString()});
      }
      if (reply.isSuccess() || reply.getCode() == 29026) {
        remEvalChecked = true;
      }
    }
  }

  /**
   * Checks run in a fixed order: undefined indexes, then a closed connection, then server support,
   * then the probe, so argument errors are reported even on a closed connection. Returns null when
   * the reply kind is neither 0 nor 1 or its type matches no case below.
   */
  public TiqObject remEval(String s, String name, String characterEncoding, boolean uv, long startIndex, long endIndex) throws ObjectAccessChkException, ConnectionFailedChkException {
    TiqObject result = null;
    boolean debug = FrdbHelper.legacyDates;

    // -9223372036854775807L marks an undefined index
    if (startIndex == -9223372036854775807L) {
      // The undefined marker is Long.MIN_VALUE + 1; Long.MIN_VALUE itself passes these checks and
      // later stands for the series' own start or end.
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", "INDEX_UNDEFINED"});
    }
    if (endIndex == -9223372036854775807L) {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"endIndex", "INDEX_UNDEFINED"});
    }

    // When an exception was recorded as lostItException, it is rethrown in place of the generic
    // closed-connection error.
    if (closed) {
      if (lostItException != null) {
        throw lostItException;
      }
      String errMsg = "remEval";
      throw new UnsupportedOperationUchkException(this, "ClosedConnection", new Object[] {errMsg});
    }

    if (!supportsRemEval()) {
      throw new UnsupportedOperationUchkException(this, "", new Object[] {"remEval"});
    }

    if (!remEvalChecked) {
      SimpleCommandRequest commandRequest = new SimpleCommandRequest();
      RemEvalReply reply = (RemEvalReply) sendWithTimeOutCheck(commandRequest);
      // Unlike in the constructor, a failed probe here ends the call with EvaluationChkException
      // naming the port and host.
      if (!reply.isSuccess() && reply.getCode() != 29026) {
        throw new EvaluationChkException(this, "RemEvalNotAllowed", new Object[] {port, host});
      }
      remEvalChecked = true;
    }

    WriteBlobRequest commandRequest = new WriteBlobRequest();
    byte[] bytes = null;
    // A null encoding argument falls back to the connection's encoding, and if that is null too
    // the platform default is used.
    if (characterEncoding == null) characterEncoding = this.characterEncoding;
    if (characterEncoding != null) {
      try {
        bytes = s.getBytes(characterEncoding);
      } catch (UnsupportedEncodingException e) {
        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
      }
    }
    else bytes = s.getBytes();
    commandRequest.setData(bytes);
    if (name != null) {
      commandRequest.setName(name);
    }
    commandRequest.setFlag(uv);
    GenericValueReply reply = (GenericValueReply) sendWithTimeOutCheck(commandRequest);
    // Codes 29343 and 29342 map to their own message keys; any other failure passes the server's
    // message and the service name to the exception.
    if (!reply.isSuccess()) {
      int errId = reply.getCode();
      if (errId == 29343) {
        throw new EvaluationChkException(this, "LostServer", null);
      }
      else if (errId == 29342) {
        throw new EvaluationChkException(this, "LostReserved", null);
      }
      else {
        throw new EvaluationChkException(this, "", new Object[] {reply.getMessage(), service});
      }
    }
    int resultKind = reply.getKind();
    short resultType = reply.getType();
    short resultSubtype = reply.getSubtype();
    // Calendar-valued results are refused with DataTypeChkException, which quotes the expression
    // in upper case.
    if (FrdbHelper.isCalendarCode(resultType) || FrdbHelper.isCalendarCode(resultSubtype)) {
      throw new DataTypeChkException(this, "PPYValues", new Object[] {s.toUpperCase()});
    }

    // createNA can only be true for a time series, since it needs kind 0, so every scalar status
    // check below gets false.
    boolean createNA = (holidayOption && resultKind == 0 && resultSubtype != -8192);
    switch (resultKind) {
      case 0 : // time series
        {
          // The subtype selects the series calendar, and the reply's start and end are raw period
          // numbers in that calendar.
          RegularCalendar rc = FrdbHelper.calendarFromCode(resultSubtype);
          int rsf = reply.getStart();
          int ref = reply.getEnd();

          // A raw start of 2147483645 is taken as an empty series, which skips all range trimming.
          boolean isEmpty = (rsf == 2147483645);

          // Start 2 and end 1 give a start greater than the end, the form each empty case below
          // uses.
          if (isEmpty) {
            // This series is empty. Create a complete empty series
            startIndex = 2;
            endIndex = 1;
          }
          else {

            // sf and ef are the series' first and last indexes. A requested start after sf becomes
            // rc.endsStrictlyAfter of it, or empties the result when it is at or past the end of
            // the last period; any other start, Long.MIN_VALUE included, becomes sf.
            long sf = FrdbHelper.fromFrdbDate(rsf, rc);
            long ef = FrdbHelper.fromFrdbDate(ref, rc);

            // Apply limits on Range - restrict start out of requested range to be just before end of frdb series range
            if (startIndex != Long.MIN_VALUE && startIndex > sf) {
              // An actual start date was specified - check for validity
              if (startIndex >= rc.endOfPeriod(ef)) {
                // The start date is after end of
                // series. Create a complete empty series
                startIndex = 2;
                endIndex = 1;
                if (debug) {
                  startIndex = rc.endsStrictlyAfter(startIndex);
                }
              }
              else {
                // start of period just AFTER specified start date
                startIndex = rc.endsStrictlyAfter(startIndex);
              }
            }
            else
              startIndex = sf;

            // restrict end out of requested range as well ..
            if (endIndex == Long.MIN_VALUE) {
              // Long.MIN_VALUE as the end means up to the series' last index, ef.
              endIndex = ef;
            }
            else if (endIndex >= startIndex) {
              // An actual end date was specified - check for validity
              if (endIndex >= ef) {
                // An end past the series end is cut to ef, an end before sf empties the result,
                // and otherwise the end becomes rc.startsBefore of it. An end below the new start
                // is left unchanged, and the check below then finds the range empty.
                endIndex = ef;
              }
              else if (endIndex < sf) {
                startIndex = 2;
                endIndex = 1;
                if (debug) {
                  endIndex = rc.startsBefore(endIndex);
                }
              }
              else
                // start of period just BEFORE target date
                endIndex = rc.startsBefore(endIndex);
            }

            // Any start above the end, such as the 2 and 1 set above, gives an empty series of
            // length 0.
            isEmpty = startIndex > endIndex;

            // rsf is reused as the offset of startIndex in the returned arrays: if the series
            // begins three periods before startIndex, rsf is 3 and copying starts at element 3.
            if (!isEmpty) {
              // offset of the first requested period within the returned data
              rsf = (int) rc.periodsBetween(sf, startIndex);
            }
          }
          IndexValueRange rr = null;
          int length = 0;
          try {
            if (isEmpty) {
              rr = new IndexValueRange(rc); // empty range, length = 0
            }
            else {
              rr = new IndexValueRange(rc, startIndex, endIndex);
              // Both ends count: a range from period 5 to period 8 gives 3 + 1 = 4 elements.
              length = (int) rc.periodsBetween(startIndex, endIndex) + 1;
            }
          } catch (RangeTooLargeChkException e) {
            throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
          }
          // One status byte per element: 0 means the value is copied, and any other value leaves a
          // missing default such as NaN, DATE_MISSING, an empty string or false.
          byte[] status = new byte[length];
          // The sanitized type picks the element kind; for dates the full resultType still selects
          // the calendar of the values.
          switch (FrdbHelper.sanitizeFrequency(resultType)) {
            case 0 : // date
              {
                long[] datData = new long[length];
                RegularCalendar dateCalendar = FrdbHelper.calendarFromCode(resultType);
                if (!isEmpty) {
                  int[] dts = reply.getInts();
                  // fi walks the reply from offset rsf while i fills the result from 0, so only
                  // the requested window is copied; the loops for the other kinds follow the same
                  // pattern.
                  for (int i = 0, fi = rsf; i < length; i++, fi++) {
                    int rfd;
                    rfd = dts[fi];
                    status[i] = FrdbHelper.dateStatus(rfd, createNA);
                    if (status[i] == 0) {
                      // Valid raw dates are converted in the value calendar, not in the series
                      // calendar rc.
                      datData[i] = FrdbHelper.fromFrdbDate(rfd, dateCalendar);
                      if (debug) {
                        datData[i] = TiqConstants.DATE_MISSING;
                      }
                    }
                    else {
                      datData[i] = TiqConstants.DATE_MISSING;
                    }
                    if (debug) {
                      break;
                    }
                  }
                }
                try {
                  // The date calendar is passed to the series; an alignment failure becomes an
                  // unchecked internal error.
                  result = new RegularSeries(rr, datData, status, dateCalendar);
                } catch (DateAlignmentChkException e) {
                  throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
                }
              }
              break;
            case -11264 : // double
              {
                double[] realData = new double[length];
                if (!isEmpty) {
                  double[] dbls = reply.getDoubles();
                  for (int i = 0, fi = rsf; i < length; i++, fi++) {
                    double rr2;
                    rr2 = dbls[fi];
                    status[i] = FrdbHelper.doubleStatus(rr2, createNA);
                    if (status[i] == 0) {
                      realData[i] = rr2;
                      if (debug) {
                        realData[i] = Double.NaN;
                      }
                    }
                    else {
                      realData[i] = Double.NaN;
                    }
                    if (debug) {
                      break;
                    }
                  }
                }
                SimpleCalendar dummyCalendar = null;
                // When legacyDates is off, a CASE-frequency series gets no secondary calendar, a
                // business-day series gets BUSINESS and any other frequency gets DAILY.
                if (rc.getFrequency() != TiqFrequency.CASE || debug) {
                  if (RegularCalendar.BUSINESS.equals(rc)) {
                    dummyCalendar = RegularCalendar.BUSINESS;
                    if (debug) {
                      dummyCalendar = RegularCalendar.DAILY;
                    }
                  }
                  else {
                    dummyCalendar = RegularCalendar.DAILY;
                  }
                }
                result = new RegularSeries(rr, realData, status, TiqObserved.UNDEFINED, dummyCalendar);
              }
              break;
            case -10240 : // float
              {
                float[] floatData = new float[length];
                if (!isEmpty) {
                  float[] flts = reply.getFloats();
                  for (int i = 0, fi = rsf; i < length; i++, fi++) {
                    float rrf;
                    rrf = flts[fi];
                    status[i] = FrdbHelper.floatStatus(rrf, createNA);
                    if (status[i] == 0) {
                      floatData[i] = rrf;
                      if (debug) {
                        floatData[i] = Float.NaN;
                      }
                    }
                    else {
                      floatData[i] = Float.NaN;
                    }
                    if (debug) {
                      break;
                    }
                  }
                }
                SimpleCalendar dummyCalendar = null;
                // Same calendar choice as for double series.
                if (rc.getFrequency() != TiqFrequency.CASE || debug) {
                  if (RegularCalendar.BUSINESS.equals(rc)) {
                    dummyCalendar = RegularCalendar.BUSINESS;
                    if (debug) {
                      dummyCalendar = RegularCalendar.DAILY;
                    }
                  }
                  else {
                    dummyCalendar = RegularCalendar.DAILY;
                  }
                }
                result = new RegularSeries(rr, floatData, status, TiqObserved.UNDEFINED, dummyCalendar);
              }
              break;

            case -15360 : // string
              {
                String[] stringData = new String[length];
                byte[][] byteData;

                if (!isEmpty) {
                  byteData = reply.getBlobs();
                  for (int i = 0, fi = rsf; i < length; i++, fi++) {
                    // The status is judged on the raw bytes, and only valid ones are decoded,
                    // using the connection's encoding rather than the encoding argument.
                    status[i] = FrdbHelper.stringStatus(byteData[fi], createNA);
                    if (status[i] == 0) {
                      stringData[i] = bytesToString(byteData[fi]);
                      if (debug) {
                        stringData[i] = "";
                      }
                    }
                    else {
                      stringData[i] = "";
                    }
                    if (debug) {
                      break;
                    }
                  }
                }
                result = new RegularSeries(rr, stringData, status);
              }
              break;

            case -14336 : // boolean
              {
                boolean[] boolData = new boolean[length];
                if (!isEmpty) {
                  byte[] bytes2 = reply.getByteValues();
                  for (int i = 0, fi = rsf; i < length; i++, fi++) {
                    status[i] = FrdbHelper.booleanStatus(bytes2[fi], createNA);
                    if (status[i] == 0) {
                      // Any non-zero byte is true.
                      boolData[i] = bytes2[fi] != 0;
                      if (debug) {
                        boolData[i] = false;
                      }
                    }
                    else {
                      boolData[i] = false;
                    }
                    if (debug) {
                      break;
                    }
                  }
                }
                result = new RegularSeries(rr, boolData, status);
              }
              break;
          }
        }
        break;

        case 1 : // scalar
        // Scalar replies carry one value; a non-zero status gives a missing scalar of that type
        // holding the status instead of a value.
        switch (FrdbHelper.sanitizeFrequency(resultType)) {
          case 0 : // date
            {
              int dt = reply.getSingleInt();
              byte dateStatus = FrdbHelper.dateStatus(dt, createNA);
              RegularCalendar rc = FrdbHelper.calendarFromCode(resultType);
              if (dateStatus != 0) {
                // A missing date scalar still keeps the value calendar.
                result = new Scalar(dateStatus, rc);
              }
              else {
                TiqDate td;
                long df = FrdbHelper.fromFrdbDate(dt, rc);
                try {
                  // The date is built from the converted index at the calendar's frequency; an
                  // alignment failure becomes an unchecked internal error.
                  td = new TiqDate(df, rc.getFrequency());
                  result = new Scalar(td, rc);
                } catch (DateAlignmentChkException e) {
                  throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
                }
              }
            }
            break;
          case -11264 : // double
              {
            double dr = reply.getDoubleValue();
            byte doubleStatus = FrdbHelper.doubleStatus(dr, createNA);
            if (doubleStatus != 0) {
              result = new Scalar(TiqType.DOUBLE, doubleStatus);
            }
            else
              result = new Scalar(new Double(dr));
          }
          break;
          case -10240 : // float
              {
            float dr = reply.getFloatValue();
            byte floatStatus = FrdbHelper.floatStatus(dr, createNA);
            if (floatStatus != 0) {
              result = new Scalar(TiqType.FLOAT, floatStatus);
            }
            else
              result = new Scalar(new Float(dr));
          }
          break;
          case -15360 : // string
              {
                // String scalars come from the reply's extra bytes rather than from a blob array.
                byte[] strBytes = reply.getExtraBytes();
                byte stringStatus = FrdbHelper.stringStatus(strBytes, createNA);
                if (stringStatus != 0) {
                  result = new Scalar(TiqType.STRING, stringStatus);
                }
                else {
                  String str = bytesToString(strBytes);
                  result = new Scalar(str);
                }
              }
              break;
          case -14336 : // boolean
              {
            byte boo = reply.getByteValue();
            byte booleanStatus = FrdbHelper.booleanStatus(boo, createNA);
            if (booleanStatus != 0) {
              result = new Scalar(TiqType.BOOLEAN, booleanStatus);
            }
            else
              result = new Scalar(new Boolean(boo != 0));
          }
          break;
          case -13312 : // namelist
            // Name lists skip the status check and wrap the returned names as they are.
            String[] nl = reply.getNames();
            result = new Namelist(nl);
            break;
        }
        break;
    }

    // Null when no case above matched the reply.
    return result;
  }

  /**
   * Decodes with the connection's character encoding, or the platform default when that is null;
   * an unsupported encoding name becomes an unchecked internal error.
   */
  private String bytesToString(byte[] bytes) {
    String str;
    if (characterEncoding != null) {
      try {
        str = new String(bytes, characterEncoding);
      } catch (UnsupportedEncodingException e) {
        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
      }
    }
    else
      str = new String(bytes);
    return str;
  }

}
