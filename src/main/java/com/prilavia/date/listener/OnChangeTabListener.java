package com.prilavia.date.listener;

/**
 * Registered by the find-love tab fragments; it carries no callback of its own.
 */
public interface OnChangeTabListener {
}
