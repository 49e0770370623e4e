/*
 * An IconLabelRenderer whose text and state mappings all come from DefaultConversions; both
 * stateOf overloads delegate there unchanged.
 */
package com.qihoo.jiagu.ui.table;

public class DefaultConverter extends IconLabelRenderer {

    @Override
    protected String textFor(int value) {
        return DefaultConversions.labelFor(value);
    }

    @Override
    protected int stateOf(String label) {
        return DefaultConversions.stateOf(label);
    }

    @Override
    protected int stateOf(int state) {
        return DefaultConversions.stateOf(state);
    }

    private static final long serialVersionId = 1L;
}
