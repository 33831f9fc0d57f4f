/*
 * Adds no members to UserValueBase, only a separate type for education values.
 */
package com.prilavia.date.been.user;

public class User_Education  extends UserValueBase  {
}
