/*
 * Lets fragments ask the host activity to switch or go back between fragments.
 */
package com.lanlatia.app.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment hideFragment, Fragment showFragment, String tag, boolean setAsMain);
    void backFragment();
}
