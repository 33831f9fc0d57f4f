/*
 * Adds no members to UserValueBase, only a separate type for company values.
 */
package com.prilavia.date.been.user;

public class User_Company  extends UserValueBase {
}
