/*
 * Base for registration steps, which each implement firstTouch.
 */
package com.prilavia.date.activity;

import com.prilavia.date.BaseActivity;

public abstract class StepBaseActivity extends BaseActivity{
    public abstract void firstTouch();
}
