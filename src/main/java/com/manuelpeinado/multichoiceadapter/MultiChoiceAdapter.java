package com.manuelpeinado.multichoiceadapter;

public interface MultiChoiceAdapter {

    /**
     * Implementations report whether the item at this position may be checked.
     */
    boolean isItemCheckable(int position);

}
