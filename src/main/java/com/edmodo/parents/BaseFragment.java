package com.edmodo.parents;

import androidx.fragment.app.Fragment;

/**
 * Base class for fragments; behavior shared across multiple fragments can be put here.
 */
public abstract class BaseFragment extends Fragment {
}
