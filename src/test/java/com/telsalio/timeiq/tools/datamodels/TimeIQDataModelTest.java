/*
 * Tests for the table data models built over library series and scalars, run after a one-time
 * licence setup. caseSeries builds small case-indexed series. Events is a single listener for both
 * model kinds that records each event's change flags and its source model. Each test builds a
 * model, reads its counts, cells and labels, and then changes a series or a model setting. Where
 * one flag bit matters, the recorded flags are decoded through a fresh TimeIQDataModelChangeEvent.
 * readBack sends a model through Java serialization so the copy can be checked for notifications.
 */
package com.telsalio.timeiq.tools.datamodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The table data models over series and scalars built as the library builds them: their shape,
 * cells and headers, and the change events a changed cell sends to their listeners.
 */
public class TimeIQDataModelTest {

    /**
     * JUnit runs this once, before any test of the class.
     */
    @BeforeClass
    public static void licence() {
        NativeLicence.pass();
    }

    /** A case series of plain values starting at index first. */
    private static RegularSeries caseSeries(long first, double... values) throws Exception {
        // The range runs from first to first plus the count minus one, so first 1 with four values
        // covers indexes 1 to 4; the status array holds one byte per value.
        return new RegularSeries(new IndexValueRange(RegularCalendar.CASE, first,
                first + values.length - 1), values, new byte[values.length]);
    }

    /**
     * Implementing both listener interfaces lets one instance register on either model kind. flags
     * keeps every event's bits in arrival order, and source keeps only the model of the latest
     * event.
     */
    private static class Events implements TimeIQDataModelChangeListener,
            TimeIQSimpleDataModelChangeListener {
        final List<Integer> flags = new ArrayList<Integer>();
        Object source;

        public void timeIQDataModelChanged(TimeIQDataModelChangeEvent e) {
            flags.add(e.getChangeFlags());
            source = e.getTimeIQDataModel();
        }

        public void timeIQSimpleDataModelChanged(TimeIQSimpleDataModelChangeEvent e) {
            flags.add(e.getChangeFlags());
            source = e.getTimeIQSimpleDataModel();
        }
    }

    @Test
    public void modelOverSeriesAndScalarServesTable() throws Exception {
        RegularSeries series = caseSeries(1, 1.5, 2.5, -1.0, 4.0);
        // The model holds two views: a series over case indexes 1 to 4, and a scalar holding 7.0.
        TimeIQDataModel model = new TimeIQDataModel(
                new TiqView[] { series, new Scalar(Double.valueOf(7.0)) });

        assertEquals(2, model.getTiqViewCount());
        // The observation count and the first and last index come from the series range 1..4; the
        // scalar adds no observations.
        assertEquals(4, model.getObservationCount());
        assertTrue(model.isCase());
        assertTrue(model.hasScalars());
        assertSame(TiqType.DOUBLE, model.getDataType());
        assertEquals(1L, model.getFirstIndex());
        assertEquals(4L, model.getLastIndex());

        // getValue takes a view position and a zero-based observation, so observation 1 is index
        // 2, which holds 2.5.
        assertEquals(2.5, ((Number) model.getValue(0, 1)).doubleValue(), 0);
        assertEquals(4.0, ((Number) model.getValue(0, 3)).doubleValue(), 0);
        // default scalar treatment: the value sits on the first observation only
        assertEquals(7.0, ((Number) model.getValue(1, 0)).doubleValue(), 0);
        // Away from the first observation the scalar reads as NaN with status ND.
        assertTrue(Double.isNaN(((Number) model.getValue(1, 2)).doubleValue()));
        assertEquals(TiqConstants.STATUS_ND, model.getStatus(1, 2));
        // The minimum, -1.0, comes from the series, and the maximum, 7.0, from the scalar, so both
        // extremes look at every view.
        assertEquals(-1.0, model.getMinValue(), 0);
        assertEquals(7.0, model.getMaxValue(), 0);

        // headers
        assertEquals("Object", model.getTiqViewDimensionLabel());
        assertEquals("Case", model.getObservationDimensionLabel());
        assertEquals("Data", model.getTitle());
        // Only one label is given, so view 0 takes it and view 1 falls back to the default text
        // "Object 1".
        model.setTiqViewLabels(new String[] { "gdp" });
        assertEquals("gdp", model.getTiqViewLabel(0));
        assertEquals("Object 1", model.getTiqViewLabel(1));
        String[] obsLabels = model.getObservationLabels();
        assertEquals(4, obsLabels.length);

        // the observation-oriented table with both kinds of labels
        Object[][] rows = model.getDataArray(DataModelConstants.ORIENT_ACROSS, true, true);
        // The table has a header row plus four observation rows, which makes 5 rows. Column 0
        // holds the observation labels under an empty corner, so rows[2] is observation 1, with
        // label obsLabels[1] and value 2.5.
        assertEquals(5, rows.length);
        assertEquals("", rows[0][0]);
        assertEquals("gdp", rows[0][1]);
        assertEquals("Object 1", rows[0][2]);
        assertEquals(obsLabels[1], rows[2][0]);
        assertEquals(2.5, ((Number) rows[2][1]).doubleValue(), 0);
    }

