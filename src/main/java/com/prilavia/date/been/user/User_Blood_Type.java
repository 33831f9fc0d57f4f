/*
 * Adds no members to UserValueBase, only a separate type for blood type.
 */
package com.prilavia.date.been.user;

public class User_Blood_Type  extends UserValueBase {
}
