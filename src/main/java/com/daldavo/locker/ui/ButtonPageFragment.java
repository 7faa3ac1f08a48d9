/*
 * Extends BaseFragment, adding only a package-visible Button field named actionButton.
 */
package com.daldavo.locker.ui;

import android.widget.Button;

public class ButtonPageFragment extends BaseFragment {
    Button actionButton;
}
