/*
 * Adds no members to UserValueBase; it exists only as a distinct type.
 */
package com.prilavia.date.been.user;

public class User_Chlid  extends UserValueBase {
}
