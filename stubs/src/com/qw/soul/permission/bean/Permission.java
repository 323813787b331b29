// Stand-in for SoulPermission's Permission bean (com.qw.soul.permission.bean, not served): one
// permission of a check-and-request outcome. The app reads nothing from it, so it holds nothing.
package com.qw.soul.permission.bean;

public class Permission {
}
