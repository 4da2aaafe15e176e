/*
 * Turns a Calculation's text into exp4j syntax, evaluates it as a double with the functions and
 * operators defined below, and rounds the double back into the display's notation.
 * evaluateAndShowResult serves both live previews and final results. setResultListener must be
 * called before it or onClear, because both call the listener without a null check. Only a
 * successful final result writes a HistoryEntry and sets the delete mode that getDeleteMode
 * reports.
 */
package com.selvetor.athenagcl;

import android.content.Context;

import com.selvetor.athenagcl.activity.HistoryController;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.Calculation;
import com.selvetor.athenagcl.model.input.InputItem;
import com.selvetor.athenagcl.utils.NumberFormat;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates a Calculation with exp4j and hands the outcome to the ResultListener. Results are
 * plain strings in the form NumberFormat.formatResult reads: at most 12 significant digits, "−"
 * (U+2212) for a negative, NumberFormat.DECIMAL_MARK, and an "e" exponent below 1e-6 or from
 * 1e12 on, for example "6.28318530718", "−0.5" and "1.5e−7". "Infinity" stands for +∞,
 * "Undefined" for NaN and −∞ (0 ÷ 0, √−1, log 0), and ERROR for input that does not parse.
 */
public class Logic {

    /**
     * The error text, R.string.error once a Logic has been created.
     */
    public static String ERROR = "Error";

    /**
     * Receives every outcome: onResult for live and final results (a live one may be the empty
     * string), onClear from onClear, and onError, which evaluateAndShowResult raises only for
     * final input.
     */
    public interface ResultListener {
        void onResult(String result, Calculation input, boolean isLive);

        void onClear();

        void onError(String error, boolean isLive);
    }

    /**
     * Functions that exp4j lacks or that mean something else here: the degree forms of the trig
     * functions, log in base 10 (exp4j's log is ln), ln, the inverse hyperbolics, csc and sec.
     * Degree sine and cosine are exactly 0 at their zeros, and tand is NaN at 90 + k·180.
     */
    private static class Fn extends Function {
        Fn(String name) {
            super(name, 1);
        }

        @Override
        public double apply(double... args) {
            final double x = args[0];
            switch (getName()) {
                case "sind":
                    // The remainder test catches every multiple of 180, negatives included, where
                    // Math.sin(Math.toRadians(180)) would give about 1.2e-16 instead of 0.
                    return x % 180 == 0 ? 0 : Math.sin(Math.toRadians(x));
                case "cosd":
                    return (x - 90) % 180 == 0 ? 0 : Math.cos(Math.toRadians(x));
                case "tand":
                    return x % 180 == 0 ? 0 : (x - 90) % 180 == 0 ? Double.NaN
                            : Math.tan(Math.toRadians(x));
                case "cscd":
                    // Reusing the degree forms carries their exact zeros over: cscd(180) is 1 / 0
                    // = Infinity, and cotd(90) is 0 / 1 = 0.
                    return 1 / new Fn("sind").apply(x);
                case "secd":
                    return 1 / new Fn("cosd").apply(x);
                case "cotd":
                    return new Fn("cosd").apply(x) / new Fn("sind").apply(x);
                case "asind":
                    return Math.toDegrees(Math.asin(x));
                case "acosd":
                    return Math.toDegrees(Math.acos(x));
                case "atand":
                    return Math.toDegrees(Math.atan(x));
                case "asinh":
                    return Math.log(x + Math.sqrt(x * x + 1));
                case "acosh":
                    // Outside x ≥ 1 either the square root or the log gets a negative argument, so
                    // the result is NaN and is shown as "Undefined".
                    return Math.log(x + Math.sqrt(x * x - 1));
                case "atanh":
                    return 0.5 * Math.log((1 + x) / (1 - x));
                case "csc":
                    return 1 / Math.sin(x);
                case "sec":
                    return 1 / Math.cos(x);
                case "log":
                    return Math.log10(x);
                default: // ln
                    return Math.log(x);
            }
        }
    }

    /**
     * The operators of RawInput's values: "/" (div, redefined so that x / 0 is Infinity instead
     * of an exception), "#" (mod), "~" (n ~ x is the n-th root of x), and the postfix "%"
     * (50% = 0.5, so 200 × 50% = 100) and "!" (factorial of a whole number ≥ 0, else NaN; it
     * stops at Infinity, past 170!).
     */
    private static class Op extends Operator {
        Op(String symbol, int operands, boolean leftAssociative, int precedence) {
            super(symbol, operands, leftAssociative, precedence);
        }

        @Override
        public double apply(double... args) {
            final double a = args[0];
            switch (getSymbol()) {
                case "/":
                    // Under IEEE rules −1 / 0 gives −Infinity and 0 / 0 gives NaN, and format
                    // shows both as "Undefined".
                    return a / args[1];
                case "#":
                    return a % args[1];
                case "~":
                    // The root index is the left operand: 3 ~ 8 is 8^(1/3) = 2. The operator is
                    // right-associative, so 2 ~ 3 ~ 4096 is 2 ~ 16 = 4.
                    return Math.pow(args[1], 1 / a);
                case "%":
                    return a / 100;
                default: // !
                    if (a < 0 || a != Math.floor(a)) {
                        return Double.NaN;
                    }
                    // 0! and 1! skip the loop and stay 1, while 5! multiplies 2·3·4·5 = 120. The
                    // infinity check ends the loop once the product overflows at 171, so a huge
                    // whole number such as 1e15 costs about 170 steps.
                    double r = 1;
                    for (int i = 2; i <= a && r != Double.POSITIVE_INFINITY; i++) {
                        r *= i;
                    }
                    return r;
            }
        }
    }

