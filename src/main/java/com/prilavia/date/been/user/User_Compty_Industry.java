/*
 * Adds no members to UserValueBase; the industry field of User_ConfigResult uses it.
 */
package com.prilavia.date.been.user;

public class User_Compty_Industry  extends UserValueBase {
}
