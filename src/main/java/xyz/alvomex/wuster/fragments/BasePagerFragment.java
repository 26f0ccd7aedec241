package xyz.alvomex.wuster.fragments;

import androidx.fragment.app.Fragment;

/**
 * Empty base; subclasses get plain Fragment behaviour only.
 */
public abstract class BasePagerFragment extends Fragment {
}