    private static final Function[] FUNCTIONS = new Function[]{
            new Fn("sind"), new Fn("cosd"), new Fn("tand"),
            new Fn("cscd"), new Fn("secd"), new Fn("cotd"),
            new Fn("asind"), new Fn("acosd"), new Fn("atand"),
            new Fn("asinh"), new Fn("acosh"), new Fn("atanh"),
            new Fn("csc"), new Fn("sec"), new Fn("log"), new Fn("ln")
    };

    /**
     * % and ! rank one step above power, so they bind tighter than ^, ~ and every binary operator.
     */
    private static final Operator[] OPERATORS = new Operator[]{
            new Op("/", 2, true, Operator.PRECEDENCE_DIVISION),
            new Op("#", 2, true, Operator.PRECEDENCE_MODULO),
            new Op("~", 2, false, Operator.PRECEDENCE_POWER),
            new Op("%", 1, true, Operator.PRECEDENCE_POWER + 1),
            new Op("!", 1, true, Operator.PRECEDENCE_POWER + 1)
    };

    /**
     * MathContext(12) rounds half up, so 2 ÷ 3 = 0.6666666666666666 becomes 0.666666666667.
     */
    private static final MathContext PRECISION = new MathContext(12);

    private Context mContext;
    private HistoryController mHistory;
    private ResultListener mListener;

    /**
     * 1 after a final result: the next digit starts a new input and the next operator continues
     * from the result. 0 otherwise.
     */
    private int mDeleteMode = 0;

    public Logic(Context ctx, HistoryController history) {
        mContext = ctx;
        mHistory = history;
        ERROR = ctx.getString(R.string.error);
    }

    public void setResultListener(ResultListener listener) {
        mListener = listener;
    }

    public int getDeleteMode() {
        return mDeleteMode;
    }

    public void setDeleteMode(int mode) {
        mDeleteMode = mode;
    }

    /**
     * The keys + − × ÷.
     */
    public static boolean isOperator(char c) {
        return "+\u2212\u00d7\u00f7".indexOf(c) != -1;
    }

    /**
     * An operator item holding exactly one of the keys + − × ÷.
     */
    public static boolean isOperator(InputItem item) {
        return !item.isNumber() && item.getInput().length() == 1
                && isOperator(item.getInput().charAt(0));
    }

    /**
     * Empties the input and the display, leaving no result to continue from.
     */
    public void onClear() {
        mDeleteMode = 0;
        mListener.onClear();
    }

    /**
     * A live evaluation (while typing) only refreshes the display; input that cannot be evaluated
     * yet, such as "3 +", leaves it as it is, and an empty input empties it. A final one (= or a
     * pull) saves the expression and result to the history, sets delete mode 1 and hands the
     * result on, or reports ERROR through onError when the input does not evaluate. A final
     * evaluation of an empty input does nothing.
     */
    public void evaluateAndShowResult(Calculation input, boolean isLive) {
        String expr = input.getCalculation(mContext);
        if (expr.length() == 0) {
            if (isLive) {
                mListener.onResult("", input, true);
            }
            return;
        }

        String result;
        try {
            result = format(evaluate(expr));
        } catch (RuntimeException e) {
            // exp4j throws IllegalArgumentException for unfinished input and EmptyStackException
            // for "()".
            if (!isLive) {
                mListener.onError(ERROR, false);
            }
            return;
        }

        if (!isLive) {
            // Read before onResult, which replaces the input with the result.
            mHistory.insertNewEntry(new HistoryEntry(input.toDisplayString(mContext), result));
            // Only a successful final result sets mDeleteMode; a failed one leaves it as it was.
            mDeleteMode = 1;
        }
        mListener.onResult(result, input, isLive);
    }

    /**
     * Translates × ÷ − √ and the locale's decimal mark into exp4j's syntax and evaluates.
     */
    private static double evaluate(String expr) {
        // × ÷ − become * / -, √ becomes exp4j's sqrt function, and the decimal mark becomes '.';
        // with a comma mark, "1,5×2" is evaluated as "1.5*2".
        expr = expr.replace('\u00d7', '*').replace('\u00f7', '/').replace('\u2212', '-')
                .replace("\u221a", "sqrt").replace(NumberFormat.DECIMAL_MARK, '.');
        return new ExpressionBuilder(expr).functions(FUNCTIONS).operator(OPERATORS).build()
                .evaluate();
    }

    private static String format(double value) {
        // NaN and both infinities are handled before the BigDecimal step, since new
        // BigDecimal(double) throws NumberFormatException for them.
        if (Double.isNaN(value) || value == Double.NEGATIVE_INFINITY) {
            return "Undefined";
        } else if (Double.isInfinite(value)) {
            return "Infinity";
        }

        // Rounding to 12 significant digits drops floating-point noise: sind(30) gives
        // 0.49999999999999994, shown as 0.5.
        BigDecimal d = new BigDecimal(value).round(PRECISION).stripTrailingZeros();
        // exponent is the power of ten of the leading digit. 1.5e-7 rounds to unscaled 15 with
        // scale 8 and precision 2, giving 2 − 8 − 1 = −7. 1e12 strips to 1E+12, giving 1 + 12 − 1
        // = 12.
        int exponent = d.precision() - d.scale() - 1;
        // Plain notation covers leading-digit exponents −6 to 11, so 0.000001 and 999999999999
        // stay plain. toPlainString also spells out a negative scale: 100, held as 1E+2 after
        // stripTrailingZeros, is written "100".
        String s = (exponent < -6 || exponent > 11)
                ? d.movePointLeft(exponent).toPlainString() + "e" + exponent
                : d.toPlainString();
        // The minus of a negative number and of a negative exponent both become U+2212, and the
        // '.' from toPlainString becomes the locale's mark.
        return s.replace('-', '\u2212').replace('.', NumberFormat.DECIMAL_MARK);
    }
}
