/*
 * Adds no members to BaseFragment and only inherits its argument holder and refresh hook.
 */
package com.prilavia.date.fragments;

public class DateWebViewFragment extends BaseFragment
{
}
