package com.telrarex.sqlite;

/**
 * A column and the value it must equal.
 */
public class ColumnFilter {
    private final String column;
    private final String value;

    public ColumnFilter(String column, String value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }
}