    @Test
    public void changedCellReachesListeners() throws Exception {
        RegularSeries series = caseSeries(1, 1.5, 2.5, -1.0, 4.0);
        TimeIQDataModel model = new TimeIQDataModel(
                new TiqView[] { series, new Scalar(Double.valueOf(7.0)) });
        assertEquals(4, model.getObservationCount());
        Events events = new Events();
        model.addTimeIQDataModelChangeListener(events);

        // Index 2 is observation 1. The model re-reads the series and fires its event before
        // setObservation returns.
        series.setObservation(2L, 9.0);
        assertEquals(9.0, ((Number) model.getValue(0, 1)).doubleValue(), 0);
        assertEquals(1, events.flags.size());
        assertSame(model, events.source);
        // A new event is built from the recorded bits so that each flag can be tested through the
        // event's own accessors.
        TimeIQDataModelChangeEvent e = new TimeIQDataModelChangeEvent(model, events.flags.get(0));
        assertTrue(e.tiqViewsChanged());
        assertTrue(e.dataChanged());
        assertFalse(e.rangeChanged());
        assertFalse(e.observationLabelsChanged());
        // The maximum now reflects the new 9.0. Reading it sends no further event, as the
        // unchanged count shows.
        assertEquals(9.0, model.getMaxValue(), 0);
        assertEquals(1, events.flags.size());

        // a cell written past the end widens the range: range and observation labels change too
        series.setObservation(6L, 5.0);
        assertEquals(6, model.getObservationCount());
        e = new TimeIQDataModelChangeEvent(model, events.flags.get(1));
        assertTrue(e.rangeChanged());
        assertTrue(e.observationLabelsChanged());
        assertTrue(e.dataChanged());
        // Index 5 was never written, so observation 4 (index 5) of the widened range reads as NaN.
        assertTrue(Double.isNaN(((Number) model.getValue(0, 4)).doubleValue()));
    }

