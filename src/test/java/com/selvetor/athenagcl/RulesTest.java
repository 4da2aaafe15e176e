/*
 * Tests the pieces under the screens directly: Calculation built from InputItems, the
 * CalculatorInput insert rules, NumberFormat, Logic through its listener, CalcDb, the History list
 * and the language picker. NumberFormat.init sets marks statically for later calls, so tests that
 * need a locale set it first and the @After method resets to US so German marks cannot leak into
 * the next test. Extending AppTest supplies the application context and, where needed, a launched
 * calculator.
 */
package com.selvetor.athenagcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.widget.ListView;

import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.dialog.LocalePickerDialog;
import com.selvetor.athenagcl.model.History;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.Calculation;
import com.selvetor.athenagcl.model.input.InputItem;
import com.selvetor.athenagcl.model.input.MaskedNumberInput;
import com.selvetor.athenagcl.model.input.NumberInput;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.utils.NumberFormat;
import com.selvetor.athenagcl.utils.PrefUtils;
import com.selvetor.athenagcl.view.CalculatorInput;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rules the jobs rest on: the input model, the insert rules, number formatting, evaluation,
 * the database, the history list and the language list.
 */
public class RulesTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Items as the keys make them; a token starting with a digit is one typed number. */
    private static Calculation calc(String... items) {
        Calculation c = new Calculation();
        for (String s : items) {
            // Digit-first tokens become NumberInput and anything else goes through
            // InputItem.CREATE, so a lone "−" is an operator.
            c.add(Character.isDigit(s.charAt(0)) ? new NumberInput(s) : InputItem.CREATE(s));
        }
        return c;
    }

    private static void type(CalculatorInput in, String keys) {
        for (char ch : keys.toCharArray()) {
            // Each character is a separate insert, like a key press.
            in.insert(String.valueOf(ch));
        }
    }

    @After
    public void usMarks() {
        NumberFormat.init(Locale.US);
    }

    @Test
    public void calculationCursorTracksPowerDepth() {
        NumberFormat.init(Locale.US);
        // Depth per item: 2 and ^ are outside the power, ( 3 + 1 ) all inside, and the final +
        // outside again, giving --PPPPP-.
        Calculation c = calc("2", "^", "(", "3", "+", "1", ")", "+");
        StringBuilder depth = new StringBuilder();
        c.reset();
        while (c.next()) {
            depth.append(c.isInPower() ? 'P' : '-');
        }
        assertEquals("--PPPPP-", depth.toString());
        assertTrue(c.isLast());
        c = calc("2", "^", "3");
        assertTrue(c.isInPower());
        // The exponent renders as superscript markup, and building the display string leaves the
        // power state unchanged.
        assertEquals("2  <sup><small>3</small></sup>", c.toDisplayString(app()));
        assertTrue(c.isInPower());
        c.add(InputItem.CREATE("+"));
        assertFalse(c.isInPower());
    }

    @Test
    public void bracketsBalanceAndCalculationText() {
        // An unmatched ) makes an opening bracket appear at index 0, so the calculation is
        // balanced, and each number is bracketed in the text: ((2)+(3)).
        Calculation c = calc("2", "+", "3", ")");
        assertEquals("(", c.get(0).getInput());
        assertFalse(c.isOpen());
        assertEquals("((2)+(3))", c.getCalculation(app()));
        c.add(InputItem.CREATE("×"));
        c.add(InputItem.CREATE("("));
        assertTrue(c.isOpen());
        // A NumberInput holding only − before a masked π forms a negated constant, placed after
        // the leading operator.
        c = calc("−");
        c.add(new NumberInput("−"));
        c.add(new MaskedNumberInput(RawInput.PI));
        assertEquals("−(−π)", c.getCalculation(app()));
    }

    @Test
    public void inputReplacesOperatorsAndGuardsMarks() {
        CalculatorInput in = launch().findViewById(R.id.layout_input_holder);
        // A minus right after × becomes part of the number: 3×(−5).
        type(in, "3×−5");
        assertEquals("3×(−5)", in.getInput().getCalculation(app()));
        // A second minus after a minus is refused and insert returns false.
        in.insert("−");
        assertFalse(in.insert("−"));
        // ( then −2 opens a bracket that stays open in the text.
        type(in, "(−2");
        assertEquals("3×(−5)−((−2)", in.getInput().getCalculation(app()));
        in.clear();
        // A leading decimal mark gains a 0.
        type(in, ".5%");
        assertEquals("0.5%", in.getInput().getCalculation(app()));
        // After insertResult a decimal mark is refused and the row stays the result.
        in.insertResult("24");
        assertFalse(in.insert("."));
        assertEquals("24", in.getInput().getCalculation(app()));
    }

    @Test
    public void formatResultGroupsAndRounds() {
        NumberFormat.init(Locale.US);
        Application c = app();
        // Grouping applies only to the integer part; exponents, % and Infinity pass through, and
        // format keeps a trailing mark.
        assertEquals("1,234,567.891", NumberFormat.formatResult(c, "1234567.891"));
        assertEquals("123,456", NumberFormat.formatResult(c, "123456"));
        assertEquals("−1,234", NumberFormat.formatResult(c, "−1234"));
        assertEquals("1.5e−7", NumberFormat.formatResult(c, "1.5e−7"));
        assertEquals("1,234.5e12", NumberFormat.formatResult(c, "1234.5e12"));
        assertEquals("12,345%", NumberFormat.formatResult(c, "12345%"));
        assertEquals("Infinity", NumberFormat.formatResult(c, "Infinity"));
        assertEquals("1,234.", NumberFormat.format(c, "1234."));
        // With rounding on, 9999.9996 carries to 10,000.000 with three decimals, 1.23456e−7
        // becomes 1.235e−7, and 0.5 stays.
        PrefUtils.setBooleanPreference(c, "PREF_ROUND_UP_PRECISION", true);
        assertEquals("10,000.000", NumberFormat.formatResult(c, "9999.9996"));
        assertEquals("1.235e−7", NumberFormat.formatResult(c, "1.23456e−7"));
        assertEquals("0.5", NumberFormat.formatResult(c, "0.5"));
        // In German the input uses a comma and the output groups with points; the rounding
        // preference still holds, so 8912 ends as 891.
        NumberFormat.init(Locale.GERMANY);
        assertEquals("−1.234.567,891", NumberFormat.formatResult(c, "−1234567,8912"));
    }

    @Test
    public void logicFormatsResultsAndErrors() {
        NumberFormat.init(Locale.US);
        final List<String> out = new ArrayList<>();
        // Results go into out; an error would appear marked with !, and every case below expects a
        // plain result.
        Logic logic = new Logic(app(), null);
        logic.setResultListener(new Logic.ResultListener() {
            @Override
            public void onResult(String result, Calculation input, boolean isLive) {
                out.add(result);
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onError(String error, boolean isLive) {
                out.add("!" + error);
            }
        });
        // Pairs of input items and first output, e.g. 2^50 in twelve significant digits, csc 30 =
        // 2 in degrees, and # as mod: √2 + 8 mod 3 = 1.41421356237 + 2.
        String[][] cases = {
                {"0.1", "+", "0.2"}, {"0.3"}, {"2", "÷", "3"}, {"0.666666666667"},
                {"3", "−", "5", "×", "1.5"}, {"−4.5"}, {"2", "^", "50"}, {"1.12589990684e15"},
                {"1.5", "÷", "10000000"}, {"1.5e−7"}, {"10", "^", "12"}, {"1e12"},
                {"0", "÷", "0"}, {"Undefined"}, {"csc", "30"}, {"2"}, {"sec", "60"}, {"2"},
                {"cot", "90"}, {"0"},
                {"2", "^", "0.5", "+", "8", "#", "3"}, {"3.41421356237"}};
        for (int i = 0; i < cases.length; i += 2) {
            out.clear();
            logic.evaluateAndShowResult(calc(cases[i]), true);
            assertEquals(cases[i + 1][0], out.get(0));
        }
        out.clear();
        // A trailing operator produces no callback at all, while an empty calculation reports an
        // empty result.
        logic.evaluateAndShowResult(calc("3", "+"), true);
        assertTrue(out.isEmpty());
        logic.evaluateAndShowResult(new Calculation(), true);
        assertEquals("", out.get(0));
    }

    @Test
    public void databaseKeepsMarksAndKeyIndices() {
        NumberFormat.init(Locale.GERMANY);
        CalcDb db = CalcDb.getInstance(app());
        HistoryEntry plain = new HistoryEntry("1 + 2,5", "3,5");
        plain.setId(db.insertHistory(plain));
        // The third argument is the entry's label.
        db.insertHistory(new HistoryEntry("7", "7", "week"));
        assertEquals("3,5", db.loadHistory().get(0).getResult());
        NumberFormat.init(Locale.US);
        History h = db.loadHistory();
        // Under US marks the same stored result reads 3.5, while the expression comes back exactly
        // as typed.
        assertEquals("3.5", h.get(0).getResult());
        assertEquals("1 + 2,5", h.get(0).getExpression());
        assertEquals("week", h.get(1).getLabel());
        db.deleteHistory(plain);
        assertEquals(1, db.loadHistory().size());
        SparseArray<RawInput> keys = db.getAllCustomInputWithIndex();
        // Twelve keys by default, with π in slot 3.
        assertEquals(12, keys.size());
        assertEquals("π", keys.get(3).value);
        db.deleteCustom(3);
        // Slot 3 now holds a number constant and slot 20 an operator whose value is #.
        db.insertCustom(RawInput.createConst("g", "9.81"), 3);
        db.insertCustom(RawInput.OPERATORS.MOD, 20);
        keys = db.getAllCustomInputWithIndex();
        assertEquals(13, keys.size());
        assertTrue(keys.get(3).isNumber);
        assertEquals("g", keys.get(3).display);
        assertEquals("9.81", keys.get(3).value);
        assertFalse(keys.get(20).isNumber);
        assertEquals("mod", keys.get(20).label);
        assertEquals("#", keys.get(20).value);
        db.deleteCustom(20);
        assertNull(db.getAllCustomInputWithIndex().get(20));
    }

    @Test
    public void historyCapsAtFiftyAndTakesNotes() {
        History h = new History();
        final int[] changes = {0};
        h.setObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // 51 adds under a cap of 50 drop the oldest, 1, so the list runs 2 to 51, and the observer
        // fires once per add.
        for (int i = 1; i <= 51; i++) {
            HistoryEntry e = new HistoryEntry("" + i, "" + i);
            e.setId(i);
            h.add(e);
        }
        assertEquals(50, h.size());
        assertEquals("2", h.get(0).getExpression());
        assertEquals("51", h.get(49).getExpression());
        assertEquals(51, changes[0]);
    }

    @Test
    public void localePickerListsLanguages() {
        Calculator calc = launch();
        PrefUtils.setStringPreference(app(), "PREF_LANGUAGE", "de");
        // With German saved, the list has 12 languages: the default locale's own name first, then
        // six in fixed order, the rest including Chinese, Japanese, Korean and Russian.
        LocalePickerDialog.show(calc, null);
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_langs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getItemAtPosition(i).toString());
        }
        assertEquals(12, labels.size());
        assertEquals(Locale.getDefault().getDisplayName(Locale.getDefault()), labels.get(0));
        assertEquals(List.of("Deutsch", "English", "Español", "Français", "Italiano",
                "Português"), labels.subList(1, 7));
        assertTrue(labels.containsAll(List.of("简体中文", "繁體中文", "日本語", "한국어", "Русский")));
    }
}
