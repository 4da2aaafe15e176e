/*
 * Defines the schema of the two tables and converts between their rows and model objects. HISTORY
 * and CUSTOM each give a table name, column names, a COLUMNS projection and a CREATE statement.
 * populateEntry reads a cursor by position in COLUMNS order, and genValues builds ContentValues
 * for inserts and updates. HISTORY stores results with '.' as the decimal mark and swaps in the
 * locale mark on read. CUSTOM also holds fixed key layouts per mode, which createDefault and
 * autoSet write using each key's array position as its index.
 */
package com.selvetor.athenagcl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.model.input.RawInput.OPERATORS;
import com.selvetor.athenagcl.utils.NumberFormat;

final class Tables {

    private Tables() {
    }

    /**
     * _ID comes from BaseColumns and is the autoincrement key that CalcDb uses to delete and
     * update history rows.
     */
    static final class HISTORY implements BaseColumns {

        public static final String TABLE = "HistoryTbl";

        public static final String EXPRESSION = "_expression";
        public static final String RESULT = "_result";
        public static final String LABEL = "_label";

        /**
         * Order matters here, because populateEntry reads positions 0 to 3 from this projection.
         */
        public static final String[] COLUMNS = new String[]{_ID, EXPRESSION, RESULT, LABEL};
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EXPRESSION + " TEXT, " +
                RESULT + " TEXT, " +
                LABEL + " TEXT" +
                ")";

        public static HistoryEntry populateEntry(Cursor cur) {
            // The result is stored with '.' and turned back into NumberFormat.DECIMAL_MARK here.
            // For example, a stored 3.5 reads as 3,5 when the mark is a comma. Expression and
            // label come back as stored.
            HistoryEntry entry = new HistoryEntry(
                    cur.getString(1),
                    cur.getString(2).replace('.', NumberFormat.DECIMAL_MARK),
                    cur.getString(3)
            );
            // The id is set afterwards because the constructor takes only expression, result and
            // label.
            entry.setId(cur.getLong(0));
            return entry;
        }

        public static ContentValues genValues(HistoryEntry entry) {
            ContentValues values = new ContentValues();
            values.put(EXPRESSION, entry.getExpression());
            // The result is saved with '.' so stored rows do not depend on the current mark. The
            // expression and label are saved unchanged.
            values.put(RESULT, entry.getResult().replace(NumberFormat.DECIMAL_MARK, '.'));
            values.put(LABEL, entry.getLabel());
            return values;
        }
    }

    static final class CUSTOM implements BaseColumns {

        public static final String TABLE = "CustomTbl";

        public static final String TYPE = "_type";
        public static final String LABEL = "_label";
        public static final String DISPLAY = "_display";
        public static final String VALUE = "_value";
        public static final String INDEX = "_index";

        /**
         * This projection order differs from the CREATE order: INDEX is position 1 here. CalcDb
         * and populateEntry rely on positions 1 to 5 of this array, not on the table layout.
         */
        public static final String[] COLUMNS = new String[]{_ID, INDEX, TYPE, LABEL, DISPLAY, VALUE};
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TYPE + " INTEGER, " +
                LABEL + " TEXT, " +
                DISPLAY + " TEXT, " +
                VALUE + " TEXT, " +
                INDEX + " INTEGER" +
                ")";

        public static RawInput populateEntry(Cursor cur) {
            // TYPE 1 marks a number, as written by genValues, and is built as a constant from
            // display (4) and value (5). Any other TYPE is built as an operator, which also uses
            // label (3).
            return cur.getInt(2) == 1 ? RawInput.createConst(cur.getString(4), cur.getString(5)) :
                    RawInput.createOperator(cur.getString(3), cur.getString(4), cur.getString(5));
        }

        public static ContentValues genValues(RawInput value, int index) {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0 so that populateEntry can tell constants from operators.
            values.put(TYPE, value.isNumber ? 1 : 0);
            values.put(LABEL, value.label);
            values.put(DISPLAY, value.display);
            values.put(VALUE, value.value);
            values.put(INDEX, index);
            return values;
        }


