package com.garvaria.seekmei.UI;

/**
 * ActionSheet Click callback
 */
public interface OnActionClickListener {
    /**
     * idx is the tapped item's position. -1 means cancelled or replaced by a new sheet.
     */
    void onClick(int idx);
}
