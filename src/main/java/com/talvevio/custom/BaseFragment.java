package com.talvevio.custom;

import android.support.v4.app.Fragment;

/** The mall's fragments. */
public class BaseFragment extends Fragment {
}