        /**
         * Writes the layout for the given mode, with each key's array position as its index. For
         * example, SIMPLE puts PI at index 3 and E at 7, while FULL puts PI at 6 and E at 7.
         */
        public static void createDefault(SQLiteDatabase db, Config.MODE mode) {
            RawInput[] items = new RawInput[]{
                    OPERATORS.SIN, OPERATORS.COS, OPERATORS.TAN, OPERATORS.ASIN, OPERATORS.ACOS, OPERATORS.ATAN,
                    RawInput.PI, RawInput.E,
                    OPERATORS.LOG, OPERATORS.POWER, OPERATORS.SQRT, OPERATORS.FACTORIAL
            };

            switch (mode) {
                case FULL:
                    items = new RawInput[]{
                            OPERATORS.SIN, OPERATORS.COS, OPERATORS.TAN, OPERATORS.ASIN, OPERATORS.ACOS, OPERATORS.ATAN,
                            RawInput.PI, RawInput.E,
                            OPERATORS.LOG, OPERATORS.POWER, OPERATORS.SQRT, OPERATORS.FACTORIAL
                    };
                    break;
                case SIMPLE:
                    items = new RawInput[]{
                            OPERATORS.SIN, OPERATORS.COS, OPERATORS.TAN, RawInput.PI,
                            OPERATORS.ASIN, OPERATORS.ACOS, OPERATORS.ATAN, RawInput.E,
                            OPERATORS.LOG, OPERATORS.POWER, OPERATORS.SQRT, OPERATORS.FACTORIAL
                    };
                    break;
                default:
                    // Any other mode returns before inserting, leaving the table as the caller
                    // left it.
                    return;
            }
            // Inserts one row per key without deleting first. CalcDb.resetCustom clears the table
            // beforehand, and onCreate runs on a freshly created table.
            for (int i = 0; i < items.length; ++i) {
                db.insert(Tables.CUSTOM.TABLE, null, genValues(items[i], i));
            }
        }

        /**
         * Works like createDefault but writes 24 keys, adding hyperbolic functions, extra powers,
         * logarithms and roots. SIMPLE groups them in fours, which puts SQRT at index 11 and
         * FACTORIAL at 23.
         */
        public static void autoSet(SQLiteDatabase db, Config.MODE mode) {
            RawInput[] items = null;

            switch (mode) {
                case FULL:
                    items = new RawInput[]{
                            OPERATORS.SIN, OPERATORS.COS, OPERATORS.TAN,
                            OPERATORS.ASIN, OPERATORS.ACOS, OPERATORS.ATAN,
                            OPERATORS.SINH, OPERATORS.COSH, OPERATORS.TANH,
                            OPERATORS.ASINH, OPERATORS.ACOSH, OPERATORS.ATANH,
                            RawInput.PI, RawInput.E,
                            OPERATORS.POWER, OPERATORS.POWER2, OPERATORS.POWER3, OPERATORS.POWERMINUS1,
                            OPERATORS.LOG, OPERATORS.LN, OPERATORS.LOG2,
                            OPERATORS.FACTORIAL, OPERATORS.SQRT, OPERATORS.CBRT,
                    };
                    break;
                case SIMPLE:
                    items = new RawInput[]{
                            OPERATORS.SIN, OPERATORS.COS, OPERATORS.TAN, RawInput.PI,
                            OPERATORS.ASIN, OPERATORS.ACOS, OPERATORS.ATAN, RawInput.E,

                            OPERATORS.SINH, OPERATORS.COSH, OPERATORS.TANH, OPERATORS.SQRT,
                            OPERATORS.ASINH, OPERATORS.ACOSH, OPERATORS.ATANH, OPERATORS.CBRT,

                            OPERATORS.POWER, OPERATORS.POWER2, OPERATORS.POWER3, OPERATORS.POWERMINUS1,
                            OPERATORS.LOG, OPERATORS.LN, OPERATORS.LOG2, OPERATORS.FACTORIAL
                    };
                    break;
                default:
                    // items stays null for other modes, so returning here keeps the loop below
                    // from dereferencing it.
                    return;
            }
            for (int i = 0; i < items.length; ++i) {
                db.insert(Tables.CUSTOM.TABLE, null, genValues(items[i], i));
            }
        }


    }
}
