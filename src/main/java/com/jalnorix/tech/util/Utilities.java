package com.jalnorix.tech.util;

public final
class Utilities
{
    /**
     * Handed to Unity in place of <code>null</code>
     */
    private static final Object DUMMY_NULL = new Object();

    private
    Utilities() {}

    public static
    Object getDummyNull() { return DUMMY_NULL; }
}
