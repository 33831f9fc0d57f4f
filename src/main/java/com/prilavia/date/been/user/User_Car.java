/*
 * Adds no members to UserValueBase, only a separate type for car values.
 */
package com.prilavia.date.been.user;

public class User_Car  extends UserValueBase {
}
