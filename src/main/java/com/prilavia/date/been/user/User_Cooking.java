/*
 * Adds no members to UserValueBase, only a separate type for cooking values.
 */
package com.prilavia.date.been.user;

public class User_Cooking  extends UserValueBase {
}