    @Test
    public void simpleModelServesSeriesAndMasksEvents() throws Exception {
        RegularSeries a = caseSeries(1, 1.0, 2.0, 3.0, 4.0);
        RegularSeries b = caseSeries(3, 30.0, 40.0, 50.0, 60.0);
        // Series a covers 1..4 and b covers 3..6, so the default range is their union 1..6, giving
        // six observations.
        TimeIQSimpleDataModel model = new TimeIQSimpleDataModel(new TiqView[] { a, b });

        assertEquals(2, model.getSeriesCount());
        assertEquals(6, model.getObservationCount());
        assertEquals(3.0, ((Number) model.getValue(0, 2)).doubleValue(), 0);
        // Observation 2 is index 3, the first index of b, which holds 30.0. Observation 0 is index
        // 1, before b starts, so it reads NaN.
        assertEquals(30.0, ((Number) model.getValue(1, 2)).doubleValue(), 0);
        assertTrue(Double.isNaN(((Number) model.getValue(1, 0)).doubleValue()));
        double[][] table = model.getDataArrayDouble();
        assertEquals(2, table.length);
        assertEquals(6, table[1].length);
        // Column 5 is index 6, b's last value, 60.0.
        assertEquals(60.0, table[1][5], 0);

        Events events = new Events();
        model.addTimeIQSimpleDataModelChangeListener(events);
        a.setObservation(2L, 20.0);
        assertEquals(20.0, ((Number) model.getValue(0, 1)).doubleValue(), 0);
        assertEquals(1, events.flags.size());
        assertSame(model, events.source);
        // the view-label bit of the inner event is masked off
        assertEquals(DataModelConstants.SERIES_CHANGED | DataModelConstants.DATA_CHANGED,
                events.flags.get(0).intValue());

        // intersection of 1..4 and 3..6
        model.setRangeType(DataModelConstants.RANGE_INTERSECTION);
        // The overlap of 1..4 and 3..6 is 3..4, so observation 1 is now index 4, which holds b's
        // 40.0.
        assertEquals(2, model.getObservationCount());
        assertEquals(3L, model.getFirstIndex());
        assertEquals(40.0, ((Number) model.getValue(1, 1)).doubleValue(), 0);
        // Changing the range type reports both a range change and a data change.
        assertEquals(DataModelConstants.RANGE_CHANGED | DataModelConstants.DATA_CHANGED,
                events.flags.get(1).intValue());

        try {
            model.addSeries(new Scalar(Double.valueOf(1.0)));
            fail("a scalar is not a series");
        } catch (IllegalArgumentUchkException expected) {
        }
        // The refused scalar leaves the series count unchanged.
        assertEquals(2, model.getSeriesCount());
    }

    @Test
    public void suspendedChangesArriveAsOneEvent() throws Exception {
        TimeIQDataModel model = new TimeIQDataModel(new TiqView[] { caseSeries(1, 1.0, 2.0) });
        Events events = new Events();
        model.addTimeIQDataModelChangeListener(events);
        // Suspending twice needs two resumes. After the first resume nothing is delivered, and the
        // second delivers one event whose flags OR together both changes made while suspended.
        model.suspendUpdates();
        model.suspendUpdates();
        model.setTitle("t");
        model.setObservationDimensionLabel("row");
        model.resumeUpdates();
        assertEquals(0, events.flags.size());
        model.resumeUpdates();
        assertEquals(1, events.flags.size());
        assertEquals(DataModelConstants.TITLE_CHANGED | DataModelConstants.DIMENSION_LABELS_CHANGED,
                events.flags.get(0).intValue());
        // The label change took effect even though its event was held back.
        assertEquals("row", model.getObservationDimensionLabel());
    }

    @Test
    public void missingValuesFollowTheirStatus() throws Exception {
        TimeIQDataModel model = new TimeIQDataModel(
                new TiqView[] { caseSeries(1, 1.0, 2.0, 3.0), new Scalar(Double.valueOf(7.0)) });
        Events events = new Events();
        model.addTimeIQDataModelChangeListener(events);

        // Setting the missing value for DOUBLE with status ND reports a data change. The scalar's
        // ND cells then read -999.0 instead of NaN.
        model.setMissingValue(TiqType.DOUBLE, TiqConstants.STATUS_ND, Double.valueOf(-999.0));
        assertEquals(DataModelConstants.DATA_CHANGED, events.flags.get(0).intValue());
        assertEquals(-999.0, ((Number) model.getValue(1, 1)).doubleValue(), 0);
        // another status keeps its own value
        assertTrue(Double.isNaN(((Number) model.getMissingValue(TiqType.DOUBLE,
                TiqConstants.STATUS_NA)).doubleValue()));

        // at the end, scalar treatment moves the value to the last observation
        model.setScalarTreatment(DataModelConstants.SCALAR_END);
        assertEquals(-999.0, ((Number) model.getValue(1, 0)).doubleValue(), 0);
        assertEquals(7.0, ((Number) model.getValue(1, 2)).doubleValue(), 0);
    }

