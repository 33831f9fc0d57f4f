/*
 * Adds no members to UserValueBase; the credited field of User_ConfigResult uses it.
 */
package com.prilavia.date.been.user;

public class User_Credited  extends UserValueBase  {
}
