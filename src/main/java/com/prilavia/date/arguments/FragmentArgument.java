package com.prilavia.date.arguments;

/**
 * The argument object a BaseFragment carries; the fragments read no member of it.
 */
public class FragmentArgument {
}
