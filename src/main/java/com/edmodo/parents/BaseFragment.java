package com.edmodo.parents;

import android.support.v4.app.Fragment;

/**
 * Base class for fragments; behavior shared across multiple fragments can be put here.
 */
public abstract class BaseFragment extends Fragment {
}