    @Test
    public void dateValuedRowsKeepTheValueFrequency() throws Exception {
        long d1 = new TiqDate(2024, 1, 2, TiqFrequency.DAILY).toInternal();
        long d2 = new TiqDate(2024, 1, 3, TiqFrequency.DAILY).toInternal();
        // The observations are case indexes 1 and 2, but the values are dates on the daily
        // calendar.
        RegularSeries dates = new RegularSeries(new IndexValueRange(RegularCalendar.CASE, 1, 2),
                new long[] { d1, d2 }, new byte[2], RegularCalendar.DAILY);
        TimeIQDataModel model = new TimeIQDataModel(new TiqView[] { dates });

        assertSame(TiqType.DATE, model.getDataType());
        // Row 1 holds one column, the second date d2, and keeps the DATE type and DAILY frequency
        // of the values.
        ArrayAdapter row = model.getObservationData(1);
        assertSame(TiqType.DATE, row.getTiqType());
        assertSame(TiqFrequency.DAILY, row.getFrequency());
        assertEquals(d2, row.getLong(0));
    }

    @Test
    public void placementDecidesWhereCoarserValuesLand() throws Exception {
        RegularCalendar mc = RegularCalendar.MONTHLY, qc = RegularCalendar.QUARTERLY;
        long jan = new TiqDate(2024, 1, 1, TiqFrequency.MONTHLY).toInternal();
        long q1 = new TiqDate(2024, 1, 1, TiqFrequency.QUARTERLY).toInternal();
        // periodsFrom(jan, 5) ends five months on, giving January to June. The quarterly series
        // covers Q1 and Q2 and is observed at the end.
        RegularSeries monthly = new RegularSeries(new IndexValueRange(mc, jan, mc.periodsFrom(jan, 5)),
                new double[] { 1, 2, 3, 4, 5, 6 }, new byte[6], TiqObserved.AVERAGED, null);
        RegularSeries quarterly = new RegularSeries(new IndexValueRange(qc, q1, qc.periodsFrom(q1, 1)),
                new double[] { 10, 20 }, new byte[2], TiqObserved.END, null);
        TimeIQDataModel model = new TimeIQDataModel(new TiqView[] { monthly, quarterly });
        // The observation axis is monthly, six rows, and is labelled "Date".
        assertEquals(6, model.getObservationCount());
        assertEquals("Date", model.getObservationDimensionLabel());

        // observed at the end: the quarter's value sits on its last month
        double[] q = model.getDataArrayDouble()[1];
        // Observed at the end, Q1's 10.0 lands on March (column 2) and Q2's 20.0 on June (column
        // 5). January and April stay NaN.
        assertEquals(10.0, q[2], 0);
        assertEquals(20.0, q[5], 0);
        assertTrue(Double.isNaN(q[0]) && Double.isNaN(q[3]));
        model.setSeriesDataPlacement(1, DataModelConstants.PLACE_BEGINNING);
        // At the beginning, Q2 moves to April (column 3). At the middle, it moves to May (column
        // 4).
        assertEquals(20.0, model.getDataArrayDouble()[1][3], 0);
        model.setSeriesDataPlacement(1, DataModelConstants.PLACE_MIDDLE);
        assertEquals(20.0, model.getDataArrayDouble()[1][4], 0);

        // scaled up to the longest calendar, months are averaged into quarters
        model.setTimeScalingType(DataModelConstants.TIMESCALE_UP);
        // Scaled up, the table is quarterly with two rows. The monthly Q2 value is the average of
        // 4, 5 and 6, which is 5.0, and the quarterly Q2 value stays 20.0.
        assertEquals(2, model.getObservationCount());
        double[][] table = model.getDataArrayDouble();
        assertEquals(5.0, table[0][1], 0);
        assertEquals(20.0, table[1][1], 0);
    }

    @Test
    public void simpleModelGivesTheDataAtTheAskedPlacement() throws Exception {
        RegularCalendar mc = RegularCalendar.MONTHLY, qc = RegularCalendar.QUARTERLY;
        long jan = new TiqDate(2024, 1, 1, TiqFrequency.MONTHLY).toInternal();
        long q1 = new TiqDate(2024, 1, 1, TiqFrequency.QUARTERLY).toInternal();
        // The monthly series covers January to March, and the quarterly series covers Q1 only,
        // observed at the end.
        TimeIQSimpleDataModel model = new TimeIQSimpleDataModel(new TiqView[] {
                new RegularSeries(new IndexValueRange(mc, jan, mc.periodsFrom(jan, 2)), new double[] { 1, 2, 3 }, new byte[3]),
                new RegularSeries(new IndexValueRange(qc, q1, q1), new double[] { 10 }, new byte[1], TiqObserved.END, null) });
        model.setDataPlacement(DataModelConstants.PLACE_MIDDLE);

        // Each call applies its own placement: beginning puts 10.0 on January, end on March, and
        // observed on March too, because the series is observed at the end.
        assertEquals(10.0, model.getDataArrayDouble(DataModelConstants.PLACE_BEGINNING)[1][0], 0);
        assertEquals(10.0, ((Number) model.getDataArray(DataModelConstants.PLACE_END)[1][2]).doubleValue(), 0);
        assertEquals(10.0, model.getData(DataModelConstants.PLACE_OBSERVED)[1].getDouble(2), 0);
        // the model's own placement is kept
        assertEquals(DataModelConstants.PLACE_MIDDLE, model.getDataPlacement());
        // Without an argument, the model's own middle placement puts 10.0 on February.
        assertEquals(10.0, model.getDataArrayDouble()[1][1], 0);
    }

    @Test
    public void modelsReadBackFromAStreamStillNotify() throws Exception {
        // Both models are serialized and read back before their listeners are added. The test then
        // checks that the copies still send events.
        TimeIQDataModel model = readBack(new TimeIQDataModel(new TiqView[] { caseSeries(1, 1.0, 2.0) }));
        TimeIQSimpleDataModel simple = readBack(new TimeIQSimpleDataModel(new TiqView[] { caseSeries(1, 1.0, 2.0) }));
        Events events = new Events();
        model.addTimeIQDataModelChangeListener(events);
        simple.addTimeIQSimpleDataModelChangeListener(events);
        model.setTitle("t");
        simple.setLastIndex(3);
        // One event comes from each copy, and the simple model's event arrives last.
        assertEquals(2, events.flags.size());
        assertSame(simple, events.source);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readBack(T object) throws Exception {
        // The object is written to a byte array and read back as a new object, which is cast back
        // to the caller's type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void simpleModelCopyReportsOnlyItsOwnChanges() throws Exception {
        TimeIQSimpleDataModel model = new TimeIQSimpleDataModel(
                new TiqView[] { caseSeries(1, 1.0, 2.0, 3.0) });
        Events events = new Events();
        model.addTimeIQSimpleDataModelChangeListener(events);
        // The clone keeps the original's listeners. The listener therefore hears the copy's range
        // change with the copy as source.
        TimeIQSimpleDataModel copy = (TimeIQSimpleDataModel) model.clone();

        // Widening the copy to index 5 leaves the original at three observations.
        copy.setLastIndex(5);
        assertEquals(5, copy.getObservationCount());
        assertEquals(3, model.getObservationCount());
        // the shared listener hears the copy once, and not as the source
        assertEquals(1, events.flags.size());
        assertSame(copy, events.source);
    }
}
